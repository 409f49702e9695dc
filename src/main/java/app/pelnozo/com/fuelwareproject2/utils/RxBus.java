/*
 * Holds one shared instance with three independent PublishSubject channels, so publishers and
 * subscribers never reference each other. Each publish call hands the event straight to whoever is
 * subscribed to that channel at that moment. An event sent while nobody is subscribed is dropped.
 */
package app.pelnozo.com.fuelwareproject2.utils;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.Map;

/**
 * App-wide event bus with three channels. Subscribers get only events published after they
 * subscribe. The first channel carries maps of "ADD", "EDIT" or "DELETE" to a model, the position
 * channel an int (a row position or a page index), and the reload channel reload requests.
 */
public class RxBus {
    private static final RxBus INSTANCE = new RxBus();

    private final PublishSubject<Map<Object, Object>> bus = PublishSubject.create();
    private final PublishSubject<Object> positionBus = PublishSubject.create();
    private final PublishSubject<Object> reloadBus = PublishSubject.create();

    public static RxBus getInstance() {
        return INSTANCE;
    }

    /**
     * The cast checks only that the event is a Map, so any other object throws ClassCastException
     * here before any subscriber sees it; key and value types are not checked.
     */
    @SuppressWarnings("unchecked")
    public void publish(Object event) {
        bus.onNext((Map<Object, Object>) event);
    }

    public Observable<Map<Object, Object>> toObservable() {
        return bus;
    }

    public void publishPosition(Object event) {
        positionBus.onNext(event);
    }

    public Observable<Object> toPositionObservable() {
        return positionBus;
    }

    public void publishReload(Object event) {
        reloadBus.onNext(event);
    }

    public Observable<Object> toReloadObservable() {
        return reloadBus;
    }
}
