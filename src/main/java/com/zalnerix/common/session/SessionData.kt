/*
 * Reads the login's session from the "session" preferences file on every call, so each getter
 * reflects the latest stored values. The values come wrapped in small data classes for services,
 * units and center permissions.
 */
package com.zalnerix.common.session

import android.content.Context
import com.zalnerix.common.entities.api.RegionalConfigurationDataSettings

/**
 * The session the login stored on the phone: the user's active services, the region's units and
 * the center's permissions. Without a stored session nothing is active and the units are metric.
 */
class SessionData(context: Context) {
    /**
     * MODE_PRIVATE makes the file readable only by this app.
     */
    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    fun getServices() = ServicesData(preferences.getBoolean(KEY_ACTIVE_SCALE, false))

    /**
     * Each label falls back on its own: with only "mi" stored for kilometres, the result is kg, cm
     * and mi.
     */
    fun getUnits() = RegionalConfigurationDataSettings().let { metric ->
        RegionalConfigurationDataSettings(
            preferences.getString(KEY_KILOGRAMS_TEXT, null) ?: metric.kilogramsText,
            preferences.getString(KEY_CENTIMETERS_TEXT, null) ?: metric.centimetersText,
            preferences.getString(KEY_KILOMETERS_TEXT, null) ?: metric.kilometersText
        )
    }

    fun getCenter() = CenterData(CenterPermission(preferences.getBoolean(KEY_ACTIVE_BT_SCALE, false)))

    companion object {
        const val PREFERENCES = "session"
        const val KEY_ACTIVE_SCALE = "active_scale"
        const val KEY_ACTIVE_BT_SCALE = "center_active_bt_scale"
        const val KEY_KILOGRAMS_TEXT = "kilograms_text"
        const val KEY_CENTIMETERS_TEXT = "centimeters_text"
        const val KEY_KILOMETERS_TEXT = "kilometers_text"
    }
}

/** [isActiveScale]: the user has the smart scale service. */
data class ServicesData(val isActiveScale: Boolean)

data class CenterData(val centerPermission: CenterPermission)

/** [isActiveBtScale]: the center has a Bluetooth scale. */
data class CenterPermission(val isActiveBtScale: Boolean)
