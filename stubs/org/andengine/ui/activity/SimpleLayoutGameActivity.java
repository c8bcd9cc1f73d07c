// Stand-in for AndEngine (GLES2): a game activity laid out from a layout with a render view; nothing is drawn.
package org.andengine.ui.activity;

import org.andengine.entity.scene.Scene;
import org.andengine.opengl.view.RenderSurfaceView;

public abstract class SimpleLayoutGameActivity extends BaseGameActivity {
    protected abstract int getLayoutID();

    protected abstract int getRenderSurfaceViewID();

    protected abstract void onCreateResources();

    protected abstract Scene onCreateScene();

    @Override
    protected void onSetContentView() {
        setContentView(getLayoutID());
        mRenderSurfaceView = (RenderSurfaceView) findViewById(getRenderSurfaceViewID());
        mRenderSurfaceView.setRenderer(mEngine);
    }

    @Override
    protected void onCreateGame() {
        onCreateResources();
        mEngine.setScene(onCreateScene());
    }
}
