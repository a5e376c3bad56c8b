/*
 * Checks that the changelog screen points its WebView at the bundled changelog.html asset and uses
 * the changelog title.
 */
package fr.weldavo.elverix.ui.about

import android.webkit.WebView
import fr.weldavo.elverix.AppTest
import fr.weldavo.elverix.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ChangelogActivityTest : AppTest() {

    @Test
    fun theChangelogPageIsLoaded() {
        val activity = Robolectric.buildActivity(ChangelogActivity::class.java).setup().get()

        val webView = activity.findViewById<WebView>(R.id.webview)!!
        assertEquals("file:///android_asset/changelog.html", shadowOf(webView).lastLoadedUrl)
        assertEquals(activity.getString(R.string.changelog_title), activity.title.toString())
        // The WebView shadow only records the URL, so opening the asset here is what fails the
        // test if the page is not packaged.
        activity.assets.open("changelog.html").close()
    }
}
