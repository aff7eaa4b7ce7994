// Replacement for apache.rio.kluas_update (update library): the observer of an update-service
// request.
package apache.rio.kluas_update.retrofit;

import apache.rio.kluas_update.utils.Lg;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class UpdateObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public abstract void onNext(T t);

    @Override
    public void onError(Throwable e) {
        Lg.e("request error: " + e.getMessage());
    }

    @Override
    public void onComplete() {
    }
}
