/*
 * Loads images from the gfx asset folder into AndEngine texture atlases and hands out new sprites
 * that share one cached texture region per file name. A single instance comes from getInstance,
 * which also fixes the activity used for assets, the texture manager and vertex buffers. getSprite
 * and getButtonSprite share one region map keyed by file name, getAnimatedSprite keeps tiled
 * regions in a second map, and each atlas created is kept in a list so resetAllTexture can unload
 * it. After either reset method self is null, so the next getInstance call builds a fresh instance
 * with empty caches.
 */
package jp.gr.teammoko.game.adv.osananajimiflag;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.BuildableBitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.source.IBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.buildable.builder.BlackPawnTextureAtlasBuilder;
import org.andengine.opengl.texture.atlas.buildable.builder.ITextureAtlasBuilder;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.activity.BaseGameActivity;
import org.andengine.util.debug.Debug;

/**
 * アセットリソースに関わる便利クラス.<br>
 */
public class ResourceUtil {
    /**
     * Set only when getInstance creates the instance; later calls passing another activity do not
     * replace it.
     */
    private static BaseGameActivity gameActivity;
    /**
     * Shared instance; null until the first getInstance call and again after either reset method.
     */
    private static ResourceUtil self;
    /**
     * Regions for plain and button sprites keyed by file name relative to gfx/; a hit lets a
     * sprite be made without reading the asset again.
     */
    private HashMap<String, ITextureRegion> textureRegionPool;
    /**
     * Tiled regions keyed by file name alone, so the tile grid of the first request for a file is
     * kept for every later request.
     */
    private HashMap<String, TiledTextureRegion> tiledTextureRegionPool;
    /**
     * Atlases created by getSprite and getAnimatedSprite, kept so resetAllTexture can unload them.
     */
    private List<BitmapTextureAtlas> btaPool;
    /**
     * Buildable atlases created by getButtonSprite, unloaded by resetAllTexture.
     */
    private List<BuildableBitmapTextureAtlas> bbtaPool;

    private ResourceUtil() {
        if (textureRegionPool == null) {
            textureRegionPool = new HashMap<String, ITextureRegion>();
        }
        if (tiledTextureRegionPool == null) {
            tiledTextureRegionPool = new HashMap<String, TiledTextureRegion>();
        }
        if (btaPool == null) {
            btaPool = new ArrayList<BitmapTextureAtlas>();
        }
        if (bbtaPool == null) {
            bbtaPool = new ArrayList<BuildableBitmapTextureAtlas>();
        }
    }

    /**
     * インスタンスをもらう.<br>
     *
     * @param gameActivity ゲーム用のアクティビティ
     * @return リソース取得のためのユーティリティクラス
     */
    public static ResourceUtil getInstance(BaseGameActivity gameActivity) {
        // First call only: the activity is stored and the factory base path is set to gfx/, so
        // file names given to createFromAsset resolve to the same files that are opened directly
        // with the gfx/ prefix.
        if (self == null) {
            self = new ResourceUtil();

            ResourceUtil.gameActivity = gameActivity;

            // リソースパスをリセット
            BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
        }

        return self;
    }

//////////////////////////////////////////////////////////////////////////////////
// ■□■□ テクスチャを取得 ■□■□
//////////////////////////////////////////////////////////////////////////////////

    /**
     * 既存のテクスチャとスプライトを複製する.<br>
     *
     * @param fileName アセット上のファイル名
     * @return スプライト
     */
    public Sprite getSprite(String fileName) {
        Sprite sprite;
        // On a hit a new Sprite at 0,0 is made on the stored region, so all sprites of one file
        // share a texture; only a miss reads the asset.
        if (textureRegionPool.containsKey(fileName)) {
            sprite = new Sprite(0, 0, textureRegionPool.get(fileName),
                    gameActivity.getVertexBufferObjectManager());
            // Straight alpha blending: the source is scaled by its alpha and the destination by
            // one minus that alpha.
            sprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        } else {
            InputStream inputStream = null;
            try {
                inputStream = gameActivity.getResources().getAssets()
                        .open("gfx/" + fileName);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The bitmap is decoded only to learn its size; the atlas is filled from the asset by
            // the factory, so the bitmap is recycled once the size is known.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Both sides are rounded by getTwoPowerSize, e.g. a 300x100 image gets a 512x128
            // atlas, and the region is placed at its top-left corner.
            BitmapTextureAtlas bta = new BitmapTextureAtlas(
                    gameActivity.getTextureManager(),
                    getTwoPowerSize(bitmap.getWidth()),
                    getTwoPowerSize(bitmap.getHeight()),
                    TextureOptions.BILINEAR_PREMULTIPLYALPHA);
            bitmap.recycle();
            gameActivity.getEngine().getTextureManager().loadTexture(bta);
            ITextureRegion btr = BitmapTextureAtlasTextureRegionFactory
                    .createFromAsset(bta, gameActivity, fileName, 0, 0);
            sprite = new Sprite(0, 0, btr, gameActivity.getVertexBufferObjectManager());
            sprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            // Cached only after the sprite is built; btaPool keeps the atlas for resetAllTexture.
            textureRegionPool.put(fileName, btr);
            btaPool.add(bta);
        }

        return sprite;
    }

    /**
     * 既存のテクスチャとスプライトを複製する.<br>
     *
     * @param fileName アセット上のファイル名
     * @param column   列数
     * @param row      行数
     * @return スプライト
     */
    public AnimatedSprite getAnimatedSprite(String fileName, int column, int row) {
        AnimatedSprite sprite;
        // A hit reuses the cached tiled region and ignores column and row, so a file keeps the
        // grid it was first loaded with.
        if (tiledTextureRegionPool.containsKey(fileName)) {
            sprite = new AnimatedSprite(0, 0,
                    tiledTextureRegionPool.get(fileName),
                    gameActivity.getVertexBufferObjectManager());
            sprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        } else {
            InputStream inputStream = null;
            try {
                inputStream = gameActivity.getResources().getAssets()
                        .open("gfx/" + fileName);
            } catch (IOException e) {
                e.printStackTrace();
            }
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            BitmapTextureAtlas bta = new BitmapTextureAtlas(
                    gameActivity.getTextureManager(),
                    getTwoPowerSize(bitmap.getWidth()),
                    getTwoPowerSize(bitmap.getHeight()),
                    TextureOptions.BILINEAR_PREMULTIPLYALPHA);
            bitmap.recycle();
            gameActivity.getTextureManager().loadTexture(bta);
            // The image is cut into column by row equal tiles, e.g. a 256x64 image with 4 columns
            // and 1 row gives four 64x64 frames.
            TiledTextureRegion ttr = BitmapTextureAtlasTextureRegionFactory
                    .createTiledFromAsset(bta, gameActivity, fileName, 0, 0, column, row);
            sprite = new AnimatedSprite(0, 0, ttr,
                    gameActivity.getVertexBufferObjectManager());
            sprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            tiledTextureRegionPool.put(fileName, ttr);
            btaPool.add(bta);
        }

        return sprite;
    }

    /**
     * 既存のテクスチャとスプライトを複製する.<br>
     *
     * @param normal  ボタン通常画像ファイル名
     * @param pressed ボタン押下画像ファイル名
     * @return スプライト
     */
    public ButtonSprite getButtonSprite(String normal, String pressed) {
        ButtonSprite sprite;
        // Both images must be cached for reuse; if either is missing, both are reloaded into a new
        // atlas and their entries in the shared map are replaced.
        if (textureRegionPool.containsKey(normal) && textureRegionPool.containsKey(pressed)) {
            sprite = new ButtonSprite(0, 0,
                    textureRegionPool.get(normal),
                    textureRegionPool.get(pressed),
                    gameActivity.getVertexBufferObjectManager());
            sprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        } else {
            InputStream inputStream = null;
            try {
                inputStream = gameActivity.getResources().getAssets()
                        .open("gfx/" + normal);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Only the normal image is decoded, for its size.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Sized for two normal-sized images side by side: width from twice the normal width,
            // height from the normal height, each rounded by getTwoPowerSize; the pressed image
            // has to fit in the remaining space for build to succeed.
            BuildableBitmapTextureAtlas bta = new BuildableBitmapTextureAtlas(
                    gameActivity.getTextureManager(),
                    getTwoPowerSize(bitmap.getWidth() * 2),
                    getTwoPowerSize(bitmap.getHeight()));
            bitmap.recycle();
            ITextureRegion trNormal = BitmapTextureAtlasTextureRegionFactory
                    .createFromAsset(bta, gameActivity, normal);
            ITextureRegion trPressed = BitmapTextureAtlasTextureRegionFactory
                    .createFromAsset(bta, gameActivity, pressed);

            try {
                // The black-pawn builder packs both sources with zero spacing and padding; load
                // runs only if build succeeds, otherwise the exception is logged and the code
                // carries on to cache the regions and build the sprite.
                bta.build(new BlackPawnTextureAtlasBuilder<IBitmapTextureAtlasSource, BitmapTextureAtlas>(0, 0, 0));
                bta.load();
            } catch (ITextureAtlasBuilder.TextureAtlasBuilderException e) {
                Debug.e(e);
            }

            textureRegionPool.put(normal, trNormal);
            textureRegionPool.put(pressed, trPressed);
            bbtaPool.add(bta);

            sprite = new ButtonSprite(0, 0, trNormal, trPressed,
                    gameActivity.getVertexBufferObjectManager());
            sprite.setBlendFunction(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        }

        return sprite;
    }

    /**
     * Drops the instance and empties both region maps without unloading any atlas; both atlas
     * lists keep their entries. The next getInstance call builds a new instance, while callers
     * still holding this one get fresh empty maps.
     */
    public void resetAllTexturePause() {
        self = null;
        textureRegionPool.clear();
        tiledTextureRegionPool.clear();
        textureRegionPool = null;
        tiledTextureRegionPool = null;

        textureRegionPool = new HashMap<String, ITextureRegion>();
        tiledTextureRegionPool = new HashMap<String, TiledTextureRegion>();

        // Only a request to the VM to collect the dropped regions.
        System.gc();
    }

    /**
     * Unloads each atlas in both lists and clears its sources, then empties lists and maps and
     * drops the instance, so every later sprite request reads its asset again.
     */
    public void resetAllTexture() {
        int i;
        if (btaPool.size() > 0) {
            for (i = 0; i < btaPool.size(); i++) {
                btaPool.get(i).unload();
                btaPool.get(i).clearTextureAtlasSources();
                btaPool.set(i, null);
            }
        }
        btaPool.clear();

        if (bbtaPool.size() > 0) {
            for (i = 0; i < bbtaPool.size(); i++) {
                bbtaPool.get(i).unload();
                bbtaPool.get(i).clearTextureAtlasSources();
                bbtaPool.set(i, null);
            }
        }
        bbtaPool.clear();

        self = null;
        textureRegionPool.clear();
        tiledTextureRegionPool.clear();
        btaPool = null;
        bbtaPool = null;

        btaPool = new ArrayList<BitmapTextureAtlas>();
        bbtaPool = new ArrayList<BuildableBitmapTextureAtlas>();
        textureRegionPool = null;
        tiledTextureRegionPool = null;
        textureRegionPool = new HashMap<String, ITextureRegion>();
        tiledTextureRegionPool = new HashMap<String, TiledTextureRegion>();
        System.gc();
    }

    /**
     * Returns the smallest power of two, at least 64, greater than size: size plus one is
     * truncated and 64 doubled until it reaches that value. For example 100 and 127 both give 128,
     * 128 gives 256, and 10 gives 64.
     */
    public int getTwoPowerSize(float size) {
        int value = (int) (1.f + size);
        int pow2value = 64;
        while (pow2value < value) {
            pow2value = pow2value * 2;
        }

        return pow2value;
    }
}
