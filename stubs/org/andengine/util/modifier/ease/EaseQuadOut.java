// Stand-in for AndEngine (GLES2): the quadratic ease-out curve; nothing is drawn.
package org.andengine.util.modifier.ease;

public class EaseQuadOut implements IEaseFunction {
    private static EaseQuadOut sInstance;

    private EaseQuadOut() {
    }

    public static EaseQuadOut getInstance() {
        if (sInstance == null) {
            sInstance = new EaseQuadOut();
        }
        return sInstance;
    }

    /** Returns -p * (p - 2) for p = elapsed / duration (p = 1 when the duration is not positive). */
    @Override
    public float getPercentage(float pSecondsElapsed, float pDuration) {
        float p = pDuration > 0 ? pSecondsElapsed / pDuration : 1;
        return -p * (p - 2);
    }
}
