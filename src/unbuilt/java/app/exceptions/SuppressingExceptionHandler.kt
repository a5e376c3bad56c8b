package app.exceptions

import app.errors.PlatformBase

internal abstract class SuppressingExceptionHandler : PlatformBase() {
    
    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        // Throwable.addSuppressed exists from API 19. A null level, such as off Android, also
        // takes this branch, so older devices fall back to the base implementation.
        if (SdkIntHolder.sdkInt.isAtLeast(19)) {
            cause.addSuppressed(exception)
        } else {
            super.addSuppressed(cause, exception)
        }
    }

    // A missing SDK level counts as new enough.
    private fun Int?.isAtLeast(minSdk: Int): Boolean =
        this == null || this >= minSdk

    /**
     * Reads Build.VERSION.SDK_INT once through reflection; null when it is
     * unavailable or not positive.
     */
    private class SdkIntHolder private constructor() {
        /**
         * Read once, when the companion creates its single instance; later calls reuse the cached
         * value.
         */
        val sdkInt = try {
            Class.forName("android.os.Build\$VERSION").getField("SDK_INT").get(null)
                .extractSdkVersionOrNull()
        } catch (throwable: Throwable) {
            // Any failure, including the class being absent outside Android, yields null.
            null
        }

        /**
         * A non-Int or non-positive value becomes null.
         */
        private fun Any?.extractSdkVersionOrNull() = (this as? Int)?.takeIf { it > 0 }

        companion object {
            val instance = SdkIntHolder()

            val sdkInt = instance.sdkInt
        }
    }
}
