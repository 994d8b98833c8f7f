/*
 * Unlike Google Fit, whose points hold typed fields, points here hold one float.
 */
package com.google.android.gms.fitness.data

/**
 * Part of the Google Fit stand-in (see Fitness.kt): the data types the app reads and writes,
 * and plain data points with one value each.
 */
enum class DataType {
    TYPE_STEP_COUNT_DELTA,
    TYPE_CALORIES_EXPENDED,
    TYPE_DISTANCE_DELTA,
    TYPE_MOVE_MINUTES,
    TYPE_HEART_RATE_BPM,
    TYPE_WEIGHT
}

/** [timestamp] in epoch milliseconds; [value] in the type's unit (steps, kcal, metres, minutes, bpm, kg). */
data class DataPoint(val dataType: DataType, val timestamp: Long, val value: Float)

data class DataSet(val dataType: DataType, val dataPoints: List<DataPoint>)
