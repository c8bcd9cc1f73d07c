// Stand-in for AndEngine (GLES2): a typeface font whose line height is its size; nothing is drawn.
package org.andengine.opengl.font;

import android.graphics.Typeface;

import org.andengine.opengl.texture.Texture;
import org.andengine.util.color.Color;

public class Font implements IFont {
    private final Texture mTexture;
    private final Typeface mTypeface;
    private final float mSize;
    private final boolean mAntiAlias;
    private final Color mColor;
    /** Set by FontManager.loadFont, cleared by unload. */
    boolean mLoaded;

    public Font(FontManager pFontManager, Texture pTexture, Typeface pTypeface, float pSize,
            boolean pAntiAlias, Color pColor) {
        mTexture = pTexture;
        mTypeface = pTypeface;
        mSize = pSize;
        mAntiAlias = pAntiAlias;
        mColor = pColor;
    }

    @Override
    public float getLineHeight() {
        return mSize;
    }

    public void unload() {
        mLoaded = false;
    }
}
