/*
 * Runs a startup screen that performs a fixed chain of initialization steps off the main thread
 * and then opens the next screen. onCreate chains four Completables in order: remote configuration
 * fetch, deletion of invalid simulations, renumbering of part and point sort values, and Maps
 * renderer setup. Each step posts a status text to the UI thread before doing its work. A failed
 * remote fetch is swallowed so the later steps still run, but a failure in any later step skips
 * the steps after it. doFinally navigates after completion, error or disposal alike, and the chain
 * is disposed on ON_DESTROY.
 */
package fr.weldavo.elverix.ui

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import app.databinding.SplashscreenActivityBinding
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapsSdkInitializedCallback
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.FontAwesomeIcons
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.autoDispose
import config.AppRemoteConfig
import app.db.getLongOrNull
import app.preferences.Preferences
import fr.weldavo.elverix.R
import fr.weldavo.elverix.core.db.ElverixDatabase
import fr.weldavo.elverix.ui.onboarding.OnboardingActivity
import fr.weldavo.elverix.ui.simulations.SimulationsActivity
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.logging.Logger
import org.koin.android.ext.android.inject

class SplashscreenActivity : AppCompatActivity() {
    // Inject dependencies.
    private val preferences: Preferences by inject()
    private val database: ElverixDatabase by inject()

    // View binding.
    private lateinit var binding: SplashscreenActivityBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Inflate UI.
        binding = SplashscreenActivityBinding.inflate(layoutInflater)
        // The binding must be assigned before the chain below subscribes, because every step
        // writes binding.infoText.
        setContentView(binding.root)

        // Put logo.
        binding.logoImage.setImageDrawable(
            IconDrawable(this, FontAwesomeIcons.fa_map)
                .colorRes(R.color.white)
                .sizeRes(R.dimen.splashscreen_logo_size)
        )

        // Do initialization.
        loadConfiguration()
            .andThen(removeInvalidSimulationsCompletable())
            .andThen(fixInvalidSimulationsCompletable())
            .andThen(initializeMapRendererCompletable())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { navigateToNextScreen() }
            .autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY))
            .subscribe(
                { logInitializationDone() },
                { logInitializationError(it) }
            )
    }

    /**
     * Called from doFinally, so it runs whether or not initialization succeeded. finish() closes
     * this activity, so pressing Back on the next screen does not return here.
     */
    private fun navigateToNextScreen() {
        preferences.setPreviousAppVersion()

        // Display onboarding screen when required, otherwise the simulations list.
        if (preferences.shouldDisplayOnboarding()) {
            startActivity(OnboardingActivity.createIntent(this))
        } else {
            startActivity(SimulationsActivity.createIntent(this))
        }

        // Finish the current activity.
        finish()
    }

    /**
     * Wraps the Firebase Task callbacks in a Completable. The isDisposed checks keep a chain that
     * was already disposed on ON_DESTROY from receiving events. subscribeOn(io) only moves the
     * create block. onErrorComplete turns both failure and cancellation into completion, so
     * startup continues with whatever configuration is already active.
     */
    private fun loadConfiguration() =
        Completable.create { emitter ->
            Logger.info("Loading configuration")

            // The create block runs on an io thread, and views may only be touched on the main
            // thread, hence the post.
            runOnUiThread {
                binding.infoText.text = getString(R.string.splashscreen_loadConfiguration)
            }

            val task = FirebaseRemoteConfig.getInstance().fetchAndActivate()

            task.addOnSuccessListener {
                Logger.info("Remote configuration fetched")

                if (!emitter.isDisposed)
                    emitter.onComplete()
            }.addOnFailureListener {
                Logger.error("Couldn't fetch remote configuration", it)

                if (!emitter.isDisposed)
                    emitter.onError(it)
            }.addOnCanceledListener {
                // Cancellation carries no exception of its own, so one is built here to send it
                // through the same error path as a failure.
                val exception = Exception("Remote configuration fetch canceled")

                Logger.error("Remote configuration fetch canceled", exception)

                if (!emitter.isDisposed)
                    emitter.onError(exception)
            }
        }.subscribeOn(Schedulers.io()).onErrorComplete()

    /**
     * All deletions happen in one transaction, so a throwing delete rolls back every deletion. The
     * error then skips the sort fix and the map setup, although navigation still happens.
     */
    private fun removeInvalidSimulationsCompletable(): Completable =
        Completable.fromAction {
            Logger.info("Removing invalid simulations")

            runOnUiThread {
                binding.infoText.text = getString(R.string.splashscreen_removeInvalidSimulations)
            }

            database.runInTransaction {
                database.simulationDao().getInvalidSimulations().forEach { simulation ->
                    database.simulationDao().delete(simulation)
                }
            }
        }.subscribeOn(Schedulers.io())

    /**
     * Renumbers sort values so that each simulation's parts get 0, 1, 2… in their current sort
     * order, and each part's points get the same renumbering. For example, parts with sort 3, 7, 9
     * become 0, 1, 2. Only simulations with an id above the stored lastFixed are visited, so each
     * launch processes only simulations not handled before.
     */
    private fun fixInvalidSimulationsCompletable(): Completable =
        Completable.fromAction {
            // Read once before the transaction. It is advanced per simulation and persisted only
            // after the loop.
            var lastFixed = preferences.getLastSimulationIdWithFixedSort()

            Logger.info("Fixing invalid simulations with last one fixed %d", lastFixed)

            runOnUiThread {
                binding.infoText.text = getString(R.string.splashscreen_fixInvalidSimulations)
            }

            database.runInTransaction {
                database.openHelper.writableDatabase.apply {
                    // Get all simulations not fixed yet.
                    query(
                        "SELECT id FROM Simulation WHERE id > ? ORDER BY id",
                        arrayOf(lastFixed)
                    ).use { simulationCursor ->
                        while (simulationCursor.moveToNext()) {
                            val simulationId = simulationCursor.getLongOrNull("")

                            // For each simulation, get all parts.
                            query(
                                "SELECT id FROM Part WHERE simulation_id = ? ORDER BY sort",
                                arrayOf(simulationId)
                            ).use { partCursor ->
                                var partSort = 0

                                // partSort starts at 0 for every simulation, so numbering never
                                // carries over between simulations.
                                while (partCursor.moveToNext()) {
                                    val partId = partCursor.getLongOrNull("")

                                    // Update the current part.
                                    update(
                                        "Part",
                                        SQLiteDatabase.CONFLICT_ABORT,
                                        ContentValues().apply { put("sort", partSort) },
                                        "",
                                        arrayOf(partId)
                                    )

                                    // Then, get all points for this part.
                                    query(
                                        "SELECT id FROM Point WHERE part_id = ? ORDER BY sort",
                                        arrayOf(partId)
                                    ).use { pointCursor ->
                                        var pointSort = 0

                                        // pointSort likewise restarts at 0 for each part.
                                        while (pointCursor.moveToNext()) {
                                            val pointId = pointCursor.getLongOrNull("")

                                            // Update the current point.
                                            update(
                                                "Point",
                                                SQLiteDatabase.CONFLICT_ABORT,
                                                ContentValues().apply { put("sort", pointSort) },
                                                "",
                                                arrayOf(pointId)
                                            )

                                            pointSort += 1
                                        }
                                    }

                                    partSort += 1
                                }
                            }

                            // Because the query orders by id, lastFixed ends as the largest id
                            // processed. A null id resets it to 0, so every simulation with a
                            // positive id is rescanned next launch.
                            lastFixed = simulationId ?: 0L
                        }
                    }

                    // Remember the last fixed simulation.
                    preferences.setLastSimulationIdWithFixedSort(lastFixed)
                }
            }
        }.subscribeOn(Schedulers.io())

    /**
     * The renderer choice is read on an io thread, and the SDK is initialized on the main thread.
     * The Completable finishes as soon as initialization is posted and does not wait for
     * onMapsSdkInitialized, so navigation can happen before that callback fires.
     */
    private fun initializeMapRendererCompletable(): Completable =
        Completable.fromAction {
            runOnUiThread {
                binding.infoText.text = getString(R.string.splashscreen_renderConfig)
            }

            val renderer = AppRemoteConfig.getGoogleMapsRenderer()

            runOnUiThread {
                initializeMaps(this, renderer)
            }
        }.subscribeOn(Schedulers.io())

    /**
     * The callback only logs which renderer the SDK ended up using. Any value other than LATEST or
     * LEGACY falls into the last branch.
     */
    private fun initializeMaps(context: Context, renderer: MapsInitializer.Renderer?) =
        MapsInitializer.initialize(
            context, renderer,
            object : OnMapsSdkInitializedCallback {
                override fun onMapsSdkInitialized(initializedRenderer: MapsInitializer.Renderer) {
                    when (initializedRenderer) {
                        MapsInitializer.Renderer.LATEST ->
                            Logger.debug("The latest version of the GoogleMaps renderer will be used.")

                        MapsInitializer.Renderer.LEGACY ->
                            Logger.debug("The legacy version of the GoogleMaps renderer will be used.")

                        else ->
                            Logger.debug("Default GoogleMaps renderer will be used.")
                    }
                }
            }
        )

    /**
     * Runs on the main thread because of observeOn, before doFinally's navigation.
     */
    private fun logInitializationDone() {
        Logger.info("Initialization done")
    }

    /**
     * Errors reaching here come only from the database or map steps, since loadConfiguration
     * swallows its own failures.
     */
    private fun logInitializationError(e: Throwable) {
        Logger.error("An error occurred during initialization", e)
    }
}
