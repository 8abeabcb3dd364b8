/*
 * Runs a repeating main-thread poll of the Detector and passes each result to the listener set
 * with other. The poll calls the listener without a null check, so other must be called before
 * start. The interval defaults to 1000 ms and can be changed with timeout.
 */
package de.dalteto.ite_library_voice.service.foreground_taskfinder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import de.dalteto.ite_library_voice.service.foreground_taskfinder.detectors.Detector;
import de.dalteto.ite_library_voice.service.foreground_taskfinder.detectors.LollipopDetector;

/**
 * Polls the foreground app every timeout ms on the main thread and hands it to the listener, null
 * when it is not known.
 */
public class AppChecker {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Detector mDetector = new LollipopDetector();
    private Listener mListener;
    private int mTimeout = 1000;
    private Runnable mPoll;

    public interface Listener {
        void onForeground(String packageName);
    }

    public AppChecker other(Listener listener) {
        mListener = listener;
        return this;
    }

    public AppChecker timeout(int timeout) {
        mTimeout = timeout;
        return this;
    }

    public void start(final Context context) {
        // Removes any earlier poll, so a restart never leaves two loops running.
        stop();
        mPoll = new Runnable() {
            public void run() {
                mListener.onForeground(mDetector.getForegroundApp(context));
                // mTimeout is read on each pass, so a new timeout takes effect after the next
                // poll.
                mHandler.postDelayed(this, mTimeout);
            }
        };
        // The first poll runs on a later turn of the main loop, not inside start.
        mHandler.post(mPoll);
    }

    public void stop() {
        // Does nothing before the first start; because mPoll is kept, calling stop twice is
        // harmless.
        if (mPoll != null)
            mHandler.removeCallbacks(mPoll);
    }
}
