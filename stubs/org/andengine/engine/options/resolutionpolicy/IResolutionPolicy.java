// Stand-in for AndEngine (GLES2): marks a resolution policy; nothing is drawn.
package org.andengine.engine.options.resolutionpolicy;

public interface IResolutionPolicy {
}
