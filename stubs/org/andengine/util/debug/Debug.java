// Stand-in for AndEngine (GLES2): logs errors to the Android log; nothing is drawn.
package org.andengine.util.debug;

import android.util.Log;

public final class Debug {
    private Debug() {
    }

    public static void e(Throwable pThrowable) {
        Log.e("AndEngine", String.valueOf(pThrowable), pThrowable);
    }
}
