package com.zalnerix.common.entities.api

/** Unit labels of the user's region; the metric ones are the defaults. */
data class RegionalConfigurationDataSettings(
    val kilogramsText: String = "kg",
    val centimetersText: String = "cm",
    val kilometersText: String = "km"
)
