/*
 * An abstract activity that shows the device's location as a marker and accuracy circle on a
 * Google map, with a text report underneath. onCreate checks fine-location permission and either
 * requests it or loads the map. onMapReady, or a permission grant followed by map loading, leads
 * to the first refreshLocation call. onResume refreshes again only once the map exists, and
 * onPause stops updates through the subclass. showLocation needs the map to be set, so it must run
 * only after onMapReady. buildLocationReport turns a Location into multi-line text in the user's
 * unit system.
 */
package fr.weldavo.elverix.ui.debug

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import ads.AdManager
import app.analytics.AnalyticsTracker
import app.databinding.SimulationDebugLocationBinding
import app.preferences.Preferences
import app.ui.ToolbarActivity
import app.util.DeviceSettings
import com.digidemic.unitof.UnitOf
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import fr.weldavo.elverix.R
import fr.weldavo.elverix.domain.UnitSystem
import fr.weldavo.elverix.extensions.formatDistance
import fr.weldavo.elverix.extensions.formatSpeed
import org.koin.android.ext.android.inject
import org.threeten.bp.LocalDateTime
import org.threeten.bp.ZoneOffset
import org.threeten.bp.format.DateTimeFormatter

/**
 * The lint check is silenced for the whole class; the fine-location permission is checked only in
 * onCreate and in onRequestPermissionsResult.
 */
@SuppressLint("MissingPermission")
abstract class DebugLocationActivity : ToolbarActivity(), OnMapReadyCallback {

    /**
     * Assigned in onCreate before anything else touches the views; subclasses may use it as well.
     */
    lateinit var binding: SimulationDebugLocationBinding
    /**
     * Set only in onMapReady; reading it earlier, for example through showLocation, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var map: GoogleMap
    private lateinit var mapFragment: SupportMapFragment
    private var mapReady: Boolean = false
    /**
     * Stays true after the first fix, so later updates move the marker without pulling the camera
     * back.
     */
    private var cameraCentered: Boolean = false
    /**
     * The marker and the circle are created on the first showLocation call and only repositioned
     * after that.
     */
    private var marker: Marker? = null
    private var accuracyCircle: Circle? = null

    val adsManager: AdManager by inject()
    val analyticsTracker: AnalyticsTracker by inject()
    val preferences: Preferences by inject()
    /**
     * Read from preferences on first use and cached, so a unit change made while the activity
     * lives is not picked up.
     */
    val unitSystem: UnitSystem by lazy {
        readUnitSystem()
    }
    /**
     * Resolved against the activity theme on first use; the circle takes the fill colour from here
     * and the outline colour from the next field.
     */
    val mockBackgroundColor by lazy {
        readMockBackgroundColor()
    }
    val mockBorderColor by lazy {
        readMockBorderColor()
    }

    private val dateTimeFormatter = DateTimeFormatter.ISO_LOCAL_DATE_TIME

    private fun readUnitSystem(): UnitSystem {
        return preferences.unitSystem
    }

    private fun readMockBackgroundColor(): Int {
        return ResourcesCompat.getColor(resources, R.color.mock_background, theme)
    }

    private fun readMockBorderColor(): Int {
        return ResourcesCompat.getColor(resources, R.color.mock_border, theme)
    }

    /**
     * Copies whatever the result text currently shows, whether a summary or the permission
     * message. Returning true consumes the long press.
     */
    private fun copyLocationOnLongClick(view: View): Boolean {
        DeviceSettings.instance.copyToClipboard(this, "Test location", binding.resultText.text.toString())

        Toast.makeText(this, R.string.debugLocation_result_copied, Toast.LENGTH_SHORT).show()
        return true
    }

    /**
     * Prints the raw value of one extras key; for key "k" holding 8 this gives "> k: 8", and a
     * missing value prints "null".
     */
    private fun formatExtra(
        location: Location,
        key: String
    ) = "> $key: ${location.extras?.get(key)}"

    /**
     * Implementations start or restart location delivery; it is called from onMapReady and from
     * onResume once the map is ready.
     */
    abstract fun refreshLocation()

    abstract fun stopLocationUpdates()

    /**
     * Supplies the text put into resultText each time showLocation runs.
     */
    abstract fun formatLocationSummary(location: Location): String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = SimulationDebugLocationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setBackNavigationEnabled(true)

        // Looked up before the permission branch because both the granted path here and the later
        // grant callback call getMapAsync on it.
        mapFragment = supportFragmentManager.findFragmentById(R.id.mapFragment) as SupportMapFragment

        // Before loading map ensure we got the right permissions!
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 must match the check in onRequestPermissionsResult, or the grant is
            // never turned into map loading.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                1
            )
        } else {
            mapFragment.getMapAsync(this)
        }

        binding.resultText.setOnLongClickListener { v ->
            copyLocationOnLongClick(v)
        }

        binding.adView.let {
            adsManager.loadAd(this, it)
        }
    }

    /**
     * Marks the map as ready before the first refresh so that onResume can refresh on its own
     * afterwards.
     */
    override fun onMapReady(map: GoogleMap) {
        this.map = map
        mapReady = true

        refreshLocation()
    }

    override fun onPause() {
        // Updates stop before super.onPause, so no fix reaches the views while the activity is
        // paused.
        stopLocationUpdates()
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == 1) {
            // firstOrNull treats an empty result array, as when the request is interrupted, as a
            // denial and shows the permission message.
            if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                mapFragment.getMapAsync(this)
            } else {
                binding.resultText.text = getString(R.string.debugLocation_grantPermission)
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onResume() {
        super.onResume()

        // On the first resume the map is usually still loading; onMapReady then does the first
        // refresh instead.
        if (mapReady) {
            refreshLocation()
        }
    }

    fun showLocation(location: Location) {
        val latLng = LatLng(location.latitude, location.longitude)
        binding.resultText.text = formatLocationSummary(location)

        accuracyCircle?.let {
            it.center = latLng
            // The accuracy is in metres and matches the circle's radius units, so an accuracy of
            // 12.5 draws a circle 12.5 m wide in radius.
            it.radius = location.accuracy.toDouble()
        } ?: run {
            accuracyCircle = map.addCircle(
                CircleOptions()
                    .strokeWidth(3f)
                    .strokeColor(mockBorderColor)
                    .fillColor(mockBackgroundColor)
                    .center(latLng)
                    .zIndex(100f)
                    .radius(location.accuracy.toDouble())
            )
        }

        // The marker's z-index of 110 keeps it drawn above the circle at 100.
        marker?.apply {
            position = latLng
        } ?: run {
            marker = map.addMarker(
                MarkerOptions()
                    .icon(BitmapDescriptorFactory.defaultMarker())
                    .draggable(false)
                    .zIndex(110f)
                    .position(latLng)
            )
        }

        if (!cameraCentered) {
            cameraCentered = true
            // Zoom level 15 is applied once, together with the first centring.
            map.animateCamera(
                CameraUpdateFactory.newLatLngZoom(
                    latLng,
                    15f
                )
            )
        }
    }

    fun buildLocationReport(location: Location?): String {
        var logMessage = "------- LAST LOCATION -------\n"

        // A null location, meaning no fix yet, produces only the header plus "No location
        // received".
        if (location != null) {
            val provider = location.provider;

            val coordinates = String.format(
                "%.6f,%.6f",
                location.latitude,
                location.longitude
            )
            // The metre value is wrapped in UnitOf and formatted with two decimals in the chosen
            // unit system; the same path is used for altitude and for vertical accuracy.
            val accuracy = UnitOf.Length().fromMeters(location.accuracy.toDouble())
            val formattedAccuracy = formatDistance(
                accuracy,
                this,
                unitSystem,
                2
            )
            val accuracyMask = location.hasAccuracy()
            // Location.time is in milliseconds; integer division keeps whole seconds, so 1500
            // becomes 1 and the nanosecond part is 0.
            val formattedTime = LocalDateTime.ofEpochSecond(location.time / 1000, 0, ZoneOffset.UTC)
                .format(
                    dateTimeFormatter
                )
            val elapsedRealtimeNanos = location.elapsedRealtimeNanos.toString() // TODO Format in sec
            // This value exists only from Android Q; older devices print "N/A" with the "ns"
            // suffix still appended.
            val elapsedRealtimeUncertaintyNanos =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) location.elapsedRealtimeUncertaintyNanos.toString() else "N/A" // TODO Format in sec
            val altitude = UnitOf.Length().fromMeters(location.altitude)
            val formattedAltitude = formatDistance(
                altitude,
                this,
                unitSystem,
                2
            )
            val altitudeMask = location.hasAltitude()
            // Before Q the whole line is an empty string. Each optional line carries its own
            // trailing newline, so leaving it out leaves no blank gap.
            val verticalAccuracy = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val verticalAccuracy = UnitOf.Length().fromMeters(location.verticalAccuracyMeters.toDouble());
                "Vertical accuracy: ${
                    formatDistance(
                        verticalAccuracy,
                        this,
                        unitSystem,
                        2
                    )
                } (flagMask: ${location.hasVerticalAccuracy()})\n"
            } else {
                ""
            }
            // The m/s reading goes through UnitOf.Speed and formatSpeed, just as distances go
            // through formatDistance.
            val speed = UnitOf.Speed().fromMetersPerSecond(location.speed.toDouble())
            val formattedSpeed = formatSpeed(
                speed,
                this,
                unitSystem,
                2
            )
            val speedMask = location.hasSpeed()
            val speedAccuracy = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val speedAccuracy =
                    UnitOf.Speed().fromMetersPerSecond(location.speedAccuracyMetersPerSecond.toDouble());
                "Speed Accuracy: ${
                    formatSpeed(
                        speedAccuracy,
                        this,
                        unitSystem,
                        2
                    )
                } (flagMask: ${location.hasSpeedAccuracy()})\n"
            } else {
                ""
            }
            // Bearing is printed in degrees with five decimals, using the default-locale number
            // format of String.format.
            val bearing = String.format(
                "%.5f",
                location.bearing
            )
            val bearingMask = location.hasBearing()
            val bearingAccuracy = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val bearingAccuracy = String.format("%.5f", location.bearingAccuracyDegrees);
                "Bearing Accuracy: $bearingAccuracy° (flagMask: ${location.hasBearingAccuracy()})\n"
            } else {
                ""
            }
            val isFromMockProvider = location.isFromMockProvider.toString()
            // When the location has no extras bundle this is null, and the report ends with
            // "Extras:" followed by "null".
            val extras = location.extras?.let { bundle ->
                bundle.keySet()?.joinToString(separator = "\n") { key ->
                    formatExtra(location, key)
                }
            }

            // Each field is followed by the matching hasX() flag, so a zero value can be told
            // apart from a value the provider never set.
            logMessage += "Provider: $provider\n" +
                    "Location: $coordinates\n" +
                    "Accuracy: $formattedAccuracy (flagMask: $accuracyMask)\n" +
                    "Time: $formattedTime UTC\n" +
                    "ElapsedRealtime: $elapsedRealtimeNanos ns\n" +
                    "ElapsedRealtimeUncertainty: $elapsedRealtimeUncertaintyNanos ns\n" +
                    "Altitude: $formattedAltitude (flagMask: $altitudeMask)\n" +
                    verticalAccuracy +
                    "Speed: $formattedSpeed (flagMask: $speedMask)\n" +
                    speedAccuracy +
                    "Bearing: $bearing° (flagMask: $bearingMask)\n" +
                    bearingAccuracy +
                    "isFromMockProvider: $isFromMockProvider\n" +
                    "Extras:\n$extras"
        } else {
            logMessage += "No location received"
        }

        return logMessage;
    }

    companion object
}
