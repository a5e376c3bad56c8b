// Stand-in for Google Maps' Gap (Play Services are not served here): a gap in a polyline's pattern, in screen pixels.
package com.google.android.gms.maps.model

class Gap(@JvmField val length: Float) : PatternItem()
