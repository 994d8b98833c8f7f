/*
 * A fragment whose whole view is one TextView styled Text; description is read only when the view
 * is built, so it must be set before then to appear.
 */
package com.zalnerix.common.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.proyecto.fasystems.tgcustomevo.R

/** Shows the [description] it is given, as one text. */
open class ObservationsFragment : Fragment() {
    var description: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(requireContext(), null, 0, R.style.Text).apply { text = description }
}
