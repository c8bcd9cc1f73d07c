// Stand-in for AndEngine (GLES2): makes sounds after checking their asset exists; nothing is drawn.
package org.andengine.audio.sound;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public final class SoundFactory {
    private SoundFactory() {
    }

    /** Opens and closes the asset (from the assets' root), so a missing file throws IOException. */
    public static Sound createSoundFromAsset(SoundManager pSoundManager, Context pContext,
            String pAssetPath) throws IOException {
        InputStream in = pContext.getAssets().open(pAssetPath);
        in.close();
        return new Sound();
    }
}
