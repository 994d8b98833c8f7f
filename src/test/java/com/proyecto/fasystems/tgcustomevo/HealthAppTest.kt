/*
 * Tests the profile's health app card: data recorded in the Google Fit history client before
 * start, linking through the sync devices dialog, and the figures shown once linked. It also
 * checks that the server's weighings are written into that history on the first linked visit and
 * not again on the next one.
 */
package com.proyecto.fasystems.tgcustomevo

import android.view.View
import app.profile.sync.SyncDevicesDialog
import app.result.fit.GoogleFitHelper
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.fitness.DataReadRequest
import com.google.android.gms.fitness.Fitness
import com.google.android.gms.fitness.data.DataPoint
import com.google.android.gms.fitness.data.DataSet
import com.google.android.gms.fitness.data.DataType
import com.zalnerix.common.entities.api.home.CurrentWeightData
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class HealthAppTest : AppTest() {
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Built with the account and fitness options of GoogleFitHelper, so the test reads and writes
     * the same history the app uses.
     */
    private val health get() = Fitness.getHistoryClient(context, GoogleSignIn.getAccountForExtension(context, GoogleFitHelper.fitnessOptions))

    private fun record(type: DataType, vararg values: Float) {
        // Each value becomes its own data point stamped now, so two values add two points.
        health.insertData(DataSet(type, values.map { DataPoint(type, System.currentTimeMillis(), it) }))
    }

    private fun storedWeights(): List<Float> {
        var weights = emptyList<Float>()
        // The read is asynchronous: the listener fills weights only when idle runs the main
        // looper, and a failed read leaves the empty list.
        health.readData(DataReadRequest.Builder().read(DataType.TYPE_WEIGHT).setTimeRange(0, Long.MAX_VALUE, TimeUnit.MILLISECONDS).build())
            .addOnSuccessListener { weights = it.getDataSet(DataType.TYPE_WEIGHT).dataPoints.map { point -> point.value } }
        idle()
        return weights
    }

    /**
     * The item's subtitle text when the item is visible, otherwise null.
     */
    private fun View.fitValue(item: Int) = findViewById<View>(item).let {
        if (it.visibility == View.VISIBLE) it.textOf(R.id.tv_info_app_fit_subtitle) else null
    }

    @Test
    fun linkedHealthAppShowsTodayAndGetsTheWeighingsOnceAWeek() {
        record(DataType.TYPE_STEP_COUNT_DELTA, 3000f, 2000f)
        record(DataType.TYPE_CALORIES_EXPENDED, 350f)
        record(DataType.TYPE_DISTANCE_DELTA, 2500f)
        record(DataType.TYPE_MOVE_MINUTES, 100f, 35f)
        record(DataType.TYPE_HEART_RATE_BPM, 70f, 81f)
        server.weighings += CurrentWeightData(80.5, 18.0, 35.0, 1_000)
        server.weighings += CurrentWeightData(79.5, 17.0, 35.5, 2_000)

        val view = startApp(R.id.main_profile)
        assertEquals(View.VISIBLE, view.visibilityOf(R.id.btn_link_to_health_app))
        assertEquals(null, view.fitValue(R.id.item_app_fit_steps))
        view.findViewById<View>(R.id.btn_link_to_health_app).findViewById<View>(R.id.cardview_item_option).tap()
        val dialog = currentFragment.parentFragmentManager.fragments.filterIsInstance<SyncDevicesDialog>().single()
        dialog.requireView().findViewById<View>(R.id.btn_google_fit).findViewById<View>(R.id.cardview_item_option).tap()
        // Choosing Google Fit closes the dialog.
        assertEquals(false, dialog.isAdded)
        assertEquals(activity.getString(R.string.txt_you_take_today),
            view.findViewById<View>(R.id.item_app_fit_steps).textOf(R.id.tv_info_app_fit_title))

        openTab(R.id.main_center)
        openTab(R.id.main_profile)
        val linked = currentFragment.requireView()
        assertEquals(View.GONE, linked.visibilityOf(R.id.btn_link_to_health_app))
        // Traced from the records: steps 3000 plus 2000 give 5000, heart rates 70 and 81 average
        // 75.5 shown as 76, 2500 m shows as 2.5 km, and 100 plus 35 move minutes make 135, that is
        // 2 h 15 min.
        assertEquals(listOf("2 h 15 min", "350 kcal", "2.5 km", "76 bpm", "5000 steps"), listOf(
            R.id.item_app_fit_active_time, R.id.item_app_fit_calories_consumed, R.id.item_app_fit_distance_traveled,
            R.id.item_app_fit_heart_rate, R.id.item_app_fit_steps).map { linked.fitValue(it) })
        assertEquals(listOf(80.5f, 79.5f), storedWeights())

        openTab(R.id.main_center)
        openTab(R.id.main_profile)
        // A second visit must not write the weighings again, so the list is unchanged.
        assertEquals(listOf(80.5f, 79.5f), storedWeights())
    }
}
