/*
 * Wraps the Google Fit history API. One FitnessOptions set covers reading today's activity and
 * heart rate and writing weights, so a single grant serves every call. An instance, bound to a
 * fragment, asks for that grant. The companion functions need only a context; they deliver reads
 * to OnSuccessListener callbacks and return the weight write as a Task.
 */
package app.result.fit

import android.content.Context
import androidx.fragment.app.Fragment
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.DataReadRequest
import com.google.android.gms.fitness.DataReadResponse
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.FitnessOptions
import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.zalnerix.common.entities.api.home.CurrentWeightData
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

/** The app's link to the health app (Google Fit): permission, today's data and the weight history. */
class GoogleFitHelper(private val fragment: Fragment) {

    /**
     * Returns the account for fitnessOptions even before the permission is granted; the request
     * below passes it on.
     */
    fun getAccount() = GoogleSignIn.getAccountForExtension(fragment.requireContext(), fitnessOptions)

    /** Asks the user to grant [fitnessOptions]; the answer reaches the fragment's onActivityResult. */
    fun requestPermissions() =
        GoogleSignIn.requestPermissions(fragment, REQUEST_CODE_PERMISSIONS, getAccount(), fitnessOptions)

    companion object {
        // The fragment's onActivityResult compares against this code to recognise the answer.
        const val REQUEST_CODE_PERMISSIONS = 1530

        private val summaryTypes = listOf(
            DataType.TYPE_MOVE_MINUTES,
            DataType.TYPE_CALORIES_EXPENDED,
            DataType.TYPE_DISTANCE_DELTA,
            DataType.TYPE_STEP_COUNT_DELTA
        )

        // The five read types and weight writing are requested together, so one grant covers both
        // the daily reads and insertWeights.
        val fitnessOptions: FitnessOptions = FitnessOptions.builder().apply {
            (summaryTypes + DataType.TYPE_HEART_RATE_BPM).forEach { addDataType(it, FitnessOptions.ACCESS_READ) }
            addDataType(DataType.TYPE_WEIGHT, FitnessOptions.ACCESS_WRITE)
        }.build()

        /** Reads the heart rate measured on the day of [date]. */
        fun readDailyData(context: Context, date: Date, listener: OnSuccessListener<DataReadResponse>) {
            read(context, date, listOf(DataType.TYPE_HEART_RATE_BPM), listener)
        }

        /** Reads what was recorded of each summary type on the day of [date]. */
        fun readDailySummary(context: Context, date: Date, listener: OnSuccessListener<DataReadResponse>) {
            read(context, date, summaryTypes, listener)
        }

        /** Writes each weighing's weight at the time it was taken. */
        fun insertWeights(context: Context, weighings: List<CurrentWeightData>): Task<Void?> =
            historyClient(context).insertData(DataSet(
                DataType.TYPE_WEIGHT,
                weighings.map { DataPoint(DataType.TYPE_WEIGHT, it.date, it.weight.toFloat()) }
            ))

        private fun read(context: Context, date: Date, types: List<DataType>, listener: OnSuccessListener<DataReadResponse>) {
            // The range is the local calendar day of date: 14:20 on 15 March gives 00:00 on 15
            // March to 00:00 on 16 March, in the default time zone.
            val start = Calendar.getInstance().apply {
                time = date
                set(Calendar.HOUR_OF_DAY, 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            // Adding one calendar day to a clone, rather than 24 hours, keeps the end at midnight
            // across month ends and on days with a clock change.
            val end = (start.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 1) }
            val request = DataReadRequest.Builder().apply { types.forEach { read(it) } }
                .setTimeRange(start.timeInMillis, end.timeInMillis, TimeUnit.MILLISECONDS)
                .build()
            // Only success is reported; a failed read calls no listener.
            historyClient(context).readData(request).addOnSuccessListener(listener)
        }

        // Acts for the signed-in account holding fitnessOptions, the same account the permission
        // request used.
        private fun historyClient(context: Context) =
            Fitness.getHistoryClient(context, GoogleSignIn.getAccountForExtension(context, fitnessOptions))
    }
}
