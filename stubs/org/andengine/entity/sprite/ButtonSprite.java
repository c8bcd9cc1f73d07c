// Stand-in for AndEngine (GLES2): a sprite that is pressed and clicked by touches; nothing is drawn.
package org.andengine.entity.sprite;

import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ButtonSprite extends Sprite {
    public interface OnClickListener {
        void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY);
    }

    private final ITextureRegion mPressedTextureRegion;
    private OnClickListener mOnClickListener;
    private boolean mPressed;

    public ButtonSprite(float pX, float pY, ITextureRegion pNormalTextureRegion,
            ITextureRegion pPressedTextureRegion,
            VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY, pNormalTextureRegion, pVertexBufferObjectManager);
        // The pressed region is only stored; AndEngine switches the shown tile while the button is
        // pressed, but nothing changes here.
        mPressedTextureRegion = pPressedTextureRegion;
    }

    public void setOnClickListener(OnClickListener pOnClickListener) {
        mOnClickListener = pOnClickListener;
    }

    /** Down presses; up while pressed releases and clicks; cancel releases. Always true. */
    @Override
    public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX,
            float pTouchAreaLocalY) {
        int action = pSceneTouchEvent.getAction();
        if (action == TouchEvent.ACTION_DOWN) {
            mPressed = true;
        } else if (action == TouchEvent.ACTION_UP) {
            if (mPressed) {
                mPressed = false;
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(this, pTouchAreaLocalX, pTouchAreaLocalY);
                }
            }
        } else if (action == TouchEvent.ACTION_CANCEL) {
            mPressed = false;
        }
        return true;
    }
}
