/*
 * Defines the Koin graph and starts it when the application is created.
 */
package com.proyecto.fasystems.tgcustomevo

import android.app.Application
import app.profile.repository.DateUtils
import app.profile.repository.WeighingPreferences
import app.profile.repository.WeightRepository
import app.profile.viewmodel.ProgressProfileViewModel
import com.zalnerix.common.api.GymApi
import com.zalnerix.common.api.InMemoryGymServer
import com.zalnerix.common.session.SessionData
import com.zalnerix.training.viewmodel.WorkoutDetailsViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.dsl.module

val appModule = module {
    // One InMemoryGymServer is shared by every consumer for the life of the process.
    single<GymApi> { InMemoryGymServer() }
    single { SessionData(androidContext()) }
    single { WeightRepository(get(), DateUtils(), WeighingPreferences(androidContext())) }
    viewModel { WorkoutDetailsViewModel(get(), get()) }
    // Arguments resolve by type in constructor order: SessionData, WeightRepository, GymApi, then
    // the application context.
    viewModel { ProgressProfileViewModel(get(), get(), get(), androidContext()) }
}

class TgCustomEvoApp : Application() {
    override fun onCreate() {
        super.onCreate()
        // startKoin throws if Koin is already running, so it runs only when no global context
        // exists.
        if (GlobalContext.getOrNull() == null) {
            startKoin {
                androidContext(this@TgCustomEvoApp)
                modules(appModule)
            }
        }
    }
}
