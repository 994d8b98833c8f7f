/*
 * Shows the details of one exercise passed in through navigation arguments and lets the user mark
 * it as completed or cancel it with a reason. onViewCreated sets the title and preview image, then
 * fills up to four stat rows chosen by the exercise's idTypeWorkout. It then mounts an
 * observations tab and an exercise info tab and wires the buttons. Both buttons show the loading
 * indicator and call the view model, and the single result observer hides it again and either
 * leaves the screen or shows an error toast. loadingUtil is created at the end of onViewCreated,
 * before any click can reach the listeners that use it.
 */
package com.zalnerix.training.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.navArgs
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.proyecto.fasystems.tgcustomevo.R
import com.zalnerix.common.entities.api.RegionalConfigurationDataSettings
import com.zalnerix.common.entities.uimodel.commons.LevelResultScreen
import com.zalnerix.common.entities.uimodel.commons.ResultData
import com.zalnerix.common.entities.uimodel.commons.TypeResultScreen
import app.result.screen.ResultFragment
import com.zalnerix.common.ui.fragment.ObservationsFragment
import com.zalnerix.common.utils.LoadingUtil
import com.zalnerix.common.utils.TimeFormatter
import com.zalnerix.training.viewmodel.WorkoutDetailsViewModel
import app.format.WeightFormatter
import com.google.android.exoplayer2.ExoPlayer
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * All screen content comes from navArgs.exercise and viewModel, and nothing is written to the
 * saved-state bundle, so a rebuilt view is filled again from the same arguments.
 */
class WorkoutDetailsFragment : Fragment() {

    /**
     * The delegate reads the generated args class from the fragment's arguments when first
     * accessed, and exercise is the only argument the code reads.
     */
    private val navArgs by navArgs<WorkoutDetailsFragmentArgs>()

    /**
     * Resolved through Koin and scoped to this fragment, it supplies regionalConfig for the
     * distance row, the result LiveData and the cancel and complete calls.
     */
    private val viewModel: WorkoutDetailsViewModel by viewModel()

    /**
     * Both button fields are assigned at the start of onViewCreated, and clickListener tells them
     * apart by comparing view ids.
     */
    private lateinit var btnCompleted: CardView

    private lateinit var btnCanceled: CardView

    /**
     * Created with the child fragment manager; the click handlers show it and resultObserver hides
     * it.
     */
    private lateinit var loadingUtil : LoadingUtil

    /**
     * Public and nullable, so onPause and onDestroyView act on it only when it has been set.
     */
    var player: ExoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Logged in onCreate, so the event fires each time a fragment instance is created,
        // including system recreation, but not when only the view is rebuilt.
        FirebaseAnalytics.getInstance(requireContext()).logEvent("View_Training_Detalle_Ejercicio", null)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
       // attachToRoot is false because the fragment manager adds the returned view to the
       // container itself.
       return inflater.inflate(R.layout.fragment_workout_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        btnCompleted = view.findViewById(R.id.btn_completed)
        btnCanceled = view.findViewById(R.id.btn_canceled)
        // item is the exercise whose fields decide which stat rows are filled below.
        val item = navArgs.exercise

        view.findViewById<TextView>(R.id.tv_workout_details_title).apply {
            text = item.exercise
        }

        val urlExercise = navArgs.exercise.urlExercise
        val previewImage = view.findViewById<AppCompatImageView>(R.id.imageView_preview_workout_details)
        Glide.with(previewImage).load(urlExercise).thumbnail(Glide.with(previewImage).load(null as String?)).into(previewImage)

        // Only types 5, 6 and 7 keep the play icon and get a clickable preview frame; any other
        // type hides the icon and sets no listener on the frame.
        if (item.idTypeWorkout !in (5..7)) {
            view.findViewById<ImageView>(R.id.iv_play_preview).visibility = View.GONE
        } else {
            view.findViewById<FrameLayout>(R.id.frame_preview_workout_details).setOnClickListener(PreviewClickListener(this))
        }

        // Types 5 and 7 use row 1 for series, row 2 for repetitions, row 3 for weight and row 4
        // for rest. Each filled row sets the separator below it to INVISIBLE, and the next filled
        // row makes the separator above it VISIBLE only when rowShownAbove is true. So a line
        // never hangs under the last row. Example: series 3, repetitions "0", weight "20", rest 60
        // fills rows 1, 3 and 4, with separators 2 and 3 visible and separator 1 invisible.
        if (item.idTypeWorkout == 5 || item.idTypeWorkout == 7) {
            var rowShownAbove = false

            if (item.numberSerie > 0) {
                view.findViewById<ImageView>(R.id.imageView_workout_details_row_1).apply {
                    setImageResource(R.drawable.ic_series)
                    visibility = View.VISIBLE
                }
                view.findViewById<TextView>(R.id.textView_title_workout_details_row_1).apply {
                    text = getString(R.string.txt_series_label)
                    visibility = View.VISIBLE
                }
                view.findViewById<TextView>(R.id.tv_workout_details_row_1).apply {
                    text = item.numberSerie.toString()
                    visibility = View.VISIBLE
                }
                view.findViewById<View>(R.id.item_separator_1).visibility = View.INVISIBLE
                rowShownAbove = true
            }

            // A null, empty or literal "0" repetition string counts as absent; valueRepetition is
            // used only for that test, and the row shows item.numberRepetition itself.
            var valueRepetition = item.numberRepetition

            if (valueRepetition.isNullOrEmpty() || item.numberRepetition == "0") {
                valueRepetition = ""
            }

            if (valueRepetition.isNotEmpty()) {
                if (rowShownAbove) {
                    view.findViewById<View>(R.id.item_separator_1).visibility = View.VISIBLE
                }

                view.findViewById<ImageView>(R.id.imageView_workout_details_row_2).apply {
                    setImageResource(R.drawable.ic_repetition)
                    visibility = View.VISIBLE
                }
                view.findViewById<TextView>(R.id.textView_title_workout_details_row_2).apply {
                    text = getString(R.string.txt_repetitions_label)
                    visibility = View.VISIBLE
                }
                view.findViewById<TextView>(R.id.tv_workout_details_row_2).apply {
                    text = item.numberRepetition
                    visibility = View.VISIBLE
                }
                view.findViewById<View>(R.id.item_separator_2).visibility = View.INVISIBLE
                rowShownAbove = true
            }

            // The weight follows the same rule: null, empty or exactly "0" skips the row, while a
            // string such as "0.0" does not equal "0" and is shown.
            var weightValue = item.weightTestStrength

            if (weightValue.isNullOrEmpty() || item.weightTestStrength == "0") {
                weightValue = ""
            }

            if (weightValue.isNotEmpty()) {
                if (rowShownAbove) {
                    view.findViewById<View>(R.id.item_separator_2).visibility = View.VISIBLE
                }

                view.findViewById<ImageView>(R.id.imageView_workout_details_row_3).apply {
                    setImageResource(R.drawable.ic_weight)
                    visibility = View.VISIBLE
                }
                view.findViewById<TextView>(R.id.textView_title_workout_details_row_3).apply {
                    text = getString(R.string.txt_weight_load_label)
                    visibility = View.VISIBLE
                }
                view.findViewById<TextView>(R.id.tv_workout_details_row_3).apply {
                    text = item.weightTestStrength
                    visibility = View.VISIBLE
                }
                view.findViewById<View>(R.id.item_separator_3).visibility = View.INVISIBLE
                rowShownAbove = true
            }

            // Rest is the last row, so it sets no separator of its own; a zero or negative value
            // leaves row 4 as the layout defines it.
            if (item.timeRestSeconds > 0) {
                if (rowShownAbove) {
                    view.findViewById<View>(R.id.item_separator_3).visibility = View.VISIBLE
                }

                view.findViewById<ImageView>(R.id.imageView_workout_details_row_4).apply {
                    setImageResource(R.drawable.ic_doss)
                    visibility = View.VISIBLE
                }
                view.findViewById<TextView>(R.id.textView_title_workout_details_row_4).apply {
                    text = getString(R.string.txt_rest_between_sets)
                    visibility = View.VISIBLE
                }
                view.findViewById<TextView>(R.id.tv_workout_details_row_4).apply {
                    text = TimeFormatter.format(requireContext(), item.timeRestSeconds)
                    visibility = View.VISIBLE
                }
            }
        } else if (item.idTypeWorkout == 6) {
            var rowShownAbove = false
            if (item.timeDuration > 0) {
                view.findViewById<ImageView>(R.id.imageView_workout_details_row_1).apply {
                    setImageResource(R.drawable.ic_clock)
                    visibility = View.VISIBLE
                }
                view.findViewById<TextView>(R.id.textView_title_workout_details_row_1).apply {
                    text = getString(R.string.txt_duration_label)
                    visibility = View.VISIBLE
                }
                view.findViewById<TextView>(R.id.tv_workout_details_row_1).apply {
                    text = TimeFormatter.format(requireContext(), item.timeDuration)
                    visibility = View.VISIBLE
                }
                view.findViewById<View>(R.id.item_separator_1).visibility = View.INVISIBLE
                rowShownAbove = true
            }

            if (item.heartRate > 0) {
                if (rowShownAbove) {
                    view.findViewById<View>(R.id.item_separator_1).visibility = View.VISIBLE
                }

                view.findViewById<ImageView>(R.id.imageView_workout_details_row_2).apply {
                    setImageResource(R.drawable.ic_heart_fit)
                    visibility = View.VISIBLE
                }
                view.findViewById<TextView>(R.id.textView_title_workout_details_row_2).apply {
                    text = getString(R.string.txt_lpm_label)
                    visibility = View.VISIBLE
                }
                view.findViewById<TextView>(R.id.tv_workout_details_row_2).apply {
                    // The heart rate is passed as text into a format string resource rather than
                    // shown as a bare number.
                    text = getString(R.string.txt_lpm_value, item.heartRate.toString())
                    visibility = View.VISIBLE
                }

                view.findViewById<View>(R.id.item_separator_2).visibility = View.INVISIBLE
                rowShownAbove = true
            }

            if (item.distance > 0) {
                if (rowShownAbove) {
                    view.findViewById<View>(R.id.item_separator_2).visibility = View.VISIBLE
                }

                view.findViewById<ImageView>(R.id.imageView_workout_details_row_3).apply {
                    setImageResource(R.drawable.ic_distance)
                    visibility = View.VISIBLE
                }
                view.findViewById<TextView>(R.id.textView_title_workout_details_row_3).apply {
                    text = getString(R.string.txt_distance_label)
                    visibility = View.VISIBLE
                }

                // The config value is read once while the view is built, so a later change to
                // regionalConfig does not update this row. Example: distance 10 in a region whose
                // centimetersText is not "cm" is passed as 6.21371 to WeightFormatter.format with
                // 1 as the second argument, and in a "cm" region 10 is formatted unchanged. Both
                // branches append kilometersText as the unit label.
                val regionalConfig: RegionalConfigurationDataSettings = viewModel.regionalConfig.value
                // Regions not using centimetres get the distance converted from kilometres to miles
                val distanceText = if (regionalConfig.centimetersText != "cm") {
                    "%s ${regionalConfig.kilometersText}".format(
                        WeightFormatter.format((item.distance * 0.621371), 1)
                    )
                } else {
                    "%s ${regionalConfig.kilometersText}".format(
                        item.distance
                    )
                }
                view.findViewById<TextView>(R.id.tv_workout_details_row_3).apply {
                    text = distanceText
                    visibility = View.VISIBLE
                }

                view.findViewById<View>(R.id.item_separator_3).visibility = View.INVISIBLE
                rowShownAbove = true
            }

            if (item.timeRestSeconds > 0) {
                if (rowShownAbove) {
                    view.findViewById<View>(R.id.item_separator_3).visibility = View.VISIBLE
                }

                view.findViewById<ImageView>(R.id.imageView_workout_details_row_4).apply {
                    setImageResource(R.drawable.ic_doss)
                    visibility = View.VISIBLE
                }
                view.findViewById<TextView>(R.id.textView_title_workout_details_row_4).apply {
                    text = getString(R.string.txt_rest_between_sets)
                    visibility = View.VISIBLE
                }
                view.findViewById<TextView>(R.id.tv_workout_details_row_4).apply {
                    text = TimeFormatter.format(requireContext(), item.timeRestSeconds)
                    visibility = View.VISIBLE
                }
            }
        } else {

            // Any other type hides rows 2 and 3 with their separators, then puts duration in row 1
            // and heart rate in row 4. This branch sets no visibility on rows 1 and 4, so they
            // keep whatever the layout gives them.
            view.findViewById<ImageView>(R.id.imageView_workout_details_row_2).apply {
                visibility = View.GONE
            }
            view.findViewById<TextView>(R.id.textView_title_workout_details_row_2).apply {
                visibility = View.GONE
            }
            view.findViewById<TextView>(R.id.tv_workout_details_row_2).apply {
                visibility = View.GONE
            }
            view.findViewById<View>(R.id.item_separator_2).visibility = View.GONE

            view.findViewById<ImageView>(R.id.imageView_workout_details_row_3).apply {
                visibility = View.GONE
            }
            view.findViewById<TextView>(R.id.textView_title_workout_details_row_3).apply {
                visibility = View.GONE
            }
            view.findViewById<TextView>(R.id.tv_workout_details_row_3).apply {
                visibility = View.GONE
            }
            view.findViewById<View>(R.id.item_separator_3).visibility = View.GONE

            var rowShownAbove = false

            if (item.timeDuration > 0) {
                view.findViewById<ImageView>(R.id.imageView_workout_details_row_1).apply {
                    setImageResource(R.drawable.ic_clock)
                }
                view.findViewById<TextView>(R.id.textView_title_workout_details_row_1).text =
                    getString(R.string.txt_duration_label)
                view.findViewById<TextView>(R.id.tv_workout_details_row_1).apply {
                    text = TimeFormatter.format(requireContext(), item.timeDuration)
                }

                rowShownAbove = true
            }

            // With rows 2 and 3 gone, separator 1 sits between duration and heart rate, and it is
            // made visible only when both values are positive.
            if (item.heartRate > 0) {
                if (rowShownAbove) {
                    view.findViewById<View>(R.id.item_separator_1).visibility = View.VISIBLE
                }

                view.findViewById<ImageView>(R.id.imageView_workout_details_row_4).apply {
                    setImageResource(R.drawable.ic_heart_fit)
                }
                view.findViewById<TextView>(R.id.textView_title_workout_details_row_4).text =
                    getString(R.string.txt_lpm_label)
                view.findViewById<TextView>(R.id.tv_workout_details_row_4).apply {
                    text = getString(R.string.txt_lpm_value, item.heartRate.toString())
                }
            }
        }

        // Null or empty observations fall back to a placeholder string; the trailing ?: "" only
        // satisfies the nullable type, since that branch already holds a non-empty value.
        val observations =
            if (navArgs.exercise.observations.isNullOrEmpty())
                getString(R.string.txt_not_observations_exercise)
            else navArgs.exercise.observations ?: ""


        // Both tab fragments receive their data through properties set right after construction,
        // not through fragment arguments.
        val observationsFragment = ObservationsFragment().apply {
            description = observations
        }
        val exerciseInfoFragment = ExerciseInfoFragment().apply {
            exercise = item
        }

        val fragmentList = arrayListOf(
            observationsFragment,
            exerciseInfoFragment
        )

        // The list order matters: index 0 is committed at once as the initial tab content, and the
        // same list is handed to the tab listener.
        view.findViewById<TabLayout>(R.id.tab_layout_tabs_fragment).addOnTabSelectedListener(WorkoutTabSelectedListener(this, fragmentList))
        // replace removes any fragment already in the container, so it holds one child at a time.
        childFragmentManager.beginTransaction().replace(R.id.fragments_workout_detail, fragmentList[0]).commit()

        // The back icon's listener gets this fragment as its only argument.
        view.findViewById<ImageView>(R.id.iv_back).setOnClickListener(BackClickListener(this))


        // Both buttons share one listener that branches on the clicked view's id.
        btnCanceled.setOnClickListener(clickListener)
        btnCompleted.setOnClickListener(clickListener)

        // Observing with viewLifecycleOwner ties the subscription to this view, and onDestroyView
        // also removes it explicitly.
        viewModel.result.observe(viewLifecycleOwner, resultObserver)

        loadingUtil = LoadingUtil(childFragmentManager, 20L)

    }

    override fun onDestroyView() {
        // The observer is removed and the player, if any, released before the base class tears
        // down the view.
        viewModel.result.removeObserver(resultObserver)
        player?.release()
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Playback is paused whenever the fragment leaves the foreground; the player itself is
        // kept until onDestroyView.
        player?.pause()
    }

    private val clickListener = View.OnClickListener {
        if (it.id == btnCanceled.id) {
            // Cancel opens a three-button result dialog on the child fragment manager, so the
            // dialog belongs to this fragment and not to the activity.
            ResultFragment.newInstance(
                ResultData(
                    title = getString(R.string.txt_ops),
                    subtitle = getString(R.string.txt_tell_us_to_help),
                    type = TypeResultScreen.TRIPLE_BUTTON_TEXT,
                    text1 = getString(R.string.txt_cancel_exercise_reason),
                    textButton1 = getString(R.string.txt_its_very_difficult),
                    textButton2 = getString(R.string.txt_understand_exercise),
                    textButton3 = getString(R.string.txt_not_suitable_for_me),
                    level = LevelResultScreen.ERROR,
                    listenerOption = object :
                        ResultFragment.OptionSelectedListener {
                        override fun onOptionSelected(option: Int) {
                            // The loading indicator is shown before the request starts. The
                            // observer hides it again when the result arrives.
                            loadingUtil.show()
                            // The reason sent is option + 1, so option 0 goes out as 1; both ids
                            // come from the navigation argument, not from view state.
                            viewModel.cancelExercise(navArgs.exercise.idWorkoutHeader, navArgs.exercise.idExerciseDetail, option + 1)
                        }
                    }
                )
            ).show(childFragmentManager, "Dialog cancel exercise")
        } else if (it.id == btnCompleted.id) {
            // The indicator goes up before the analytics event and the request, and resultObserver
            // takes it down for either outcome.
            loadingUtil.show()
            FirebaseAnalytics.getInstance(requireContext())
                .logEvent("Evnt_Btn_Flot_EntrenoDetalle_ValidarEjer", null)
            viewModel.completeExercise(navArgs.exercise.idExerciseDetail)
        }
    }

    /**
     * Any result hides the loading indicator. A true result leaves the screen through the
     * activity's back handling; a false result shows a short generic error toast.
     */
    private val resultObserver = Observer<Boolean> {
        loadingUtil.hide()
        if (it) {
            activity?.onBackPressed()
        } else {
            Toast.makeText(context, R.string.txt_generic_error_message, Toast.LENGTH_SHORT).show()
        }
    }

}
