/*
 * Gives the profile its weighings from the server, plus the helpers that record in which week the
 * history was last written to the health app.
 */
package app.profile.repository

import android.content.Context
import android.content.SharedPreferences
import com.zalnerix.common.api.GymApi
import java.util.Calendar

/** The user's weighings on the server, and when they were last written to the health app. */
class WeightRepository(
    private val api: GymApi,
    val dateUtils: DateUtils,
    val weighingPreferences: WeighingPreferences
) {
    suspend fun getLastWeight() = api.getLastWeight()

    suspend fun getWeighingHistory() = api.getWeighingHistory()
}

class DateUtils {
    /**
     * The week number comes from a Calendar in the device's default locale and time zone and
     * carries no year, so week 7 of any year gives 7.
     */
    fun getWeekOfYear() = Calendar.getInstance().get(Calendar.WEEK_OF_YEAR)
}

/** Remembers the week in which the weighing history was last written to the health app. */
class WeighingPreferences(context: Context) {
    val preferences: SharedPreferences = context.getSharedPreferences("weighing", Context.MODE_PRIVATE)

    fun getLastSyncedWeek(): String = preferences.getString(LAST_SYNCED_WEEK, "").orEmpty()

    fun setLastSyncedWeek(week: String) = preferences.edit().putString(LAST_SYNCED_WEEK, week).apply()

    private companion object {
        const val LAST_SYNCED_WEEK = "last_synced_week"
    }
}
