package com.zalnerix.common.api

import com.zalnerix.common.entities.api.home.CurrentWeightData
import com.zalnerix.common.entities.api.polls.ResultPollData
import com.zalnerix.common.entities.api.training.ExerciseData
import com.zalnerix.common.entities.uimodel.profile.ProgressOption
import com.zalnerix.common.entities.uimodel.profile.ProgressProfileData

/**
 * Stand-in for the gym's server, which can't be had here: it keeps everything in memory, starts
 * empty, and a run or a test puts its data in through the public lists.
 */
class InMemoryGymServer : GymApi {
    val exercises = mutableListOf<ExerciseData>()
    val completedExercises = mutableListOf<Int>()
    /** Cancelled exercise detail ids, each with its reason. */
    val cancelReasons = mutableMapOf<Int, Int>()
    val weighings = mutableListOf<CurrentWeightData>()
    val progressOptions = mutableListOf<ProgressOption>()
    val polls = mutableListOf<ResultPollData>()
    /** Answered poll ids, each with the chosen answer id. */
    val pollAnswers = mutableMapOf<Int, Int>()
    var pollsEnabled = true

    override suspend fun getCurrentExercises() = exercises.toList()

    override suspend fun completeExercise(idExerciseDetail: Int) =
        exercises.removeIf { it.idExerciseDetail == idExerciseDetail }
            .also { if (it) completedExercises.add(idExerciseDetail) }

    override suspend fun cancelExercise(idWorkoutHeader: Int, idExerciseDetail: Int, reason: Int) =
        exercises.removeIf { it.idWorkoutHeader == idWorkoutHeader && it.idExerciseDetail == idExerciseDetail }
            .also { if (it) cancelReasons[idExerciseDetail] = reason }

    override suspend fun getLastWeight() = weighings.maxByOrNull { it.date }

    override suspend fun getWeighingHistory() = weighings.sortedBy { it.date }

    override suspend fun getProgressOptions() = ProgressProfileData(progressOptions.toList())

    override suspend fun getPendingPoll() = if (pollsEnabled) polls.firstOrNull() else null

    override suspend fun answerPoll(idPoll: Int, idAnswer: Int): Boolean {
        val poll = polls.firstOrNull { it.pollDataItem.idPoll == idPoll } ?: return false
        if (poll.pollDataItem.questions.none { q -> q.answers.any { it.idAnswer == idAnswer } }) return false
        polls.remove(poll)
        pollAnswers[idPoll] = idAnswer
        return true
    }

    override suspend fun disablePolls(): Boolean {
        pollsEnabled = false
        return true
    }
}
