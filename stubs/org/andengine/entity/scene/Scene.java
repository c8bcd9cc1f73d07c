// Stand-in for AndEngine (GLES2): the root entity, with touch areas, a touch listener and timers; nothing is drawn.
package org.andengine.entity.scene;

import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.Entity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;

public class Scene extends Entity {
    private final List<Sprite> mTouchAreas = new ArrayList<Sprite>();
    private final List<TimerHandler> mUpdateHandlers = new ArrayList<TimerHandler>();
    private IOnSceneTouchListener mOnSceneTouchListener;

    public Scene() {
        super(0, 0);
    }

    public void registerTouchArea(Sprite pTouchArea) {
        mTouchAreas.add(pTouchArea);
    }

    public boolean unregisterTouchArea(Sprite pTouchArea) {
        return mTouchAreas.remove(pTouchArea);
    }

    public void clearTouchAreas() {
        mTouchAreas.clear();
    }

    public void setOnSceneTouchListener(IOnSceneTouchListener pOnSceneTouchListener) {
        mOnSceneTouchListener = pOnSceneTouchListener;
    }

    /**
     * Offers the touch to the touch areas containing its point, in order of registration; the
     * first that takes it ends the handling. Otherwise the scene touch listener gets it.
     */
    public boolean onSceneTouchEvent(TouchEvent pSceneTouchEvent) {
        float x = pSceneTouchEvent.getX();
        float y = pSceneTouchEvent.getY();
        List<Sprite> touchAreas = new ArrayList<Sprite>(mTouchAreas);
        for (int i = 0; i < touchAreas.size(); i++) {
            Sprite area = touchAreas.get(i);
            if (area.contains(x, y)
                    && area.onAreaTouched(pSceneTouchEvent, x - area.getX(), y - area.getY())) {
                return true;
            }
        }
        if (mOnSceneTouchListener != null) {
            return mOnSceneTouchListener.onSceneTouchEvent(this, pSceneTouchEvent);
        }
        return false;
    }

    public void registerUpdateHandler(TimerHandler pUpdateHandler) {
        mUpdateHandlers.add(pUpdateHandler);
    }

    public boolean unregisterUpdateHandler(TimerHandler pUpdateHandler) {
        return mUpdateHandlers.remove(pUpdateHandler);
    }

    public void clearUpdateHandlers() {
        mUpdateHandlers.clear();
    }

    /** Runs the update handlers (over a copy), then the modifiers and children. */
    @Override
    public void onUpdate(float pSecondsElapsed) {
        List<TimerHandler> handlers = new ArrayList<TimerHandler>(mUpdateHandlers);
        for (int i = 0; i < handlers.size(); i++) {
            handlers.get(i).onUpdate(pSecondsElapsed);
        }
        super.onUpdate(pSecondsElapsed);
    }
}
