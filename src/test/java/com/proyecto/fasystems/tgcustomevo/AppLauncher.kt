/*
 * Seeds the in-memory server taken from Koin with two exercises, a weighing and two progress
 * options, then starts MainActivity and walks the three bottom tabs. For each tab it clicks,
 * drains the main looper so navigation and loads finish, prints the visible non-blank texts and
 * draws the window into a PNG. Koin is stopped at the end so its global context does not outlive
 * the run.
 */
package com.proyecto.fasystems.tgcustomevo

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zalnerix.common.api.GymApi
import com.zalnerix.common.api.InMemoryGymServer
import com.zalnerix.common.entities.api.home.CurrentWeightData
import com.zalnerix.common.entities.api.training.ExerciseData
import com.zalnerix.common.entities.uimodel.profile.ProgressOption
import com.zalnerix.common.entities.uimodel.profile.ProgressOptionType
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * Not a test: starts the app under Robolectric, the phone's stand-in here, with a little data on
 * the server stand-in, opens each bottom tab, prints the texts on screen and writes a PNG of each
 * screen under target/. Run it with: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test
    fun launch() {
        (GlobalContext.get().get<GymApi>() as InMemoryGymServer).apply {
            // The data goes in before the activity starts, so the first screen loads already see
            // it.
            exercises += ExerciseData(1, 11, 5, "Bench press", numberSerie = 4, numberRepetition = "10",
                weightTestStrength = "40 kg", timeRestSeconds = 90, observations = "Keep your back flat")
            exercises += ExerciseData(1, 12, 6, "Treadmill", timeDuration = 1200, heartRate = 140, distance = 3.0)
            weighings += CurrentWeightData(80.4, 18.2, 35.1, System.currentTimeMillis())
            progressOptions += ProgressOption(null, ProgressOptionType.MEASUREMENTS)
            progressOptions += ProgressOption(null, ProgressOptionType.PHYSICAL_TESTS)
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        for ((tab, name) in listOf(R.id.main_center to "center", R.id.main_training to "training", R.id.main_profile to "profile")) {
            activity.findViewById<View>(tab).performClick()
            // Idling runs posted work, such as fragment transactions, before the texts are read.
            shadowOf(Looper.getMainLooper()).idle()
            val root = activity.window.decorView
            println("== $name: " + texts(root).joinToString(" | "))
            // The decor view has its size from the earlier layout; a zero width or height makes
            // createBitmap throw.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // The target folder must already exist relative to the working directory, or opening
            // the stream throws.
            File("target/screen-$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        stopKoin()
    }

    /**
     * Collects texts depth-first in child order; isShown also checks ancestors, so views under a
     * hidden parent are skipped.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text.toString().takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
