// Stand-in for AndEngine (GLES2): an atlas whose sources are placed by a builder; nothing is drawn.
package org.andengine.opengl.texture.atlas.bitmap;

import java.util.ArrayList;
import java.util.List;

import org.andengine.opengl.texture.Texture;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder.TextureAtlasBuilderException;

public class BuildableBitmapTextureAtlas extends Texture {
    private final BitmapTextureAtlas mBitmapTextureAtlas;
    private final List<IBitmapTextureAtlasSource> mSources = new ArrayList<IBitmapTextureAtlasSource>();

    public BuildableBitmapTextureAtlas(TextureManager pTextureManager, int pWidth, int pHeight) {
        mBitmapTextureAtlas = new BitmapTextureAtlas(pTextureManager, pWidth, pHeight,
                TextureOptions.BILINEAR_PREMULTIPLYALPHA);
    }

    /** Hands the inner atlas and the added sources to the builder. */
    public void build(ITextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas> pBuilder)
            throws TextureAtlasBuilderException {
        // The added sources stay listed after the build, so a second build places them again;
        // AndEngine's version empties that list once built.
        pBuilder.build(mBitmapTextureAtlas, new ArrayList<IBitmapTextureAtlasSource>(mSources));
    }

    public void clearTextureAtlasSources() {
        mSources.clear();
        mBitmapTextureAtlas.clearTextureAtlasSources();
    }

    void addSource(IBitmapTextureAtlasSource pSource) {
        mSources.add(pSource);
    }
}
