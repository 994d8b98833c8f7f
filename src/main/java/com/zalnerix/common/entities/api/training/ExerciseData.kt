package com.zalnerix.common.entities.api.training

import java.io.Serializable

/**
 * One exercise of the user's current workout. [idTypeWorkout] 5 and 7 are strength exercises,
 * 6 is cardio. Times are in seconds, [distance] in kilometres, [heartRate] in beats per minute.
 */
data class ExerciseData(
    val idWorkoutHeader: Int,
    val idExerciseDetail: Int,
    val idTypeWorkout: Int,
    val exercise: String,
    val urlExercise: String? = null,
    val description: String? = null,
    val observations: String? = null,
    val numberSerie: Int = 0,
    val numberRepetition: String? = null,
    val weightTestStrength: String? = null,
    val timeRestSeconds: Int = 0,
    val timeDuration: Int = 0,
    val heartRate: Int = 0,
    val distance: Double = 0.0
) : Serializable
