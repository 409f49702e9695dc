package app.pelnozo.com.fuelwareproject2.utils;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.Map;

/**
 * App-wide event bus with three channels. Subscribers get only events published after they
 * subscribe. Channel one carries maps of "ADD", "EDIT" or "DELETE" to a model, channel two an int
 * (a row position or a page index), and channel three reload requests.
 */
public class RxBus {
    private static final RxBus INSTANCE = new RxBus();

    private final PublishSubject<Map<Object, Object>> bus = PublishSubject.create();
    private final PublishSubject<Object> bus1 = PublishSubject.create();
    private final PublishSubject<Object> bus2 = PublishSubject.create();

    public static RxBus getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public void publish(Object event) {
        bus.onNext((Map<Object, Object>) event);
    }

    public Observable<Map<Object, Object>> toObservable() {
        return bus;
    }

    public void publish1(Object event) {
        bus1.onNext(event);
    }

    public Observable<Object> toObservable1() {
        return bus1;
    }

    public void publish2(Object event) {
        bus2.onNext(event);
    }

    public Observable<Object> toObservable2() {
        return bus2;
    }
}
