// Stand-in for AndEngine (GLES2): a fixed-size atlas that checks its sources fit; nothing is drawn.
package org.andengine.opengl.texture.atlas.bitmap;

import java.util.ArrayList;
import java.util.List;

import org.andengine.opengl.texture.Texture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

public class BitmapTextureAtlas extends Texture {
    private final int mWidth;
    private final int mHeight;
    private final TextureOptions mTextureOptions;
    private final List<IBitmapTextureAtlasSource> mSources = new ArrayList<IBitmapTextureAtlasSource>();

    public BitmapTextureAtlas(TextureManager pTextureManager, int pWidth, int pHeight,
            TextureOptions pTextureOptions) {
        mWidth = pWidth;
        mHeight = pHeight;
        mTextureOptions = pTextureOptions;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /** Adds the source at that place; IllegalArgumentException when it does not fit there. */
    public void addTextureAtlasSource(IBitmapTextureAtlasSource pSource, int pX, int pY) {
        if (pX < 0 || pY < 0
                || pX + pSource.getTextureWidth() > mWidth
                || pY + pSource.getTextureHeight() > mHeight) {
            throw new IllegalArgumentException("Source of " + pSource.getTextureWidth() + "x"
                    + pSource.getTextureHeight() + " at (" + pX + ", " + pY
                    + ") does not fit into the atlas of " + mWidth + "x" + mHeight);
        }
        mSources.add(pSource);
    }

    public void clearTextureAtlasSources() {
        mSources.clear();
    }
}
