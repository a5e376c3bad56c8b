/*
 * Runs a location simulation as a foreground service. Intents built by the companion helpers
 * arrive in onStartCommand, which loads a Simulation from the repository or pauses, resumes,
 * changes speed or stops the running one. A loaded simulation passes through prepareTask, which
 * creates the LocationMocker and the MockLocationTask, and then through runSimulation, which
 * installs a SimulationContext and schedules the task on a daemon Timer. Each tick returns through
 * onLocationUpdate, which persists the position to SimulationPersistence, pushes it to the mocker,
 * posts a LocationUpdated event and refreshes the notification. The persisted snapshot lets a
 * restart with a null intent rebuild the session, and onDestroy clears it.
 */
package fr.weldavo.elverix.core.simulation

import app.analytics.AnalyticsTracker
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import bus.EventBus
import com.digidemic.unitof.UnitOf
import config.AppRemoteConfig
import events.LocationUpdated
import events.PlaybackStateChanged
import fr.weldavo.elverix.R
import fr.weldavo.elverix.core.simulation.exception.NotMockLocationProviderException
import fr.weldavo.elverix.core.simulation.exception.SimulationNotPlayableException
import fr.weldavo.elverix.domain.Coordinate
import fr.weldavo.elverix.domain.simulation.Simulation
import fr.weldavo.elverix.domain.simulation.SimulationRepository
import fr.weldavo.elverix.extensions.formatDistance
import fr.weldavo.elverix.extensions.formatSpeed
import fr.weldavo.elverix.ui.simulation.SimulationActivity
import io.reactivex.disposables.Disposable
import java.util.Timer
import kotlin.math.max
import kotlin.math.roundToInt
import app.location.MockLocationTask
import app.logging.Logger
import app.mocking.LocationMocker
import app.model.MockedLocation
import app.model.SimulationContext
import app.model.SimulationPersistence
import org.koin.android.ext.android.inject
import app.preferences.Preferences
import app.util.HelpNavigator
import app.util.SettingsLauncher

/**
 * Listens to its own MockLocationTask through MockListener, so tick and end callbacks land in
 * onLocationUpdate and onSimulationEnded of the same instance that owns the timer and the mocker.
 */
class SimulationService : Service(), MockLocationTask.MockListener {

    /**
     * Set by prepareTask for each loaded simulation. runSimulation uses it for setup,
     * onLocationUpdate uses it to push locations, and onDestroy uses it for teardown.
     */
    private var mockProvider: LocationMocker? = null
    /**
     * Created in prepareTask with this service as listener and scheduled on scheduler by
     * runSimulation; cancelled in onDestroy.
     */
    private var simulationTask: MockLocationTask? = null
    /**
     * Null until runSimulation installs a context. While it is null, pause, speed, accelerate and
     * decelerate commands are ignored, and play loads a simulation instead of resuming.
     * buildNotification reads its pause flag to choose between the Play and Pause actions.
     */
    private var currentContext: SimulationContext? = null

    /**
     * Holds the pending repository load from either the restore path or the play path; disposed in
     * onDestroy so a load completing afterwards is not delivered.
     */
    private var startSubscription: Disposable? = null
    /**
     * Holds the asynchronous save of the incremented play counter started in runSimulation.
     */
    private var playCounterSubscription: Disposable? = null

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired,
     * because unregisterReceiver throws for a receiver that is not registered.
     */
    private val commandReceiver = SimulationNotificationReceiver()

    private val notificationManager: NotificationManager by lazy {
        this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }
    /**
     * The second argument makes the timer thread a daemon. A java.util.Timer cannot be scheduled
     * again once cancelled, and onDestroy cancels this one, so each service instance uses one
     * timer for its lifetime.
     */
    private val scheduler: Timer by lazy {
        Timer("GPS_MOCKING_SCHEDULER", true)
    }
    private val simulationRepository: SimulationRepository by inject()
    private val settings: Preferences by inject()
    /**
     * Snapshot of the running session (position, progress, speed ratio, pause state, timing),
     * written on commands and on every tick, read back by restoreSimulation and cleared in
     * onDestroy.
     */
    private val mockState: SimulationPersistence by inject()
    /**
     * Receives the source tag from EXTRA_FROM together with elapsed figures for each command.
     */
    private val tracker: AnalyticsTracker by inject()

    /**
     * Started-only service: clients drive it through intents from the companion helpers, never by
     * binding.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Only logs; the running simulation is left untouched.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        Logger.info(
            "Configuration changed while simulation was playing: %s",
            newConfig.toString()
        )
    }

    override fun onCreate() {
        super.onCreate()

        Logger.info("Creating simulation service")

        // Notification channels exist from API 26. The channel's sound is set to null so that the
        // notification re-posted on every tick stays silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                CHANNEL_ID,
                "Elverix simulation",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationChannel.setSound(null, null)
            notificationManager.createNotificationChannel(notificationChannel)
        }

        // Placeholder shown while the simulation loads; runSimulation later posts the playing
        // notification under the same NOTIFICATION_ID, which replaces it.
        val loadingNotification =
            NotificationCompat.Builder(this, CHANNEL_ID)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setWhen(System.currentTimeMillis())
                .setOngoing(true)
                .setContentTitle(getString(R.string.simulation_loading_title))
                .setSmallIcon(R.drawable.notification_icon)
                .build()

        // A service launched with startForegroundService must call startForeground shortly after,
        // so it is done here, before any loading starts. From API 34 the special-use foreground
        // service type is passed; older releases get 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ServiceCompat.startForeground(
                this,
                NOTIFICATION_ID,
                loadingNotification,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE
            )
        } else {
            ServiceCompat.startForeground(
                this,
                NOTIFICATION_ID,
                loadingNotification,
                0
            )
        }

        // RECEIVER_NOT_EXPORTED keeps the receiver from accepting broadcasts sent by other apps.
        ContextCompat.registerReceiver(
            this,
            commandReceiver,
            IntentFilter("SimulationNotificationReceiver.ACTION"),
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )
    }

    override fun onDestroy() {
        Logger.info("Destroying simulation service")

        unregisterReceiver(commandReceiver)

        // Clears the persisted session so a deliberate stop is not restored later.
        mockState.clear()

        ActionHeadService.stopService(this)

        // Tells event bus listeners that the playback state changed, with the value 2; pause posts
        // 1 and play posts 0.
        EventBus.get().post(PlaybackStateChanged(2))

        // Subscriptions are disposed first, so a load that is still pending cannot start a run
        // while the service is being torn down.
        startSubscription?.dispose()
        playCounterSubscription?.dispose()

        // Stops further scheduled ticks before the task is cancelled and the mocker torn down.
        scheduler.cancel()
        simulationTask?.cancel()
        mockProvider?.tearDown()

        super.onDestroy()
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int,
    ): Int {
        // Tag for whoever sent the command, forwarded to every tracker call; it is "unknown" when
        // the extra is absent or the intent is null.
        val from = intent?.getStringExtra(EXTRA_FROM) ?: "unknown"

        Logger.info(
            "Received simulation service command from $from with startId $startId and flags $flags. ${intent.toString()}"
        )

        // A null intent is the system restarting the service after its process was killed. This
        // branch rebuilds the run from the persisted simulation id and snapshot instead of
        // handling a command.
        if (intent == null) {
            startSubscription = simulationRepository.loadSimulation(mockState.simulationId)
                .subscribe(::restoreSimulation, ::onRestoreFailed)
        } else {
            when (intent.action) {
                ACTION_PAUSE -> {
                    // Pause applies only to a running context. It is persisted so a restored
                    // session comes back paused, and the context flag is what buildNotification
                    // reads to offer Play instead of Pause.
                    currentContext?.let {
                        tracker.logPause(from, it.elapsedSeconds, it.elapsedTicks)
                        mockState.savePaused(true)
                        it.isPaused = true

                        EventBus.get().post(PlaybackStateChanged(1))
                    }
                }

                ACTION_PLAY -> {
                    // Saved before the branch, so the unpaused flag is also reset when this
                    // command starts a fresh simulation.
                    mockState.savePaused(false)

                    val context = currentContext
                    // With a running context this is a resume and the simulation id extra is
                    // ignored. This is why the notification's Play action can simply pass the
                    // current id.
                    if (context != null) {
                        tracker.logPlay(from, context.elapsedSeconds, context.elapsedTicks)
                        context.isPaused = false
                        EventBus.get().post(PlaybackStateChanged(0))
                    } else {
                        tracker.logSimulationStart(from)

                        // Falls back to 0 when the extra is absent. Load failures end in
                        // onLoadFailed, which stops the service with the generic message.
                        val simulationId = intent.getLongExtra(EXTRA_SIMULATION_ID, 0L)
                        startSubscription = simulationRepository.loadSimulation(simulationId)
                            .subscribe({ startSimulation(it) }, { onLoadFailed(simulationId, it) })
                    }
                }

                ACTION_SET_SPEED_RATIO -> {
                    // Defaults to 1 when the extra is absent. Without a running context the value
                    // is neither applied nor saved.
                    val speedRatio = intent.getFloatExtra(EXTRA_SPEED_RATIO, 1f)
                    currentContext?.let {
                        it.speedRatio = speedRatio
                        mockState.saveSpeedRatio(speedRatio)
                        tracker.logSpeedRatio(from, it.elapsedSeconds, it.speedRatio)
                    }
                }

                // Stop always stops the service, even with no running context; only the tracking
                // needs one. Cleanup happens in onDestroy.
                ACTION_STOP -> {
                    currentContext?.let {
                        tracker.logSimulationStop(from, it.elapsedSeconds, it.elapsedTicks)
                    }
                    stopSelf()
                }

                ACTION_ACCELERATE -> {
                    currentContext?.let {
                        // increaseSpeedRatio returns the new ratio, which is persisted so a
                        // restored session keeps it.
                        val newSpeedRatio = it.increaseSpeedRatio()
                        mockState.saveSpeedRatio(newSpeedRatio)

                        tracker.logAccelerate(from, it.elapsedSeconds, it.speedRatio)
                    }
                }

                ACTION_DECELERATE -> {
                    currentContext?.let {
                        // Mirrors accelerate, using the ratio returned by decreaseSpeedRatio.
                        val newSpeedRatio = it.decreaseSpeedRatio()
                        mockState.saveSpeedRatio(newSpeedRatio)

                        tracker.logDecelerate(from, it.elapsedSeconds, it.speedRatio)
                    }
                }
            }
        }

        // For current targets the default Service result is START_STICKY, which leads to the null
        // intent restart handled above.
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * Only logs; nothing here stops the simulation.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        Logger.info(
            "Task has been removed while simulation was playing: %s",
            rootIntent.toString()
        )
    }

    /**
     * Only logs the trim level.
     */
    override fun onTrimMemory(level: Int) {
        Logger.info("Memory trim %d has been triggered while simulation was playing", level)
    }

    /**
     * Rebuilds a context from the persisted snapshot after a restart. saveSessionTiming is not
     * called, so the start time and tick delay stored at the first launch are reused.
     */
    private fun restoreSimulation(simulation: Simulation) {
        if (prepareTask(simulation)) {
            // Resumes at the last persisted position rather than at the simulation's start
            // coordinate.
            val startLocation = Coordinate(
                mockState.latitude,
                mockState.longitude,
                mockState.altitude,
                mockState.speed,
            )
            // The current waypoint and leg are stored as ids and looked up again among the parts.
            // An id that is absent from storage or from the parts gives null.
            runSimulation(
                SimulationContext(
                    simulation,
                    startLocation,
                    mockState.currentWaypointId?.let { id -> simulation.parts.firstOrNull { it.id == id } },
                    mockState.currentLegId?.let { id -> simulation.parts.firstOrNull { it.id == id } },
                    mockState.elapsedDistance,
                    mockState.startTime,
                    mockState.speedRatio,
                    mockState.isPaused,
                    mockState.pauseUntil,
                    mockState.providerExtras.toMutableMap(),
                    mockState.expectedMsBetweenTicks,
                    mockState.ticks,
                )
            )
        }
    }

    /**
     * Reached when the persisted simulation cannot be loaded; the restart is abandoned and the
     * service stops with the generic error.
     */
    private fun onRestoreFailed(e: Throwable) {
        Logger.error(
            "Couldn't restore simulation after crash %s",
            e,
            mockState.simulationId
        )
        stopWithMessage(getString(R.string.simulation_error_generic))
    }

    /**
     * Fresh start. The session timing (id, current time, configured delay) is stored before
     * running so that a later restore can find it.
     */
    private fun startSimulation(simulation: Simulation) {
        if (prepareTask(simulation)) {
            mockState.saveSessionTiming(
                simulation.id,
                System.currentTimeMillis(),
                settings.getLocationsDelay()
            )
            // Begins at the coordinate the task computes for the simulation, with the first
            // waypoint part and the first leg part, or null when there are none. Other context
            // fields keep their constructor defaults.
            runSimulation(
                SimulationContext(
                    simulation,
                    simulationTask!!.getStartCoordinate(simulation),
                    simulation.parts.firstOrNull { part -> part.isWaypoint },
                    simulation.parts.firstOrNull { part -> part.isLeg },
                    expectedMsBetweenTicks = settings.getLocationsDelay()
                )
            )
        }
    }

    private fun onLoadFailed(simulationId: Long, e: Throwable) {
        Logger.error("Couldn't load simulation %s", e, simulationId)
        stopWithMessage(getString(R.string.simulation_error_generic))
    }

    /**
     * Returns false after the service has already been told to stop, so callers must run nothing
     * on false. Only SimulationNotPlayableException is caught here.
     */
    private fun prepareTask(simulation: Simulation): Boolean {
        Logger.debug("Preparing task from simulation %d", simulation.id)

        return try {
            // The kind of mocker follows the provider type in the simulation config; a null config
            // passes null.
            mockProvider = LocationMocker.create(
                this,
                simulation.config?.providerType
            )
            // The task is bound to the mocker's name, so the mocker must be created first; this
            // service is passed as the MockListener.
            simulationTask = MockLocationTask.create(
                mockProvider!!.name,
                simulation,
                this
            )
            true
        } catch (e: SimulationNotPlayableException) {
            Logger.verbose(
                "Simulation %d doesn't have any point. Stopping simulation",
                simulation.id
            )
            stopWithMessage(
                getString(R.string.simulation_error_noPoints)
            )
            false
        }

    }

    /**
     * Installs the context before anything else so commands and notifications can see it, then
     * sets up the mocker. A setup failure goes to reportError and nothing is scheduled.
     */
    private fun runSimulation(context: SimulationContext) {
        currentContext = context

        Logger.debug("Starting simulation %d", context.simulation.id)
        try {
            mockProvider?.setUp()
        } catch (exception: Exception) {
            reportError(exception)
            return
        }

        simulationTask?.initialize(context)

        // The play counter is incremented in memory and saved asynchronously; a failed save is
        // only logged and does not stop playback.
        context.simulation.playCounter++
        playCounterSubscription = simulationRepository.updateSimulation(context.simulation)
            .subscribe(
                { onPlayCounterUpdated(context, it) },
                { onPlayCounterError(context, it) })

        EventBus.get().post(PlaybackStateChanged(0))

        Logger.debug(
            "Simulation %d started with %d waypoints, %d legs, %d points and %s",
            context.simulation.id,
            context.simulation.parts.count { it.isWaypoint },
            context.simulation.parts.count { it.isLeg },
            context.simulation.allPoints.count(),
            context
        )

        try {
            // Promotes the service again under the same NOTIFICATION_ID, replacing the loading
            // notification with the playing one at zero progress and with no location details yet.
            startForeground(
                NOTIFICATION_ID,
                buildNotification(context.simulation, 0f, null)
            )

            // The first tick runs immediately, then every getLocationsDelay() milliseconds,
            // measured from each planned start as scheduleAtFixedRate does. With 1000 ms, ticks
            // are planned at 0, 1000 and 2000 ms, and late runs are caught up.
            scheduler.scheduleAtFixedRate(
                simulationTask,
                0,
                settings.getLocationsDelay().toLong()
            )

            if (settings.isHeadActionsEnabled()) {
                ActionHeadService.startService(this, context.simulation.id)
            }
        } catch (exception: Exception) {
            // Timer.scheduleAtFixedRate throws IllegalStateException when the timer was cancelled
            // or the task was already scheduled. Any exception here removes the notification and
            // stops the service.
            Logger.error(
                "Couldn't schedule task for simulation %d",
                exception,
                context.simulation.id
            )
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
            this.stopSelf()
        }
    }

    /**
     * Only logs the successful save.
     */
    private fun onPlayCounterUpdated(context: SimulationContext, simulation: Simulation) {
        Logger.info("Play counter updated for simulation %s", context.simulation)
    }

    private fun onPlayCounterError(context: SimulationContext, exception: Throwable) {
        Logger.error("Couldn't update play counter for simulation %s", exception, context.simulation)
    }

    /**
     * Builds the playing notification. A tap opens SimulationActivity for the simulation, location
     * details are added when a MockedLocation is given, and the action set depends on the current
     * pause state.
     */
    private fun buildNotification(
        simulation: Simulation,
        progress: Float,
        mockedLocation: MockedLocation?,
    ): Notification {

        // SINGLE_TOP together with CLEAR_TOP reuses an existing activity instance instead of
        // stacking a new one.
        val notificationIntent = SimulationActivity.createIntent(this, simulation.id)
            .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request code 0 with UPDATE_CURRENT: each rebuild updates the same pending intent rather
        // than creating another.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT.immutable()
        )

        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)
            .setWhen(System.currentTimeMillis())
            .setOngoing(true)
            .setTicker(
                getString(
                    R.string.simulation_mockLocation_notification_ticker,
                    simulation.name
                )
            )
            .setContentTitle(getString(R.string.simulation_mockLocation_notification_title, simulation.name))
            .setSmallIcon(R.drawable.notification_icon)

        if (mockedLocation != null) {
            // Lengths and speeds are converted from SI units with UnitOf and formatted in the
            // user's unit system; latitude and longitude are passed through unchanged.
            val unitSystem = settings.getUnitSystem()

            val latitude = mockedLocation.location.latitude
            val longitude = mockedLocation.location.longitude
            val altitude = UnitOf.Length().fromMeters(mockedLocation.location.altitude)
                .formatDistance(this, unitSystem)
            val currentSpeed = UnitOf.Speed().fromMetersPerSecond(mockedLocation.location.speed.toDouble())
                .formatSpeed(this, unitSystem)
            val speedRatio = mockedLocation.speedRatio
            val accuracy = UnitOf.Length().fromMeters(mockedLocation.location.accuracy.toDouble())
                .formatDistance(this, unitSystem)
            val elapsedDistance = UnitOf.Length().fromMeters(mockedLocation.elapsedDistance.toDouble())
                .formatDistance(this, unitSystem)

            // The argument order must match the placeholders of the content string resource.
            val text = getString(
                R.string.simulation_mockLocation_notification_content,
                latitude,
                longitude,
                altitude,
                currentSpeed,
                speedRatio,
                accuracy,
                elapsedDistance
            )

            builder.setContentText(text)
            builder.setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(text)
            )
        }

        // Progress is scaled to a bar of 100: for example, 0.374 becomes 37. A negative progress
        // leaves the bar out.
        if (progress >= 0f) {
            builder.setProgress(100, (100 * progress).roundToInt(), false)
        }

        // Shows Play while paused and Pause otherwise. Play, Pause and Stop use distinct request
        // codes (1, 2, 3), so their service pending intents stay separate.
        if (currentContext?.isPaused == true) {
            builder.addAction(
                0,
                getString(R.string.simulation_mockLocation_notification_actionPlay),
                PendingIntent.getService(
                    this,
                    /* requestCode = */ 1,
                    /* intent = */ playIntent(this, simulation.id, from = "notification"),
                    /* flags = */ 0.immutable(),
                ),
            )
        } else {
            builder.addAction(
                0,
                getString(R.string.simulation_mockLocation_notification_actionPause),
                PendingIntent.getService(
                    this,
                    /* requestCode = */ 2,
                    /* intent = */ pauseIntent(this, from = "notification"),
                    /* flags = */ 0.immutable(),
                ),
            )
        }

        // Stop is always offered. It goes through onStartCommand, so the stop is tracked before
        // stopSelf runs.
        builder.addAction(
            0,
            getString(R.string.simulation_mockLocation_notification_actionStop),
            PendingIntent.getService(
                this,
                /* requestCode = */ 3,
                /* intent = */ stopIntent(this, from = "notification"),
                /* flags = */ 0.immutable(),
            ),
        )

        return builder.build()
    }

    /**
     * Raises a separate notification when elapsedTicks exceeds elapsedSeconds times
     * AppRemoteConfig.deltaTicksThresholdPerc, with a floor of 10. For example, at 300 seconds
     * with a factor of 0.1 the threshold is 30, so 31 triggers it; at 50 seconds the product is 5,
     * which is raised to 10.
     */
    private fun checkSlowdown(context: SimulationContext) {
        val deltaTicks = context.elapsedTicks.toLong()
        val ticksThreshold = max(
            10L,
            (context.elapsedSeconds * AppRemoteConfig.deltaTicksThresholdPerc).toLong()
        )
        if (deltaTicks > ticksThreshold) {
            Logger.verbose(
                "Delta ticks %d exceeded threshold of %d on simulation %d", deltaTicks,
                ticksThreshold, context.simulation.id
            )

            val text = getString(R.string.simulation_slowedDown_content)
            // Not ongoing, so the user can dismiss it. Its actions open the battery optimization
            // settings and a troubleshooting page.
            val builder = NotificationCompat.Builder(this, CHANNEL_ID)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setWhen(System.currentTimeMillis())
                .setOngoing(false)
                .setContentTitle(getString(R.string.simulation_slowedDown_title))
                .setContentText(text)
                .setStyle(NotificationCompat.BigTextStyle().bigText(text))
                .setSmallIcon(R.drawable.notification_icon)

            // Uses request codes 1 and 2 for these activity intents, distinct from the content
            // intent's 0.
            val configureIntent = PendingIntent.getActivity(
                this,
                1,
                SettingsLauncher.batteryOptimizationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT.immutable()
            )
            builder.addAction(
                0,
                getString(R.string.simulation_slowedDown_configure),
                configureIntent,
            )

            val helpIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse(HelpNavigator.buildTroubleshootingUrl("battery-optimization"))
            )
            builder.addAction(
                0,
                getString(R.string.simulation_slowedDown_help),
                PendingIntent.getActivity(
                    this,
                    2,
                    helpIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT.immutable()
                ),
            )

            // Posted under NOTIFICATION_ID + 1 so it never replaces the foreground notification;
            // it is re-posted on every tick while the threshold stays exceeded.
            notificationManager.notify(
                NOTIFICATION_ID + 1,
                builder.build()
            )
        }
    }

    /**
     * Adds FLAG_IMMUTABLE to any flag set. For example, FLAG_UPDATE_CURRENT.immutable() yields
     * both flags, and 0.immutable() yields FLAG_IMMUTABLE alone. Recent Android releases require
     * pending intents to state their mutability.
     */
    private fun Int.immutable(): Int {
        return this or PendingIntent.FLAG_IMMUTABLE
    }

    /**
     * Broadcasts an error message for the given exception, and stops the service.
     */
    private fun reportError(exception: Exception) {
        Logger.error("Simulation exception received", exception)
        // A NotMockLocationProviderException gets a dedicated message plus an action that opens
        // the developer settings; any other exception gets the generic message and no action.
        val notMockProviderError = exception is NotMockLocationProviderException
        val message = getString(
            when (notMockProviderError) {
                true -> R.string.simulation_error_notMockLocationProvider
                false -> R.string.simulation_error_generic
            }
        )

        stopWithMessage(
            message,
            if (notMockProviderError) {
                PendingIntent.getActivity(
                    this,
                    /* requestCode = */
                    1,
                    /* intent = */
                    SettingsLauncher.developerSettingsIntent,
                    /* flags = */ 0.immutable()
                )
            } else {
                null
            }
        )
    }

    private fun stopWithMessage(
        message: String,
        intent: PendingIntent? = null
    ) {
        // The message, with its optional pending intent, is broadcast before the foreground
        // notification is removed and the service stopped; the rest of the teardown runs in
        // onDestroy.
        sendBroadcast(SimulationNotificationReceiver.createIntent(message, intent))

        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
        this.stopSelf()
    }


    /**
     * Reached when the task reports the end. Without the stop-when-finished preference, the
     * service, the timer and the notification stay up.
     */
    override fun onSimulationEnded(context: SimulationContext) {
        Logger.info("Simulation has just finished")
        if (settings.isStopWhenFinish()) {
            stopSelf()
        }
    }

    override fun onLocationUpdate(location: MockedLocation, context: SimulationContext) {
        // Update persistence
        mockState.savePauseUntil(context.pauseUntil)
        // Saved on every tick so a sticky restart resumes from the last computed point, with the
        // current waypoint and leg by id and the tick count.
        val coordinate = location.location
        mockState.saveState(
            coordinate.latitude,
            coordinate.longitude,
            coordinate.altitude,
            coordinate.speed,
            context.elapsedDistance,
            context.currentWaypoint?.id,
            context.currentLeg?.id,
            context.providerExtra,
            context.tickCount,
        )

        // A push failure stops the service through reportError and skips the event, the
        // notification update and the slowdown check for this tick.
        try {
            mockProvider?.pushMockLocation(location)
        } catch (exception: Exception) {
            reportError(exception)
            return
        }

        // Notify other components
        EventBus.get().post(LocationUpdated(location, context))

        // Notify user
        notificationManager.notify(
            NOTIFICATION_ID,
            buildNotification(context.simulation, location.progress, location)
        )

        checkSlowdown(context)
    }

    /**
     * Builders for the command intents. The start helpers use startForegroundService, which is why
     * onCreate promotes the service to the foreground at once.
     */
    companion object {

        private const val CHANNEL_ID = "ElverixSimulation"
        private const val NOTIFICATION_ID = 1

        /**
         * Intent action to stop Simulation service.
         */
        private const val ACTION_STOP = "SimulationService.ACTION_STOP"

        /**
         * Intent action to play a Simulation, or to resume the current one.
         */
        private const val ACTION_PLAY = "SimulationService.ACTION_PLAY"

        /**
         * Intent action to pause Simulation.
         */
        private const val ACTION_PAUSE = "SimulationService.ACTION_PAUSE"
        private const val ACTION_SET_SPEED_RATIO = "SimulationService.ACTION_SET_SPEED_RATIO"
        private const val ACTION_ACCELERATE = "SimulationService.ACTION_ACCELERATE"
        private const val ACTION_DECELERATE = "SimulationService.ACTION_DECELERATE"

        /**
         * Used with ACTION_PLAY Intent to know which Simulation id should be played.
         */
        private const val EXTRA_SIMULATION_ID = "SimulationService.EXTRA_SIMULATION_ID"
        private const val EXTRA_SPEED_RATIO = "SimulationService.EXTRA_SPEED_RATIO"
        /**
         * Source tag for analytics, read in onStartCommand.
         */
        private const val EXTRA_FROM = "SimulationService.EXTRA_FROM"

        /**
         * Signals the service to accelerate the play.
         */
        fun startAccelerate(context: Context, from: String) {
            ContextCompat.startForegroundService(
                context,
                accelerateIntent(context, from),
            )
        }

        /**
         * The plain intent builders let callers wrap a command in a pending intent instead of
         * starting it directly, as buildNotification does.
         */
        fun accelerateIntent(context: Context, from: String): Intent {
            return Intent(context, SimulationService::class.java)
                .setAction(ACTION_ACCELERATE)
                .putExtra(EXTRA_FROM, from)
        }

        /**
         * Signals the service to decelerate the play.
         */
        fun startDecelerate(context: Context, from: String) {
            ContextCompat.startForegroundService(
                context,
                decelerateIntent(context, from),
            )
        }

        fun decelerateIntent(context: Context, from: String): Intent {
            return Intent(context, SimulationService::class.java)
                .setAction(ACTION_DECELERATE)
                .putExtra(EXTRA_FROM, from)
        }

        /**
         * Signals the service that it should pause
         */
        fun startPause(context: Context, from: String) {
            ContextCompat.startForegroundService(context, pauseIntent(context, from))
        }

        fun pauseIntent(context: Context, from: String): Intent {
            return Intent(context, SimulationService::class.java)
                .setAction(ACTION_PAUSE)
                .putExtra(EXTRA_FROM, from)
        }

        /**
         * Signals the service to play the given simulation, or to resume the current one.
         */
        fun startPlay(context: Context, simulationId: Long, from: String) {
            ContextCompat.startForegroundService(context, playIntent(context, simulationId, from))
        }

        /**
         * The id is used only when no simulation is running; otherwise the command resumes the
         * current one.
         */
        fun playIntent(context: Context, simulationId: Long, from: String): Intent {
            return Intent(context, SimulationService::class.java)
                .setAction(ACTION_PLAY)
                .putExtra(EXTRA_SIMULATION_ID, simulationId)
                .putExtra(EXTRA_FROM, from)
        }

        /**
         * Sets an absolute ratio, whereas accelerate and decelerate let the context compute the
         * new value.
         */
        fun startSetSpeedRatio(
            context: Context,
            speedRatio: Float,
            from: String,
        ) {
            ContextCompat.startForegroundService(
                context,
                setSpeedRatioIntent(context, speedRatio, from),
            )
        }

        fun setSpeedRatioIntent(
            context: Context,
            speedRatio: Float,
            from: String,
        ): Intent {
            return Intent(context, SimulationService::class.java)
                .setAction(ACTION_SET_SPEED_RATIO)
                .putExtra(EXTRA_SPEED_RATIO, speedRatio)
                .putExtra(EXTRA_FROM, from)
        }

        /**
         * Signals the service to stop
         */
        fun stopService(context: Context): Boolean {
            // No action is set, so this bypasses onStartCommand and no stop is tracked. It returns
            // what Context.stopService reports about stopping a running service.
            val intent = Intent(context, SimulationService::class.java)
            return context.stopService(intent)
        }

        /**
         * Unlike stopService, this goes through the stop branch of onStartCommand, which tracks
         * the stop before stopSelf.
         */
        fun stopIntent(context: Context, from: String): Intent {
            return Intent(context, SimulationService::class.java)
                .setAction(ACTION_STOP)
                .putExtra(EXTRA_FROM, from)
        }
    }
}
