/*
 * Drives the workout details screen end to end under Robolectric. Each test puts exercises on the
 * in-memory server, opens one from the training list and checks what the screen shows or what
 * reaches the server. The helpers come from AppTest: server, startApp, currentFragment,
 * currentDestination, tap, textOf and visibilityOf. Completion is read back from
 * server.completedExercises and cancellation from server.cancelReasons.
 */
package com.proyecto.fasystems.tgcustomevo

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.result.screen.ResultFragment
import com.google.android.material.tabs.TabLayout
import com.zalnerix.common.entities.api.training.ExerciseData
import com.zalnerix.common.session.SessionData
import com.zalnerix.training.ui.fragment.ExerciseInfoFragment
import com.zalnerix.training.ui.fragment.WorkoutDetailsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class WorkoutTest : AppTest() {
    /**
     * The second argument, 31, is the exercise detail id that the complete and cancel tests expect
     * to find recorded on the server; timeRestSeconds 90 is what row 4 renders as "1 min 30 s".
     */
    private val strength = ExerciseData(3, 31, 5, "Squat", urlExercise = "file:///squat.mp4", description = "Feet apart",
        numberRepetition = "12", weightTestStrength = "0", timeRestSeconds = 90)

    /** Opens [exercise] from the training tab and returns the details screen. */
    private fun open(exercise: ExerciseData): View {
        // The exercise must be on the server before startApp, so that the training list loaded at
        // start contains it.
        server.exercises += exercise
        startApp(R.id.main_training)
        // single fails the test if no listed title, or more than one, matches the exercise name.
        listedExercises().single { it.text == exercise.exercise }.tap()
        assertEquals(R.id.workout_details, currentDestination)
        return currentFragment.requireView()
    }

    /**
     * Assumes the training screen's root is a ViewGroup whose every child is a TextView; any other
     * child makes the cast throw.
     */
    private fun listedExercises() = (currentFragment.requireView() as ViewGroup).let { list ->
        (0 until list.childCount).map { list.getChildAt(it) as TextView }
    }

    @Test
    fun strengthRowsShowTheValuesPresent() {
        val view = open(strength)
        assertEquals("Squat", view.textOf(R.id.tv_workout_details_title))
        assertEquals("", view.textOf(R.id.tv_workout_details_row_1))
        assertEquals("12", view.textOf(R.id.tv_workout_details_row_2))
        assertEquals("", view.textOf(R.id.tv_workout_details_row_3))
        assertEquals("1 min 30 s", view.textOf(R.id.tv_workout_details_row_4))
        // Of the three separators, only the third is expected to be visible for this exercise.
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE, View.VISIBLE),
            listOf(R.id.item_separator_1, R.id.item_separator_2, R.id.item_separator_3).map { view.visibilityOf(it) })
    }

    @Test
    fun cardioDistanceInMilesOutsideMetricRegions() {
        // With imperial units chosen, a distance of 10.0 is expected as "6.2 mi" (10 × 0.621 ≈
        // 6.2), and timeDuration 3600 is expected as "1 h".
        session(SessionData.KEY_CENTIMETERS_TEXT to "in", SessionData.KEY_KILOMETERS_TEXT to "mi")
        val view = open(ExerciseData(3, 32, 6, "Run", heartRate = 150, distance = 10.0, timeDuration = 3600))
        assertEquals("1 h", view.textOf(R.id.tv_workout_details_row_1))
        assertEquals("150 bpm", view.textOf(R.id.tv_workout_details_row_2))
        assertEquals("6.2 mi", view.textOf(R.id.tv_workout_details_row_3))
        assertEquals(View.VISIBLE, view.visibilityOf(R.id.iv_play_preview))
    }

    @Test
    fun otherTypesShowDurationAndHeartRateOnly() {
        val view = open(ExerciseData(3, 33, 2, "Stretching", heartRate = 90))
        // Run has no urlExercise either, yet it shows the play icon, so here the icon follows the
        // exercise type rather than the video URL.
        assertEquals(View.GONE, view.visibilityOf(R.id.iv_play_preview))
        assertEquals(View.GONE, view.visibilityOf(R.id.tv_workout_details_row_3))
        assertEquals(View.INVISIBLE, view.visibilityOf(R.id.item_separator_1))
        assertEquals("90 bpm", view.textOf(R.id.tv_workout_details_row_4))
    }

    @Test
    fun previewPlaysAndTabsSwitch() {
        val view = open(strength)
        view.findViewById<View>(R.id.frame_preview_workout_details).tap()
        assertNotNull((currentFragment as WorkoutDetailsFragment).player)
        assertEquals(View.GONE, view.visibilityOf(R.id.iv_play_preview))
        val content = view.findViewById<ViewGroup>(R.id.fragments_workout_detail)
        // The first tab starts with the "no observations" text, because this exercise has none.
        assertEquals(activity.getString(R.string.txt_not_observations_exercise), (content.getChildAt(0) as TextView).text)
        view.findViewById<TabLayout>(R.id.tab_layout_tabs_fragment).apply { selectTab(getTabAt(1)) }
        // Lets the tab's fragment transaction run before the child fragment and its text are
        // checked.
        idle()
        assertTrue(currentFragment.childFragmentManager.findFragmentById(R.id.fragments_workout_detail) is ExerciseInfoFragment)
        assertEquals("Feet apart", (content.getChildAt(0) as TextView).text)
    }

    @Test
    fun completeGoesBackWithoutTheExercise() {
        // Plank is added before open, so after completion it must still be listed while Squat is
        // gone.
        server.exercises += ExerciseData(3, 34, 2, "Plank")
        open(strength).findViewById<View>(R.id.btn_completed).tap()
        assertEquals(listOf(31), server.completedExercises)
        assertEquals(listOf("Plank"), listedExercises().map { it.text.toString() })
    }

    @Test
    fun refusedCompleteStaysWithAnError() {
        val view = open(strength)
        // With the server list empty, completeExercise finds nothing to remove and returns false,
        // so the app sees the completion refused.
        server.exercises.clear()
        view.findViewById<View>(R.id.btn_completed).tap()
        assertEquals(activity.getString(R.string.txt_generic_error_message), ShadowToast.getTextOfLatestToast())
        assertEquals(R.id.workout_details, currentDestination)
        // The loading dialog, found by its tag, must be dismissed after the failure as well.
        assertNull(currentFragment.childFragmentManager.findFragmentByTag("loading"))
    }

    @Test
    fun cancelSendsTheChosenReason() {
        open(strength).findViewById<View>(R.id.btn_canceled).tap()
        // The reasons dialog is a ResultFragment child; single fails unless exactly one is shown.
        val reasons = currentFragment.childFragmentManager.fragments.filterIsInstance<ResultFragment>().single().requireView()
        assertEquals(activity.getString(R.string.txt_understand_exercise),
            reasons.textOf(R.id.item_triple_button_text_button_middle))
        reasons.findViewById<View>(R.id.item_triple_button_text_button_middle).tap()
        // The middle button is expected to send reason 2 for exercise detail 31.
        assertEquals(mapOf(31 to 2), server.cancelReasons)
        assertEquals(R.id.main_training, currentDestination)
    }
}
