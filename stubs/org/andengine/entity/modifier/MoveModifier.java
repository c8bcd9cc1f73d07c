// Stand-in for AndEngine (GLES2): moves an entity along an eased path; nothing is drawn.
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;
import org.andengine.util.modifier.ease.IEaseFunction;

public class MoveModifier extends EntityModifier {
    private final float mFromX;
    private final float mToX;
    private final float mFromY;
    private final float mToY;
    private final IEaseFunction mEaseFunction;

    public MoveModifier(float pDuration, float pFromX, float pToX, float pFromY, float pToY,
            IEaseFunction pEaseFunction) {
        super(pDuration);
        mFromX = pFromX;
        mToX = pToX;
        mFromY = pFromY;
        mToY = pToY;
        mEaseFunction = pEaseFunction;
    }

    @Override
    protected void onApply(Entity pEntity, float pSecondsElapsed) {
        float p = mEaseFunction.getPercentage(pSecondsElapsed, getDuration());
        pEntity.setPosition(mFromX + (mToX - mFromX) * p, mFromY + (mToY - mFromY) * p);
    }
}
