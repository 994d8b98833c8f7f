/*
 * The progress options the profile tab lists, each tied to the screen it opens.
 */
package com.zalnerix.common.entities.uimodel.profile

import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import com.proyecto.fasystems.tgcustomevo.R

data class ProgressProfileData(val listOptionsProgress: List<ProgressOption>?)

/** A progress option; without a [name] the type's own text is shown. */
data class ProgressOption(val name: String?, val type: ProgressOptionType)

/** Each type has its text, its icon and the navigation action that opens its screen. */
enum class ProgressOptionType(
    @StringRes val resourceName: Int,
    @DrawableRes val resourceIcon: Int,
    @IdRes val action: Int
) {
    /**
     * The action id is navigated from the profile destination, so it must be an action the
     * navigation graph allows from there.
     */
    MEASUREMENTS(R.string.txt_measurements, R.drawable.ic_weight, R.id.nav_to_measurements),
    PHYSICAL_TESTS(R.string.txt_physical_tests, R.drawable.ic_heart_fit, R.id.nav_to_physical_tests)
}
