package fr.weldavo.elverix

import androidx.multidex.MultiDexApplication

import com.google.android.gms.ads.MobileAds
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.joanzapata.iconify.Iconify
import com.joanzapata.iconify.fonts.EntypoModule
import com.joanzapata.iconify.fonts.FontAwesomeModule

import app.resources2.BuildFlags
import app.resources2.ElverixModules

import config.AppRemoteConfig

import app.logging.CrashlyticsTree

import koinandroid.KoinSetup

import koinapp.KoinBuilder

import koincontext.KoinInitializer

import logging.Logger

import startup.AppInitializer

class ElverixApplication : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()

        // The Crashlytics logging tree is planted only when crash reporting is enabled at build
        // time. Telemetry collection below follows the same flag.
        if (BuildFlags.CRASH_REPORTING_ENABLED) {
            Logger.plant(CrashlyticsTree())
        }

        // Koin is started before AppInitializer.initialize runs, so dependencies are registered
        // first.
        KoinInitializer.startKoin { configureKoin(this@ElverixApplication, this) }
        AppInitializer.initialize(this)

        Iconify.with(FontAwesomeModule()).with(EntypoModule())
        MobileAds.initialize(this)

        // FirebaseApp is initialized before the Crashlytics, Performance and Remote Config
        // instances are requested below.
        FirebaseApp.initializeApp(this)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(BuildFlags.CRASH_REPORTING_ENABLED)
        FirebasePerformance.getInstance().setPerformanceCollectionEnabled(BuildFlags.CRASH_REPORTING_ENABLED)
        FirebaseRemoteConfig.getInstance().apply {
            // These local defaults answer Remote Config reads until fetched values are activated.
            // The settings builder sets nothing, so the library's own settings apply.
            setDefaultsAsync(AppRemoteConfig.instance.defaults)
            val configSettings = FirebaseRemoteConfigSettings.Builder()
              .build()
            setConfigSettingsAsync(configSettings)
        }
    }

    private fun configureKoin(application: ElverixApplication, builder: KoinBuilder) {
        KoinSetup.androidContext(builder, application)
        // All modules are handed to one call. The combination is assembled in the listed order.
        builder.modules(
            ElverixModules.networkModule.plus(ElverixModules.databaseModule) +
                ElverixModules.geocoderModule +
                ElverixModules.viewModelModule +
                ElverixModules.domainModule +
                ElverixModules.repositoryModule
        )
    }
}
