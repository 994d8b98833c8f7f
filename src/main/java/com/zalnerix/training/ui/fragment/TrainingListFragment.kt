/*
 * Builds a vertical list of exercise names fetched from the injected GymApi once the view exists;
 * tapping a name navigates to the details destination with that exercise packed by
 * WorkoutDetailsFragmentArgs.
 */
package com.zalnerix.training.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.proyecto.fasystems.tgcustomevo.R
import com.zalnerix.common.api.GymApi
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

/** The training tab: the current exercises by name, each opening its details. */
class TrainingListFragment : Fragment() {
    private val api: GymApi by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The fetch runs in the view's lifecycle scope, so it is cancelled when the view is
        // destroyed and rows are never added to a dead view; each new view fetches again.
        viewLifecycleOwner.lifecycleScope.launch {
            api.getCurrentExercises().forEach { exercise ->
                (view as LinearLayout).addView(TextView(requireContext(), null, 0, R.style.Text).apply {
                    text = exercise.exercise
                    setOnClickListener {
                        // The whole exercise is serialized into the bundle, so the details side
                        // reads it back with WorkoutDetailsFragmentArgs.fromBundle.
                        findNavController().navigate(
                            R.id.nav_to_workout_details,
                            WorkoutDetailsFragmentArgs(exercise).toBundle()
                        )
                    }
                })
            }
        }
    }
}
