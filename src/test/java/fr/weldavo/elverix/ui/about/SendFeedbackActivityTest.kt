/*
 * Tests the feedback form. A saved draft prefills the fields, a bad email or blank content blocks
 * sending, and the mail link opens a chooser. A valid report reaches a local ResolverServer with
 * its attachments, its files are kept under the app's files directory, the draft is cleared and
 * the screen finishes. The preferences and views are lazy, so a test can write preferences before
 * the activity is first built.
 */
package fr.weldavo.elverix.ui.about

import android.content.Intent
import android.preference.PreferenceManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toolbar
import app.preferences.Preferences
import com.google.gson.JsonParser
import config.AppRemoteConfig
import fr.weldavo.elverix.AppTest
import fr.weldavo.elverix.R
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import resolverserver.ResolverServer
import java.io.File

class SendFeedbackActivityTest : AppTest() {

    private val context = RuntimeEnvironment.getApplication()
    private val server = ResolverServer()
    private val preferences by lazy { get<Preferences>(Preferences::class.java) }
    private val activity by lazy { Robolectric.buildActivity(SendFeedbackActivity::class.java).setup().get() }
    private val emailText by lazy { activity.findViewById<EditText>(R.id.emailText)!! }
    private val contentText by lazy { activity.findViewById<EditText>(R.id.contentText)!! }
    /**
     * A getter, so the File is made anew on each read; the tests check that it is absent after
     * refusals and check its contents after a send.
     */
    private val reports get() = File(context.filesDir, "firebase-storage/reports")

    /**
     * Runs after each test, so the server started by the upload test does not outlive it.
     */
    @After
    fun stopServer() = server.stop()

    private fun send() {
        // Sends through the toolbar menu item as a tap would. idle() then runs the work that was
        // queued on the main thread.
        activity.findViewById<Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(R.id.menuSend, 0)
        idle()
    }

    @Test
    fun savedDraftFillsTheForm() {
        // Written before emailText first builds the lazy activity, so the form is filled from the
        // draft during creation.
        preferences.setFeedback("someone@mail.test", "The map stays grey")
        assertEquals("someone@mail.test", emailText.text.toString())
        assertEquals("The map stays grey", contentText.text.toString())
    }

    @Test
    fun invalidEmailOrNoContentIsRefused() {
        emailText.setText("not an email")
        contentText.setText("The map stays grey")
        send()
        assertEquals(activity.getString(R.string.sendFeedback_email_error), emailText.error)

        emailText.setText("")
        // Content made of a single space is refused like empty content.
        contentText.setText(" ")
        send()
        assertEquals(activity.getString(R.string.sendFeedback_content_error), contentText.error)
        // After both refusals, no report directory exists and the screen is still open.
        assertFalse(reports.exists())
        assertFalse(activity.isFinishing)

        // contact by mail opens the mail chooser with the support address
        activity.findViewById<View>(R.id.contactMailTitle)!!.performClick()
        // The started intent is a chooser; the SENDTO mail intent travels inside it as
        // EXTRA_INTENT.
        val mail = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:", mail.dataString)
        assertArrayEquals(arrayOf(AppRemoteConfig.supportEmail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
    }

    @Test
    fun validFeedbackReachesTheResolverWithItsAttachments() {
        // Port 0 lets the server pick a free port, which start() returns.
        val port = server.start(0)
        // Both the custom URL and its enabled flag under the preference key are set, to point the
        // app at the local server.
        preferences.setCustomItineraryResolverUrl("http://127.0.0.1:$port/")
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putBoolean(context.getString(R.string.prefs_advanced_customItineraryResolverEnabled_key), true).apply()

        emailText.setText("someone@mail.test")
        contentText.setText("The map stays grey")
        // the draft is kept once typing pauses
        val deadline = System.currentTimeMillis() + 5_000
        while (preferences.getFeedbackContent() != "The map stays grey" && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
            idle()
        }
        assertEquals("someone@mail.test", preferences.getFeedbackEmail())
        // Each file view is clicked once to attach it; the log part may fail on its own, which the
        // file check below allows for.
        activity.findViewById<SendFeedbackFileView>(R.id.systemInfoFileView)!!.performClick()
        activity.findViewById<SendFeedbackFileView>(R.id.databaseFileView)!!.performClick()
        // logs too: where logcat can't be run, only their part fails
        activity.findViewById<SendFeedbackFileView>(R.id.logsFileView)!!.performClick()
        send()

        // single() fails unless exactly one report reached the server. The file name without
        // ".json" is the report id, which the JSON must repeat.
        val sent = server.feedbackDir.listFiles()!!.single()
        val report = JsonParser.parseString(sent.readText()).asJsonObject
        val reportId = sent.name.removeSuffix(".json")
        assertEquals(reportId, report.get("reportId").asString)
        assertEquals("someone@mail.test", report.get("email").asString)
        assertEquals(activity.getString(R.string.sendFeedback_feedbackSubject_item_IHaveABug), report.get("subject").asString)
        assertEquals("The map stays grey", report.get("content").asString)
        assertEquals("fr.weldavo.elverix", report.getAsJsonObject("systemInfo").get("applicationId").asString)

        val stored = File(reports, reportId)
        // system.log is subtracted first, so the set matches whether or not the logs could be
        // stored.
        assertEquals(setOf("report.json", "info.json", "database.sqlite"), stored.list()!!.toSet() - "system.log")
        assertTrue(File(stored, "database.sqlite").length() > 0)
        assertEquals("100%", activity.findViewById<SendFeedbackFileView>(R.id.databaseFileView)!!
            .findViewById<TextView>(R.id.uploadProgressText)!!.text.toString())

        // After a successful send, both draft fields are null and the screen is finishing.
        assertNull(preferences.getFeedbackEmail())
        assertNull(preferences.getFeedbackContent())
        assertTrue(activity.isFinishing)
    }
}
