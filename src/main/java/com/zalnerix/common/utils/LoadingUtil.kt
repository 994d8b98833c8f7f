/*
 * Keeps at most one loading dialog, found by its tag in the given fragment manager, and a
 * main-thread timer that hides it. show adds the dialog only when no fragment holds the tag and
 * restarts the timer; hide cancels the timer and dismisses whatever dialog holds the tag.
 */
package com.zalnerix.common.utils

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * Shows a modal loading dialog in [fragmentManager]. It hides by itself [timeoutSeconds] after
 * [show], so a request that never answers does not block the screen.
 */
class LoadingUtil(private val fragmentManager: FragmentManager, private val timeoutSeconds: Long) {
    private val handler = Handler(Looper.getMainLooper())
    private val hideRunnable = Runnable { hide() }

    fun show() {
        // The tag lookup keeps repeated show calls from stacking dialogs; showNow adds the dialog
        // at once, so an immediate second show finds it.
        if (fragmentManager.findFragmentByTag(TAG) == null) {
            LoadingDialog().showNow(fragmentManager, TAG)
        }
        handler.removeCallbacks(hideRunnable)
        // Each show restarts the countdown: with timeoutSeconds 30 the dialog hides 30000 ms after
        // the latest show.
        handler.postDelayed(hideRunnable, timeoutSeconds * 1000)
    }

    fun hide() {
        handler.removeCallbacks(hideRunnable)
        (fragmentManager.findFragmentByTag(TAG) as? DialogFragment)?.dismissAllowingStateLoss()
    }

    class LoadingDialog : DialogFragment() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Back presses and outside taps cannot dismiss it; only hide or the timeout do.
            isCancelable = false
        }

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            ProgressBar(requireContext())
    }

    private companion object {
        const val TAG = "loading"
    }
}
