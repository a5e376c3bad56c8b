/*
 * Turns a parsed directions response into itinerary entities. mergeToEntity reads the first route,
 * builds one Leg per response leg, fills it with points decoded by decodePolyline from every step,
 * and sums leg distances and durations into the given ItineraryInfo, which is changed in place and
 * returned.
 */
package fr.weldavo.elverix.core.rest.dto.converter;

import fr.weldavo.elverix.core.model.Point;
import fr.weldavo.elverix.core.model.entity.Itinerary;
import fr.weldavo.elverix.core.model.entity.ItineraryInfo;
import fr.weldavo.elverix.core.model.entity.Leg;
import fr.weldavo.elverix.core.rest.dto.GItinerary;
import fr.weldavo.elverix.core.rest.dto.GLeg;
import fr.weldavo.elverix.core.rest.dto.GLocation;
import fr.weldavo.elverix.core.rest.dto.GRoute;
import fr.weldavo.elverix.core.rest.dto.GStep;

import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

public class GItineraryConverter {


    public ItineraryInfo mergeToEntity(ItineraryInfo info, final List<Point> waypoints, final GItinerary gItinerary) {
        long distance = 0;
        long duration = 0;
        List<Leg> legs;

        // With no routes, the itinerary, distance and duration stay untouched and info is returned
        // as given.
        if (gItinerary.routes.size() != 0) {
            Itinerary itinerary = info.getItinerary();

            itinerary.clear();

            legs = new ArrayList<Leg>();

            GRoute route = gItinerary.routes.get(0);
            for (GLeg gLeg : route.legs) {
                Leg leg = new Leg();
                leg.setStartWaypoint(toPoint(gLeg.start_location, gLeg.start_address));
                leg.setEndWaypoint(toPoint(gLeg.end_location, gLeg.end_address));
                leg.setDistance(gLeg.distance.value);

                // Totals are sums of raw leg values, e.g. legs of 1200 and 800 give 2000.
                distance += gLeg.distance.value;
                duration += gLeg.duration.value;

                // Step points are appended in step order, so a leg holds the joined track of all
                // its steps.
                for (GStep gStep : gLeg.steps) {
                    Deque<Point> points = decodePolyline(
                            gStep.polyline.points);
                    leg.addAll(points);
                }

                legs.add(leg);
            }

            itinerary.getLegs().addAll(legs);
            itinerary.setWaypoints(waypoints);

            info.setDistance(distance);
            info.setDuration(duration);
        }

        return info;
    }

    /**
     * Decodes an encoded polyline: each coordinate is a zig-zag encoded delta
     * split in 5-bit chunks, offset by 63, scaled by 1e5.
     */
    private Deque<Point> decodePolyline(final String encodedPolyline) {
        Deque<Point> track = new LinkedList<Point>();
        int index = 0;
        int len = encodedPolyline.length();
        int lat = 0;
        int lng = 0;

        // Each pass reads a latitude then a longitude; an empty string yields an empty deque, and
        // a string ending mid-pair makes charAt throw.
        while (index < len) {
            int b;
            int shift = 0;
            int result = 0;
            do {
                // Values of 0x20 or above flag another 5-bit chunk; 'A' gives b=2 and ends the
                // number.
                b = encodedPolyline.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // Zig-zag sign decoding: 2 gives 1, 1 gives ~0 = -1; the running sums then add these
            // deltas to the previous point.
            final int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encodedPolyline.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            final int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            // Division by 1e5 restores degrees: "A@" yields the single point (0.00001, -0.00001).
            track.add(new Point(lat / 1E5D, lng / 1E5D));
        }

        return track;
    }

    private Point toPoint(final GLocation location, final String address) {
        // The two trailing arguments are always 0f.
        return new Point(address, location.lat, location.lng, 0f, 0f);
    }
}
