/*
 * Base for the app's Robolectric tests: startApp builds MainActivity through its full lifecycle
 * and opens a bottom tab, and the helpers reach the nav host, the current destination and
 * fragment, and the in-memory server bound in Koin. Taps and back presses drain the main looper
 * afterwards so assertions see settled screens. Session values are written straight into the
 * session's shared preferences, so they must be stored before the screen that reads them is
 * created or reopened.
 */
package com.proyecto.fasystems.tgcustomevo

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.zalnerix.common.api.GymApi
import com.zalnerix.common.api.InMemoryGymServer
import com.zalnerix.common.session.SessionData
import org.junit.After
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/** Starts the app as a user does and reaches its screens; each test gets a new app. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var activity: MainActivity
    lateinit var controller: ActivityController<MainActivity>

    val server get() = GlobalContext.get().get<GymApi>() as InMemoryGymServer

    val navHost get() = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment

    val currentDestination get() = navHost.navController.currentDestination?.id

    /**
     * primaryNavigationFragment is the fragment of the current destination; the !! fails the test
     * when none is set.
     */
    val currentFragment: Fragment get() = navHost.childFragmentManager.primaryNavigationFragment!!

    /** Starts the app, opens [tab] from the bottom navigation and returns its screen. */
    fun startApp(tab: Int = R.id.main_center): View {
        // setup runs create, start, resume and visible; controller is kept so tests can recreate
        // the activity.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        openTab(tab)
        return currentFragment.requireView()
    }

    fun openTab(tab: Int) {
        activity.findViewById<View>(tab).tap()
    }

    fun back() {
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
    }

    /** Stores the session the login would have stored. */
    fun session(vararg values: Pair<String, Any>) {
        val editor = RuntimeEnvironment.getApplication()
            .getSharedPreferences(SessionData.PREFERENCES, Context.MODE_PRIVATE).edit()
        // Booleans are stored as booleans and every other value as its toString text, so numbers
        // end up as strings.
        values.forEach { (key, value) ->
            if (value is Boolean) editor.putBoolean(key, value) else editor.putString(key, value.toString())
        }
        // commit writes synchronously, so the next read sees the values.
        editor.commit()
    }

    @After
    fun tearDown() {
        // Each test then starts from a new Koin context.
        stopKoin()
    }
}

/**
 * Runs every task queued on the main looper, such as fragment transactions and posted callbacks,
 * before returning.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

fun View.tap() {
    performClick()
    idle()
}

/**
 * A missing id makes findViewById return null and the text call fail the test.
 */
fun View.textOf(id: Int) = findViewById<TextView>(id).text.toString()

fun View.visibilityOf(id: Int) = findViewById<View>(id).visibility
