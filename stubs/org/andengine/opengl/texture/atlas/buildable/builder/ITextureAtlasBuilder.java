// Stand-in for AndEngine (GLES2): places sources into an atlas; nothing is drawn.
package org.andengine.opengl.texture.atlas.buildable.builder;

import java.util.List;

public interface ITextureAtlasBuilder<S, T> {
    void build(T pTextureAtlas, List<S> pSources) throws TextureAtlasBuilderException;

    public static class TextureAtlasBuilderException extends Exception {
        private static final long serialVersionUID = 1L;

        public TextureAtlasBuilderException(String pMessage) {
            super(pMessage);
        }
    }
}
