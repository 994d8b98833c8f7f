/*
 * Declares every server call the app makes. All are suspending, so callers run them inside
 * coroutines; Koin supplies InMemoryGymServer as the implementation.
 */
package com.zalnerix.common.api

import com.zalnerix.common.entities.api.home.CurrentWeightData
import com.zalnerix.common.entities.api.polls.ResultPollData
import com.zalnerix.common.entities.api.training.ExerciseData
import com.zalnerix.common.entities.uimodel.profile.ProgressProfileData

/** The gym's server, as the app calls it. A false answer means the server refused the call. */
interface GymApi {
    /** The exercises of the user's workout that are neither completed nor cancelled. */
    suspend fun getCurrentExercises(): List<ExerciseData>

    /**
     * When true, getCurrentExercises no longer includes this exercise detail.
     */
    suspend fun completeExercise(idExerciseDetail: Int): Boolean

    suspend fun cancelExercise(idWorkoutHeader: Int, idExerciseDetail: Int, reason: Int): Boolean

    /** The newest weighing, or null when there is none. */
    suspend fun getLastWeight(): CurrentWeightData?

    suspend fun getWeighingHistory(): List<CurrentWeightData>

    /**
     * ProfileLoadAction calls this at most once per view model and keeps the result.
     */
    suspend fun getProgressOptions(): ProgressProfileData

    /** The next poll to answer, or null when there is none or polls are turned off. */
    suspend fun getPendingPoll(): ResultPollData?

    suspend fun answerPoll(idPoll: Int, idAnswer: Int): Boolean

    /**
     * Once this returns true, getPendingPoll returns null.
     */
    suspend fun disablePolls(): Boolean
}
