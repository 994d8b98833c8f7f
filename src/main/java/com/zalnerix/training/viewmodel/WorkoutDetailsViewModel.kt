/*
 * Sends complete or cancel requests for an exercise on viewModelScope and writes each Boolean
 * reply into one LiveData, so observers see the latest answer without knowing which call produced
 * it.
 */
package com.zalnerix.training.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zalnerix.common.api.GymApi
import com.zalnerix.common.entities.api.RegionalConfigurationDataSettings
import com.zalnerix.common.session.SessionData
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** Completes or cancels an exercise on the server; [result] tells whether the server accepted. */
class WorkoutDetailsViewModel(private val api: GymApi, sessionData: SessionData) : ViewModel() {
    private val resultData = MutableLiveData<Boolean>()
    val result: LiveData<Boolean> = resultData

    /**
     * Read from the session once, when the view model is built; it never changes because nothing
     * else holds the mutable flow.
     */
    val regionalConfig: StateFlow<RegionalConfigurationDataSettings> = MutableStateFlow(sessionData.getUnits())

    fun completeExercise(idExerciseDetail: Int) {
        viewModelScope.launch { resultData.value = api.completeExercise(idExerciseDetail) }
    }

    fun cancelExercise(idWorkoutHeader: Int, idExerciseDetail: Int, reason: Int) {
        viewModelScope.launch { resultData.value = api.cancelExercise(idWorkoutHeader, idExerciseDetail, reason) }
    }
}
