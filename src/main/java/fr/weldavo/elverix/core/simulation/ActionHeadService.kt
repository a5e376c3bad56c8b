/*
 * Puts a draggable floating control panel over other apps while a location simulation runs, shows
 * live data from the event bus and turns button taps into SimulationService calls. onCreate checks
 * the overlay permission, builds the views, sets the playing state, adds the panel at the saved
 * position and subscribes to location and playback events. onStartCommand records the simulation
 * id that the play button later sends. Dragging moves the window within the screen and saves the
 * position when the drag ends. onDestroy disposes the subscriptions and removes the panel only if
 * it was created.
 */
package fr.weldavo.elverix.core.simulation

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.Point
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.digidemic.unitof.UnitOf
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.EntypoIcons

import drag.DragHelper

import events.LocationUpdated
import events.PlaybackStateChanged

import app.preferences.Preferences

import fr.weldavo.elverix.R
import fr.weldavo.elverix.extensions.getWindowBounds
import fr.weldavo.elverix.extensions.formatDistance

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import app.logging.Logger

import app.model.MockedLocation

import org.koin.android.ext.android.inject

import app.analytics.AnalyticsTracker

import app.util.SettingsLauncher

import bus.EventBus

import app.drawable.MirrorDrawable

import kotlin.math.max
import kotlin.math.min

class ActionHeadService : Service() {

    /**
     * Both dependencies come from Koin and are resolved lazily on first use.
     */
    private val headPrefs by inject<Preferences>()
    private val tracker by inject<AnalyticsTracker>()
    private val windowManager by lazy { this.getSystemService(Context.WINDOW_SERVICE) as WindowManager }
    /**
     * Read once on first use, so a unit change made while the panel is showing only applies after
     * the service is recreated.
     */
    private val unitSystem by lazy { headPrefs.getUnitSystem() }
    private val disposables = CompositeDisposable()

    private lateinit var headView: View
    /**
     * Selects which of the three info layouts updateInfo writes, and which icon is shown beside
     * it.
     */
    private var displayType: Int = DISPLAY_ELAPSED_TIME
    
    private lateinit var infoText: TextView
    private lateinit var displayTypeImage: ImageView
    private lateinit var speedMultiplierText: TextView
    private lateinit var simulationProgress: ProgressBar

    private lateinit var playButton: ImageButton
    private lateinit var pauseButton: ImageButton
    private lateinit var stopButton: ImageButton
    private lateinit var accelerateButton: ImageButton
    private lateinit var decelerateButton: ImageButton

    private lateinit var elapsedTypeDrawable: Drawable
    private lateinit var coordinatesTypeDrawable: Drawable
    private lateinit var accuracyTypeDrawable: Drawable

    /**
     * Kept so that switching the display mode can redraw right away instead of waiting for the
     * next location update.
     */
    private var lastLocation: MockedLocation? = null
    /**
     * Stays 0 until an intent carrying EXTRA_SIMULATION_ID reaches onStartCommand.
     */
    private var simulationId: Long = 0L

    override fun onCreate() {
        super.onCreate()

        // Without this permission the overlay window would be refused, so the service opens the
        // settings screen and returns before any view exists; onDestroy relies on the
        // isInitialized checks because of this path.
        if (!Settings.canDrawOverlays(this)) {
            Logger.warn("Tried to launch head actions without having permissions to do it")
            SettingsLauncher.openOverlaySettings(this)
            return
        }

        // initViews must run before applyPlaybackState, which writes to the lateinit buttons.
        initViews()
        applyPlaybackState(PLAYBACK_PLAYING)

        windowManager.addView(headView, createLayoutParams())

        // Handlers update views, so events are moved to the main thread; dispose() in onDestroy
        // ends both subscriptions.
        disposables.add(EventBus.get()
            .observe(LocationUpdated::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ this.onSimulationUpdate(it) }, {
                Logger.error("Couldn't handle simulation state", it)
            }))

        disposables.add(EventBus.get()
            .observe(PlaybackStateChanged::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ this.onPlaybackStateChanged(it) }, {
                Logger.error("Couldn't handle simulation state", it)
            }))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or a missing extra keeps the current id rather than resetting it to 0.
        simulationId = intent?.getLongExtra(EXTRA_SIMULATION_ID, simulationId) ?: simulationId
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    private fun createLayoutParams(): WindowManager.LayoutParams {
        // From Android O, overlays drawn over other apps use TYPE_APPLICATION_OVERLAY; older
        // releases use TYPE_PHONE.
        val type = if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        else
            WindowManager.LayoutParams.TYPE_PHONE

        return WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            type,
            WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        ).apply {
            // With top-start gravity, x and y are offsets from the top-left corner, the same frame
            // the drag clamp and the saved preferences use.
            gravity = Gravity.TOP or Gravity.START

            x = headPrefs.getActionHeadX()
            y = headPrefs.getActionHeadY()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Disposed first so that no late event reaches views that are about to be removed.
        disposables.dispose()

        if (::playButton.isInitialized)
            playButton.setOnClickListener(null)
        if (::pauseButton.isInitialized)
            pauseButton.setOnClickListener(null)
        if (::stopButton.isInitialized)
            stopButton.setOnClickListener(null)
        if (::accelerateButton.isInitialized)
            accelerateButton.setOnClickListener(null)
        if (::decelerateButton.isInitialized)
            decelerateButton.setOnClickListener(null)

        if (::headView.isInitialized)
            windowManager.removeView(headView)
    }

    private fun onSimulationUpdate(update: LocationUpdated) {
        lastLocation = update.location
        // Scales the fraction for the bar, truncating: a progress of 0.425 becomes 42.
        simulationProgress.progress = (update.location.progress * 100).toInt()

        updateInfo(update.location)
    }

    /**
     * Play and pause share one slot, so exactly one of them is visible; stop is disabled only when
     * stopped. Values other than the three constants leave the buttons as they are.
     */
    private fun applyPlaybackState(state: Int) {
        when (state) {
            PLAYBACK_PLAYING -> {
                playButton.isEnabled = false
                pauseButton.isEnabled = true
                stopButton.isEnabled = true

                playButton.visibility = View.GONE
                pauseButton.visibility = View.VISIBLE
            }
            PLAYBACK_PAUSED -> {
                playButton.isEnabled = true
                pauseButton.isEnabled = false
                stopButton.isEnabled = true

                playButton.visibility = View.VISIBLE
                pauseButton.visibility = View.GONE
            }
            PLAYBACK_STOPPED -> {
                playButton.isEnabled = true
                pauseButton.isEnabled = false
                stopButton.isEnabled = false

                playButton.visibility = View.VISIBLE
                pauseButton.visibility = View.GONE
            }
        }
    }

    private fun updateDisplayImage(type: Int) {
        // The white SRC_ATOP filter recolours the icon but keeps its shape, and it is reapplied on
        // every switch.
        displayTypeImage.setColorFilter(PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP))
        displayTypeImage.setImageDrawable(when (type) {
            DISPLAY_ELAPSED_TIME -> elapsedTypeDrawable
            DISPLAY_COORDINATES -> coordinatesTypeDrawable
            DISPLAY_ACCURACY -> accuracyTypeDrawable
            else -> elapsedTypeDrawable
        })
    }

    private fun updateInfo(info: MockedLocation) {
        when (displayType) {
            DISPLAY_ELAPSED_TIME -> {
                // Minutes and seconds come from the same counter: 125 seconds gives 2 and 5. The
                // distance is converted from meters into the user's unit system.
                infoText.text = getString(
                    R.string.headAction_info_elapsed,
                    info.secondsSinceStart / 60,
                    info.secondsSinceStart % 60,
                    UnitOf.Length().fromMeters(info.elapsedDistance.toDouble()).formatDistance(this, unitSystem)
                )
            }
            DISPLAY_COORDINATES -> {
                infoText.text = getString(
                    R.string.headAction_info_coordinates,
                    info.location.latitude,
                    info.location.longitude,
                    info.location.altitude.toInt()
                )
            }
            DISPLAY_ACCURACY -> {
                infoText.text = getString(
                    R.string.headAction_info_accuracy,
                    UnitOf.Length().fromMeters(info.location.accuracy.toDouble()).formatDistance(this, unitSystem)
                )
            }
        }

        // Written on every update, whatever the display mode.
        speedMultiplierText.text = getString(R.string.headAction_info_speedMultiplier, info.speedRatio)
    }

    private fun onPlaybackStateChanged(event: PlaybackStateChanged) {
        // The playback state drives which of play and pause is shown.
        applyPlaybackState(event.state)
    }

    // Background showing a ripple while the button is pressed
    private fun createRippleBackground(): Drawable {
        val colors = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_pressed)),
            intArrayOf(ResourcesCompat.getColor(resources, R.color.white70, null))
        )
        return RippleDrawable(colors, null, null)
    }

    private fun initViews() {
        // A missing vector resource fails here at creation rather than later when the icon is
        // shown.
        elapsedTypeDrawable = VectorDrawableCompat.create(resources, R.drawable.icon_elapsed, null)!!
        coordinatesTypeDrawable = VectorDrawableCompat.create(resources, R.drawable.icon_marker, null)!!
        accuracyTypeDrawable = VectorDrawableCompat.create(resources, R.drawable.icon_accuracy, null)!!

        // Inflated with no parent, because the view becomes the root of its own window.
        headView = LayoutInflater.from(this).inflate(R.layout.head_actions_window, null)

        infoText = headView.findViewById(R.id.infoText)!!
        // Shows zero time and zero distance until the first LocationUpdated arrives.
        infoText.text = getString(
            R.string.headAction_info_elapsed,
            0,
            0,
            UnitOf.Length().fromMeters(0.0).formatDistance(this, unitSystem)
        )
        // Each tap moves through elapsed, coordinates, accuracy and back to elapsed. The text is
        // redrawn from the cached location; if none has arrived yet, only the icon changes.
        infoText.setOnClickListener {
            displayType = when (displayType) {
                DISPLAY_ELAPSED_TIME -> DISPLAY_COORDINATES
                DISPLAY_COORDINATES -> DISPLAY_ACCURACY
                DISPLAY_ACCURACY -> DISPLAY_ELAPSED_TIME
                else -> DISPLAY_ELAPSED_TIME
            }
            updateDisplayImage(displayType)
            lastLocation?.let { updateInfo(it) }
        }

        displayTypeImage = headView.findViewById(R.id.displayTypeImage)!!
        updateDisplayImage(displayType)

        speedMultiplierText = headView.findViewById(R.id.speedMultiplierText)!!
        speedMultiplierText.text = getString(R.string.headAction_info_speedMultiplier, 1.0)

        simulationProgress = headView.findViewById(R.id.simulationProgress)!!

        playButton = headView.findViewById(R.id.playButton)!!
        playButton.setImageDrawable(IconDrawable(this, EntypoIcons.entypo_controller_play)
            .colorRes(R.color.headAction_controls)
            .sizeRes(R.dimen.headAction_controls_button_size)
        )
        ViewCompat.setBackground(playButton, createRippleBackground())
        playButton.setOnClickListener {
            // Sends whatever id onStartCommand last stored, which is 0 if none was ever given.
            SimulationService.startPlay(this, simulationId, "headAction")
        }

        pauseButton = headView.findViewById(R.id.pauseButton)!!
        pauseButton.setImageDrawable(IconDrawable(this, EntypoIcons.entypo_controller_paus)
            .colorRes(R.color.headAction_controls)
            .sizeRes(R.dimen.headAction_controls_button_size)
        )
        ViewCompat.setBackground(pauseButton, createRippleBackground())
        pauseButton.setOnClickListener {
            SimulationService.startPause(this, "headAction")
        }

        stopButton = headView.findViewById(R.id.stopButton)!!
        stopButton.setImageDrawable(IconDrawable(this, EntypoIcons.entypo_controller_stop)
            .colorRes(R.color.headAction_controls)
            .sizeRes(R.dimen.headAction_controls_button_size)
        )
        ViewCompat.setBackground(stopButton, createRippleBackground())
        stopButton.setOnClickListener {
            // Stopping the simulation does not remove this panel directly; it goes only when this
            // service is stopped.
            SimulationService.stopService(this)
        }

        accelerateButton = headView.findViewById(R.id.accelerateButton)!!
        accelerateButton.setImageDrawable(IconDrawable(this, EntypoIcons.entypo_gauge)
            .colorRes(R.color.headAction_controls)
            .sizeRes(R.dimen.headAction_controls_button_size)
        )
        ViewCompat.setBackground(accelerateButton, createRippleBackground())
        accelerateButton.setOnClickListener {
            SimulationService.startAccelerate(this, "headAction")
        }

        decelerateButton = headView.findViewById(R.id.decelerateButton)!!
        // Uses the same gauge icon as accelerate, wrapped in MirrorDrawable.
        decelerateButton.setImageDrawable(MirrorDrawable(IconDrawable(this, EntypoIcons.entypo_gauge)
            .colorRes(R.color.headAction_controls)
            .sizeRes(R.dimen.headAction_controls_button_size)
        ))
        ViewCompat.setBackground(decelerateButton, createRippleBackground())
        decelerateButton.setOnClickListener {
            SimulationService.startDecelerate(this, "headAction")
        }

        // infoText also has a click listener and would take touches that start on it, so it gets
        // the drag listener as well; the root covers the rest of the panel.
        infoText.setOnTouchListener(touchListener)
        headView.setOnTouchListener(touchListener)
    }

    /**
     * Created during construction, before onCreate; its callbacks read headView only while a drag
     * is in progress.
     */
    private val touchListener = DragHelper(object : DragHelper.Listener {
        private val startPoint = Point()
        private val startTouch = PointF()

        // Stores the window origin and the raw finger position so each move is applied relative to
        // the start and errors do not build up.
        override fun onDragStart(event: MotionEvent, target: PointF) {

            val params = headView.layoutParams as WindowManager.LayoutParams
            startPoint.set(params.x, params.y)
            startTouch.set(event.rawX, event.rawY)
        }

        override fun onDragMove(event: MotionEvent, target: PointF) {
            val screenSize = this@ActionHeadService.windowManager.getWindowBounds()
            val params = headView.layoutParams as WindowManager.LayoutParams

            // Clamped so the panel stays fully on screen: with start x 100, a finger move of +50,
            // a 1080 width and a 300 view width, min(150, 780) gives 150; a move of -200 gives
            // -100, which max lifts to 0.
            params.x = max(0, min(startPoint.x + (event.rawX - startTouch.x).toInt(), screenSize.width() - headView.width))
            params.y = max(0, min(startPoint.y + (event.rawY - startTouch.y).toInt(), screenSize.height() - headView.height))

            this@ActionHeadService.windowManager.updateViewLayout(headView, params)
        }

        override fun onDragEnd(event: MotionEvent, target: PointF) {
            val params = headView.layoutParams as WindowManager.LayoutParams
            // Saved so createLayoutParams reopens the panel at the same place next time.
            headPrefs.setActionHeadPosition(params.x, params.y)
            tracker.logActionHeadMoved(params.x, params.y)
        }
    })

    companion object {
        // The order of these values matches the tap cycle in initViews.
        private const val DISPLAY_ELAPSED_TIME = 0
        private const val DISPLAY_COORDINATES = 1
        private const val DISPLAY_ACCURACY = 2

        // Compared with PlaybackStateChanged.state in applyPlaybackState.
        private const val PLAYBACK_PLAYING = 0
        private const val PLAYBACK_PAUSED = 1
        private const val PLAYBACK_STOPPED = 2

        private const val EXTRA_SIMULATION_ID = "SimulationService.EXTRA_SIMULATION_ID"

        // The play button resumes or restarts this simulation.
        fun startService(context: Context, simulationId: Long) = context.startService(
            Intent(context, ActionHeadService::class.java)
                .putExtra(EXTRA_SIMULATION_ID, simulationId)
        )

        // Stopping the service runs onDestroy, which takes the panel off the screen.
        fun stopService(context: Context) = context.stopService(
            Intent(context, ActionHeadService::class.java)
        )
    }
}
