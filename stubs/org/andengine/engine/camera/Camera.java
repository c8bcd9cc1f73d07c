// Stand-in for AndEngine (GLES2): keeps the camera's area; nothing is drawn.
package org.andengine.engine.camera;

/**
 * AndEngine's Camera also exposes its bounds and centre, but this one returns only width and
 * height.
 */
public class Camera {
    private final float mX;
    private final float mY;
    private final float mWidth;
    private final float mHeight;

    public Camera(float pX, float pY, float pWidth, float pHeight) {
        mX = pX;
        mY = pY;
        mWidth = pWidth;
        mHeight = pHeight;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }
}
