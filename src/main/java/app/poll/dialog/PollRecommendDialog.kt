/*
 * Shows a single recommendation question as a dialog fragment with three answer cards.
 * onViewCreated first adds a two-line header into frame_header and sets its texts. Then, only when
 * pollData is set, it fills the cards from the first question's answers. It also wires the cards,
 * the close icon and two buttons to listener objects that receive this fragment and the root view.
 * Views found by id are cached until onDestroyView, and with no pollData the dialog dismisses
 * itself.
 */
package app.poll.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import com.proyecto.fasystems.tgcustomevo.R
import com.zalnerix.common.entities.api.polls.ResultPollData
import java.util.HashMap

class PollRecommendDialog : DialogFragment() {
    /**
     * Id-to-view cache for the current root only; cleared in onDestroyView.
     */
    private val viewCache = HashMap<Int, View>()
    /**
     * Not kept across recreation, so after the system rebuilds the fragment it is null and the
     * dialog closes.
     */
    var pollData: ResultPollData? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (getCachedView(R.id.frame_header) as FrameLayout).addView(
            View.inflate(
                context,
                R.layout.item_header_double_text,
                null
            )
        )
        // The header was just inflated into frame_header, so these root lookups find its text
        // views; this runs even when pollData is null, before the dismiss below.
        view.findViewById<TextView>(R.id.header_title_double_text).text =
            getString(R.string.txt_value)
        view.findViewById<TextView>(R.id.header_subtitle_double_text).text =
            getString(R.string.txt_our_center)

        if (pollData != null) {
            val ivClose = view.findViewById<ImageView>(R.id.iv_close)
            // Codes 0, 1 and 2 passed to PollRecommendActionListener tell the close icon apart
            // from the two buttons wired further down.
            ivClose.setOnClickListener(
                PollRecommendActionListener(
                    0,
                    this,
                    view
                )
            )

            // Inflated without a parent; it takes frame_content's layout params when added at the
            // end.
            val content: View =
                View.inflate(context,
                R.layout.content_poll_face_block,
                null
            )

            // Cards
            val cardLeft = content.findViewById<CardView>(R.id.card_satisfaction_left)
            val cardMiddle = content.findViewById<CardView>(R.id.card_satisfaction_middle)
            val cardRight = content.findViewById<CardView>(R.id.card_satisfaction_right)
            // Item question
            val itemQuestion = content.findViewById<TextView>(R.id.item_question)
            itemQuestion.text = getString(R.string.txt_recommend_center)
            val listCards = ArrayList<CardView>()
            // Left, middle and right show answers 0, 1 and 2 of the first question. Fewer than
            // three answers throws IndexOutOfBoundsException. listCards is shared by all three
            // listeners.
            // Left
            pollData?.let { pollItem ->
                cardLeft.findViewById<TextView>(R.id.card_satifaction_text).text =
                    pollItem.pollDataItem.questions[0].answers[0].answer
                cardLeft.findViewById<AppCompatImageView>(R.id.card_satisfaction_image)
                    .setImageResource(R.drawable.ic_very_difficult)
                // Each listener gets its card's answer index, the whole pollData, its own card,
                // the shared list, this fragment and the root view.
                cardLeft.setOnClickListener(
                    PollRecommendAnswerListener(
                        0,
                        pollItem,
                        cardLeft,
                        listCards,
                        this,
                        view
                    )
                )
            }
            // Middle
            pollData?.let { pollItem ->
                cardMiddle.findViewById<TextView>(R.id.card_satifaction_text).text =
                    pollItem.pollDataItem.questions[0].answers[1].answer
                cardMiddle.findViewById<AppCompatImageView>(R.id.card_satisfaction_image)
                    .setImageResource(R.drawable.ic_fine)
                cardMiddle.setOnClickListener(
                    PollRecommendAnswerListener(
                        1,
                        pollItem,
                        cardMiddle,
                        listCards,
                        this,
                        view
                    )
                )
            }
            // Right
            pollData?.let { pollItem ->
                cardRight.findViewById<TextView>(R.id.card_satifaction_text).text =
                    pollItem.pollDataItem.questions[0].answers[2].answer
                cardRight.findViewById<AppCompatImageView>(R.id.card_satisfaction_image)
                    .setImageResource(R.drawable.ic_very_easy)
                cardRight.setOnClickListener(
                    PollRecommendAnswerListener(
                        2,
                        pollItem,
                        cardRight,
                        listCards,
                        this,
                        view
                    )
                )
            }

            (getCachedView(R.id.bt_result_screen_default) as Button).setOnClickListener(
                PollRecommendActionListener(1, this, view)
            )
            (getCachedView(R.id.btn_disable_polls) as AppCompatTextView).setOnClickListener(
                PollRecommendActionListener(2, this, view)
            )

            (getCachedView(R.id.frame_content) as FrameLayout).addView(content)
        } else {
            // No cards can be filled without data, so the dialog closes as soon as its view
            // exists.
            dismiss()
        }
    }

    /**
     * Finds each id once per root and caches it. A null lookup returns early without storing
     * anything, so the next call retries. Callers cast the result without a null check.
     */
    private fun getCachedView(id: Int): View? {
        return viewCache.getOrPut(id) {
            view?.findViewById<View>(id) ?: return null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set in onCreate because the style must be in place before the dialog is created.
        setStyle(STYLE_NO_FRAME, R.style.Theme_MyApp)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container.
        return inflater.inflate(
            R.layout.dialog_layout_poll_face_block,
            container,
            false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so views from a destroyed hierarchy are never handed out again.
        viewCache.clear()
    }
}
