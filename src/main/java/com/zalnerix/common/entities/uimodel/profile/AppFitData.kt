package com.zalnerix.common.entities.uimodel.profile

/**
 * Today's data read from the health app: [activeTime] in minutes, [distanceTraveled] already
 * formatted, [heartRate] the day's average in beats per minute.
 */
data class AppFitData(
    val activeTime: Int? = null,
    val caloriesConsumed: Float? = null,
    val distanceTraveled: String? = null,
    val heartRate: String? = null,
    val steps: Int? = null
)
