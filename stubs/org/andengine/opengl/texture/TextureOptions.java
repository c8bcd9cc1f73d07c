// Stand-in for AndEngine (GLES2): names a texture filtering option; nothing is drawn.
package org.andengine.opengl.texture;

public class TextureOptions {
    public static final TextureOptions BILINEAR_PREMULTIPLYALPHA = new TextureOptions();
}
