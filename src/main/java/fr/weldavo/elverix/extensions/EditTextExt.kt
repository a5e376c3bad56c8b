package fr.weldavo.elverix.extensions

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import io.reactivex.Observable

/**
 * Emits the text after each change (not the text already there when subscribed); disposing
 * removes the watcher.
 */
fun EditText.textChanges(): Observable<CharSequence> = Observable.create { emitter ->
    val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

        // The text is copied to a String because the CharSequence passed here can be the editor's
        // live buffer, which keeps changing after emission.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            emitter.onNext(s.toString())
        }

        override fun afterTextChanged(s: Editable) = Unit
    }
    addTextChangedListener(watcher)
    emitter.setCancellable { removeTextChangedListener(watcher) }
}
