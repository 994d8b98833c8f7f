/*
 * Click listeners for the poll dialogs. Answer cards record the user's choice in the dialog's
 * ResultPollData and enable sending. Action buttons close the dialog, send that choice or turn
 * polls off. The two listeners share state only through the answers' isSelected flags: the action
 * listener reads them back, so a card must be tapped before a send can succeed.
 */
package app.poll.dialog

import android.view.View
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.proyecto.fasystems.tgcustomevo.R
import com.zalnerix.common.api.GymApi
import com.zalnerix.common.entities.api.polls.ResultPollData
import kotlinx.coroutines.launch
import org.koin.android.ext.android.get

/**
 * The class-detail and recommendation dialogs use the same listener classes under these names.
 */
typealias PollDetailAnswerListener = PollAnswerListener
typealias PollRecommendAnswerListener = PollAnswerListener
typealias PollDetailActionListener = PollActionListener
typealias PollRecommendActionListener = PollActionListener

/**
 * A tap on an answer card: marks answer [index] of the first question as the only one chosen,
 * highlights [card] among the cards tapped so far and enables the send button.
 */
class PollAnswerListener(
    private val index: Int,
    private val pollData: ResultPollData,
    private val card: CardView,
    private val cards: MutableList<CardView>,
    dialog: DialogFragment,
    private val root: View
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Every answer of the first question is rewritten, so at most one is selected: with index
        // 2 of four answers only the third becomes true, and an index outside the list leaves none
        // selected.
        pollData.pollDataItem.questions[0].answers.forEachIndexed { i, answer -> answer.isSelected = i == index }
        // The list only grows as cards are tapped, so a card never tapped keeps the colour it
        // already had.
        if (card !in cards) cards.add(card)
        cards.forEach {
            val color = if (it == card) R.color.card_selected else R.color.card_default
            it.setCardBackgroundColor(ContextCompat.getColor(root.context, color))
        }
        root.findViewById<View>(R.id.bt_result_screen_default).isEnabled = true
    }
}

/**
 * The poll dialog's actions: 0 closes it, 1 sends the chosen answer, 2 turns polls off. The dialog
 * closes once the server accepts; otherwise it stays open with an error message.
 */
class PollActionListener(
    private val action: Int,
    private val dialog: DialogFragment,
    private val root: View
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (action == 0) {
            dialog.dismiss()
            return
        }
        val api = dialog.get<GymApi>()
        val pollItem = when (dialog) {
            is PollDetailDialog -> dialog.pollData
            is PollRecommendDialog -> dialog.pollData
            else -> null
        }?.pollDataItem
        // Takes the first selected answer across all questions; with none selected, the send below
        // is refused without calling the server.
        val answer = pollItem?.questions?.flatMap { it.answers }?.firstOrNull { it.isSelected }
        dialog.lifecycleScope.launch {
            // Action 2 turns polls off whether or not an answer is chosen; any other non-zero
            // action sends the answer.
            val accepted = when {
                action == 2 -> api.disablePolls()
                pollItem != null && answer != null -> api.answerPoll(pollItem.idPoll, answer.idAnswer)
                else -> false
            }
            if (accepted) {
                dialog.dismiss()
            } else {
                Toast.makeText(root.context, R.string.txt_generic_error_message, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
