package app.ui

import androidx.annotation.PluralsRes
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.ObservableTransformer
import io.reactivex.SingleTransformer
import io.reactivex.disposables.Disposable

abstract class BaseActivity : AppCompatActivity() {

    protected open fun setLoading(isLoading: Boolean) {
        // loading state is not displayed
    }

    fun formatQuantityString(@PluralsRes resId: Int, quantity: Int, vararg formatArgs: Any): String {
        return resources.getQuantityString(resId, quantity, *formatArgs)
    }

    fun <T> loadingSingleTransformer() = SingleTransformer<T, T> { single ->
        var before = single
        val setLoadingOnSubscribe: (Disposable) -> Unit = { setLoading(true) }
        before = before.doOnSubscribe(setLoadingOnSubscribe)
        val hideLoadingOnDispose =
            io.reactivex.functions.Action { setLoading(false) }
        before.doFinally(hideLoadingOnDispose)
    }

    fun <T> loadingObservableTransformer(): ObservableTransformer<T, T> {
        return ObservableTransformer<T, T> { observable ->
            var before = observable
            val setLoadingOnSubscribe: (Disposable) -> Unit = { setLoading(true) }
            before = before.doOnSubscribe(setLoadingOnSubscribe)
            val hideLoadingOnDispose =
                io.reactivex.functions.Action { setLoading(false) }
            before.doFinally(hideLoadingOnDispose)
        }
    }
}
