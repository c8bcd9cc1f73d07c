// Stand-in for AndEngine (GLES2): says whether sound and music are wanted; nothing is drawn.
package org.andengine.engine.options;

public class AudioOptions {
    private boolean mNeedsSound;
    private boolean mNeedsMusic;

    public AudioOptions setNeedsSound(boolean pNeedsSound) {
        mNeedsSound = pNeedsSound;
        return this;
    }

    public AudioOptions setNeedsMusic(boolean pNeedsMusic) {
        mNeedsMusic = pNeedsMusic;
        return this;
    }

    public boolean needsSound() {
        return mNeedsSound;
    }

    public boolean needsMusic() {
        return mNeedsMusic;
    }
}
