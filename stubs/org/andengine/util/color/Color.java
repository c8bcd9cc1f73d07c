// Stand-in for AndEngine (GLES2): an RGB colour value; nothing is drawn.
package org.andengine.util.color;

public class Color {
    public static final Color RED = new Color(1, 0, 0);
    public static final Color WHITE = new Color(1, 1, 1);
    public static final Color GREEN = new Color(0, 1, 0);
    public static final Color YELLOW = new Color(1, 1, 0);

    private final float mRed;
    private final float mGreen;
    private final float mBlue;

    /**
     * AndEngine's three-value constructor also sets an alpha of 1; this stub keeps no alpha.
     */
    public Color(float pRed, float pGreen, float pBlue) {
        mRed = pRed;
        mGreen = pGreen;
        mBlue = pBlue;
    }

    public float getRed() {
        return mRed;
    }

    public float getGreen() {
        return mGreen;
    }

    public float getBlue() {
        return mBlue;
    }
}
