package bus

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * The app's one event bus: the simulation service posts playback events, the editor, its controls
 * and the floating head observe them. Observers only get the events posted after they subscribe.
 */
class EventBus private constructor() {
    /**
     * Serialized so posts from several threads reach observers one at a time.
     */
    private val subject = PublishSubject.create<Any>().toSerialized()

    fun post(event: Any) = subject.onNext(event)

    /**
     * ofType also passes instances of subclasses of type.
     */
    fun <T : Any> observe(type: Class<T>): Observable<T> = subject.ofType(type)

    companion object {
        private val instance = EventBus()

        @JvmStatic
        fun get(): EventBus = instance
    }
}
