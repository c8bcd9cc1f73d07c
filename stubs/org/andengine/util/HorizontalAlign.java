// Stand-in for AndEngine (GLES2): the horizontal text alignment; nothing is drawn.
package org.andengine.util;

public enum HorizontalAlign {
    LEFT,
    CENTER,
    RIGHT
}
