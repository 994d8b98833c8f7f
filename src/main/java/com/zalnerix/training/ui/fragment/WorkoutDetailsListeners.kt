/*
 * Click and tab listeners for the exercise details screen, plus its info tab. The preview listener
 * reads the exercise from the fragment's navigation arguments and stores a new ExoPlayer in the
 * fragment's player field, which both share. The tab listener swaps child fragments into one
 * container, chosen by tab position.
 */
package com.zalnerix.training.ui.fragment

import android.view.TextureView
import android.view.View
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.material.tabs.TabLayout
import com.proyecto.fasystems.tgcustomevo.R
import com.zalnerix.common.entities.api.training.ExerciseData
import com.zalnerix.common.ui.fragment.ObservationsFragment

/** Plays the exercise's video over its preview image and hands the player to the fragment. */
class PreviewClickListener(private val fragment: WorkoutDetailsFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        // An exercise with no video URL leaves the preview untouched.
        val url = WorkoutDetailsFragmentArgs.fromBundle(fragment.requireArguments()).exercise.urlExercise ?: return
        // The player from an earlier tap is released because the field is overwritten below.
        fragment.player?.release()
        val videoView = TextureView(view.context)
        (view as FrameLayout).addView(videoView)
        view.findViewById<View>(R.id.iv_play_preview).visibility = View.GONE
        fragment.player = ExoPlayer.Builder(view.context).build().apply {
            setVideoTextureView(videoView)
            setMediaItem(MediaItem.fromUri(url))
            prepare()
            play()
        }
    }
}

/** Shows the fragment of the selected tab in the details' tab container. */
class WorkoutTabSelectedListener(
    private val fragment: Fragment,
    private val fragments: List<Fragment>
) : TabLayout.OnTabSelectedListener {
    override fun onTabSelected(tab: TabLayout.Tab) {
        // fragments needs an entry for every tab position, or the index throws.
        fragment.childFragmentManager.beginTransaction()
            .replace(R.id.fragments_workout_detail, fragments[tab.position])
            .commit()
    }

    override fun onTabUnselected(tab: TabLayout.Tab) = Unit

    override fun onTabReselected(tab: TabLayout.Tab) = Unit
}

/** Leaves the screen as the system back button does. */
class BackClickListener(private val fragment: Fragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.activity?.onBackPressedDispatcher?.onBackPressed()
    }
}

/** The exercise info tab: shows the exercise's description. */
class ExerciseInfoFragment : ObservationsFragment() {
    var exercise: ExerciseData? = null
        set(value) {
            field = value
            // Setting exercise also fills description, which ObservationsFragment reads when its
            // view is created, so set it before the tab is shown.
            description = value?.description
        }
}
