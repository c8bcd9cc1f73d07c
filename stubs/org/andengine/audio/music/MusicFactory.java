// Stand-in for AndEngine (GLES2): makes music after checking its asset exists; nothing is drawn.
package org.andengine.audio.music;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public final class MusicFactory {
    private MusicFactory() {
    }

    /** Opens and closes the asset (from the assets' root), so a missing file throws IOException. */
    public static Music createMusicFromAsset(MusicManager pMusicManager, Context pContext,
            String pAssetPath) throws IOException {
        InputStream in = pContext.getAssets().open(pAssetPath);
        in.close();
        return new Music();
    }
}
