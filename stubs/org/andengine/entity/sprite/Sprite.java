// Stand-in for AndEngine (GLES2): an entity the size of its texture region, which can be touched; nothing is drawn.
package org.andengine.entity.sprite;

import org.andengine.entity.Entity;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Sprite extends Entity {
    private final ITextureRegion mTextureRegion;
    private int mBlendFunctionSource;
    private int mBlendFunctionDestination;

    public Sprite(float pX, float pY, ITextureRegion pTextureRegion,
            VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY);
        mTextureRegion = pTextureRegion;
        mWidth = pTextureRegion.getWidth();
        mHeight = pTextureRegion.getHeight();
    }

    public ITextureRegion getTextureRegion() {
        return mTextureRegion;
    }

    public void setBlendFunction(int pSource, int pDestination) {
        mBlendFunctionSource = pSource;
        mBlendFunctionDestination = pDestination;
    }

    /** Whether the scene point lies within this sprite's box (edges included). */
    public boolean contains(float pX, float pY) {
        return pX >= getX() && pX <= getX() + getWidth()
                && pY >= getY() && pY <= getY() + getHeight();
    }

    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
            float pTouchAreaLocalY) {
        return false;
    }
}
