// Stand-in for AndEngine (GLES2): flags fonts as loaded; nothing is drawn.
package org.andengine.opengl.font;

public class FontManager {
    public void loadFont(Font pFont) {
        pFont.mLoaded = true;
    }
}
