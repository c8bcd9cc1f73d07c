// Stand-in for AndEngine (GLES2): places sources in one row, left to right; nothing is drawn.
package org.andengine.opengl.texture.atlas.buildable.builder;

import java.util.List;

import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;

public class BlackPawnTextureAtlasBuilder<S extends IBitmapTextureAtlasSource, T extends BitmapTextureAtlas>
        implements ITextureAtlasBuilder<S, T> {
    private final int mBorderSpacing;
    private final int mSourceSpacing;
    private final int mSourcePadding;

    public BlackPawnTextureAtlasBuilder(int pBorderSpacing, int pSourceSpacing, int pSourcePadding) {
        mBorderSpacing = pBorderSpacing;
        mSourceSpacing = pSourceSpacing;
        mSourcePadding = pSourcePadding;
    }

    /**
     * Lays the sources left to right in one row, after the border spacing, each padded and
     * separated by the source spacing. Nothing is added unless all of them fit.
     */
    @Override
    public void build(T pTextureAtlas, List<S> pSources) throws TextureAtlasBuilderException {
        int count = pSources.size();
        int[] xs = new int[count];
        int y = mBorderSpacing + mSourcePadding;
        int x = mBorderSpacing;
        for (int i = 0; i < count; i++) {
            S source = pSources.get(i);
            if (i > 0) {
                x += mSourceSpacing;
            }
            xs[i] = x + mSourcePadding;
            x += source.getTextureWidth() + 2 * mSourcePadding;
            int bottom = mBorderSpacing + source.getTextureHeight() + 2 * mSourcePadding;
            if (x + mBorderSpacing > pTextureAtlas.getWidth()
                    || bottom + mBorderSpacing > pTextureAtlas.getHeight()) {
                throw new TextureAtlasBuilderException("Could not build: source " + i + " ("
                        + source.getTextureWidth() + "x" + source.getTextureHeight()
                        + ") does not fit into the atlas of " + pTextureAtlas.getWidth() + "x"
                        + pTextureAtlas.getHeight());
            }
        }
        for (int i = 0; i < count; i++) {
            pTextureAtlas.addTextureAtlasSource(pSources.get(i), xs[i], y);
        }
    }
}
