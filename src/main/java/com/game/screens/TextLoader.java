/*
 * Runs on the thread HelpPanel starts in its constructor. It splits the help text on CRLF into the
 * panel's line list, then replaces both of the panel's scroll views so they count the loaded
 * lines. Any exception goes to GameUtil.noOp4.
 */
package com.game.screens;

import com.game.bubble.GameUtil;
import com.game.bubble.ScrollView;
import com.game.bubble.Strings;

final class TextLoader implements Runnable {
    private HelpPanel owner;

    TextLoader(HelpPanel panel) {
        this.owner = panel;
    }

    public final void run() {
        try {
            // Splitting only on "\r\n" means text that uses bare "\n" line breaks loads as a
            // single line.
            String[] parts = Strings.helpText.split("\r\n");
            this.owner.lines.clear();

            for(int i = 0; i < parts.length; ++i) {
                this.owner.lines.addElement(parts[i]);
            }

            // The constructor's view counted zero lines; this one is built over the loaded count
            // with the same 12-pixel rows.
            this.owner.scrollBar = new ScrollView((byte)1, 5, 30, this.owner.width - 10, 120, 12, this.owner.lines.size());
            this.owner.focusBar = new ScrollView((byte)1, this.owner.inputField.posX, this.owner.inputField.posY, this.owner.inputField.width, this.owner.inputField.height, this.owner.inputField.height, 1);
        } catch (Exception e) {
            GameUtil.noOp4();
        }

    }
}
