// Stand-in for AndEngine (GLES2): fires a callback after an interval, once or repeatedly; nothing is drawn.
package org.andengine.engine.handler.timer;

/**
 * Unlike AndEngine's TimerHandler, this class does not implement IUpdateHandler, so it cannot be
 * registered as an update handler.
 */
public class TimerHandler {
    private final float mTimerSeconds;
    private final boolean mAutoReset;
    private final ITimerCallback mTimerCallback;
    private float mSecondsElapsed;
    private boolean mTimerCallbackTriggered;
    private boolean mResetCalled;

    public TimerHandler(float pTimerSeconds, boolean pAutoReset, ITimerCallback pTimerCallback) {
        mTimerSeconds = pTimerSeconds;
        mAutoReset = pAutoReset;
        mTimerCallback = pTimerCallback;
    }

    /**
     * Adds the seconds. With auto-reset the callback fires once per whole interval passed
     * (stopping early if the callback calls reset()); without it, only once until reset().
     */
    public void onUpdate(float pSecondsElapsed) {
        if (mAutoReset) {
            mSecondsElapsed += pSecondsElapsed;
            while (mSecondsElapsed >= mTimerSeconds) {
                mSecondsElapsed -= mTimerSeconds;
                mResetCalled = false;
                mTimerCallback.onTimePassed(this);
                // The break ends the loop after a reset. AndEngine has no break and relies on
                // reset() zeroing the elapsed time.
                if (mResetCalled) {
                    break;
                }
            }
        } else if (!mTimerCallbackTriggered) {
            mSecondsElapsed += pSecondsElapsed;
            if (mSecondsElapsed >= mTimerSeconds) {
                mTimerCallbackTriggered = true;
                mTimerCallback.onTimePassed(this);
            }
        }
    }

    public void reset() {
        mSecondsElapsed = 0;
        mTimerCallbackTriggered = false;
        mResetCalled = true;
    }
}
