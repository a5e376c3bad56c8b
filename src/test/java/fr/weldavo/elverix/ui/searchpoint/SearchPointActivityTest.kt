/*
 * Runs SearchPointActivity against a local ResolverServer and the search history repository.
 * Typing a term lists addresses with their distance from the reference point given in the intent.
 * Picking one returns it as the activity result and saves it in the history, and later searches
 * list matching history terms ahead of addresses. The resolver URL and the custom resolver switch
 * are written in the @Before step, before any test touches Koin for the repository.
 */
package fr.weldavo.elverix.ui.searchpoint

import android.app.Activity
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.preferences.Preferences
import app.util.Distances
import com.digidemic.unitof.UnitOf
import com.google.android.gms.maps.model.LatLng
import search.SearchHistoryRepository
import fr.weldavo.elverix.AppTest
import fr.weldavo.elverix.R
import fr.weldavo.elverix.domain.Coordinate
import fr.weldavo.elverix.extensions.formatDistance
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import resolverserver.ResolverServer
import java.time.Duration

class SearchPointActivityTest : AppTest() {

    private val server = ResolverServer()
    private val context = RuntimeEnvironment.getApplication()
    private val eiffelTower = Coordinate(48.85837, 2.29448, 0.0, 0f)
    private val louvre = LatLng(48.86061, 2.33764)

    // the app's ElverixRepository reads the resolver URL once, when Koin first creates it
    @Before
    fun useTheResolverServer() {
        // start(0) returns the port the server listens on, and that port goes into the custom
        // resolver URL.
        val port = server.start(0)
        get<Preferences>(Preferences::class.java).setCustomItineraryResolverUrl("http://127.0.0.1:$port/")
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putBoolean(context.getString(R.string.prefs_advanced_customItineraryResolverEnabled_key), true)
            .commit()
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Starts the activity with eiffelTower as the point row distances are measured from, then
     * idles so the first load completes.
     */
    private fun launch() = Robolectric.buildActivity(SearchPointActivity::class.java, SearchPointActivity.createIntent(context, eiffelTower))
        .setup().get().also { idle() }

    /**
     * Setting the text starts a search. Advancing the paused main looper by 500 ms lets delayed
     * search work queued on it run before rows are read.
     */
    private fun type(activity: Activity, text: String) {
        activity.findViewById<TextView>(R.id.searchEdit)!!.text = text
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    /**
     * Returns only the rows the RecyclerView has laid out as children, not every adapter item.
     */
    private fun rows(activity: Activity): List<View> {
        val list = activity.findViewById<ViewGroup>(R.id.resultsRecyclerView)!!
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    private fun emptyViewShown(activity: Activity) = activity.findViewById<View>(R.id.emptyView)!!.visibility == View.VISIBLE

    @Test
    fun aPickedPlaceIsReturnedAndListedFirstInTheNextSearch() {
        val activity = launch()
        assertTrue(emptyViewShown(activity))

        type(activity, "louvre")
        val row = rows(activity).first { it.text(R.id.addressText) == "Musée du Louvre" }
        // The expected text is built from Distances and the current unit system, so the check
        // holds in either unit system.
        val meters = Distances.distanceMeters(eiffelTower.latitude, eiffelTower.longitude, louvre.latitude, louvre.longitude)
        val distance = UnitOf.Length().fromMeters(meters.toDouble()).formatDistance(context, get<Preferences>(Preferences::class.java).getUnitSystem())
        assertEquals(distance, row.text(R.id.distanceText))

        row.performClick()
        idle()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(louvre, SearchPointActivity.extractValue(shadowOf(activity).resultIntent))
        val saved = get<SearchHistoryRepository>(SearchHistoryRepository::class.java).lastAddresses().toList().blockingGet()
        // The saved term is what was typed, and the address stored with it begins with the picked
        // row's label.
        assertEquals(listOf("louvre"), saved.map { it.term })
        assertTrue(saved.first().address!!.startsWith("Musée du Louvre"))

        // the empty search lists the latest searches; typing lists the history before the addresses
        val next = launch()
        assertEquals(listOf("louvre"), rows(next).map { it.text(R.id.addressText) })
        type(next, "louv")
        assertEquals(listOf("louvre", "Musée du Louvre"), rows(next).map { it.text(R.id.addressText) })
    }

    @Test
    fun aSearchThatFindsNothingShowsTheEmptyView() {
        val activity = launch()
        type(activity, "tour")
        assertTrue(rows(activity).isNotEmpty())
        assertTrue(!emptyViewShown(activity))

        type(activity, "Atlantis")
        assertTrue(rows(activity).isEmpty())
        assertTrue(emptyViewShown(activity))
    }

    @Test
    fun historyListsTheLatestFirstWithoutDuplicatingATermAtAPlace() {
        val history = get<SearchHistoryRepository>(SearchHistoryRepository::class.java)
        // blockingGet waits for each save to finish, so the clock-based dates follow call order.
        history.saveSearch("louvre", "Musée du Louvre", louvre.latitude, louvre.longitude).blockingGet()
        // creation dates come from the clock: keep them apart
        Thread.sleep(5)
        history.saveSearch("gare", "Gare de Lyon", 48.84430, 2.37440).blockingGet()
        Thread.sleep(5)
        val again = history.saveSearch("louvre", "Musée du Louvre", louvre.latitude, louvre.longitude).blockingGet()
        Thread.sleep(5)
        history.saveSearch("gare", "Gare de Lyon-Part-Dieu", 45.76060, 4.85960).blockingGet()

        // Saving louvre again at the same place returns the first row, id 1, instead of adding a
        // row.
        assertEquals(1L, again.id)
        // The repeat keeps its first date. Saves go louvre, Lyon, louvre, Part-Dieu, yet louvre
        // stays last. The same term at a new place, Part-Dieu, becomes a new and newest row.
        assertEquals(
            listOf("Gare de Lyon-Part-Dieu", "Gare de Lyon", "Musée du Louvre"),
            history.lastAddresses().map { it.address }.toList().blockingGet()
        )
        // Both gare rows match; they are sorted because this query's order is not asserted.
        assertEquals(listOf("Gare de Lyon", "Gare de Lyon-Part-Dieu"), history.searchAddresses("gare").map { it.address!! }.toList().blockingGet().sorted())
    }
}
