// Stand-in for AndEngine (GLES2): keeps a text and works out its size from the font; nothing is drawn.
package org.andengine.entity.text;

import org.andengine.entity.Entity;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Text extends Entity {
    private final IFont mFont;
    private final int mCharactersMaximum;
    private final TextOptions mTextOptions;
    private CharSequence mText;

    public Text(float pX, float pY, IFont pFont, CharSequence pText, int pCharactersMaximum,
            TextOptions pTextOptions, VertexBufferObjectManager pVertexBufferObjectManager) {
        super(pX, pY);
        mFont = pFont;
        mCharactersMaximum = pCharactersMaximum;
        mTextOptions = pTextOptions;
        setText(pText);
    }

    /**
     * Sets the text; height = lines * line height, width = longest line's length * line height
     * (characters are taken as square).
     */
    public void setText(CharSequence pText) {
        mText = pText;
        String text = pText == null ? "" : pText.toString();
        int lines = 1;
        int longest = 0;
        int current = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                lines++;
                current = 0;
            } else {
                current++;
                longest = Math.max(longest, current);
            }
        }
        float lineHeight = mFont.getLineHeight();
        mWidth = longest * lineHeight;
        mHeight = lines * lineHeight;
    }

    public CharSequence getText() {
        return mText;
    }
}
