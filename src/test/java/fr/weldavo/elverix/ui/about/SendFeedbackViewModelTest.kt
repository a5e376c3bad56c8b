/*
 * Checks that sendReport ends in the Failed state carrying an IOException when the resolver
 * address cannot be reached. The view model gets its database, Gson and preferences from Koin. Its
 * repository is built by hand on a local address, so the upload's network call fails.
 */
package fr.weldavo.elverix.ui.about

import android.os.Looper
import app.elverix.remote.ElverixRepository
import app.preferences.Preferences
import com.google.gson.Gson
import fr.weldavo.elverix.AppTest
import fr.weldavo.elverix.core.db.ElverixDatabase
import java.io.IOException
import okhttp3.OkHttpClient
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class SendFeedbackViewModelTest : AppTest() {

    @Test
    fun sendWithUnreachableServerEndsFailed() {
        val context = RuntimeEnvironment.getApplication()
        val gson = get<Gson>(Gson::class.java)
        val viewModel = SendFeedbackViewModel(
            context,
            elverixDatabase = get(ElverixDatabase::class.java),
            gson = gson,
            preferences = get(Preferences::class.java),
            elverixRepository = ElverixRepository(get(OkHttpClient::class.java), gson, "http://127.0.0.1:9/")
        )

        viewModel.sendReport(context, null, "Bug", "It broke", true, false, false, null)

        // The state is updated through the main looper, so the loop polls for up to 10 s and
        // drains the looper every 20 ms. On timeout, the assertion sees whatever state was last
        // set.
        val deadline = System.currentTimeMillis() + 10_000
        while (viewModel.sendState.value !is SendFeedbackViewModel.SendStatus.Failed && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val state = viewModel.sendState.value
        assertTrue(state is SendFeedbackViewModel.SendStatus.Failed && state.exception is IOException)
    }
}
