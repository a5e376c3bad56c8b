/*
 * Registers the app's Koin modules for networking, the Room database, persistence, domain
 * services, geocoding and view models. Each dependency is declared with single, so one shared
 * instance is created on first request, except Geocoder and the view models. Constructor arguments
 * come from get(), which looks up a matching type in any loaded module. For example,
 * ElverixRepository reads Preferences from domainModule, so the modules only resolve when loaded
 * together.
 */
package app.di

import android.location.Geocoder
import androidx.room.Room
import androidx.room.migration.Migration
import app.db.migrations.Migration10To11
import app.db.migrations.Migration11To12
import app.db.migrations.Migration4To5
import app.db.migrations.Migration5To6
import app.db.migrations.Migration6To7
import app.db.migrations.Migration7To8
import app.db.migrations.Migration8To9
import app.db.migrations.Migration9To10
import app.model.SimulationPersistence
import app.ui.SimulationEditor
import app.elverix.remote.ElverixRepository
import app.logging.Logger
import app.analytics.AnalyticsTracker
import app.itinerary.geocoding.AddressResolver
import app.preferences.Preferences
import fr.weldavo.elverix.core.db.ElverixDatabase
import fr.weldavo.elverix.domain.simulation.SimulationRepository
import fr.weldavo.elverix.ui.about.SendFeedbackViewModel
import fr.weldavo.elverix.ui.imports.ImportViewModel
import ads.AdManager
import search.SearchHistoryRepository
import com.google.gson.GsonBuilder
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module
import java.util.concurrent.TimeUnit

object ElverixModules {

    /**
     * Steps run in order from schema 4 up to 12, and Room needs an unbroken chain to reach the
     * current version from any version from 4 on.
     */
    private val migrations = arrayOf<Migration>(
        Migration4To5(),
        Migration5To6(),
        Migration6To7(),
        Migration7To8(),
        Migration8To9(),
        Migration9To10(),
        Migration10To11(),
        Migration11To12()
    )

    val networkModule = module {

        single<HttpLoggingInterceptor> {
            // Level BODY logs headers and full request and response bodies. Each line is sent to
            // Logger at warning level.
            HttpLoggingInterceptor { msg -> Logger.warn("Retrofit: %s", msg) }
                .apply { level = HttpLoggingInterceptor.Level.BODY }
        }

        single {
            // Connect, read and write each allow up to 40 seconds before the call fails.
            OkHttpClient.Builder()
                .addInterceptor(get<HttpLoggingInterceptor>())
                .connectTimeout(40, TimeUnit.SECONDS)
                .readTimeout(40, TimeUnit.SECONDS)
                .writeTimeout(40, TimeUnit.SECONDS)
                .build()
        }

        single {
            GsonBuilder().create()
        }

        // The root URL is read from Preferences once, when this singleton is first built, so later
        // changes to the preference do not reach this instance.
        single { ElverixRepository(get(), get(), rootUrl = get<Preferences>().getItineraryResolverUrl()) }
    }

    val databaseModule = module {
        // A database at versions 1 to 3 is dropped and recreated empty, while versions 4 and above
        // are migrated through the chain.
        single {
            Room.databaseBuilder(
                androidContext(),
                ElverixDatabase::class.java,
                "Elverix.sqlite"
            )
                .fallbackToDestructiveMigrationFrom(1, 2, 3)
                .addMigrations(*migrations)
                .build()
        }
    }

    val repositoryModule = module {
        single { SimulationPersistence(androidContext()) }
        single { SimulationEditor(get()) }
    }

    val domainModule = module {
        single { AdManager(androidContext()) }
        single { AnalyticsTracker(androidContext()) }
        single { Preferences(androidContext(), get()) }
        single { SimulationRepository(androidContext(), get(), get()) }
        single { AddressResolver(get(), get(), get(), get()) }
        single { SearchHistoryRepository(get()) }
    }

    val geocoderModule = module {
        // factory builds a new Geocoder for every injection instead of sharing one.
        factory { Geocoder(androidApplication()) }
    }

    val viewModelModule = module {
        // Named arguments are resolved by type from the modules above.
        viewModel {
            SendFeedbackViewModel(
                androidContext(),
                elverixDatabase = get(),
                gson = get(),
                preferences = get(),
                elverixRepository = get()
            )
        }
        viewModel {
            ImportViewModel(
                simulationRepository = get()
            )
        }
    }

}
