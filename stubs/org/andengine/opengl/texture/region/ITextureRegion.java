// Stand-in for AndEngine (GLES2): a part of a texture with a size; nothing is drawn.
package org.andengine.opengl.texture.region;

public interface ITextureRegion {
    float getWidth();

    float getHeight();
}
