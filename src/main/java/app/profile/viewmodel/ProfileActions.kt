/*
 * Suspending actions and Google Fit callbacks that fill ProgressProfileViewModel's LiveData. They
 * load the progress options, refresh the last weighing, write the weighing history to the health
 * app, and merge today's heart rate and activity totals into one AppFitData. They set
 * LiveData.value directly, so they must run on the main thread.
 */
package app.profile.viewmodel

import app.format.WeightFormatter
import app.result.fit.GoogleFitHelper
import com.google.android.gms.fitness.DataReadResponse
import com.google.android.gms.fitness.data.DataType
import com.google.android.gms.tasks.OnSuccessListener
import com.zalnerix.common.entities.uimodel.profile.AppFitData
import kotlin.coroutines.Continuation
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope

/** Loads the progress options once; later launches keep the options already loaded. */
class ProfileLoadAction(
    private val viewModel: ProgressProfileViewModel,
    completion: Continuation<Unit>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A non-null value means the options were already fetched, so the server is not asked
        // again.
        if (viewModel.progressProfileData.value == null) {
            viewModel.progressProfileData.value = viewModel.api.getProgressOptions()
        }
    }
}

/** Loads the last weighing, or null when there is none. */
class ProfileRefreshAction(
    private val viewModel: ProgressProfileViewModel,
    completion: Continuation<Unit>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.currentWeightData.value = viewModel.weightRepository.getLastWeight()
    }
}

/** Writes the weighing history to the health app, then stores this week as synced. */
class WeightHistorySyncAction(
    private val viewModel: ProgressProfileViewModel,
    completion: Continuation<Unit>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val repository = viewModel.weightRepository
        // invoke returns before the write finishes, and the week is stored only if the write
        // succeeds, so a failed write leaves the previous week in place.
        GoogleFitHelper.insertWeights(viewModel.context, repository.getWeighingHistory())
            .addOnSuccessListener {
                // Only the number is stored, e.g. "7" for week 7.
                repository.weighingPreferences.setLastSyncedWeek(repository.dateUtils.getWeekOfYear().toString())
            }
    }
}

/** Puts the day's average heart rate into the view model's health data. */
class DailyDataCallback(private val viewModel: ProgressProfileViewModel) : OnSuccessListener<DataReadResponse> {
    override fun onSuccess(response: DataReadResponse) {
        val beats = response.getDataSet(DataType.TYPE_HEART_RATE_BPM).dataPoints.map { it.value }
        // copy keeps any totals DailySummaryCallback already set. Readings of 60, 70 and 75
        // average 68.33, stored as "68"; no readings give null.
        viewModel.appFitData.value = (viewModel.appFitData.value ?: AppFitData())
            .copy(heartRate = if (beats.isEmpty()) null else beats.average().roundToInt().toString())
    }
}

/** Puts the day's totals (move minutes, calories, distance, steps) into the view model's health data. */
class DailySummaryCallback(private val viewModel: ProgressProfileViewModel) : OnSuccessListener<DataReadResponse> {
    override fun onSuccess(response: DataReadResponse) {
        // With no data points a total is 0.0, so the fields below become 0 rather than null; toInt
        // truncates, so 12.9 move minutes become 12.
        fun total(type: DataType) = response.getDataSet(type).dataPoints.sumOf { it.value.toDouble() }
        val units = viewModel.sessionData.getUnits()
        // For example, 5000 metres give 5.0, or 3.106855 when converted to miles, written as 3.1
        // followed by the region's kilometre label.
        val metres = total(DataType.TYPE_DISTANCE_DELTA)
        // Regions not using centimetres get the distance in miles, as the exercise details do.
        val distance = metres / 1000 * (if (units.centimetersText != "cm") 0.621371 else 1.0)
        viewModel.appFitData.value = (viewModel.appFitData.value ?: AppFitData()).copy(
            activeTime = total(DataType.TYPE_MOVE_MINUTES).toInt(),
            caloriesConsumed = total(DataType.TYPE_CALORIES_EXPENDED).toFloat(),
            distanceTraveled = if (metres > 0) "${WeightFormatter.format(distance, 1)} ${units.kilometersText}" else null,
            steps = total(DataType.TYPE_STEP_COUNT_DELTA).toInt()
        )
    }
}
