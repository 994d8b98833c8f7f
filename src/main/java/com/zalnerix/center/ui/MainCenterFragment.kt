/*
 * The center tab. Two buttons open other screens through CenterNavClickListener. After the view is
 * created, the pending poll, if any, is fetched and shown as a dialog.
 */
package com.zalnerix.center.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.poll.dialog.PollDetailDialog
import app.poll.dialog.PollRecommendDialog
import com.proyecto.fasystems.tgcustomevo.R
import com.zalnerix.common.api.GymApi
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import unnamed.CenterNavClickListener

/** The center home: the QR and wallet buttons, and the pending poll when there is one. */
class MainCenterFragment : Fragment() {
    private val api: GymApi by inject()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_main_center, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.btn_qr).setOnClickListener(CenterNavClickListener(0, this))
        view.findViewById<View>(R.id.btn_wallet).setOnClickListener(CenterNavClickListener(1, this))

        // A poll about a class shows its details; any other poll asks for a recommendation.
        viewLifecycleOwner.lifecycleScope.launch {
            // The coroutine belongs to the view's lifecycle, so leaving the tab before the server
            // answers shows no dialog.
            val poll = api.getPendingPoll() ?: return@launch
            if (poll.pollDataItem.infoDetail != null) {
                // pollData is set before show because PollActionListener reads it back from the
                // dialog to send the answer.
                PollDetailDialog().apply { pollData = poll }.show(childFragmentManager, null)
            } else {
                PollRecommendDialog().apply { pollData = poll }.show(childFragmentManager, null)
            }
        }
    }
}
