/*
 * Base activity that gives subclasses a loading hook, plural string formatting, and Rx
 * transformers that turn loading on at subscription and off when the stream completes, errors or
 * is disposed.
 */
package app.ui

import androidx.annotation.PluralsRes
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.ObservableTransformer
import io.reactivex.SingleTransformer

abstract class BaseActivity : AppCompatActivity() {

    /**
     * No-op by default; subclasses override it to show loading. It is called from the
     * doOnSubscribe and doFinally callbacks of both transformers.
     */
    protected open fun setLoading(isLoading: Boolean) {
        // loading state is not displayed
    }

    fun formatQuantityString(@PluralsRes resId: Int, quantity: Int, vararg formatArgs: Any): String {
        return resources.getQuantityString(resId, quantity, *formatArgs)
    }

    fun <T> loadingSingleTransformer() = SingleTransformer<T, T> { single ->
        single.doOnSubscribe { setLoading(true) }.doFinally { setLoading(false) }
    }

    fun <T> loadingObservableTransformer(): ObservableTransformer<T, T> {
        return ObservableTransformer<T, T> { observable ->
            observable.doOnSubscribe { setLoading(true) }.doFinally { setLoading(false) }
        }
    }
}
