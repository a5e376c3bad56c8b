/*
 * Lets the user enter a custom itinerary resolver URL, check it against a fixed list of test
 * itineraries, and save it once a check has passed. The field is prefilled from preferences, and
 * each test step is a list row whose status the check updates. The check action runs submitUrl,
 * which normalizes the URL and fetches every step concurrently through a repository rooted at that
 * URL. If all steps pass, it swaps the check action for the validate action, and validate stores
 * the URL and finishes with RESULT_OK. The URL field is locked while a check runs and unlocked
 * when it ends.
 */
package fr.weldavo.elverix.ui.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.EntypoIcons
import com.joanzapata.iconify.fonts.FontAwesomeIcons
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import app.ui.ToolbarActivity
import app.analytics.AnalyticsTracker
import app.databinding.ItineraryResolverBinding
import fr.weldavo.elverix.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.logging.Logger
import okhttp3.OkHttpClient
import org.koin.android.ext.android.inject
import app.preferences.Preferences
import fr.weldavo.elverix.domain.settings.ItineraryResolverStep
import app.elverix.remote.ElverixRepository
import resolver.ItineraryResolverAdapter
import app.util.HelpNavigator
import app.util.UriValidator

class ItineraryResolverActivity : ToolbarActivity() {
    companion object {
        /**
         * Intent for starting this screen; it carries no extras.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, ItineraryResolverActivity::class.java)
        }
    }

    /**
     * These are set in onCreate and onCreateOptionsMenu; submitUrl relies on the menu items being
     * set, which holds because it is only reached from a menu item.
     */
    private lateinit var binding: ItineraryResolverBinding
    private lateinit var menuCheck: MenuItem
    private lateinit var menuValidate: MenuItem
    private lateinit var itineraryResolverAdapter: ItineraryResolverAdapter

    /**
     * Koin resolves each dependency lazily, on first use.
     */
    private val preferences: Preferences by inject()
    private val analytics: AnalyticsTracker by inject()
    private val httpClient: OkHttpClient by inject()
    private val gson: Gson by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ItineraryResolverBinding.inflate(layoutInflater)
        setContentView(binding.rootView)

        setBackNavigationEnabled(true)

        setTitle(R.string.settings_itineraryResolver_title)

        // Prefills the field with the stored URL so an existing setting can be rechecked or
        // edited.
        binding.urlText.setText(preferences.getCustomItineraryResolverUrl())

        itineraryResolverAdapter = ItineraryResolverAdapter(this)
        binding.checkList.layoutManager = LinearLayoutManager(this,
                RecyclerView.VERTICAL,
                false)
        // The rows are the test steps whose statuses submitUrl sets by position.
        binding.checkList.adapter = itineraryResolverAdapter
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val result = super.onCreateOptionsMenu(menu)

        menuInflater.inflate(R.menu.itineraryresolver, menu)

        // Find icons
        menuCheck = menu.findItem(R.id.menuCheck)
        // The menu items are kept in fields so the result of a check can later toggle which of the
        // two actions is visible.
        menuCheck.icon = IconDrawable(this, FontAwesomeIcons.fa_magic).colorRes(R.color.primaryTextColor).actionBarSize()
        menuValidate = menu.findItem(R.id.menuValidate)
        menuValidate.icon = IconDrawable(this, EntypoIcons.entypo_check).colorRes(R.color.primaryTextColor).actionBarSize()

        val help = menu.findItem(R.id.menuHelp)
        help.icon = IconDrawable(this, EntypoIcons.entypo_help).colorRes(R.color.primaryTextColor).actionBarSize()

        return result
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Each handled item returns true to consume the event; anything else goes to the toolbar
        // base class.
        return when (item.itemId) {
            R.id.menuCheck -> {
                submitUrl(binding.urlText.text.toString())
                true
            }
            R.id.menuHelp -> {
                HelpNavigator.openHelp(this, "customItineraryProvider")
                true
            }
            R.id.menuValidate -> {
                saveAndFinish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Stores whatever text is in the field at this moment, then reports RESULT_OK to the caller
     * and closes the screen.
     */
    private fun saveAndFinish() {
        val url = binding.urlText.text.toString()
        analytics.logSettingsApiUrlValidate(url)
        preferences.setCustomItineraryResolverUrl(url)
        setResult(RESULT_OK)
        finish()
    }

    private fun submitUrl(url: String) {
        // Check URL
        if (!UriValidator.isValidUri(url)) {
            // An invalid URL only shows an error on the field; no request is made.
            binding.urlContainer.error = getString(R.string.settings_itineraryResolver_toast_error_invalidUrl)
            return
        }

        // The field is rewritten and the check restarts with the slash added. The second call
        // passes this test, so the recursion stops after one level: a path ending in "/api" is
        // checked as "/api/".
        if (!url.endsWith('/')) {
            // Add a '/' to end of url
            binding.urlText.setText("$url/")
            submitUrl("$url/")
            return
        }

        analytics.logSettingsApiUrlCheck(url)

        // Clears any earlier error and locks the field so the URL cannot change while requests for
        // it are in flight.
        binding.urlContainer.error = null
        setInputDisabled(true)

        // Item statuses: 1 while checking, 2 when it succeeded, 3 when it failed
        itineraryResolverAdapter.clearStatuses()
        for (position in 0 until itineraryResolverAdapter.itemCount) {
            itineraryResolverAdapter.setItemStatus(position, 1)
        }

        // A repository built only for this check, aimed at the candidate URL rather than the saved
        // one.
        val elverixRepository = ElverixRepository(
            okHttpClient = httpClient,
            gson = gson,
            rootUrl = url
        )

        // The index travels with each step because the fetches below can finish in any order,
        // and it is used as the adapter row to update.
        val indexedSteps = ItineraryResolverStep.steps.mapIndexed { index, step ->
            Pair(index, step)
        }

        // flatMapSingle runs the fetches concurrently on the io scheduler. Each row's status is
        // updated on the main thread. reduce folds the results with "and", so the total is true
        // only if every step succeeded, and true if the list is empty.
        val allStepsPassed = Observable.fromIterable(indexedSteps)
                .subscribeOn(Schedulers.io())
                .flatMapSingle { (position, step) ->
                    elverixRepository.fetchItinerary(step.points, step.itineraryMode, false)
                            .compose(step.checkStepTransformer)
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSuccess { success ->
                                itineraryResolverAdapter.setItemStatus(position, if (success) 2 else 3)
                            }
                            .doOnError {
                                // A failing fetch marks its own row as failed. The error then ends
                                // the whole stream, so the subscriber's error branch runs instead
                                // of the result branch.
                                itineraryResolverAdapter.setItemStatus(position, 3)
                            }
                }
                .reduce(true) { result, success ->
                    result and success
                }

        // Ties the subscription to ON_DESTROY so it is disposed along with the activity and no
        // callback touches its views afterwards.
        val scope = AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)

        allStepsPassed
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // doFinally runs on success, on error and on disposal, so the field is
                    // unlocked however the check ends.
                    setInputDisabled(false)
                }
                .`as`(AutoDispose.autoDisposable(scope))
                .subscribe({
                    // This is the folded result: true only when every step reported success.
                    val validated = it

                    // Once every step passes, the check action is swapped for the validate
                    // action. A failing result keeps the check action visible for another try.
                    menuCheck.isVisible = !validated
                    menuValidate.isVisible = validated
                }, {
                    // Got an error
                    Logger.error("Couldn't validate custom itinerary resolver", it)
                    // Reached when any fetch throws; steps that complete with false go through the
                    // result branch instead and show no toast.
                    Toast.makeText(this, R.string.settings_itineraryResolver_toast_error, Toast.LENGTH_SHORT).show()
                })
    }

    // region Input disabled

    private fun setInputDisabled(disabled: Boolean) {
        // Only the URL field is toggled; the menu items are left as they are.
        binding.urlText.isEnabled = !disabled
    }

    // endregion
}
