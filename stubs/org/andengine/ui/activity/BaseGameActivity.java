// Stand-in for AndEngine (GLES2): an activity that makes the engine and runs it while resumed; nothing is drawn.
package org.andengine.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import org.andengine.audio.music.MusicManager;
import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.Engine;
import org.andengine.engine.options.EngineOptions;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.opengl.view.RenderSurfaceView;

/**
 * Makes the engine from the subclass's options in onCreate, then has the subclass set its view and
 * create the game; the engine runs between resume and pause, stops again on destroy, and the
 * getters hand out its managers.
 */
public abstract class BaseGameActivity extends Activity {
    protected Engine mEngine;
    protected RenderSurfaceView mRenderSurfaceView;

    public abstract EngineOptions onCreateEngineOptions();

    protected abstract void onSetContentView();

    protected abstract void onCreateGame();

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        mEngine = new Engine(onCreateEngineOptions());
        onSetContentView();
        onCreateGame();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mEngine.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mEngine.stop();
    }

    @Override
    protected void onDestroy() {
        if (mEngine != null) {
            mEngine.stop();
        }
        super.onDestroy();
    }

    public Engine getEngine() {
        return mEngine;
    }

    public TextureManager getTextureManager() {
        return mEngine.getTextureManager();
    }

    public FontManager getFontManager() {
        return mEngine.getFontManager();
    }

    public SoundManager getSoundManager() {
        return mEngine.getSoundManager();
    }

    public MusicManager getMusicManager() {
        return mEngine.getMusicManager();
    }

    public VertexBufferObjectManager getVertexBufferObjectManager() {
        return mEngine.getVertexBufferObjectManager();
    }
}
