// Stand-in for AndEngine (GLES2): runs modifiers one after another; nothing is drawn.
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;

public class SequenceEntityModifier extends EntityModifier {
    private final EntityModifier[] mModifiers;
    private int mCurrentIndex;

    /**
     * An empty list gives a sequence that is finished at once in this stub, whereas AndEngine's
     * sequence modifier throws IllegalArgumentException for it.
     */
    public SequenceEntityModifier(EntityModifier... pModifiers) {
        super(sumDurations(pModifiers));
        mModifiers = pModifiers.clone();
    }

    private static float sumDurations(EntityModifier[] pModifiers) {
        float sum = 0;
        for (int i = 0; i < pModifiers.length; i++) {
            sum += pModifiers[i].getDuration();
        }
        return sum;
    }

    /** Seconds left over when one modifier finishes go on to the next within the same call. */
    @Override
    public float onUpdate(float pSecondsElapsed, Entity pEntity) {
        float used = 0;
        float remaining = pSecondsElapsed;
        while (mCurrentIndex < mModifiers.length) {
            EntityModifier modifier = mModifiers[mCurrentIndex];
            float step = modifier.onUpdate(remaining, pEntity);
            used += step;
            remaining -= step;
            if (!modifier.isFinished()) {
                break;
            }
            mCurrentIndex++;
            if (remaining <= 0) {
                break;
            }
        }
        return used;
    }

    @Override
    public boolean isFinished() {
        return mCurrentIndex >= mModifiers.length;
    }

    @Override
    protected void onApply(Entity pEntity, float pSecondsElapsed) {
    }
}
