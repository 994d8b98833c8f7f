/*
 * A dialog that lets the user link Google Fit. Tapping the option starts the permission request
 * with this fragment as its target, and the answer returns through onActivityResult, where a grant
 * dismisses the dialog. Every dismissal, by the close icon or after the grant, passes through
 * onDismiss, which is where the listener set by the caller before showing is told.
 */
package app.profile.sync

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.result.fit.GoogleFitHelper
import com.proyecto.fasystems.tgcustomevo.R

/**
 * Offers the health apps the user can link. Choosing one asks for its permission; the dialog
 * closes once it is granted, and closing it tells [listener].
 */
class SyncDevicesDialog : DialogFragment() {
    interface SyncDevicesListener {
        fun onDismissDialog()
    }

    var listener: SyncDevicesListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_sync_devices, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.iv_close).setOnClickListener { dismiss() }
        // Inside apply, findViewById searches the included option item rather than the whole
        // dialog, so these ids belong to that item's layout.
        view.findViewById<View>(R.id.btn_google_fit).apply {
            findViewById<TextView>(R.id.tv_name_option).setText(R.string.txt_google_fit)
            findViewById<ImageView>(R.id.iv_icon_option).setImageResource(R.drawable.ic_heart)
            findViewById<View>(R.id.cardview_item_option).setOnClickListener {
                // The fragment is passed, not the view that apply made this, so the answer is
                // delivered to this dialog's onActivityResult.
                GoogleFitHelper(this@SyncDevicesDialog).requestPermissions()
            }
        }
    }

    @Deprecated("Google sign-in still answers its permission request here")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        super.onActivityResult(requestCode, resultCode, data)
        // A refused or cancelled request leaves the dialog open for another try.
        if (requestCode == GoogleFitHelper.REQUEST_CODE_PERMISSIONS && resultCode == Activity.RESULT_OK) {
            dismiss()
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Only a dismissal the user caused is reported, not one while the screen is torn down.
        if (isResumed) listener?.onDismissDialog()
    }
}
