// Stand-in for AndEngine (GLES2): runs the scene's update loop and passes touches on; nothing is drawn.
package org.andengine.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.andengine.audio.music.MusicManager;
import org.andengine.audio.sound.SoundManager;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/**
 * Unlike AndEngine, which runs updates on its own update thread and draws through OpenGL, this
 * stub posts each frame to the Android main looper, so scene updates run on the UI thread together
 * with key and touch handling.
 */
public class Engine implements View.OnTouchListener {
    private static final long FRAME_MILLIS = 16;

    private final EngineOptions mEngineOptions;
    private final TextureManager mTextureManager = new TextureManager();
    private final FontManager mFontManager = new FontManager();
    private final SoundManager mSoundManager = new SoundManager();
    private final MusicManager mMusicManager = new MusicManager();
    private final VertexBufferObjectManager mVertexBufferObjectManager = new VertexBufferObjectManager();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            onFrame();
        }
    };

    private Scene mScene;
    private boolean mRunning;
    private long mLastFrameMillis;

    public Engine(EngineOptions pEngineOptions) {
        mEngineOptions = pEngineOptions;
    }

    public Camera getCamera() {
        return mEngineOptions.getCamera();
    }

    public TextureManager getTextureManager() {
        return mTextureManager;
    }

    public FontManager getFontManager() {
        return mFontManager;
    }

    public VertexBufferObjectManager getVertexBufferObjectManager() {
        return mVertexBufferObjectManager;
    }

    public SoundManager getSoundManager() {
        if (!mEngineOptions.getAudioOptions().needsSound()) {
            throw new IllegalStateException("To enable the SoundManager, check the EngineOptions!");
        }
        return mSoundManager;
    }

    public MusicManager getMusicManager() {
        if (!mEngineOptions.getAudioOptions().needsMusic()) {
            throw new IllegalStateException("To enable the MusicManager, check the EngineOptions!");
        }
        return mMusicManager;
    }

    public void setScene(Scene pScene) {
        mScene = pScene;
    }

    public Scene getScene() {
        return mScene;
    }

    /** Starts the frame loop on the main looper (a frame every 16 ms). */
    public void start() {
        if (mRunning) {
            return;
        }
        mRunning = true;
        mLastFrameMillis = SystemClock.uptimeMillis();
        mHandler.postDelayed(mFrame, FRAME_MILLIS);
    }

    public void stop() {
        mRunning = false;
        mHandler.removeCallbacks(mFrame);
    }

    public boolean isRunning() {
        return mRunning;
    }

    private void onFrame() {
        long now = SystemClock.uptimeMillis();
        float seconds = (now - mLastFrameMillis) / 1000f;
        mLastFrameMillis = now;
        if (mScene != null) {
            mScene.onUpdate(seconds);
        }
        // The scene may have stopped and restarted the engine: keep a single pending frame.
        mHandler.removeCallbacks(mFrame);
        if (mRunning) {
            mHandler.postDelayed(mFrame, FRAME_MILLIS);
        }
    }

    /** Turns the view's touch into camera coordinates and hands it to the scene. */
    @Override
    public boolean onTouch(View pView, MotionEvent pEvent) {
        float x = pEvent.getX();
        float y = pEvent.getY();
        Camera camera = getCamera();
        if (pView.getWidth() != 0) {
            x = x * camera.getWidth() / pView.getWidth();
        }
        if (pView.getHeight() != 0) {
            y = y * camera.getHeight() / pView.getHeight();
        }
        TouchEvent touchEvent = new TouchEvent(x, y, pEvent.getActionMasked());
        if (mScene != null) {
            mScene.onSceneTouchEvent(touchEvent);
        }
        return true;
    }
}
