package app.fonts;

import android.os.Handler;
import android.os.Looper;

abstract class MainThreadHandler {

    /**
     * A handler on the calling thread's looper, or on the main looper when the thread has none.
     */
    static Handler get() {
        final Looper looper = Looper.myLooper();
        // Threads without a looper, such as plain worker threads, post to the main looper instead.
        return new Handler(looper != null ? looper : Looper.getMainLooper());
    }
}
