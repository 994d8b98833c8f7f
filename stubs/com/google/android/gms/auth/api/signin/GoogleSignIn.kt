/*
 * Unlike Google Sign-In, where a consent screen can be declined, requestPermissions here never
 * fails and never waits for a user.
 */
package com.google.android.gms.auth.api.signin

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import com.google.android.gms.fitness.FitnessOptions

/**
 * Stand-in for Google sign-in, a sign-in service that is not rebuilt here. There is one account
 * per application; the scopes granted to it are kept in the application's preferences. A
 * permission request grants at once and reports back to the fragment as the consent screen would.
 */
class GoogleSignInAccount internal constructor(internal val context: Context)

object GoogleSignIn {
    private const val PREFERENCES = "google_sign_in_stand_in"
    private const val GRANTED_SCOPES = "granted_scopes"

    @JvmStatic
    fun getAccountForExtension(context: Context, extension: FitnessOptions) =
        GoogleSignInAccount(context.applicationContext)

    @JvmStatic
    fun hasPermissions(account: GoogleSignInAccount?, extension: FitnessOptions): Boolean =
        account != null && grantedScopes(account.context).containsAll(extension.scopes)

    @JvmStatic
    fun requestPermissions(
        fragment: Fragment,
        requestCode: Int,
        account: GoogleSignInAccount,
        extension: FitnessOptions
    ) {
        account.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
            .putStringSet(GRANTED_SCOPES, grantedScopes(account.context) + extension.scopes)
            .apply()
        @Suppress("DEPRECATION")
        Handler(Looper.getMainLooper()).post {
            fragment.onActivityResult(requestCode, Activity.RESULT_OK, null)
        }
    }

    private fun grantedScopes(context: Context): Set<String> =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
            .getStringSet(GRANTED_SCOPES, emptySet()).orEmpty()
}
