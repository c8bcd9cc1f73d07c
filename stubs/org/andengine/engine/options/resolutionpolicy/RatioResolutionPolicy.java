// Stand-in for AndEngine (GLES2): keeps the wanted width/height ratio; nothing is drawn.
package org.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy implements IResolutionPolicy {
    private final float mWidthRatio;
    private final float mHeightRatio;

    public RatioResolutionPolicy(float pWidthRatio, float pHeightRatio) {
        mWidthRatio = pWidthRatio;
        mHeightRatio = pHeightRatio;
    }
}
