// Stand-in for AndEngine (GLES2): music that only keeps its playing and looping state; nothing is drawn.
package org.andengine.audio.music;

public class Music {
    private boolean mPlaying;
    private boolean mLooping;
    private boolean mReleased;

    /**
     * Play after release only sets the flag here, whereas AndEngine's Music throws for a released
     * entity.
     */
    public void play() {
        mPlaying = true;
    }

    public void pause() {
        mPlaying = false;
    }

    public void stop() {
        mPlaying = false;
    }

    public void release() {
        mPlaying = false;
        mReleased = true;
    }

    public void setLooping(boolean pLooping) {
        mLooping = pLooping;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public boolean isLooping() {
        return mLooping;
    }

    public boolean isReleased() {
        return mReleased;
    }
}
