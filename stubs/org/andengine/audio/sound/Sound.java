// Stand-in for AndEngine (GLES2): a sound that only keeps its playing state; nothing is drawn.
package org.andengine.audio.sound;

public class Sound {
    private boolean mPlaying;
    private boolean mReleased;

    /**
     * After release this still marks the sound playing, whereas AndEngine throws for a released
     * sound.
     */
    public void play() {
        mPlaying = true;
    }

    public void stop() {
        mPlaying = false;
    }

    public void release() {
        mPlaying = false;
        mReleased = true;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public boolean isReleased() {
        return mReleased;
    }
}
