/*
 * Base activity that supplies stream transformers which toggle a loading state around a
 * subscription's lifetime, plus a helper for plural resource strings.
 */
package fr.weldavo.elverix.ui

import androidx.appcompat.app.AppCompatActivity

import reactive.Observable
import reactive.ObservableTransformer
import reactive.Single
import reactive.SingleTransformer

abstract class BaseActivity : AppCompatActivity() {

    protected fun setLoading(isLoading: Boolean) {}

    // Shows the loading state on subscription and hides it once the stream terminates
    fun <T : Any> bindLoadingStateObservable(): ObservableTransformer<T, T> {
        return ObservableTransformer { observable: Observable<T> ->
            observable
                .doOnSubscribe { setLoading(true) }
                .doFinally { setLoading(false) }
        }
    }

    /**
     * Single counterpart: it calls setLoading(true) on subscribe and setLoading(false) in
     * doFinally, so each subscription toggles the state once.
     */
    fun <T : Any> bindLoadingStateSingle(): SingleTransformer<T, T> {
        return SingleTransformer { single: Single<T> ->
            single.doOnSubscribe { setLoading(true) }
                .doFinally { setLoading(false) }
        }
    }

    /**
     * Quantity picks the plural form and formatArgs fill the placeholders, so getPluralString(id,
     * 3, 3) chooses the form for 3 and prints 3.
     */
    fun getPluralString(resId: Int, quantity: Int, vararg formatArgs: Any?): String {
        return resources.getQuantityString(resId, quantity, *formatArgs)
    }
}
