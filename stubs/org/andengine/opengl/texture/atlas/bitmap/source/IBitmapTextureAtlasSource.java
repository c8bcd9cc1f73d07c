// Stand-in for AndEngine (GLES2): a picture with a size to place in an atlas; nothing is drawn.
package org.andengine.opengl.texture.atlas.bitmap.source;

public interface IBitmapTextureAtlasSource {
    int getTextureWidth();

    int getTextureHeight();
}
