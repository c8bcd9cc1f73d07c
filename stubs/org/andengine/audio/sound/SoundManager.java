// Stand-in for AndEngine (GLES2): an empty sound manager; nothing is drawn.
package org.andengine.audio.sound;

/**
 * This is empty, unlike AndEngine's manager, which tracks its entities and master volume.
 */
public class SoundManager {
}
