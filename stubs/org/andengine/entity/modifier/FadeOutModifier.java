// Stand-in for AndEngine (GLES2): lowers an entity's alpha from 1 to 0; nothing is drawn.
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;

public class FadeOutModifier extends EntityModifier {
    public FadeOutModifier(float pDuration) {
        super(pDuration);
    }

    @Override
    protected void onApply(Entity pEntity, float pSecondsElapsed) {
        float p = getDuration() > 0 ? pSecondsElapsed / getDuration() : 1;
        pEntity.setAlpha(1 - p);
    }
}
