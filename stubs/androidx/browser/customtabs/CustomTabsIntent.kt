// Stand-in for AndroidX Browser's CustomTabsIntent (not served here): opens the page with a plain
// VIEW intent.
package androidx.browser.customtabs

import android.content.Context
import android.content.Intent
import android.net.Uri

class CustomTabsIntent private constructor(@JvmField val intent: Intent) {

    fun launchUrl(context: Context, url: Uri) {
        intent.data = url
        context.startActivity(intent)
    }

    class Builder {
        private val intent = Intent(Intent.ACTION_VIEW)

        fun setToolbarColor(color: Int): Builder {
            intent.putExtra("android.support.customtabs.extra.TOOLBAR_COLOR", color)
            return this
        }

        /**
         * AndroidX always adds EXTRA_SESSION here, which marks a Custom Tab; this stub does not.
         */
        fun build() = CustomTabsIntent(intent)
    }
}
