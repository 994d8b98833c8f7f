/*
 * Tests ResultFragment, a dialog shown over the started app, for each screen type: the level
 * colour of toolbar and header, which listener each button calls and whether the dialog then
 * closes, the chosen-button marking of the triple-button type, the satisfaction cards, recreation
 * and missing data. Every listener appends to reported, so a test checks the calls and their order
 * by comparing that list.
 */
package com.proyecto.fasystems.tgcustomevo

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import app.result.screen.ResultFragment
import com.zalnerix.common.entities.uimodel.commons.LevelResultScreen
import com.zalnerix.common.entities.uimodel.commons.ResultData
import com.zalnerix.common.entities.uimodel.commons.Satisfaction
import com.zalnerix.common.entities.uimodel.commons.TypeResultScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class ResultScreenTest : AppTest() {
    /**
     * Options arrive as Ints, satisfactions as enum values and other events as strings, so one
     * list records them all in call order.
     */
    private val reported = mutableListOf<Any>()

    /**
     * Every type gets the same full ResultData, so a test varies only type and level.
     */
    private fun show(type: TypeResultScreen, level: LevelResultScreen = LevelResultScreen.SUCCESS) =
        show(ResultFragment.newInstance(ResultData(
            type, level, title = "Title", subtitle = "Subtitle", text1 = "One", text2 = "Two",
            textButton1 = "B1", textButton2 = "B2", textButton3 = "B3",
            satisfaction1 = Satisfaction.VERY_DIFFICULT, satisfaction2 = Satisfaction.FINE, satisfaction3 = Satisfaction.VERY_EASY,
            listenerConfirm = object : ResultFragment.ConfirmListener { override fun onConfirm() { reported += "confirm" } },
            listenerOption = object : ResultFragment.OptionSelectedListener { override fun onOptionSelected(option: Int) { reported += option } },
            listenerSatisfaction = object : ResultFragment.SatisfactionSelectedListener {
                override fun onSatisfactionSelected(satisfaction: Satisfaction) { reported += satisfaction }
            },
            listenerClose = object : ResultFragment.CloseListener { override fun onClose() { reported += "close" } }
        )))

    /**
     * show is asynchronous; idle runs the transaction so the view exists before the fragment is
     * returned.
     */
    private fun show(fragment: ResultFragment): ResultFragment {
        fragment.show(activity.supportFragmentManager, null)
        idle()
        return fragment
    }

    @Before
    fun start() {
        startApp()
    }

    private fun ResultFragment.isShowing() = dialog?.isShowing == true

    /**
     * The !! fails the test when the button has no tint list.
     */
    private fun View.tint(id: Int) = findViewById<Button>(id).backgroundTintList!!.defaultColor

    @Test
    fun levelColoursToolbarAndHeader() {
        // The colours follow the order of LevelResultScreen.values(), so index 0 expects green, 1
        // yellow and 2 red.
        val colors = listOf(R.color.status_green, R.color.status_yellow, R.color.text_red)
        LevelResultScreen.values().forEachIndexed { index, level ->
            val view = show(TypeResultScreen.DOUBLE_TEXT, level).requireView()
            val color = activity.getColor(colors[index])
            assertEquals(color, (view.findViewById<View>(R.id.toolbar_component).background as ColorDrawable).color)
            // The header colour is on the frame's first child, not on the frame.
            assertEquals(color, (view.findViewById<ViewGroup>(R.id.frame_header).getChildAt(0).background as ColorDrawable).color)
            assertEquals("Title", view.textOf(R.id.header_title_double_text))
            assertEquals("One", view.textOf(R.id.item_double_text_title))
        }
    }

    @Test
    fun buttonsReportAndClose() {
        val confirmed = show(TypeResultScreen.DOUBLE_TEXT)
        confirmed.requireView().findViewById<View>(R.id.bt_result_screen_default).tap()
        assertFalse(confirmed.isShowing())
        show(TypeResultScreen.DOUBLE_TEXT_WITH_BUTTON).requireView().findViewById<View>(R.id.bt_result_add_calendar).tap()
        show(TypeResultScreen.BUTTON_TEXT).requireView().apply {
            // In the button-text type the default button carries the second button text.
            assertEquals("B2", textOf(R.id.bt_result_screen_default))
            findViewById<View>(R.id.item_button_text_button).tap()
        }
        show(TypeResultScreen.TRIPLE_TEXT).requireView().findViewById<View>(R.id.iv_close).tap()
        // Traced: the default button on DOUBLE_TEXT gives confirm, add calendar gives 0, the
        // button-text item gives 0 and the close icon on TRIPLE_TEXT gives close.
        assertEquals(listOf("confirm", 0, 0, "close"), reported)
    }

    @Test
    fun tripleButtonMarksTheChosenOptionAndStays() {
        val screen = show(TypeResultScreen.TRIPLE_BUTTON_TEXT, LevelResultScreen.ERROR)
        val view = screen.requireView()
        view.findViewById<View>(R.id.item_triple_button_text_button_middle).tap()
        val red = activity.getColor(R.color.text_red)
        val grey = activity.getColor(R.color.button_unselected)
        // Only the tapped button takes the ERROR level's red; the others, including the default
        // button, stay grey.
        assertEquals(listOf(grey, red, grey), listOf(
            view.tint(R.id.item_triple_button_text_button_top),
            view.tint(R.id.item_triple_button_text_button_middle),
            view.tint(R.id.bt_result_screen_default)))
        view.findViewById<View>(R.id.item_triple_button_text_button_top).tap()
        view.findViewById<View>(R.id.bt_result_screen_default).tap()
        // Middle reports option 1, top 0 and the default button 2.
        assertEquals(listOf(1, 0, 2), reported)
        assertEquals(red, view.tint(R.id.bt_result_screen_default))
        // The last tapped button is red and the dialog stays open after each choice.
        assertTrue(screen.isShowing())
    }

    @Test
    fun satisfactionCardReportsItsSatisfaction() {
        val screen = show(TypeResultScreen.SATISFACTION)
        val view = screen.requireView()
        // The satisfaction type has no default button.
        assertEquals(View.GONE, view.visibilityOf(R.id.bt_result_screen_default))
        // A card's text comes from its Satisfaction, here FINE.
        assertEquals(activity.getString(R.string.txt_fine),
            view.findViewById<View>(R.id.card_satisfaction_middle).textOf(R.id.card_satifaction_text))
        view.findViewById<View>(R.id.card_satisfaction_left).tap()
        assertEquals(listOf(Satisfaction.VERY_DIFFICULT), reported)
        // Picking a card both reports and closes the dialog.
        assertFalse(screen.isShowing())
    }

    @Test
    fun recreatedScreenKeepsItsData() {
        show(TypeResultScreen.DOUBLE_TEXT)
        // The new activity instance is stored because the old one is destroyed.
        activity = controller.recreate().get()
        idle()
        val screen = activity.supportFragmentManager.fragments.filterIsInstance<ResultFragment>().single()
        assertTrue(screen.isShowing())
        screen.requireView().apply {
            assertEquals("Title", textOf(R.id.header_title_double_text))
            findViewById<View>(R.id.bt_result_screen_default).tap()
        }
        // The listener set before recreation still reports.
        assertEquals(listOf("confirm"), reported)
    }

    @Test
    fun screenWithoutDataCloses() {
        // A ResultFragment built without data dismisses itself instead of showing.
        assertFalse(show(ResultFragment()).isShowing())
    }
}
