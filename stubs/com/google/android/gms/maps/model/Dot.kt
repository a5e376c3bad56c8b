// Stand-in for Google Maps' Dot (Play Services are not served here): a dot, as long as the line is wide, in a polyline's pattern.
package com.google.android.gms.maps.model

class Dot : PatternItem()
