/*
 * Splits a second count into hour, minute and second parts, each formatted by its string resource;
 * 3725 gives parts 1, 2 and 5, and 0 gives an empty string.
 */
package com.zalnerix.common.utils

import android.content.Context
import com.proyecto.fasystems.tgcustomevo.R

object TimeFormatter {
    /** Writes [seconds] as hours, minutes and seconds, leaving out the parts that are zero. */
    fun format(context: Context, seconds: Int): String = listOf(
        R.string.txt_hours_text_label to seconds / 3600,
        R.string.txt_minutes_text_label to seconds % 3600 / 60,
        R.string.txt_seconds_text_label to seconds % 60
    ).filter { it.second > 0 }.joinToString(" ") { context.getString(it.first, it.second) }
}
