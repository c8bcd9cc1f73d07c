// Stand-in for AndEngine (GLES2): a rectangle of a texture; nothing is drawn.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.Texture;

public class TextureRegion implements ITextureRegion {
    private final Texture mTexture;
    private final float mX;
    private final float mY;
    private final float mWidth;
    private final float mHeight;

    public TextureRegion(Texture pTexture, float pX, float pY, float pWidth, float pHeight) {
        mTexture = pTexture;
        mX = pX;
        mY = pY;
        mWidth = pWidth;
        mHeight = pHeight;
    }

    public Texture getTexture() {
        return mTexture;
    }

    @Override
    public float getWidth() {
        return mWidth;
    }

    @Override
    public float getHeight() {
        return mHeight;
    }
}
