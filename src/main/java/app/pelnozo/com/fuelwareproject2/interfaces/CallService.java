/*
 * Subscribes an RxJava Observable on the io scheduler and passes each of its events to a
 * CallServiceInterface callback on the Android main thread. Both static methods build the same
 * Observer and differ only in argument order. The class cannot be instantiated from outside. The
 * value from subscribeWith is discarded, so the only handle for cancelling a request is the
 * Disposable handed to the callback's onSubscribe.
 */
package app.pelnozo.com.fuelwareproject2.interfaces;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class CallService<T, R> {

    /**
     * Private, so callers use only the static methods. The api argument is not stored.
     */
    private CallService(FuelwareAPI api) {
    }

    /**
     * subscribeOn moves the subscription and the network work to the io pool, and observeOn
     * delivers every callback on the main thread, so the callback may update views. T is bound to
     * the raw CallServiceInterface, so the compiler does not check the response type against the
     * callback's type.
     */
    public static <T extends CallServiceInterface, R extends Object> void CallAPI(T call, Observable<R> apiCall) {
        apiCall.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith
                        (new Observer<R>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // A null callback still lets the request run, but all of its
                                // events are dropped. No Disposable is kept, so that request
                                // cannot be cancelled.
                                if (call != null) {
                                    call.onSubscribe(d);
                                }
                            }

                            @Override
                            public void onNext(R response) {
                                if (call != null) {
                                    call.onNext(response);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (call != null) {
                                    call.onError(e);
                                }
                            }

                            @Override
                            public void onComplete() {
                                if (call != null) {
                                    call.onComplete();
                                }
                            }
                        });
    }

    /**
     * Same behaviour as CallAPI, with the Observable passed first.
     */
    public static <T extends CallServiceInterface, R extends Object> void CallAPI2(Observable<R> apiCall, T call) {
        apiCall.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith
                        (new Observer<R>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                if (call != null) {
                                    call.onSubscribe(d);
                                }
                            }

                            @Override
                            public void onNext(R response) {
                                if (call != null) {
                                    call.onNext(response);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                if (call != null) {
                                    call.onError(e);
                                }
                            }

                            @Override
                            public void onComplete() {
                                if (call != null) {
                                    call.onComplete();
                                }
                            }
                        });
    }

}
