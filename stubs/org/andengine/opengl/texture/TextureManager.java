// Stand-in for AndEngine (GLES2): flags textures as loaded; nothing is drawn.
package org.andengine.opengl.texture;

public class TextureManager {
    /** Loads the texture; true when it was not loaded before. */
    public boolean loadTexture(Texture pTexture) {
        if (pTexture.isLoadedToHardware()) {
            return false;
        }
        pTexture.load();
        return true;
    }
}
