/*
 * A one-button information dialog. The caller fills InfoDialogData, whose action receives the
 * dialog so it can close it or act on it.
 */
package app.result.screen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.proyecto.fasystems.tgcustomevo.R

/** What an information dialog says, and what its only button does. */
data class InfoDialogData(
    val title: String,
    val message: String,
    val button: String,
    val action: (InfoDialogFragment) -> Unit
)

/** Shows [data]; without it the dialog closes. */
class InfoDialogFragment : DialogFragment() {
    /**
     * Set by the caller before showing and not saved in the arguments, so a dialog the system
     * recreates finds null here and closes.
     */
    var data: InfoDialogData? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_info, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // dismiss returns Unit, so returning it ends the method before any view is filled.
        val info = data ?: return dismiss()
        view.findViewById<TextView>(R.id.tv_info_title).text = info.title
        view.findViewById<TextView>(R.id.tv_info_message).text = info.message
        view.findViewById<Button>(R.id.btn_info).apply {
            text = info.button
            setOnClickListener { info.action(this@InfoDialogFragment) }
        }
    }
}
