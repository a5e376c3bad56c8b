/*
 * Runs SimulationService under Robolectric, with TestProviders standing in for the location
 * manager's test providers, and reads back the mock locations that playback pushes to each
 * provider. Before each test the preferences set the location delay to 1 and make the service stop
 * when the simulation finishes. Ticks arrive in real time, so the tests poll the recorded
 * locations with a 10 s limit and idle the main looper between polls so that work posted there
 * runs. Each service started here is kept and destroyed after the test.
 */
package fr.weldavo.elverix.core.simulation

import android.app.AppOpsManager
import android.app.Notification
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.location.LocationManager
import android.os.Process
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager
import app.drawable.MirrorDrawable
import app.model.SimulationPersistence
import behavior.SpeedBehavior
import coordinates.CoordinatesProvider
import fr.weldavo.elverix.AppTest
import fr.weldavo.elverix.R
import fr.weldavo.elverix.domain.ItineraryMode
import fr.weldavo.elverix.domain.settings.ProviderType
import fr.weldavo.elverix.domain.simulation.Part
import fr.weldavo.elverix.domain.simulation.Point
import fr.weldavo.elverix.domain.simulation.Simulation
import fr.weldavo.elverix.domain.simulation.SimulationConfig
import fr.weldavo.elverix.domain.simulation.SimulationRepository
import fr.weldavo.elverix.ui.simulation.control.ControlFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

/**
 * Playback as the service runs it on the device: its timer ticks every 100 ms and pushes mock
 * locations to the location manager's test providers.
 */
@Config(shadows = [TestProviders::class])
class SimulationServiceTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The shadow is extracted again on each access from the application's LocationManager.
     */
    private val providers get() = Shadow.extract<TestProviders>(app.getSystemService(LocationManager::class.java))
    /**
     * Every created controller is kept so that `stopServices` can destroy it.
     */
    private val services = mutableListOf<ServiceController<out Service>>()

    @Before
    fun tickEvery100Ms() {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putInt(app.getString(R.string.prefs_general_locationsDelay_key), 1)
            .putBoolean(app.getString(R.string.prefs_simulation_stopWhenFinish_key), true).apply()
    }

    @After
    fun stopServices() = services.forEach { it.destroy() }

    /** Two waypoints joined by a leg going north from 48.0, 2.0 to [endLatitude]. */
    private fun saveSimulation(endLatitude: Double, kmh: Float): Simulation {
        // The leg distance uses 111 200 m per degree of latitude, e.g. 48.001 gives 0.001 × 111
        // 200 ≈ 111 m.
        val simulation = Simulation(0, "Walk", org.threeten.bp.LocalDateTime.of(2026, 1, 2, 3, 4))
        // LOCATION_MANAGER makes playback push through the location manager, which is where
        // TestProviders records the locations.
        simulation.config = SimulationConfig(0, 0, providerType = ProviderType.LOCATION_MANAGER)
        simulation.parts.add(Part.createWaypoint(0, 0, 48.0, 2.0))
        simulation.parts.add(Part.createLegWithPoints(0, 1, ItineraryMode.LINEAR,
            mutableListOf(Point(0, 0, 0, 48.0, 2.0), Point(0, 0, 1, endLatitude, 2.0))).apply {
            speedBehavior = SpeedBehavior.FixedSpeed(kmh)
            distance = ((endLatitude - 48.0) * 111_200).toLong()
        })
        simulation.parts.add(Part.createWaypoint(0, 2, endLatitude, 2.0))
        // The total distance is the single leg's distance.
        simulation.totalDistance = simulation.parts[1].distance
        return get<SimulationRepository>(SimulationRepository::class.java).saveSimulation(simulation).blockingGet()
    }

    private fun start(intent: Intent?): SimulationService {
        // The controller only creates the service, so onStartCommand is called by hand, with a
        // start id that grows with each service started.
        val controller = Robolectric.buildService(SimulationService::class.java, intent).create()
        services += controller
        controller.get().onStartCommand(intent, 0, services.size)
        return controller.get()
    }

    /** Hands the next command that the app sent to the service. */
    private fun forwardCommand(service: SimulationService) {
        // nextStartedService removes the intent that the controls sent through startService, so
        // each call forwards the next one.
        service.onStartCommand(shadowOf(app).nextStartedService, 0, 9)
    }

    private fun gps() = providers.locations(LocationManager.GPS_PROVIDER)

    private fun waitForTicks(count: Int) {
        val until = System.currentTimeMillis() + 10_000
        while (gps().size < count && System.currentTimeMillis() < until) {
            Thread.sleep(20)
            idle()
        }
        // On failure, the message shows how many locations reached GPS out of those awaited.
        assertTrue("ticks: ${gps().size} of $count", gps().size >= count)
        // A last idle runs main-thread work that followed the final tick before the caller
        // asserts.
        idle()
    }

    /**
     * Notification id 2 is read as the error notification; the playback notification is read under
     * id 1.
     */
    private fun errorNotification(): Notification? = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(2)

    @Test
    fun playingWalksTheLegOnTheTestProviderToItsEnd() {
        // 360 km/h is 100 m/s, over the 111 m leg that `saveSimulation` builds for 48.001.
        val simulation = saveSimulation(48.001, 360f)
        val service = start(SimulationService.playIntent(app, simulation.id, "test"))

        val until = System.currentTimeMillis() + 10_000
        // The loop ends once the service stops itself, which the stop-when-finished preference set
        // in `tickEvery100Ms` causes at the end of the leg.
        while (!shadowOf(service).isStoppedBySelf && System.currentTimeMillis() < until) Thread.sleep(20)

        // at 100 m/s along 111 m, north every tick, and the exact last point at the end
        val latitudes = gps().map { it.latitude }
        assertTrue(latitudes.size >= 3)
        // A list equal to its sorted copy means the latitude never goes back south.
        assertEquals(latitudes.sorted(), latitudes)
        assertEquals(100f, gps()[1].speed, 0.01f)
        // The last push is exactly the end point, not a step beyond it.
        assertEquals(48.001 to 2.0, gps().last().let { it.latitude to it.longitude })
        // The network provider is fed too and also ends exactly on 48.001.
        assertEquals(48.001, providers.locations(LocationManager.NETWORK_PROVIDER).last().latitude, 0.0)
        assertTrue(shadowOf(service).isStoppedBySelf)
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(1)
        // The playback notification shows full progress.
        assertEquals(100, notification.extras.getInt(Notification.EXTRA_PROGRESS))
        // One finished play raises the stored play counter to 1.
        assertEquals(1, get<SimulationRepository>(SimulationRepository::class.java).loadSimulation(simulation.id).blockingGet().playCounter)
    }

    @Test
    fun controlsShowProgressAndTheirSpeedPauseAndStopActOnTheNextTicks() {
        // 48.01 gives a 1112 m leg, long enough that playback is still running while the controls
        // are checked.
        val simulation = saveSimulation(48.01, 360f)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val controls = ControlFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, controls).commitNow()
        controls.setSimulation(simulation)
        val service = start(SimulationService.playIntent(app, simulation.id, "test"))
        waitForTicks(5)
        val view = controls.view!!
        assertTrue(view.findViewById<ProgressBar>(R.id.progressBar)!!.progress > 0)
        assertTrue(view.findViewById<TextView>(R.id.progressStateText)!!.text.matches(Regex("\\d+ m in 0 min \\d s")))
        // 1112 m at 100 m/s takes 11.12 s, shown as 11 s, with the distance rounded to 1 km.
        assertEquals("Of 1 km in 0 h 0 min 11 s", view.findViewById<TextView>(R.id.fullStateText)!!.text.toString())

        // x 2.0 from the speed chooser
        view.findViewById<View>(R.id.speedMultiplierText)!!.performClick()
        // Item 20 is the x 2.0 entry of the chooser; the controls send it as a command, which
        // `forwardCommand` hands to the service.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(20)
        forwardCommand(service)
        var sent = gps().size
        waitForTicks(sent + 3)
        // Doubling 100 m/s gives 200 m/s on the latest location.
        assertEquals(200f, gps().last().speed, 0.01f)

        view.findViewById<View>(R.id.playPauseButton)!!.performClick()
        forwardCommand(service)
        sent = gps().size
        waitForTicks(sent + 4)
        // The first location after the pause command is skipped so that only ticks after the
        // command are checked: no speed and no movement.
        val paused = gps().drop(sent + 1)
        assertTrue(paused.all { it.speed == 0f && it.latitude == paused[0].latitude })

        // The stop intent is handled inside onStartCommand, so the service has stopped itself
        // right after the call, with no idling.
        service.onStartCommand(SimulationService.stopIntent(app, "test"), 0, 10)
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun withMockLocationsNotAllowedTheErrorNotificationOpensTheDeveloperSettings() {
        // With the mock location op errored, TestProviders refuses to add a test provider and
        // throws SecurityException.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_MOCK_LOCATION, Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        val service = start(SimulationService.playIntent(app, saveSimulation(48.001, 36f).id, "test"))
        idle()

        val notification = errorNotification()!!
        // The error text says that the app is not the mock location provider, and the notification
        // has an intent to open.
        assertEquals(app.getString(R.string.simulation_error_notMockLocationProvider), notification.extras.getString(Notification.EXTRA_TEXT))
        assertNotNull(notification.contentIntent)
        assertTrue(shadowOf(service).isStoppedBySelf)
        // Playback never starts, so nothing is pushed.
        assertTrue(gps().isEmpty())
    }

    @Test
    fun aFailedLoadStopsTheServiceAndStopNeedsNoPlayingSimulation() {
        // Simulation 999 was never saved, so loading fails, the service stops itself and shows the
        // generic error.
        val failed = start(SimulationService.playIntent(app, 999, "test"))
        idle()
        assertTrue(shadowOf(failed).isStoppedBySelf)
        assertEquals(app.getString(R.string.simulation_error_generic), errorNotification()!!.extras.getString(Notification.EXTRA_TEXT))

        // A service that was created but never given a play command still stops on the stop
        // intent.
        val loading = Robolectric.buildService(SimulationService::class.java).create().also { services += it }.get()
        loading.onStartCommand(SimulationService.stopIntent(app, "notification"), 0, 1)
        assertTrue(shadowOf(loading).isStoppedBySelf)
    }

    @Test
    fun aProviderThatCouldNotBeSetUpIsLeftOutOfThePushes() {
        // Adding the network provider then throws IllegalArgumentException; GPS pushes go on and
        // no error notification is shown.
        providers.refused = LocationManager.NETWORK_PROVIDER
        start(SimulationService.playIntent(app, saveSimulation(48.01, 36f).id, "test"))
        waitForTicks(3)
        assertEquals(null, errorNotification())
    }

    @Test
    fun restartedWithoutIntentItResumesWhereItWas() {
        // 36 km/h is 10 m/s, over a leg of about 11 120 m.
        val simulation = saveSimulation(48.1, 36f)
        // what the killed service had saved, 500 m along the leg
        get<SimulationPersistence>(SimulationPersistence::class.java).apply {
            // The session is saved as started 50 s ago.
            saveSessionTiming(simulation.id, System.currentTimeMillis() - 50_000, 100)
            // The saved position is 500 m along segment 0: 48 + 500 / 111 200 ≈ 48.0045.
            saveState(48.0045, 2.0, 0.0, 36f, 500f, simulation.parts[0].id, simulation.parts[1].id,
                mapOf(CoordinatesProvider.EXTRA_SEGMENT to 0, CoordinatesProvider.EXTRA_OFFSET to 500.0), 500)
        }
        // A null intent is what Android gives a sticky service that it restarts, so the service
        // must resume from the saved state.
        start(null)
        waitForTicks(5)

        val first = gps().first()
        // The tolerance of 0.0002° is about 22 m of latitude.
        assertEquals(48.0045, first.latitude, 0.0002)
        // The resumed speed is 36 km/h, which is 10 m/s.
        assertEquals(10f, first.speed, 0.01f)
        assertTrue(gps().last().latitude > first.latitude)
    }

    @Test
    fun theFloatingHeadPlaysTheSimulationItWasStartedFor() {
        // The floating head needs the permission to draw overlays before it can add its view.
        ShadowSettings.setCanDrawOverlays(true)
        // startService only sends an intent, which is taken back here and used to build and start
        // the service by hand.
        ActionHeadService.startService(app, 42)
        val intent = shadowOf(app).nextStartedService
        Robolectric.buildService(ActionHeadService::class.java, intent).create().startCommand(0, 1).also { services += it }

        // The head is the only view added to the window manager.
        val head = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(android.view.WindowManager::class.java)).views.single()
        head.findViewById<View>(R.id.playButton)!!.performClick()
        // A click on play starts SimulationService with the id that the head was started for.
        assertEquals(42L, shadowOf(app).nextStartedService.getLongExtra("SimulationService.EXTRA_SIMULATION_ID", 0))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theMirroredDecelerateIconKeepsTheViewOffsetAndLeavesNoFlip() {
        // The 20-pixel translation stands for the view's offset; once the mirrored drawable is
        // drawn, the canvas must be back to only that translation.
        val canvas = Canvas(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888))
        canvas.translate(20f, 0f)
        MirrorDrawable(ColorDrawable()).apply { setBounds(0, 0, 20, 20) }.draw(canvas)
        assertEquals(Matrix().apply { setTranslate(20f, 0f) }, canvas.matrix)
    }
}
