// Stand-in for AndEngine (GLES2): a BMFont font read only for its line height; nothing is drawn.
package org.andengine.opengl.font;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.andengine.opengl.texture.TextureManager;

public class BitmapFont implements IFont {
    private final float mLineHeight;
    private boolean mLoaded;
    private boolean mTexturesLoaded;

    /**
     * Reads the .fnt file (AngelCode BMFont text format) from the assets at once; a missing file
     * or one without a "common" line giving lineHeight throws IllegalArgumentException.
     */
    public BitmapFont(TextureManager pTextureManager, AssetManager pAssetManager, String pAssetPath) {
        // Only the lineHeight on the common line is read; AndEngine's BitmapFont also parses the
        // file's pages, characters and kerning and makes its page textures.
        Float lineHeight = null;
        InputStream in = null;
        try {
            in = pAssetManager.open(pAssetPath);
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while (lineHeight == null && (line = reader.readLine()) != null) {
                String[] tokens = line.trim().split("\\s+");
                if (tokens.length == 0 || !tokens[0].equals("common")) {
                    continue;
                }
                for (int i = 1; i < tokens.length; i++) {
                    if (tokens[i].startsWith("lineHeight=")) {
                        lineHeight = Float.valueOf(tokens[i].substring("lineHeight=".length()));
                        break;
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Could not read the font: " + pAssetPath, e);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Bad lineHeight in the font: " + pAssetPath, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // Nothing more to do.
                }
            }
        }
        if (lineHeight == null) {
            throw new IllegalArgumentException("No common lineHeight in the font: " + pAssetPath);
        }
        mLineHeight = lineHeight.floatValue();
    }

    @Override
    public float getLineHeight() {
        return mLineHeight;
    }

    /**
     * Only flips flags, where AndEngine's load would load the page textures.
     */
    public void load() {
        mLoaded = true;
        mTexturesLoaded = true;
    }

    public void unload() {
        mLoaded = false;
        mTexturesLoaded = false;
    }

    public void unloadTextures() {
        mTexturesLoaded = false;
    }
}
