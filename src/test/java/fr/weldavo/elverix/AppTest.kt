package fr.weldavo.elverix

import android.os.Looper
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Runs the app as Android starts it (ElverixApplication from the manifest), with background work
 * done in place so that each step can be checked right after it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @Before
    fun runBackgroundWorkInPlace() {
        // IO scheduler work runs on the calling thread, so blockingGet and the checks after it see
        // finished results.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun stopApp() {
        // Resetting keeps the handler from reaching other tests. Koin is stopped so that the next
        // test's application can start it again.
        RxJavaPlugins.reset()
        stopKoin()
    }

    /**
     * This runs main-thread work that was posted, such as fragment transactions.
     */
    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
