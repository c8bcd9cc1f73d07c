// Stand-in for AndEngine (GLES2): an empty music manager; nothing is drawn.
package org.andengine.audio.music;

/**
 * This is empty, unlike AndEngine's manager, which tracks its entities and master volume.
 */
public class MusicManager {
}
