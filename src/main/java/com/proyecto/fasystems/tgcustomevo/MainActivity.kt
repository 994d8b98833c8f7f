/*
 * Starts the app's single screen and wires the bottom navigation to the navigation host.
 */
package com.proyecto.fasystems.tgcustomevo

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import com.google.android.material.bottomnavigation.BottomNavigationView

/** Hosts the navigation graph under a bottom navigation with the center, training and profile tabs. */
class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val navHost = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // Each menu item's id must match a destination id in the graph; selecting it navigates
        // there, and the highlighted item follows the current destination.
        NavigationUI.setupWithNavController(
            findViewById<BottomNavigationView>(R.id.bottom_navigation),
            navHost.navController
        )
    }
}
