// Stand-in for androidx.lifecycle.MediatorLiveData (lifecycle-livedata): a MutableLiveData that observes other LiveData while it is itself active.
package androidx.lifecycle;

import java.util.HashMap;
import java.util.Map;

public class MediatorLiveData<T> extends MutableLiveData<T> {
    private final Map<LiveData<?>, Source<?>> sources = new HashMap<>();

    public MediatorLiveData() {
        super();
    }

    public MediatorLiveData(T value) {
        super(value);
    }

    /** onChanged hears of the source's values while this mediator has active observers. */
    public <S> void addSource(LiveData<S> source, Observer<? super S> onChanged) {
        if (source == null) {
            throw new NullPointerException("source cannot be null");
        }
        Source<S> entry = new Source<>(source, onChanged);
        Source<?> existing = sources.get(source);
        if (existing != null && existing.observer != onChanged) {
            throw new IllegalArgumentException("This source was already added with the different observer");
        }
        if (existing != null) {
            return;
        }
        sources.put(source, entry);
        if (hasActiveObservers()) {
            entry.plug();
        }
    }

    public <S> void removeSource(LiveData<S> toRemote) {
        Source<?> source = sources.remove(toRemote);
        if (source != null) {
            source.unplug();
        }
    }

    @Override
    protected void onActive() {
        // Sources are plugged in HashMap order here, not in the order they were added as in
        // AndroidX, and a callback that adds or removes a source during this loop can throw
        // ConcurrentModificationException, which AndroidX's SafeIterableMap avoids.
        for (Source<?> source : sources.values()) {
            source.plug();
        }
    }

    @Override
    protected void onInactive() {
        for (Source<?> source : sources.values()) {
            source.unplug();
        }
    }

    private static final class Source<V> implements Observer<V> {
        final LiveData<V> liveData;
        final Observer<? super V> observer;
        int seenVersion = -1;

        Source(LiveData<V> liveData, Observer<? super V> observer) {
            this.liveData = liveData;
            this.observer = observer;
        }

        void plug() {
            liveData.observeForever(this);
        }

        void unplug() {
            liveData.removeObserver(this);
        }

        @Override
        public void onChanged(V value) {
            // a re-plugged source re-sends its current value: pass it on only if it is new
            if (seenVersion != liveData.getVersion()) {
                seenVersion = liveData.getVersion();
                observer.onChanged(value);
            }
        }
    }
}
