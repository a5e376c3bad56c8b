/*
 * Each edit of the search field is trimmed, debounced by DEBOUNCE_MS, and passed to search unless
 * it equals the previous term. switchMap drops a running search when a newer term arrives, so the
 * list only shows entries for the latest term. Tapping a row saves it to the history and, whether
 * or not the save works, finishes with its coordinates, which the caller reads with extractValue.
 * Tapping a row's arrow copies its first line into the field, which in turn runs a new search
 * through the same pipeline.
 */
package fr.weldavo.elverix.ui.searchpoint

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import ads.AdManager
import app.analytics.AnalyticsTracker
import app.databinding.SearchPointBinding
import app.itinerary.geocoding.AddressResolver
import app.logging.Logger
import app.preferences.Preferences
import app.ui.ToolbarActivity
import com.google.android.gms.maps.model.LatLng
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.autoDispose
import recycler.EmptyViewObserver
import recycler.SelectableAdapter
import search.SearchEntry
import search.SearchHistoryRepository
import fr.weldavo.elverix.R
import fr.weldavo.elverix.domain.Coordinate
import fr.weldavo.elverix.domain.search.SearchEntryType
import fr.weldavo.elverix.extensions.textChanges
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import org.koin.android.ext.android.inject
import java.util.concurrent.TimeUnit

/**
 * Searches a place: the latest searches for an empty query, otherwise the matching history then
 * the resolver's addresses (the Geocoder when the resolver fails). The picked place is saved in
 * the history and returned.
 */
class SearchPointActivity : ToolbarActivity() {

    companion object {
        private const val EXTRA_BIAS = "bias"
        private const val EXTRA_LATITUDE = "latitude"
        private const val EXTRA_LONGITUDE = "longitude"
        /**
         * Row counts: LAST_SEARCHES for an empty query, and for a typed query up to
         * HISTORY_RESULTS history matches plus up to ADDRESS_RESULTS resolver addresses.
         */
        private const val LAST_SEARCHES = 15
        private const val HISTORY_RESULTS = 5
        private const val ADDRESS_RESULTS = 10
        private const val DEBOUNCE_MS = 300L

        /**
         * The bias orders the resolver's results and gives each row its distance.
         */
        fun createIntent(context: Context, bias: Coordinate?): Intent =
            Intent(context, SearchPointActivity::class.java).putExtra(EXTRA_BIAS, bias)

        /**
         * Missing extras read as 0.0, so this gives a real place only for data built by
         * finishWith.
         */
        fun extractValue(data: Intent): LatLng =
            LatLng(data.getDoubleExtra(EXTRA_LATITUDE, 0.0), data.getDoubleExtra(EXTRA_LONGITUDE, 0.0))
    }

    private val searchHistoryRepository: SearchHistoryRepository by inject()
    private val addressResolver: AddressResolver by inject()
    private val preferences: Preferences by inject()
    private val adManager: AdManager by inject()
    private val analytics: AnalyticsTracker by inject()

    private lateinit var binding: SearchPointBinding
    private lateinit var adapter: SearchPointAdapter
    private var bias: Coordinate? = null

    private val scope by lazy { AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SearchPointBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setBackNavigationEnabled(true)
        setTitle(R.string.searchPoint_title)
        adManager.loadAd(this, binding.adView)

        // Without a bias this is null, and the adapter's location below is null too.
        bias = intent.getSerializableExtra(EXTRA_BIAS) as Coordinate?

        adapter = SearchPointAdapter(this, preferences.getUnitSystem())
        // Only latitude and longitude are set on this Location; the provider name is just a label.
        adapter.location = bias?.let {
            Location("bias").apply {
                latitude = it.latitude
                longitude = it.longitude
            }
        }
        adapter.registerAdapterDataObserver(EmptyViewObserver(binding.resultsRecyclerView, binding.emptyView))
        adapter.setOnItemClickListener(object : SelectableAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) = pick(adapter.getItem(position) as SearchEntry)
        })
        // the row's arrow searches its first line
        adapter.itemClickListener = object : SearchPointAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val entry = adapter.getItem(position) as SearchEntry
                // setText fires textChanges, so the new term goes through the debounce and a fresh
                // search; the selection puts the cursor after the text.
                binding.searchEdit.setText(entry.line1)
                binding.searchEdit.setSelection(entry.line1.length)
            }
        }
        binding.resultsRecyclerView.layoutManager = LinearLayoutManager(this)
        binding.resultsRecyclerView.adapter = adapter

        // startWith sits after debounce, so the text already in the field is searched at once
        // rather than after the delay. distinctUntilChanged sits after it, so an edit that trims
        // to the same term is skipped: with an empty field, typing a space gives "" again and no
        // new search.
        binding.searchEdit.textChanges()
            .map { it.toString().trim() }
            .debounce(DEBOUNCE_MS, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .startWith(binding.searchEdit.text.toString().trim())
            .distinctUntilChanged()
            .switchMap { term -> search(term).map { term to it } }
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(scope)
            .subscribe({ (term, entries) ->
                adapter.query = term
                adapter.setItems(entries)
            }, { Logger.error("Couldn't search places", it) })
    }

    /**
     * Builds the row list for one term. An empty term lists the latest history entries. Otherwise
     * concat subscribes to the resolver only after the history search completes, so history rows
     * come first.
     */
    private fun search(term: String): Observable<List<SearchEntry>> {
        val entries = if (term.isEmpty()) {
            searchHistoryRepository.lastAddresses(LAST_SEARCHES).map { SearchEntry.fromHistory(it) }
        } else {
            Observable.concat(
                searchHistoryRepository.searchAddresses(term, HISTORY_RESULTS).map { SearchEntry.fromHistory(it) },
                addressResolver.addressesFromApi(term, bias, ADDRESS_RESULTS).map { SearchEntry.fromAddress(it) }
            )
        }
        // An error ends the stream as empty, but toList still keeps the items sent before it. If
        // the resolver fails after three history matches, those three rows are still shown; the
        // subscriber's error branch is never reached from here.
        return entries
            .onErrorResumeNext { error: Throwable ->
                Logger.warn("Search of %s failed: %s", term, error.toString())
                Observable.empty()
            }
            .toList()
            .toObservable()
    }

    /**
     * A history row is saved again under its own term (which finds it); an address is saved under
     * the typed term.
     */
    private fun pick(entry: SearchEntry) {
        // Example: typed "pa", line1 "Rue X", line2 "75001  Paris". The double space is dropped by
        // the split, giving the address "Rue X, 75001 Paris" saved under "pa". A blank line2
        // leaves just "Rue X".
        val typed = binding.searchEdit.text.toString().trim()
        val (term, address) = if (entry.type == SearchEntryType.HISTORY || typed.isEmpty()) {
            entry.line1 to entry.line2
        } else {
            typed to listOf(entry.line1, entry.line2.split(' ').filter { it.isNotBlank() }.joinToString(" "))
                .filter { it.isNotBlank() }
                .joinToString(", ")
        }
        analytics.logSearch(term)
        // Both the success and the error branch call finishWith, so a failed save still returns
        // the picked place.
        searchHistoryRepository.saveSearch(term, address, entry.latitude, entry.longitude)
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(scope)
            .subscribe({ finishWith(entry) }, {
                Logger.error("Couldn't save search %s", it, term)
                finishWith(entry)
            })
    }

    private fun finishWith(entry: SearchEntry) {
        // These extra keys are the ones extractValue reads.
        setResult(
            Activity.RESULT_OK,
            Intent()
                .putExtra(EXTRA_LATITUDE, entry.latitude)
                .putExtra(EXTRA_LONGITUDE, entry.longitude)
        )
        finish()
    }
}
