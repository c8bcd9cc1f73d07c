// Stand-in for AndEngine (GLES2): makes texture regions sized from asset pictures; nothing is drawn.
package org.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;

public final class BitmapTextureAtlasTextureRegionFactory {
    private static String sAssetBasePath = "";

    private BitmapTextureAtlasTextureRegionFactory() {
    }

    public static void setAssetBasePath(String pAssetBasePath) {
        sAssetBasePath = pAssetBasePath;
    }

    public static TextureRegion createFromAsset(BitmapTextureAtlas pAtlas, Context pContext,
            String pAssetPath, int pX, int pY) {
        AssetSource source = readSource(pContext, pAssetPath);
        pAtlas.addTextureAtlasSource(source, pX, pY);
        return new TextureRegion(pAtlas, pX, pY, source.mWidth, source.mHeight);
    }

    public static TiledTextureRegion createTiledFromAsset(BitmapTextureAtlas pAtlas,
            Context pContext, String pAssetPath, int pX, int pY, int pTileColumns, int pTileRows) {
        AssetSource source = readSource(pContext, pAssetPath);
        pAtlas.addTextureAtlasSource(source, pX, pY);
        return new TiledTextureRegion(pAtlas, pX, pY, source.mWidth, source.mHeight,
                pTileColumns, pTileRows);
    }

    /** The region's place is only known after the build; it is given as (0, 0). */
    public static TextureRegion createFromAsset(BuildableBitmapTextureAtlas pAtlas,
            Context pContext, String pAssetPath) {
        AssetSource source = readSource(pContext, pAssetPath);
        pAtlas.addSource(source);
        // Unlike AndEngine, whose buildable atlas moves each region to the place the builder
        // picks, this region stays at (0, 0) after build.
        return new TextureRegion(pAtlas, 0, 0, source.mWidth, source.mHeight);
    }

    /** Reads only the picture's size; IllegalArgumentException when it is missing or unreadable. */
    private static AssetSource readSource(Context pContext, String pAssetPath) {
        String path = sAssetBasePath + pAssetPath;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream in = null;
        try {
            in = pContext.getAssets().open(path);
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            throw new IllegalArgumentException("Could not read the picture: " + path, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // Nothing more to do.
                }
            }
        }
        // Here a missing or unreadable picture throws at once, while AndEngine's asset source logs
        // the failure and goes on with a zero size.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IllegalArgumentException("Could not read the picture: " + path);
        }
        return new AssetSource(options.outWidth, options.outHeight);
    }

    private static class AssetSource implements IBitmapTextureAtlasSource {
        private final int mWidth;
        private final int mHeight;

        AssetSource(int pWidth, int pHeight) {
            mWidth = pWidth;
            mHeight = pHeight;
        }

        @Override
        public int getTextureWidth() {
            return mWidth;
        }

        @Override
        public int getTextureHeight() {
            return mHeight;
        }
    }
}
