/*
 * Records a picture-in-picture flag and, when one is given, a configuration.
 */
package app.config

import android.content.res.Configuration

class ConfigurationChange {
    constructor(inPictureInPictureMode: Boolean) {
        inPipMode = inPictureInPictureMode
    }

    val inPipMode: Boolean

    private var newConfig: Configuration? = null

    /**
     * This constructor delegates first, so inPipMode is assigned before newConfig is stored.
     */
    constructor(inPictureInPictureMode: Boolean, newConfig: Configuration) : this(inPictureInPictureMode) {
        this.newConfig = newConfig
    }
}
