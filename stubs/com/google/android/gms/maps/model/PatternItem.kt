// Stand-in for Google Maps' PatternItem (Play Services are not served here): one step of a polyline's stroke pattern.
package com.google.android.gms.maps.model

/** [Dot] and [Gap] are the steps the plain map draws; lengths are in screen pixels. */
open class PatternItem internal constructor()
