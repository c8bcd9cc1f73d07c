// Stand-in for AndEngine (GLES2): maps elapsed time to a progress percentage; nothing is drawn.
package org.andengine.util.modifier.ease;

public interface IEaseFunction {
    float getPercentage(float pSecondsElapsed, float pDuration);
}
