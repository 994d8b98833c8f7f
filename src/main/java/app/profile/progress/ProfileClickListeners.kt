/*
 * Click handlers of the profile's progress tab. Option rows and the weighing history open their
 * screens through one guarded navigation helper, and the info dialog action just closes the
 * dialog.
 */
package app.profile.progress

import android.view.View
import androidx.navigation.fragment.findNavController
import app.result.screen.InfoDialogFragment
import com.proyecto.fasystems.tgcustomevo.R
import com.zalnerix.common.entities.uimodel.profile.ProgressOption

/** Opens the screen of a progress [option]. */
internal class ProgressOptionClickListener(
    private val option: ProgressOption,
    private val fragment: ProgressProfileFragment
) : View.OnClickListener {
    override fun onClick(view: View) = navigateFromProfile(fragment, option.type.action)
}

/** Opens the weighing history. */
internal class WeighingHistoryClickListener(private val fragment: ProgressProfileFragment) : View.OnClickListener {
    override fun onClick(view: View) = navigateFromProfile(fragment, R.id.nav_to_weighing_history)
}

/** The info dialog's button when the scale service is not active: the user reads it and closes. */
class ContactCenterAction : (InfoDialogFragment) -> Unit {
    override fun invoke(dialog: InfoDialogFragment) = dialog.dismiss()
}

/** Navigates only while the profile is the current destination, so a late second tap does nothing. */
private fun navigateFromProfile(fragment: ProgressProfileFragment, actionId: Int) {
    // With two quick taps, the first moves the current destination off main_profile. The second
    // then fails this check instead of asking for an action the new destination may not have.
    val navController = fragment.findNavController()
    if (navController.currentDestination?.id == R.id.main_profile) {
        navController.navigate(actionId, null, null)
    }
}
