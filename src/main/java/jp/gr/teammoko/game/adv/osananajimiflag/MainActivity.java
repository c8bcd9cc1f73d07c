/*
 * Sets up a fixed 480x800 portrait game with sound and music and starts it on InitialScene. The
 * running scene takes key presses and stops or restarts its music as the activity pauses or
 * resumes. The engine's current scene is the shared state here: getRunningScene reads it, and
 * backToInitial replaces it with a new InitialScene. On destroy the activity asks the resource
 * utility to reset its textures.
 */
package jp.gr.teammoko.game.adv.osananajimiflag;

import android.view.KeyEvent;
import android.view.View;

import iconad.IconAdLoader;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.scene.Scene;

/**
 * ゲームを動かすアクティビティ.<br>
 */
public class MainActivity extends MultiSceneActivity {
    private static final int CAMERA_WIDTH = 480;
    private static final int CAMERA_HEIGHT = 800;

    public IconAdLoader myIconAdLoader;
    public View view1;
    public View view2;
    public View view3;
    public View view4;

    @Override
    public EngineOptions onCreateEngineOptions() {
        Camera camera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
        // RatioResolutionPolicy keeps the 480:800 shape on any screen; the audio flags must stay
        // on, because the engine refuses to hand out its sound and music managers when they are
        // off.
        EngineOptions eo = new EngineOptions(true, ScreenOrientation.PORTRAIT_FIXED,
                new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), camera);
        eo.getAudioOptions().setNeedsSound(true);
        eo.getAudioOptions().setNeedsMusic(true);

        return eo;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_main;
    }

    @Override
    protected int getRenderSurfaceViewID() {
        return R.id.renderView;
    }

    @Override
    protected void onSetContentView() {
        // The superclass sets the layout first, so the four ad views can only be looked up after
        // this call.
        super.onSetContentView();

        // アイコン広告
        myIconAdLoader = new IconAdLoader();
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        view3 = findViewById(R.id.view3);
        view4 = findViewById(R.id.view4);
    }

    @Override
    protected void onCreateResources() {
    }

    @Override
    protected Scene onCreateScene() {
        return new InitialScene(this);
    }

    @Override
    public void backToInitial() {
        // Builds a new InitialScene on each call instead of reusing one.
        getEngine().setScene(new InitialScene(this));
    }

    /**
     * 表示中のシーンを返す.<br>
     *
     * @return 表示中のシーン、まだ無ければnull
     */
    private KeyListenScene getRunningScene() {
        Scene scene = getEngine().getScene();
        // Gives null before the first scene is set or when the shown scene is not a
        // KeyListenScene, so callers must check it.
        return (scene instanceof KeyListenScene) ? (KeyListenScene) scene : null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        KeyListenScene scene = getRunningScene();
        if (scene != null) {
            scene.stopMusic();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        KeyListenScene scene = getRunningScene();
        if (scene != null) {
            scene.restartMusic();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 次に起動したアクティビティが新しいテクスチャを作れるようにする
        getResourceUtil().resetAllTexture();
    }

    /**
     * キー押下イベントは表示中のシーンへ渡し、処理されなければ通常の動作に任せる.<br>
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        KeyListenScene scene = getRunningScene();
        if (scene != null && scene.dispatchKeyEvent(e)) {
            return true;
        }
        return super.dispatchKeyEvent(e);
    }
}
