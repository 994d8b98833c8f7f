/*
 * Carries one ExerciseData through a navigation Bundle as a Serializable under a fixed key;
 * reading it back throws when the key is absent or holds another type.
 */
package com.zalnerix.training.ui.fragment

import android.os.Bundle
import androidx.navigation.NavArgs
import com.zalnerix.common.entities.api.training.ExerciseData

/** The arguments of the exercise details destination. */
data class WorkoutDetailsFragmentArgs(val exercise: ExerciseData) : NavArgs {
    fun toBundle() = Bundle().apply { putSerializable(EXERCISE, exercise) }

    companion object {
        private const val EXERCISE = "exercise"

        @JvmStatic
        fun fromBundle(bundle: Bundle): WorkoutDetailsFragmentArgs {
            // Sets the class loader so deserializing ExerciseData can find the app's classes.
            bundle.classLoader = WorkoutDetailsFragmentArgs::class.java.classLoader
            @Suppress("DEPRECATION")
            val exercise = bundle.getSerializable(EXERCISE) as? ExerciseData
                ?: throw IllegalArgumentException("Argument \"$EXERCISE\" is missing")
            return WorkoutDetailsFragmentArgs(exercise)
        }
    }
}
