/*
 * Holds the LiveData the profile progress tab observes. The actions and callbacks of
 * app.profile.viewmodel write it, reading the constructor values to reach the session, repository,
 * server and context.
 */
package app.profile.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.profile.repository.WeightRepository
import com.zalnerix.common.api.GymApi
import com.zalnerix.common.entities.api.home.CurrentWeightData
import com.zalnerix.common.entities.uimodel.profile.AppFitData
import com.zalnerix.common.entities.uimodel.profile.ProgressProfileData
import com.zalnerix.common.session.SessionData

/** The profile progress tab's data: the progress options, the last weighing and today's health data. */
class ProgressProfileViewModel(
    val sessionData: SessionData,
    val weightRepository: WeightRepository,
    val api: GymApi,
    val context: Context
) : ViewModel() {
    val progressProfileData = MutableLiveData<ProgressProfileData>()
    /**
     * Nullable because getLastWeight returns null when the user has no weighing.
     */
    val currentWeightData = MutableLiveData<CurrentWeightData?>()
    /**
     * Starts empty; each Google Fit callback copies the current value, so both readings end up in
     * one object.
     */
    val appFitData = MutableLiveData<AppFitData?>()
}
