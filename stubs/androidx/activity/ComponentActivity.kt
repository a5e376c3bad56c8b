// Stand-in for androidx.activity.ComponentActivity (activity): an Activity with a lifecycle, a view model store, a saved-state registry and the activity-result API.
package androidx.activity

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.lifecycle.DEFAULT_ARGS_KEY
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.savedstate.SavedStateRegistry
import androidx.savedstate.SavedStateRegistryOwner

/**
 * Lifecycle events follow the Activity callbacks: ON_CREATE, ON_START and ON_RESUME once they
 * have returned, ON_PAUSE, ON_STOP and ON_DESTROY before they run. The view model store is kept
 * across configuration changes and cleared when the activity is destroyed for good.
 */
open class ComponentActivity : Activity(), LifecycleOwner, ViewModelStoreOwner, SavedStateRegistryOwner {
    private val lifecycleRegistry = LifecycleRegistry(this)
    private var store: ViewModelStore? = null
    private var nextRequestCode = FIRST_REQUEST_CODE
    private val resultCallbacks = HashMap<Int, (Int, Intent?) -> Unit>()

    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    final override val savedStateRegistry = SavedStateRegistry()

    override val viewModelStore: ViewModelStore
        get() {
            checkNotNull(application) {
                "Your activity is not yet attached to the Application instance. You can't request ViewModel before onCreate call."
            }
            return store ?: ((lastNonConfigurationInstance as? ViewModelStore) ?: ViewModelStore()).also { store = it }
        }

    /** The intent's extras, under DEFAULT_ARGS_KEY. */
    open val defaultViewModelCreationExtras: CreationExtras
        get() = MutableCreationExtras().apply {
            // Holds only DEFAULT_ARGS_KEY in this stub; the library's extras also carry the
            // application, saved-state registry owner and view model store owner.
            intent?.extras?.let { set(DEFAULT_ARGS_KEY, it) }
        }

    init {
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityPreCreated(activity: Activity, savedInstanceState: Bundle?) {
                savedStateRegistry.performRestore(savedInstanceState)
            }

            override fun onActivityPostCreated(activity: Activity, savedInstanceState: Bundle?) =
                lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)

            override fun onActivityPostStarted(activity: Activity) =
                lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)

            override fun onActivityPostResumed(activity: Activity) =
                lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)

            override fun onActivityPrePaused(activity: Activity) =
                lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)

            override fun onActivityPreStopped(activity: Activity) =
                lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)

            override fun onActivityPostSaveInstanceState(activity: Activity, outState: Bundle) =
                savedStateRegistry.performSave(outState)

            override fun onActivityPreDestroyed(activity: Activity) {
                lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                if (!isChangingConfigurations) {
                    store?.clear()
                }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /** Hands the view model store to the activity recreated after a configuration change. */
    final override fun onRetainNonConfigurationInstance(): Any? = store

    /**
     * Registers a launcher whose launch starts the contract's intent for result with a request
     * code of its own; the result comes back to [callback] from onActivityResult. Register in the
     * same order on each creation (e.g. from field initializers) so that a recreated activity
     * gets results launched by its previous instance.
     */
    fun <I, O> registerForActivityResult(
        contract: ActivityResultContract<I, O>,
        callback: ActivityResultCallback<O>,
    ): ActivityResultLauncher<I> {
        // Unlike the library, this stub does not throw when registering after the activity has
        // started, and keeps callbacks after it is destroyed.
        val requestCode = nextRequestCode++
        resultCallbacks[requestCode] = { resultCode, data -> callback.onActivityResult(contract.parseResult(resultCode, data)) }
        return object : ActivityResultLauncher<I>() {
            override fun launch(input: I) {
                check(requestCode in resultCallbacks) { "Launcher has been unregistered" }
                @Suppress("DEPRECATION")
                startActivityForResult(contract.createIntent(this@ComponentActivity, input), requestCode)
            }

            override fun unregister() {
                resultCallbacks.remove(requestCode)
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val callback = resultCallbacks[requestCode]
        if (callback != null) {
            callback(resultCode, data)
        } else {
            @Suppress("DEPRECATION")
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private companion object {
        const val FIRST_REQUEST_CODE = 0xE000
    }
}
