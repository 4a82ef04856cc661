/*
 * Runs a ValueSource's produce on the io scheduler and delivers its result on the Android main
 * thread; ResultConsumer forwards each received value to onResult.
 */
package app.floatview;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class RxHelper
{
    public static Observable request(ValueSource valueSource)
    {
        return Observable.create(valueSource).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static abstract class ResultConsumer<T>
            implements Consumer<T>
    {

        @Override
        public void accept(T result)
        {
            onResult(result);
        }

        public abstract void onResult(T result);

    }

    public static abstract class ValueSource<T>
            implements ObservableOnSubscribe<T>
    {

        @Override
        public void subscribe(ObservableEmitter<T> emitter)
        {
            // A null result emits nothing, and onComplete is never signalled, so subscribers see
            // either one value or nothing.
            T result = produce();
            if (null != result && null != emitter)
            {
                emitter.onNext(result);
            }
        }

        public abstract T produce();

    }

}
