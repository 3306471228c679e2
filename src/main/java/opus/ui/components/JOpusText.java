/*
 * Caps the field's length with a document filter that trims every insertion or replacement to the
 * room left, so typing, pasting and setText all pass the same check.
 */
package opus.ui.components;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Text field that refuses, whether typed, pasted or set, every character beyond the count given
 * to setMaxCharacters. Without that call it takes any length.
 */
public class JOpusText extends JTextField {

    private int maxCharacters = Integer.MAX_VALUE;

    public JOpusText() {
        ((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
            // An insertion is a replacement that removes nothing, so one rule covers both.
            public void insertString(FilterBypass fb, int offset, String text, AttributeSet attrs) throws BadLocationException {
                replace(fb, offset, 0, text, attrs);
            }

            public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
                // Replaced characters count as freed room. With a limit of 3, text "00" and "14"
                // typed at the end, room is 3 - 2 + 0 = 1 and the result is "001". With the
                // default limit the sum never passes Integer.MAX_VALUE, because the replaced
                // length is never more than the document's length.
                int libres = maxCharacters - fb.getDocument().getLength() + length;
                if (text != null && text.length() > libres) {
                    // Room is negative when the limit was lowered below the current length; then
                    // nothing is inserted, but the replaced range is still removed.
                    text = text.substring(0, Math.max(libres, 0));
                }
                super.replace(fb, offset, length, text, attrs);
            }
        });
    }

    /**
     * The new limit only applies to later edits; text already in the field is not cut.
     */
    public void setMaxCharacters(int maxCharacters) {
        this.maxCharacters = maxCharacters;
    }
}
