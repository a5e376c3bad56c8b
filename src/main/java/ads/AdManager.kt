package ads

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.View
import app.logging.Logger
import app.util.HelpNavigator
import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import fr.weldavo.elverix.R
import java.net.URL
import java.util.WeakHashMap

/**
 * Utility class for loading and managing interactions with advertisements.
 */
class AdManager(private val context: Context) {

    private val lifecycleCallbacks = ActivityAdLifecycle()
    /**
     * Starts as UNKNOWN and is set only by the consent info callback or a closed consent form. A
     * failed update leaves the previous value.
     */
    var consentStatus = ConsentStatus.UNKNOWN
    private var tagForUnderAge = false

    /**
     * Each AdManager instance starts its own consent request and registers its own lifecycle
     * callbacks.
     */
    init {
        requestConsentInfo()
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }

    /**
     * Identifies the user and requests for information about the consent status.
     */
    private fun requestConsentInfo() {
        val consentInfo = ConsentInformation.getInstance(context)
        consentInfo.setTagForUnderAgeOfConsent(tagForUnderAge)
        val publisherIds = arrayOf(context.getString(R.string.admob_publisher_id))
        consentInfo.requestConsentInfoUpdate(publisherIds, object : ConsentInfoUpdateListener {
            override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                Logger.info("User consent status %s", consentStatus)
                this@AdManager.consentStatus = consentStatus
            }

            override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                Logger.debug("Couldn't retrieve user consent status: %s", errorDescription)
            }
        })
    }

    /**
     * Request and attach an ad to the passed activity and that will be activated when the
     * activity resumes.
     */
    fun loadAd(activity: Activity, adView: AdView) {
        Logger.info("Loading ad on %s", activity::class.java.simpleName)
        val extras = Bundle()
        // Only PERSONALIZED sends "0". UNKNOWN, which holds until the asynchronous update
        // succeeds, sends "1" like NON_PERSONALIZED.
        extras.putString("npa", if (consentStatus == ConsentStatus.PERSONALIZED) "0" else "1")
        extras.putBoolean("tag_for_under_age_of_consent", tagForUnderAge)
        adView.adListener = AdViewListener(adView)
        adView.loadAd(
            AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                .build()
        )
        // Ads are keyed by activity class, so a second instance of the same class replaces the
        // earlier AdView, and destroying either instance destroys whichever view is stored.
        lifecycleCallbacks.activeAds[activity::class.java] = adView
    }

    /**
     * Creates a new consent form that will also update the ad manager consent value as soon as it
     * will be closed.
     */
    fun createConsentForm(context: Context, delegate: ConsentFormListener): ConsentForm {
        // The URL constructor throws MalformedURLException if privacyPolicyUrl is not a valid URL.
        return ConsentForm.Builder(context, URL(HelpNavigator.privacyPolicyUrl))
            .withListener(ConsentFormBridge(delegate, this))
            .withPersonalizedAdsOption()
            .withNonPersonalizedAdsOption()
            .build()
    }

    /**
     * A bridge between a user defined [ConsentFormListener] and this ad manager, in order to
     * update its [consentStatus] property when the form is closed.
     */
    @Suppress("OverridingDeprecatedMember")
    private class ConsentFormBridge(
        private val listener: ConsentFormListener,
        private val adManager: AdManager
    ) :
        ConsentFormListener() {

        override fun onConsentFormLoaded() {
            Logger.info("Consent form loaded")
            listener.onConsentFormLoaded()
        }

        override fun onConsentFormClosed(consentStatus: ConsentStatus, userPrefersAdFree: Boolean) {
            Logger.info(
                "Consent form closed. status=%s, addFree=%b",
                consentStatus, userPrefersAdFree
            )
            // The status is stored before delegating, so the listener already sees the new value
            // through this manager.
            adManager.consentStatus = consentStatus
            listener.onConsentFormClosed(consentStatus, userPrefersAdFree)
        }

        override fun onConsentFormError(errorDescription: String) {
            Logger.debug("Consent form error: %s", errorDescription)
            listener.onConsentFormError(errorDescription)
        }

        override fun onConsentFormOpened() {
            Logger.info("Consent form opened")
            listener.onConsentFormOpened()
        }
    }

    /**
     * Handles the lifecycle of every active ad in the opened activities.
     */
    private class ActivityAdLifecycle : Application.ActivityLifecycleCallbacks {

        val activeAds = WeakHashMap<Class<*>, AdView>()

        override fun onActivityStarted(activity: Activity) = Unit

        override fun onActivityStopped(activity: Activity) = Unit

        override fun onActivityDestroyed(activity: Activity) {
            // The entry is removed before destroying, so later resume or pause callbacks for this
            // class never reach a destroyed view.
            val adView = activeAds.remove(activity::class.java)
            if (adView != null) {
                Logger.trace("Destroying ad from %s", activity::class.java.simpleName)
                adView.destroy()
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit

        /**
         * Activities without a registered ad are ignored.
         */
        override fun onActivityResumed(activity: Activity) {
            val adView = activeAds[activity::class.java]
            if (adView != null) {
                adView.resume()
            }
        }

        override fun onActivityPaused(activity: Activity) {
            val adView = activeAds[activity::class.java]
            if (adView != null) {
                adView.pause()
            }
        }
    }

    /**
     * Allow ad state monitoring and close ad view on loading error.
     */
    private class AdViewListener(private val adView: AdView) : AdListener() {

        override fun onAdClosed() {
            Logger.trace("ad %s closed", adView.adUnitId)
        }

        override fun onAdFailedToLoad(error: LoadAdError) {
            Logger.trace("ad %s failed to load: %s", adView.adUnitId, error.toString())
            // Hides the view so a failed ad takes no layout space. A later load does not make it
            // visible again.
            adView.visibility = View.GONE
        }

        override fun onAdLoaded() {
            Logger.trace("ad %s loaded", adView.adUnitId)
        }

        override fun onAdOpened() {
            Logger.trace("ad %s opened", adView.adUnitId)
        }
    }

    companion object {
        /**
         * IDs of devices on which ad loading can be tested.
         */
        private val TEST_DEVICE_IDS = listOf(
            "FA6E1A21BD5364C3E571D0165E38D955",
            "B2B933C51A8E6B6954AACAE65393D4B7"
        )
    }

}
