/*
 * Tests the home tab: its buttons navigate only while home is current, and polls queued on the
 * in-memory server open as dialogs when home starts. A class poll shows its class details in the
 * device time zone and sends the last chosen answer, a recommend poll can turn polls off, and an
 * answer the server refuses keeps the dialog with an error toast.
 */
package com.proyecto.fasystems.tgcustomevo

import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.DialogFragment
import app.poll.dialog.PollDetailDialog
import app.poll.dialog.PollRecommendDialog
import com.zalnerix.common.entities.api.polls.PollAnswer
import com.zalnerix.common.entities.api.polls.PollClassDetail
import com.zalnerix.common.entities.api.polls.PollDataItem
import com.zalnerix.common.entities.api.polls.PollQuestion
import com.zalnerix.common.entities.api.polls.ResultPollData
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class CenterTest : AppTest() {
    private val classDetail = PollClassDetail("Spinning", "2026-12-15T18:30:00Z", "2026-12-15T19:15:00Z", "Room 2", "Ana")

    /**
     * Each poll has one question whose answer ids derive from the poll id: poll 7 gives 71, 72 and
     * 73 for Bad, Good and Great.
     */
    private fun poll(id: Int, type: Int, detail: PollClassDetail?) = ResultPollData(PollDataItem(id, type,
        listOf(PollQuestion(1, listOf(PollAnswer(id * 10 + 1, "Bad"), PollAnswer(id * 10 + 2, "Good"), PollAnswer(id * 10 + 3, "Great")))),
        detail))

    /**
     * singleOrNull gives null when no dialog, or more than one, is showing in the home fragment.
     */
    private fun shownPoll() = currentFragment.childFragmentManager.fragments.filterIsInstance<DialogFragment>()
        .singleOrNull { it.dialog?.isShowing == true }

    @Test
    fun qrAndWalletOpenFromHomeOnly() {
        val home = startApp()
        home.findViewById<View>(R.id.btn_qr).tap()
        assertEquals(R.id.qr, currentDestination)
        // The home's button, tapped once home is no longer current, does not navigate.
        home.findViewById<View>(R.id.btn_wallet).tap()
        assertEquals(R.id.qr, currentDestination)
        back()
        // The button is taken from the current fragment's view, not from the earlier home
        // reference.
        currentFragment.requireView().findViewById<View>(R.id.btn_wallet).tap()
        assertEquals(R.id.wallet, currentDestination)
    }

    @Test
    fun classPollShowsDetailsInDeviceZoneAndSendsChosenAnswer() {
        val zone = TimeZone.getDefault()
        // With GMT+01:00 as default, the class times 18:30 and 19:15 UTC must show as 19:30 and
        // 20:15; the finally block restores the zone for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+01:00"))
        try {
            server.polls += poll(7, 32, classDetail)
            startApp()
            val dialog = shownPoll() as PollDetailDialog
            val view = dialog.requireView()
            assertEquals(activity.getString(R.string.txt_today_class), view.textOf(R.id.header_subtitle_double_text))
            assertEquals("Spinning", view.textOf(R.id.tv_class_name))
            val rows = view.findViewById<LinearLayout>(R.id.ly_poll_detail_content)
            // Only the even-indexed children are detail rows, so indices 0, 2, 4 and 6 are read.
            val details = (0 until rows.childCount step 2).map { rows.getChildAt(it) }
                .map { it.textOf(R.id.tv_poll_detail_data_title) + ": " + it.textOf(R.id.tv_poll_detail_data_info) }
            assertEquals(listOf("Date: 15-12-2026", "Duration: 19:30 - 20:15", "Room: Room 2", "Instructor: Ana"), details)

            val send = view.findViewById<View>(R.id.bt_result_screen_default)
            // Sending stays disabled until an answer is picked.
            assertFalse(send.isEnabled)
            view.findViewById<View>(R.id.card_satisfaction_left).tap()
            // Choosing left then middle leaves middle, Good with id 72, as the answer: a later
            // choice replaces the earlier one.
            view.findViewById<View>(R.id.card_satisfaction_middle).tap()
            assertTrue(send.isEnabled)
            send.tap()
            // pollAnswers maps poll id to the answer id sent.
            assertEquals(mapOf(7 to 72), server.pollAnswers)
            assertNull(shownPoll())
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun recommendPollTurnsPollsOff() {
        // Two polls are queued so that, after polls are turned off, the second one is still there
        // to not be shown.
        server.polls += poll(8, 1, null)
        server.polls += poll(9, 1, null)
        startApp()
        val view = (shownPoll() as PollRecommendDialog).requireView()
        assertEquals(activity.getString(R.string.txt_our_center), view.textOf(R.id.header_subtitle_double_text))
        // The right card carries the third answer's text.
        assertEquals("Great", view.findViewById<View>(R.id.card_satisfaction_right).textOf(R.id.card_satifaction_text))
        view.findViewById<View>(R.id.btn_disable_polls).tap()
        assertNull(shownPoll())
        // Coming back home does not show the next poll.
        openTab(R.id.main_profile)
        openTab(R.id.main_center)
        assertNull(shownPoll())
    }

    @Test
    fun refusedAnswerKeepsTheDialogWithAnError() {
        // Type 33 shows the attention-received subtitle, unlike type 32, which shows the class
        // subtitle.
        server.polls += poll(5, 33, classDetail)
        startApp()
        val view = shownPoll()!!.requireView()
        assertEquals(activity.getString(R.string.txt_attention_received), view.textOf(R.id.header_subtitle_double_text))
        // The answer is sent only after the server's polls are cleared, and the test expects it to
        // be refused.
        server.polls.clear()
        view.findViewById<View>(R.id.card_satisfaction_right).tap()
        view.findViewById<View>(R.id.bt_result_screen_default).tap()
        assertEquals(activity.getString(R.string.txt_generic_error_message), ShadowToast.getTextOfLatestToast())
        assertTrue(shownPoll() != null && server.pollAnswers.isEmpty())
    }
}
