/*
 * Data classes for a pending poll: its questions and answers, the optional class details, and the
 * label and icon of each detail row.
 */
package com.zalnerix.common.entities.api.polls

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.proyecto.fasystems.tgcustomevo.R

/** A pending poll as the server sends it. */
data class ResultPollData(val pollDataItem: PollDataItem)

/** [infoDetail] is present only for a poll about a class. */
data class PollDataItem(
    val idPoll: Int,
    val typePoll: Int,
    val questions: List<PollQuestion>,
    val infoDetail: PollClassDetail? = null
)

/**
 * The cards can choose only among the first question's answers, while PollActionListener sends the
 * first selected answer of any question.
 */
data class PollQuestion(val idQuestion: Int, val answers: List<PollAnswer>)

/** [isSelected] marks the answer the user picked on its card. */
data class PollAnswer(val idAnswer: Int, val answer: String, var isSelected: Boolean = false)

/** Dates are ISO-8601 instants with an offset, such as 2026-12-15T18:30:00Z. */
data class PollClassDetail(
    val name: String? = null,
    val dateStart: String? = null,
    val dateEnd: String? = null,
    val roomName: String? = null,
    val staff: String? = null
)

/**
 * One detail row: the text, and the type that picks its label and icon.
 */
data class PollInfoDetail(val info: String, val type: PollInfoDetailType)

/**
 * Each entry pairs a string resource for the label with a drawable for the icon.
 */
enum class PollInfoDetailType(@StringRes val resourceString: Int, @DrawableRes val resourceImage: Int) {
    POLL_INFO_DATE(R.string.txt_date, R.drawable.ic_calendar),
    POLL_INFO_DURATION(R.string.txt_duration_label, R.drawable.ic_clock),
    POLL_INFO_ROOM(R.string.txt_room, R.drawable.ic_room),
    POLL_INFO_TECHNICAL(R.string.txt_technical, R.drawable.ic_technical)
}
