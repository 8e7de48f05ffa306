package dk.le34.gismo3.utilities;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * Otto bus that may be posted to from any thread: posts from other threads are handed to the main
 * looper, where Otto delivers them.
 */
public class TurboBus extends Bus {
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    TurboBus.super.post(event);
                }
            });
        }
    }
}
