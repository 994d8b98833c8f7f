/*
 * Handles a click by picking a navigation action from a mode fixed at construction, then asking
 * the fragment's NavController to navigate only while the current destination is the main center
 * screen.
 */
package unnamed;

import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.fragment.NavHostFragment;

import com.proyecto.fasystems.tgcustomevo.R;
import com.zalnerix.center.ui.MainCenterFragment;

public final class CenterNavClickListener implements View.OnClickListener {
    /**
     * Read on every click; it is final, so the chosen action never changes after construction.
     */
    public final int mode;
    public final MainCenterFragment fragment;

    /** Mode must be 0 or 1. */
    public CenterNavClickListener(int mode, MainCenterFragment fragment) {
        this.mode = mode;
        this.fragment = fragment;
    }

    // Mode 0 opens the QR screen, mode 1 the wallet; navigation only happens from the main center destination.
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        if (this.mode == 0) {
            NavController navController = NavHostFragment.findNavController(this.fragment);
            NavDestination currentDestination = navController.getCurrentDestination();
            // A second click that arrives after the screen has moved on finds another destination
            // here, so it does nothing instead of navigating again.
            if (currentDestination != null && R.id.main_center == currentDestination.getId()) {
                navController.navigate(R.id.nav_to_qr, null, null);
            }
        } else if (this.mode == 1) {
            NavController walletNavController = NavHostFragment.findNavController(this.fragment);
            NavDestination walletCurrentDestination = walletNavController.getCurrentDestination();
            if (walletCurrentDestination != null && R.id.main_center == walletCurrentDestination.getId()) {
                walletNavController.navigate(R.id.nav_to_wallet, null, null);
            }
        } else {
            // Throwing null raises a NullPointerException, so any other mode fails only when the
            // view is clicked.
            throw null;
        }
    }
}
