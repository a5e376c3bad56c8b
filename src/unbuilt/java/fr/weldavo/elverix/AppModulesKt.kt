/*
 * Builds the Koin dependency graph: a logged OkHttp client and Gson, the Room database, an Android
 * Geocoder, view models, managers and simulation helpers. Each module is reached through a public
 * getter. Every `get()` is resolved by type only when its definition is first created. Modules
 * therefore depend on each other: RestManager needs SettingsManager from the managers module, so
 * these modules must share one Koin context or lookups fail at runtime.
 */
package fr.weldavo.elverix

import android.location.Geocoder
import androidx.room.Room
import com.google.gson.GsonBuilder
import fr.weldavo.elverix.core.db.ElverixDatabase
import fr.weldavo.elverix.core.rest.RestManager
import fr.weldavo.elverix.core.simulation.SimulationPersistence
import fr.weldavo.elverix.domain.itinerary.ItineraryManager
import fr.weldavo.elverix.domain.settings.SettingsManager
import fr.weldavo.elverix.domain.simulation.SimulationManager
import fr.weldavo.elverix.ui.SimulationEditor
import fr.weldavo.elverix.ui.about.SendFeedbackViewModel
import fr.weldavo.elverix.ui.imports.ImportViewModel
import logging.Logger
import migrations.EighthMigration
import migrations.FifthMigration
import migrations.FirstMigration
import migrations.FourthMigration
import migrations.SecondMigration
import migrations.SeventhMigration
import migrations.SixthMigration
import migrations.ThirdMigration
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.module.Module
import org.koin.dsl.module
import serialization.GsonSetup
import storage.DatabaseManager
import java.util.concurrent.TimeUnit

private val networkModule: Module =
    module {
        single {
            // BODY level logs every request and response in full, headers and bodies included,
            // through Logger.
            HttpLoggingInterceptor { Logger.log("Retrofit: %s", it) }
                .apply { level = HttpLoggingInterceptor.Level.BODY }
        }
        single {
            // Connect, read and write timeouts are each 40 seconds, and a call that stalls longer
            // in any one phase fails.
            OkHttpClient
                .Builder()
                .addInterceptor(get<HttpLoggingInterceptor>())
                .connectTimeout(40, TimeUnit.SECONDS)
                .readTimeout(40, TimeUnit.SECONDS)
                .writeTimeout(40, TimeUnit.SECONDS)
                .build()
        }
        single {
            // GsonSetup configures the builder before create(), so every component injecting Gson
            // shares one configuration.
            GsonBuilder()
                .apply { GsonSetup.configure(this) }
                .create()
        }
        // The resolver is read from SettingsManager once, when this singleton is first built.
        single { RestManager(get(), get(), get<SettingsManager>().customItineraryResolverOrDefault) }
    }

/**
 * Room receives these below and chains them by the versions each one bridges.
 */
val migrations =
    arrayOf(
        FirstMigration(),
        SecondMigration(),
        ThirdMigration(),
        FourthMigration(),
        FifthMigration(),
        SixthMigration(),
        SeventhMigration(),
        EighthMigration(),
    )

private val storageModule =
    module {
        single {
            Room
                .databaseBuilder(androidContext(), ElverixDatabase::class.java, "Elverix.sqlite")
                .fallbackToDestructiveMigrationFrom(1, 2, 3)
                .addMigrations(*migrations)
                .build()
        }
    }

private val androidToolsModule =
    module {
        // A factory returns a new Geocoder on every injection, bound to the application rather
        // than an activity.
        factory { Geocoder(androidApplication()) }
    }

private val appModule =
    module {
        // viewModel definitions are tied to the requesting owner, so a screen keeps its instance
        // across configuration changes.
        viewModel { SendFeedbackViewModel(androidContext(), get(), get(), get(), get()) }
        viewModel { ImportViewModel(get()) }
    }

private val managersModule =
    module {
        // Single definitions are created lazily on first request and then shared by every caller.
        single { consent.ConsentManager(androidContext()) }
        single { tracking.TrackingManager(androidContext()) }
        single { SettingsManager(androidContext(), get()) }
        single { SimulationManager(androidContext(), get(), get()) }
        single { ItineraryManager(get(), get(), get(), get()) }
        single { DatabaseManager(get()) }
    }

private val simulationModule =
    module {
        single { SimulationPersistence(androidContext()) }
        single { SimulationEditor(settingsManager = get()) }
    }

/**
 * These getters expose the private modules so startup code can register them.
 */
fun getNetworkModule(): Module = networkModule

fun getStorageModule(): Module = storageModule

fun getAndroidToolsModule(): Module = androidToolsModule

fun getAppModule(): Module = appModule

fun getManagersModule(): Module = managersModule

fun getSimulationModule(): Module = simulationModule
