/*
 * Tests the profile tab against session flags and server data: the last weighing with its units,
 * the empty weighing state, the progress option list after going back, and the scale check behind
 * registering a weight. Session values are stored before the profile is opened or reopened, since
 * the screen reads them when it loads.
 */
package com.proyecto.fasystems.tgcustomevo

import android.view.View
import android.widget.LinearLayout
import app.result.screen.InfoDialogFragment
import com.zalnerix.common.entities.api.home.CurrentWeightData
import com.zalnerix.common.entities.uimodel.profile.ProgressOption
import com.zalnerix.common.entities.uimodel.profile.ProgressOptionType
import com.zalnerix.common.session.SessionData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class ProfileTest : AppTest() {
    /**
     * Option items wrap a card, and taps go to that inner card.
     */
    private fun View.card(id: Int) = findViewById<View>(id).findViewById<View>(R.id.cardview_item_option)

    @Test
    fun lastWeighingWithUnitsAndOneDecimal() {
        // The kilogram text key holds the unit shown with the weights, here lb.
        session(SessionData.KEY_ACTIVE_BT_SCALE to true, SessionData.KEY_KILOGRAMS_TEXT to "lb")
        server.weighings += CurrentWeightData(70.0, 20.0, 30.0, 1_000)
        server.weighings += CurrentWeightData(81.26, 18.04, 35.54, 2_000)
        val view = startApp(R.id.main_profile)
        // Only the last weighing shows: 81.26, 18.04 and 35.54 become 81.3, 18.0 and 35.5 with one
        // decimal; the middle value gets % and the other two the session's unit.
        assertEquals(listOf("81.3", "lb", "18.0", "%", "35.5", "lb"), listOf(
            R.id.tv_info_rectangle_left_middle, R.id.tv_info_rectangle_left_bottom,
            R.id.tv_info_rectangle_middle_middle, R.id.tv_info_rectangle_middle_bottom,
            R.id.tv_info_rectangle_right_middle, R.id.tv_info_rectangle_right_bottom).map { view.textOf(it) })
        assertEquals(View.VISIBLE, view.visibilityOf(R.id.btn_register_new_weight))
        view.card(R.id.btn_weighing_history).tap()
        assertEquals(R.id.weighing_history, currentDestination)
    }

    @Test
    fun emptyWeighingShowsOnlyWithBluetoothScale() {
        val view = startApp(R.id.main_profile)
        // Without the Bluetooth scale flag neither the empty text nor the register button shows.
        assertEquals(View.GONE, view.visibilityOf(R.id.tv_weighing_history))
        assertEquals(View.GONE, view.visibilityOf(R.id.btn_register_new_weight))
        session(SessionData.KEY_ACTIVE_BT_SCALE to true)
        openTab(R.id.main_center)
        openTab(R.id.main_profile)
        val again = currentFragment.requireView()
        assertEquals(activity.getString(R.string.txt_not_data_weight_profile_progress), again.textOf(R.id.tv_weighing_history))
        assertEquals(View.VISIBLE, again.visibilityOf(R.id.btn_register_new_weight))
        // With no weighing the last weight block stays hidden.
        assertEquals(View.GONE, again.visibilityOf(R.id.ly_profile_progress_last_weight))
    }

    @Test
    fun optionsAreListedOnceAfterComingBack() {
        server.progressOptions += ProgressOption(null, ProgressOptionType.MEASUREMENTS)
        // An option with a null name shows its type's string resource; a given name shows as it
        // is.
        server.progressOptions += ProgressOption("My tests", ProgressOptionType.PHYSICAL_TESTS)
        val options = startApp(R.id.main_profile).findViewById<LinearLayout>(R.id.layout_process_profile_buttons)
        assertEquals(activity.getString(R.string.txt_measurements), options.getChildAt(0).textOf(R.id.tv_name_option))
        options.getChildAt(1).findViewById<View>(R.id.cardview_item_option).tap()
        assertEquals(R.id.physical_tests, currentDestination)
        back()
        // After back the list is built again and must hold two rows, not a repeated copy.
        val again = currentFragment.requireView().findViewById<LinearLayout>(R.id.layout_process_profile_buttons)
        assertEquals(listOf(activity.getString(R.string.txt_measurements), "My tests"),
            (0 until again.childCount).map { again.getChildAt(it).textOf(R.id.tv_name_option) })
    }

    @Test
    fun registerWeightNeedsTheScaleService() {
        session(SessionData.KEY_ACTIVE_BT_SCALE to true)
        val view = startApp(R.id.main_profile)
        // With only the Bluetooth scale flag, tapping register shows an info dialog to contact the
        // center instead of navigating.
        view.findViewById<View>(R.id.item_button_with_icon).tap()
        // The dialog sits in a child fragment manager, so the children of every top fragment are
        // searched.
        val info = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<InfoDialogFragment>().single()
        assertEquals(activity.getString(R.string.txt_contact_center), info.requireView().textOf(R.id.tv_info_message))
        info.requireView().findViewById<View>(R.id.btn_info).tap()
        assertFalse(info.isAdded)
        assertEquals(R.id.main_profile, currentDestination)

        // Adding the scale flag lets the same view's button navigate without reopening the tab.
        session(SessionData.KEY_ACTIVE_SCALE to true)
        view.findViewById<View>(R.id.item_button_with_icon).tap()
        assertEquals(R.id.register_weight, currentDestination)
    }
}
