/*
 * Logs the JVM's currently allocated heap size in kilobytes, only once the VERBOSE flag has been
 * switched on.
 */
package app.util;

import android.util.Log;

/**
 * Memory utilities.
 */
public abstract class MemoryUtils {

    /**
     * False by default, so logMemory stays silent.
     */
    public static boolean VERBOSE;

    public static void logMemory(String header) {
        if (VERBOSE) {
            Log.d("", String.format("Total memory '%s' = %s", header, getTotalMemoryText()));
        }
    }

    public final static String getTotalMemoryText() {
        return StringUtils.longToString(Runtime.getRuntime().totalMemory() / 1024) + " KB";
    }

}
