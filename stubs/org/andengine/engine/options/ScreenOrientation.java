// Stand-in for AndEngine (GLES2): the screen orientation option; nothing is drawn.
package org.andengine.engine.options;

public enum ScreenOrientation {
    PORTRAIT_FIXED
}
