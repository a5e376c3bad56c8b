/*
 * Sets up the application process at startup, in a fixed order. When Flags.crashReporting is on, a
 * Crashlytics log tree is planted first, so logging from the later steps can reach it. Koin is
 * then started with the app's modules, followed by icon fonts and Mobile Ads. Firebase comes last:
 * the same flag switches Crashlytics and Performance collection on or off, and Remote Config
 * receives its defaults and settings.
 */
package fr.weldavo.elverix

import androidx.multidex.MultiDexApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin

import com.google.android.gms.ads.MobileAds
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.joanzapata.iconify.Iconify
import com.joanzapata.iconify.fonts.EntypoModule
import com.joanzapata.iconify.fonts.FontAwesomeModule

import config.Flags
import app.di.ElverixModules

import config.AppRemoteConfig

import app.logging.CrashlyticsTree

import app.logging.Logger

class ElverixApplication : MultiDexApplication() {
    override fun onCreate() {
        super.onCreate()

        if (Flags.crashReporting) {
            Logger.plant(CrashlyticsTree())
        }

        // startKoin hands its KoinApplication builder to the lambda, and configureKoin uses that
        // builder to attach the Android context and the module list.
        startKoin { configureKoin(this@ElverixApplication, this) }

        Iconify.with(FontAwesomeModule()).with(EntypoModule())
        MobileAds.initialize(this)

        FirebaseApp.initializeApp(this)
        // Collection for both Crashlytics and Performance follows Flags.crashReporting, so turning
        // the flag off disables both services along with the log tree.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(Flags.crashReporting)
        FirebasePerformance.getInstance().setPerformanceCollectionEnabled(Flags.crashReporting)
        FirebaseRemoteConfig.getInstance().apply {
            setDefaultsAsync(AppRemoteConfig.defaults)
            val configSettings = FirebaseRemoteConfigSettings.Builder()
              .build()
            setConfigSettingsAsync(configSettings)
        }
    }

    private fun configureKoin(application: ElverixApplication, builder: KoinApplication) {
        builder.androidContext(application)
        // The network and database modules are joined with plus, and the other four are appended
        // with +, so all six are loaded in a single modules call.
        builder.modules(
            ElverixModules.networkModule.plus(ElverixModules.databaseModule) +
                ElverixModules.geocoderModule +
                ElverixModules.viewModelModule +
                ElverixModules.domainModule +
                ElverixModules.repositoryModule
        )
    }
}
