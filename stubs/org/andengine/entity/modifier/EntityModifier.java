// Stand-in for AndEngine (GLES2): changes an entity over a duration; nothing is drawn.
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;

public abstract class EntityModifier {
    private final float mDuration;
    private float mSecondsElapsed;
    private boolean mFinished;

    public EntityModifier(float pDuration) {
        mDuration = pDuration;
    }

    /** Uses up at most the remaining duration, applies the modifier and returns the seconds used. */
    public float onUpdate(float pSecondsElapsed, Entity pEntity) {
        if (mFinished) {
            return 0;
        }
        float remaining = mDuration - mSecondsElapsed;
        float used;
        if (pSecondsElapsed >= remaining) {
            used = remaining;
            mSecondsElapsed = mDuration;
            mFinished = true;
        } else {
            used = pSecondsElapsed;
            mSecondsElapsed += used;
        }
        // Unlike AndEngine, no modifier listener is told of the start or finish.
        onApply(pEntity, mSecondsElapsed);
        return used;
    }

    public boolean isFinished() {
        return mFinished;
    }

    public float getDuration() {
        return mDuration;
    }

    /** Called with this modifier's total elapsed seconds, capped at the duration. */
    protected abstract void onApply(Entity pEntity, float pSecondsElapsed);
}
