// Stand-in for AndEngine (GLES2): a texture that is only flagged loaded or not; nothing is drawn.
package org.andengine.opengl.texture;

public abstract class Texture {
    private boolean mLoadedToHardware;

    public boolean isLoadedToHardware() {
        return mLoadedToHardware;
    }

    /**
     * This sets the flag at once, while AndEngine only queues the texture for loading.
     */
    public void load() {
        mLoadedToHardware = true;
    }

    public void unload() {
        mLoadedToHardware = false;
    }
}
