/*
 * Opens the app's help, troubleshooting, terms, privacy and issue-tracker web pages, built from
 * base URLs read from AppRemoteConfig. Every opener passes its Uri to openUri, which tries a
 * Custom Tab first, then a plain ACTION_VIEW intent, and finally logs the failure and shows a
 * toast. The build functions and the privacy property return plain strings, so callers can use the
 * same URLs without opening them.
 */
package app.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.res.ResourcesCompat
import config.AppRemoteConfig
import fr.weldavo.elverix.R
import app.logging.Logger

object HelpNavigator {
    private fun openUri(context: Context, uri: Uri) {
        try {
            // The toolbar is tinted with the app's primary colour, resolved against the current
            // theme.
            val customTabsIntent = CustomTabsIntent.Builder()
                .setToolbarColor(
                    ResourcesCompat.getColor(
                        context.resources,
                        R.color.primaryColor,
                        context.theme
                    )
                )
                .build()
            customTabsIntent.launchUrl(context, uri)
        } catch (e: ActivityNotFoundException) {
            // No custom tabs support: fall back to a plain browser intent
            try {
                // The second attempt lets any app that handles ACTION_VIEW open the page.
                context.startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (e: ActivityNotFoundException) {
                // With no handler at all, the user gets a short toast and nothing is opened.
                Logger.warn("No activity was found to open Uri %s", uri)
                Toast.makeText(
                    context,
                    "It seems like your device can't open the web page",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    fun openHelp(context: Context, page: String? = null) {
        val url = buildHelpUrl(page)
        val uri = Uri.parse(url)
        openUri(context, uri)
    }

    fun openIssueTracker(context: Context) {
        // The tracker URL is used exactly as configured, with no path appended.
        val url = AppRemoteConfig.issueTrackerUrl
        val uri = Uri.parse(url)
        openUri(context, uri)
    }

    fun openHome(context: Context) {
        val url = AppRemoteConfig.elverixSiteUrl
        val uri = Uri.parse(url)
        openUri(context, uri)
    }

    fun openPrivacyPolicy(context: Context) {
        val url = privacyPolicyUrl
        val uri = Uri.parse(url)
        openUri(context, uri)
    }

    fun openTerms(context: Context) {
        val url = AppRemoteConfig.elverixSiteUrl + "/terms-and-conditions.html"
        val uri = Uri.parse(url)
        openUri(context, uri)
    }

    /**
     * Computed on every read, so it follows the current configured site URL.
     */
    val privacyPolicyUrl: String get() {
        return AppRemoteConfig.elverixSiteUrl + "/privacy-policy.html"
    }

    fun buildHelpUrl(page: String?): String {
        // A null page gives the bare page; "faq" gives "/help.html#faq", an anchor within the same
        // page.
        val pageUrl = if (page == null) "" else "#$page"
        return AppRemoteConfig.elverixSiteUrl + "/help.html" + pageUrl
    }

    fun buildTroubleshootingUrl(page: String?): String {
        val pageUrl = if (page == null) "" else "#$page"
        return AppRemoteConfig.elverixSiteUrl + "/troubleshooting.html" + pageUrl
    }
}
