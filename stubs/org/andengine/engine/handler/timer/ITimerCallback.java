// Stand-in for AndEngine (GLES2): called when a timer's interval has passed; nothing is drawn.
package org.andengine.engine.handler.timer;

public interface ITimerCallback {
    void onTimePassed(TimerHandler pTimerHandler);
}
