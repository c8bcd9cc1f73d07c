// Stand-in for AndEngine (GLES2): a texture rectangle cut into equal tiles; nothing is drawn.
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.Texture;

public class TiledTextureRegion implements ITextureRegion {
    private final Texture mTexture;
    private final float mX;
    private final float mY;
    private final float mWidth;
    private final float mHeight;
    private final int mTileColumns;
    private final int mTileRows;

    public TiledTextureRegion(Texture pTexture, float pX, float pY, float pWidth, float pHeight,
            int pTileColumns, int pTileRows) {
        mTexture = pTexture;
        mX = pX;
        mY = pY;
        mWidth = pWidth;
        mHeight = pHeight;
        mTileColumns = pTileColumns;
        mTileRows = pTileRows;
    }

    /** The width of one tile. */
    @Override
    public float getWidth() {
        return mWidth / mTileColumns;
    }

    /** The height of one tile. */
    @Override
    public float getHeight() {
        return mHeight / mTileRows;
    }
}
