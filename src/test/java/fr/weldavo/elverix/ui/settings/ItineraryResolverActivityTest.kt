/*
 * Drives ItineraryResolverActivity through its toolbar menu. Check tests the typed URL, and only a
 * passing check shows Validate. Validate stores the URL and finishes with RESULT_OK.
 */
package fr.weldavo.elverix.ui.settings

import android.app.Activity
import android.widget.Toolbar
import app.preferences.Preferences
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import fr.weldavo.elverix.AppTest
import fr.weldavo.elverix.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import resolverserver.ResolverServer

class ItineraryResolverActivityTest : AppTest() {

    private val server = ResolverServer()
    /**
     * Lazy, so the activity is built only when a test first touches it, after the server's URL is
     * known.
     */
    private val activity by lazy { Robolectric.buildActivity(ItineraryResolverActivity::class.java).setup().get() }
    private val toolbar by lazy { activity.findViewById<Toolbar>(R.id.toolbar)!! }

    @After
    fun stopServer() = server.stop()

    /**
     * Types the URL and idles so the field's listeners run. It then runs Check and idles again so
     * the outcome reaches the menu and the field error.
     */
    private fun check(url: String) {
        activity.findViewById<TextInputEditText>(R.id.urlText)!!.setText(url)
        idle()
        toolbar.menu.performIdentifierAction(R.id.menuCheck, 0)
        idle()
    }

    @Test
    fun checksPassAgainstTheLocalResolverAndValidateSavesIt() {
        val url = "http://127.0.0.1:${server.start(0)}"
        check(url)
        assertTrue(toolbar.menu.findItem(R.id.menuValidate).isVisible)

        toolbar.menu.performIdentifierAction(R.id.menuValidate, 0)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("$url/", get<Preferences>(Preferences::class.java).getCustomItineraryResolverUrl())
    }

    @Test
    fun checksFailAgainstAWrongUrlAndAnInvalidOneIsRefused() {
        check("not an url")
        assertEquals(activity.getString(R.string.settings_itineraryResolver_toast_error_invalidUrl),
            activity.findViewById<TextInputLayout>(R.id.urlContainer)!!.error.toString())

        // The server is never started in this test, so this check fails: Validate stays hidden and
        // Check stays available.
        check("http://127.0.0.1:9/")
        assertFalse(toolbar.menu.findItem(R.id.menuValidate).isVisible)
        assertTrue(toolbar.menu.findItem(R.id.menuCheck).isVisible)
    }
}
