/*
 * Callback contract that CallService fills from RxJava events; onSubscribe is optional and by
 * default ignores the Disposable.
 */
package app.pelnozo.com.fuelwareproject2.interfaces;

import io.reactivex.disposables.Disposable;

public interface  CallServiceInterface<T> {

     void onError(Throwable error);

    void onNext(T response);

    void onComplete();

    default void onSubscribe(Disposable disposable)
    {

    }

}
