// Stand-in for AndEngine (GLES2): an empty vertex buffer manager; nothing is drawn.
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
}
