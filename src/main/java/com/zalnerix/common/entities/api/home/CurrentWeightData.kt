package com.zalnerix.common.entities.api.home

/** One weighing: weight and muscle in kilograms, fat in percent, [date] in epoch milliseconds. */
data class CurrentWeightData(
    val weight: Double,
    val massFat: Double,
    val massMuscle: Double,
    val date: Long
)
