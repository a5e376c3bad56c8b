// Stand-in for Google Maps' SupportMapFragment (Play Services are not served here): a fragment showing a plain map view that owns a GoogleMap.
package com.google.android.gms.maps

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Each view it creates has a new GoogleMap. getMapAsync calls back at once when the view exists;
 * otherwise callbacks wait for the view and are then posted to the main thread.
 */
class SupportMapFragment : Fragment() {
    private var mapView: PlainMapView? = null
    private val waiting = mutableListOf<OnMapReadyCallback>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = PlainMapView(inflater.context)
        mapView = view
        if (waiting.isNotEmpty()) {
            val callbacks = waiting.toList()
            waiting.clear()
            Handler(Looper.getMainLooper()).post {
                callbacks.forEach { it.onMapReady(view.map) }
            }
        }
        return view
    }

    override fun onDestroyView() {
        mapView = null
        super.onDestroyView()
    }

    fun getMapAsync(callback: OnMapReadyCallback) {
        val view = mapView
        if (view != null) callback.onMapReady(view.map) else waiting.add(callback)
    }
}
