package mapext

import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.Polyline
import mapmarker.GoogleOverlayProvider

/**
 * Reads what the overlay provider keeps on its markers and polylines, for logs and icon redraws.
 */
object MarkerText {

    fun describe(marker: Marker): String {
        // The tag is printed with its toString.
        return "Marker(position=${marker.position}, tag=${marker.tag}, draggable=${marker.isDraggable})"
    }

    fun describe(polyline: Polyline): String {
        val points = polyline.points
        return "Polyline(points=${points.size}, first=${points.firstOrNull()}, last=${points.lastOrNull()})"
    }

    fun paramOf(marker: Marker): GoogleOverlayProvider.MarkerParam {
        // Throws for a marker whose tag is null or not a MarkerParam, so use it only on markers
        // this provider created.
        return marker.tag as GoogleOverlayProvider.MarkerParam
    }
}
