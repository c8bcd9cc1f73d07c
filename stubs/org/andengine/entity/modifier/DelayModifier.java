// Stand-in for AndEngine (GLES2): waits for a duration and changes nothing; nothing is drawn.
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;

public class DelayModifier extends EntityModifier {
    public DelayModifier(float pDuration) {
        super(pDuration);
    }

    @Override
    protected void onApply(Entity pEntity, float pSecondsElapsed) {
    }
}
