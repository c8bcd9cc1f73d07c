// Stand-in for AndEngine (GLES2): a font with a line height; nothing is drawn.
package org.andengine.opengl.font;

public interface IFont {
    float getLineHeight();
}
