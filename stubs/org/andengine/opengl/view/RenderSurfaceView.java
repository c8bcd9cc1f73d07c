// Stand-in for AndEngine (GLES2): a plain view whose touches go to the engine; nothing is drawn.
package org.andengine.opengl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.andengine.engine.Engine;

public class RenderSurfaceView extends View {
    public RenderSurfaceView(Context pContext) {
        super(pContext);
    }

    public RenderSurfaceView(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
    }

    /** Sends this view's touches to the engine. */
    public void setRenderer(Engine pEngine) {
        setOnTouchListener(pEngine);
    }
}
