/*
 * Click listeners for the result screen. Each reports the user's choice to the matching listener
 * in ResultData, and all but the triple-button ones then dismiss the fragment. A null listener, as
 * on a screen restored without them, is skipped by the ?. calls, and the screen still closes.
 */
package app.result.screen

import android.view.View
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.proyecto.fasystems.tgcustomevo.R
import com.zalnerix.common.entities.uimodel.commons.ResultData
import com.zalnerix.common.entities.uimodel.commons.Satisfaction

/**
 * A result screen button that closes the screen after reporting: [action] 2 is the close icon,
 * 0 (add to calendar) and 5 (inline button) pick option 0, and the default button's 1, 3, 4 and 6
 * confirm.
 */
class ResultActionListener(
    private val action: Int,
    private val resultData: ResultData,
    private val fragment: ResultFragment,
    view: View
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            2 -> resultData.listenerClose?.onClose()
            0, 5 -> resultData.listenerOption?.onOptionSelected(0)
            else -> resultData.listenerConfirm?.onConfirm()
        }
        // Runs for every action after reporting, so the listener is called while the screen still
        // exists.
        fragment.dismiss()
    }
}

/**
 * One of the triple-button screen's buttons, top ([option] 0) or middle (1): the chosen button
 * keeps the level colour, the other two turn grey, the option is reported and the screen stays.
 */
open class TripleButtonClickListener(
    private val option: Int,
    private val colorResource: Int,
    item: View,
    private val resultData: ResultData,
    fragment: ResultFragment,
    private val root: View
) : View.OnClickListener {
    override fun onClick(view: View) {
        // The list index is the option number: option 1 tints the middle button with colorResource
        // and greys the top and default buttons.
        listOf(
            R.id.item_triple_button_text_button_top,
            R.id.item_triple_button_text_button_middle,
            R.id.bt_result_screen_default
        ).forEachIndexed { index, id ->
            root.findViewById<View>(id).backgroundTintList = ContextCompat.getColorStateList(
                root.context,
                if (index == option) colorResource else R.color.button_unselected
            )
        }
        // The screen stays open, so tapping another button recolours the buttons and reports
        // again.
        resultData.listenerOption?.onOptionSelected(option)
    }
}

/** The triple-button screen's bottom button, option 2. */
class ResultButtonClickListener(
    colorResource: Int,
    resultData: ResultData,
    fragment: ResultFragment,
    view: View
) : TripleButtonClickListener(2, colorResource, view, resultData, fragment, view)

/** A satisfaction card: reports its [satisfaction] and closes the screen. */
class SatisfactionClickListener(
    index: Int,
    private val satisfaction: Satisfaction,
    card: CardView,
    private val resultData: ResultData,
    private val fragment: ResultFragment,
    view: View
) : View.OnClickListener {
    override fun onClick(view: View) {
        resultData.listenerSatisfaction?.onSatisfactionSelected(satisfaction)
        fragment.dismiss()
    }
}
