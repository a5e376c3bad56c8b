package events

/** Posted by the simulation service: [state] is 0 when playing, 1 when paused, 2 when stopped. */
data class PlaybackStateChanged(val state: Int)
