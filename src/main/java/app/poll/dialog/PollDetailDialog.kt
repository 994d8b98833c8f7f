/*
 * Shows a poll as a full-screen dialog fragment: three answer cards for the first question, plus a
 * list of detail rows built from the poll's info. onViewCreated does all the work once the layout
 * from onCreateView exists. It fills the answer block and hands each card and button to a listener
 * object, together with this fragment and the root view. It then turns the start and end
 * timestamps into local date and time strings for the rows. Views found by id are kept through
 * getCachedView until onDestroyView, and pollData must be set before showing, or the dialog
 * dismisses itself.
 */
package app.poll.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.DialogFragment
import com.proyecto.fasystems.tgcustomevo.R
import com.zalnerix.common.entities.api.polls.PollInfoDetail
import com.zalnerix.common.entities.api.polls.PollInfoDetailType
import com.zalnerix.common.entities.api.polls.ResultPollData
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

class PollDetailDialog : DialogFragment() {
    /**
     * Maps a view id to the view found in the current root; entries are valid only while that root
     * lives, which is why onDestroyView clears it.
     */
    private val viewCache = HashMap<Int, View>()
    /**
     * Plain field, not stored in arguments or saved state, so a fragment rebuilt by the system
     * starts with null here and closes itself in onViewCreated.
     */
    var pollData: ResultPollData? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (pollData != null) {
            // Inflated with no parent, so it gets layout params only when it is added to
            // frame_content further down.
            val content: View =
                View.inflate(
                    context,
                    R.layout.content_poll_face_block,
                    null
                )

            val ivClose = view.findViewById<ImageView>(R.id.iv_close)
            // The first argument (0 here, 1 and 2 on the buttons below) is what sets these
            // PollDetailActionListener instances apart.
            ivClose.setOnClickListener(PollDetailActionListener(0, this, view))

            // Cards
            val cardLeft = content.findViewById<CardView>(R.id.card_satisfaction_left)
            val cardMiddle = content.findViewById<CardView>(R.id.card_satisfaction_middle)
            val cardRight = content.findViewById<CardView>(R.id.card_satisfaction_right)
            // One list shared by all three answer listeners; nothing is added to it in this
            // method.
            val listCards = ArrayList<CardView>()
            // Only typePoll values 32 and 33 change the header; any other value, or a null data
            // item, leaves the texts as the layout has them.
            if (pollData?.pollDataItem?.typePoll == 32) {
                view.findViewById<TextView>(R.id.header_title_double_text).text =
                    getString(R.string.txt_comment_on)
                view.findViewById<TextView>(R.id.header_subtitle_double_text).text =
                    getString(R.string.txt_today_class)
            } else if (pollData?.pollDataItem?.typePoll == 33) {
                view.findViewById<TextView>(R.id.header_title_double_text).text =
                    getString(R.string.txt_comment_on)
                view.findViewById<TextView>(R.id.header_subtitle_double_text).text =
                    getString(R.string.txt_attention_received)
            }
            // Item question
            val itemQuestion = content.findViewById<TextView>(R.id.item_question)
            itemQuestion.text = getString(R.string.txt_feedback)
            // Left
            pollData?.let { pollItem ->
                cardLeft.findViewById<TextView>(R.id.card_satifaction_text).text = pollItem.pollDataItem.questions[0].answers[0].answer
                cardLeft.findViewById<AppCompatImageView>(R.id.card_satisfaction_image).setImageResource(R.drawable.ic_very_difficult)
                cardLeft.setOnClickListener(PollDetailAnswerListener(0, pollItem, cardLeft, listCards, this, view))
            }
            // Middle
            pollData?.let { pollItem ->
                cardMiddle.findViewById<TextView>(R.id.card_satifaction_text).text = pollItem.pollDataItem.questions[0].answers[1].answer
                cardMiddle.findViewById<AppCompatImageView>(R.id.card_satisfaction_image).setImageResource(R.drawable.ic_fine)
                cardMiddle.setOnClickListener(PollDetailAnswerListener(1, pollItem, cardMiddle, listCards, this, view))
            }
            // Right
            pollData?.let { pollItem ->
                cardRight.findViewById<TextView>(R.id.card_satifaction_text).text = pollItem.pollDataItem.questions[0].answers[2].answer
                cardRight.findViewById<AppCompatImageView>(R.id.card_satisfaction_image).setImageResource(R.drawable.ic_very_easy)
                cardRight.setOnClickListener(PollDetailAnswerListener(2, pollItem, cardRight, listCards, this, view))
            }

            (getCachedView(R.id.bt_result_screen_default) as Button).setOnClickListener(
                PollDetailActionListener(1, this, view)
            )
            (getCachedView(R.id.btn_disable_polls) as AppCompatTextView).setOnClickListener(
                PollDetailActionListener(2, this, view)
            )

            (getCachedView(R.id.frame_content) as FrameLayout).addView(content)

            // The class name is written only when name is present; otherwise tv_class_name keeps
            // its layout text.
            pollData?.pollDataItem?.infoDetail?.name?.let {
                getCachedView(R.id.tv_class_name).let { view ->
                    (view as TextView).text = it
                }
            }

            var timeStart: String? = null
            // Parses the timestamp as UTC (X accepts Z or a numeric offset, which then takes
            // precedence) and prints HH:mm in the device zone, e.g. T08:30:00Z shows as 10:30 at
            // UTC+2. A string not matching the pattern makes parse throw ParseException.
            pollData?.pollDataItem?.infoDetail?.dateStart?.let { date ->
                val zoneUTC = TimeZone.getTimeZone("UTC")
                val simpleDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX", Locale.getDefault())
                simpleDate.timeZone = zoneUTC
                val dateFormat = simpleDate.parse(date)
                val zoneLocal = TimeZone.getDefault()
                val simpleDateLocal = SimpleDateFormat("HH:mm", Locale.getDefault())
                simpleDateLocal.timeZone = zoneLocal
                timeStart = simpleDateLocal.format(dateFormat)
            }

            var timeEnd: String? = null
            // Same conversion as for timeStart, applied to dateEnd.
            pollData?.pollDataItem?.infoDetail?.dateEnd?.let { date ->
                val zoneUTC = TimeZone.getTimeZone("UTC")
                val simpleDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX", Locale.getDefault())
                simpleDate.timeZone = zoneUTC
                val dateFormat = simpleDate.parse(date)
                val zoneLocal = TimeZone.getDefault()
                val simpleDateLocal = SimpleDateFormat("HH:mm", Locale.getDefault())
                simpleDateLocal.timeZone = zoneLocal
                timeEnd = simpleDateLocal.format(dateFormat)
            }

            var dateStart: String? = null
            // Same parse of dateStart, but printed as dd-MM-yyyy in the device zone, so a start
            // near midnight UTC can fall on another calendar day locally.
            pollData?.pollDataItem?.infoDetail?.dateStart?.let { date ->
                val zoneUTC = TimeZone.getTimeZone("UTC")
                val simpleDate = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX", Locale.getDefault())
                simpleDate.timeZone = zoneUTC
                val dateFormat = simpleDate.parse(date)
                val zoneLocal = TimeZone.getDefault()
                val simpleDateLocal = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
                simpleDateLocal.timeZone = zoneLocal
                dateStart = simpleDateLocal.format(dateFormat)
            }

            // listOfNotNull drops each absent entry, so rows keep the fixed order date, duration,
            // room, staff with no gaps.
            val listData = listOfNotNull(
                dateStart?.let {
                    PollInfoDetail(
                        info = it,
                        type = PollInfoDetailType.POLL_INFO_DATE
                    )
                },
                pollData?.pollDataItem?.infoDetail?.dateStart?.let {
                    // Built whenever dateStart exists; the text joins only the non-null times,
                    // giving "10:30 - 11:30", or just "10:30" when dateEnd is missing.
                    PollInfoDetail(
                        info = listOfNotNull(timeStart, timeEnd).joinToString(" - "),
                        type = PollInfoDetailType.POLL_INFO_DURATION
                    )
                },
                pollData?.pollDataItem?.infoDetail?.roomName?.let {
                    PollInfoDetail(
                        info = it,
                        type = PollInfoDetailType.POLL_INFO_ROOM
                    )
                },
                pollData?.pollDataItem?.infoDetail?.staff?.let {
                    PollInfoDetail(
                        info = it,
                        type = PollInfoDetailType.POLL_INFO_TECHNICAL
                    )
                }
            )

            // Separator height comes from a dimension resource; the value is null if the fragment
            // has no context.
            val paramsSeparator = context?.resources?.let {
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    it.getDimension(R.dimen.distance_item_booking_separator).toInt()
                )
            }
            (getCachedView(R.id.ly_poll_detail_content) as LinearLayout).removeAllViews()
            // The container was emptied just before, so it holds only these rows; each row is
            // followed by a separator, the last included, so n items add 2n children.
            listData.forEach {
                (getCachedView(R.id.ly_poll_detail_content) as LinearLayout).addView(
                    it.let { item ->
                        View.inflate(context, R.layout.item_poll_detail_data, null).apply {
                            // Title and icon come from the resource ids carried by the row's
                            // PollInfoDetailType.
                            findViewById<TextView>(R.id.tv_poll_detail_data_title).text =
                                context.getString(item.type.resourceString)
                            findViewById<TextView>(R.id.tv_poll_detail_data_info).text = item.info
                            findViewById<ImageView>(R.id.iv_poll_detail_data_icon).setImageResource(
                                item.type.resourceImage
                            )
                        }
                    }
                )

                (getCachedView(R.id.ly_poll_detail_content) as LinearLayout).addView(
                    View.inflate(context, R.layout.item_separator, null),
                    paramsSeparator
                )
            }
        } else {
            // With no data there is nothing to show, so the dialog closes as soon as its view
            // exists.
            dismiss()
        }
    }

    /**
     * Looks the id up in the current root once and caches it. A miss returns null through the
     * non-local return before getOrPut stores anything, so a later call tries again. Callers cast
     * the result directly.
     */
    private fun getCachedView(id: Int): View? {
        return viewCache.getOrPut(id) {
            view?.findViewById<View>(id) ?: return null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sits in onCreate because the style has to be set before the dialog is built;
        // STYLE_NO_FRAME drops the default frame and applies the given theme.
        setStyle(STYLE_NO_FRAME, R.style.Theme_MyApp)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(
            R.layout.dialog_layout_poll_face_block_with_details,
            container,
            false
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so that a view created later never gets views from the destroyed hierarchy.
        viewCache.clear()
    }
}
