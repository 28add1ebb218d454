/*
 * Plays a list of TextPanel entries as a cutscene. update advances the two tray tweens, starts the
 * first entry once at most one tray is still moving, and types the current line one character per
 * tick, skipping over markup tags. A tap anywhere (hitbox 1000) either reveals the current entry
 * at once or moves to the next one. Moving past the end replaces both tweens with slide-out
 * tweens, and update dismisses once both have stopped. paint draws the trays, then the current
 * entry's typed lines with a portrait or item list on the side chosen by align.
 */
package com.game.menu;

import com.game.bubble.Hitbox2;
import com.game.bubble.TextPanel;
import com.game.bubble.Tween;
import com.game.bubble.Portal;
import com.game.bubble.ItemData;
import com.game.bubble.GameUtil;
import com.game.bubble.Player;
import com.game.bubble.Strings;
import com.e.network.BitmapFont2;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.Packet;
import com.e.network.SpriteCache;
import com.app.login.PacketHandler;
import com.app.login.StoryScene;
import com.ui.screen.ItemPanel;
import com.ui.screen.MenuScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;
import com.ui.ActionButton;
import com.app.screen.PixmapUtil;
import app.graphics.GameCanvas;

import java.util.Vector;

/**
 * Cutscene dialog. A 50 px top tray and a 100 px bottom tray slide in, each TextPanel in textPanels
 * types out, and then the trays slide out and the screen dismisses. endAction -1 or -2 holds on
 * the last entry. endAction 0 or more indexes a Portal in the current slot group.
 */
public final class DialogScreen extends MenuScreen {
    /**
     * Index 0 animates the top tray holder and index 1 the bottom one; update advances both every
     * tick and counts how many are still running.
     */
    private Tween[] slideTrays = new Tween[2];
    private ItemPanel[] slideHolders = new ItemPanel[2];
    /**
     * -1 means not started yet; textPanels.size() means past the last entry.
     */
    private int currentIndex = -1;
    /**
     * Number of characters of the line at lineIndex shown so far; paint draws substring(0,
     * charIndex) of that line.
     */
    private int charIndex;
    /**
     * Line being typed; lines before it are drawn in full and lines after it not at all. It equals
     * the line count once the entry is fully shown.
     */
    private int lineIndex;
    private Vector textPanels;
    /**
     * Also read by onBack, where it must be a valid index into the current slot group's extras for
     * packet 12 to be sent.
     */
    private int endAction;
    private ActionButton cancelButton;
    private ActionButton confirmButton;
    private ActionButton nextButton;
    /**
     * True once the current entry is fully revealed, either by a tap or by typing its last line to
     * the end; update uses it to place the session marker in StoryScene mode 0.
     */
    private boolean typing;

    public DialogScreen(ScreenManager navigator, Vector items, int endAction) {
        this.navigator = navigator;
        this.textPanels = items;
        this.showFooter = false;
        this.endAction = endAction;
        this.setSize(GameData.getInstance().gameWidth, GameData.getInstance().gameHeight);
        this.slideHolders[0] = new ItemPanel();
        this.slideHolders[0].setSize(this.width, 50);
        // The top tray starts with only its bottom 20 px on screen (50 px high, so y = -30) and
        // tweens to y 0. The bottom tray starts just below the screen and tweens to height - 100.
        this.slideHolders[0].set(0, -this.slideHolders[0].height + 20);
        this.slideTrays[0] = new Tween(this.slideHolders[0], (byte) 1, 0);
        this.slideHolders[1] = new ItemPanel();
        this.slideHolders[1].setSize(this.width, 100);
        this.slideHolders[1].set(0, this.height);
        this.slideTrays[1] = new Tween(this.slideHolders[1], (byte) 1, this.height - this.slideHolders[1].height);
        // The three buttons overlap near the centre. update hides all of them each tick and
        // reveals only those endAction allows, and drawItem handles their ids 200 to 202.
        this.cancelButton = this.addButton(this.width / 2 - 33, this.height - 30, Strings.handInLabel, this, 202, 15);
        this.confirmButton = this.addButton(this.width / 2 - 30 - 25, this.height - 30, Strings.confirmLabel, this, 201, 15);
        this.nextButton = this.addButton(this.width / 2 + 30 - 25, this.height - 30, Strings.nextLabel, this, 200, 15);
        this.cancelButton.setSize(66, this.cancelButton.height);
        this.confirmButton.setSize(50, this.confirmButton.height);
        this.nextButton.setSize(50, this.confirmButton.height);
    }

    @Override
    public final void handleKey(int key) {
    }

    @Override
    public final void handleEvent(int id, Object data, Widget caller) {
    }

    @Override
    public final void paint(GameCanvas canvas) {
        int i;
        for (i = 0; i < this.slideHolders.length; ++i) {
            PixmapUtil.drawScaled(canvas, -10, 0, this.slideHolders[i].posX, this.slideHolders[i].posY, this.slideHolders[i].width, this.slideHolders[i].height);
        }
        // Text is drawn only while currentIndex is a valid entry index, so nothing shows before
        // the trays arrive (-1) or after the last entry.
        if (this.currentIndex >= 0 && this.textPanels != null && this.textPanels.size() > 0 && this.currentIndex < this.textPanels.size()) {
            TextPanel entity = (TextPanel) this.textPanels.elementAt(this.currentIndex);
            if (entity.align == 2) {
                int centerX = this.width / 2;
                for (i = 0; i < entity.lines.size(); ++i) {
                    String line = entity.lines.elementAt(i).toString();
                    if (i == this.lineIndex) {
                        FontStyle.drawText(canvas, line.substring(0, this.charIndex), centerX, i * 14 + (this.height - 70), 2, -1);
                    } else if (i < this.lineIndex) {
                        FontStyle.drawText(canvas, line, centerX, i * 14 + (this.height - 70), 2, -1);
                    }
                }
            } else if (entity.align == 0) {
                // Left-speaker layout: the item list or portrait sprites are anchored at posX +
                // 30, 20 px above the bottom, and the text is left-aligned from posX + 60.
                if (entity.items != null) {
                    Player.drawSortedList(canvas, this.posX + 30, this.height - 20, entity.items, 0, false);
                } else if (entity.owner != null) {
                    // Each triangle supplies a sprite id, an angle code and offsets. On this side
                    // the angle is reversed and the x offset subtracted, which mirrors the
                    // right-side layout.
                    for (i = 0; i < entity.owner.triangles.length; ++i) {
                        short spriteId = entity.owner.triangles[i].coordX;
                        short angleCode = GameUtil.codeToReverseAngle(entity.owner.triangles[i].kind);
                        int spriteX = this.posX + 30 - entity.owner.triangles[i].coordY;
                        int spriteY = this.height - 20 + entity.owner.triangles[i].coordZ;
                        SpriteCache.drawClient(canvas, spriteId, angleCode, spriteX, spriteY, 33);
                    }
                }
                int startX = this.posX + 60;
                for (i = 0; i < entity.lines.size(); ++i) {
                    String line = entity.lines.elementAt(i).toString();
                    if (i == this.lineIndex) {
                        FontStyle.drawText(canvas, line.substring(0, this.charIndex), startX, i * 14 + (this.height - 70), 0, -1);
                    } else if (i < this.lineIndex) {
                        FontStyle.drawText(canvas, line, startX, i * 14 + (this.height - 70), 0, -1);
                    }
                }
            } else if (entity.align == 1) {
                // Right-speaker layout mirrors the left one: anchor at width - 30, forward angle,
                // x offset added, and the text right-aligned ending at width - 60.
                if (entity.items != null) {
                    Player.drawSortedList(canvas, this.width - 30, this.height - 20, entity.items, 0, false);
                } else if (entity.owner != null) {
                    for (i = 0; i < entity.owner.triangles.length; ++i) {
                        short spriteId = entity.owner.triangles[i].coordX;
                        short angleCode = GameUtil.codeToAngle(entity.owner.triangles[i].kind);
                        int spriteX = this.width - 30 + entity.owner.triangles[i].coordY;
                        int spriteY = this.height - 20 + entity.owner.triangles[i].coordZ;
                        SpriteCache.drawClient(canvas, spriteId, angleCode, spriteX, spriteY, 33);
                    }
                }
                int endX = this.width - 60;
                for (i = 0; i < entity.lines.size(); ++i) {
                    String line = entity.lines.elementAt(i).toString();
                    if (i == this.lineIndex) {
                        FontStyle.drawText(canvas, line.substring(0, this.charIndex), endX, i * 14 + (this.height - 70), 1, -1);
                    } else if (i < this.lineIndex) {
                        FontStyle.drawText(canvas, line, endX, i * 14 + (this.height - 70), 1, -1);
                    }
                }
            }
        }
    }

    @Override
    public final void drawItem(Hitbox2 hitbox, int mouseX, int mouseY) {
        switch (hitbox.type) {
            case 200: {
                // Next skips every remaining entry at once. The index is set past the end, so the
                // check below always holds and both trays get slide-out tweens; update then
                // dismisses the screen.
                this.currentIndex = this.textPanels.size();
                this.lineIndex = 0;
                this.charIndex = 0;
                if (this.currentIndex >= this.textPanels.size()) {
                    this.slideTrays[0] = new Tween(this.slideHolders[0], (byte) 1, -this.slideHolders[0].height);
                    this.slideTrays[1] = new Tween(this.slideHolders[1], (byte) 1, this.height);
                }
                return;
            }
            case 201: {
                this.goBack();
                // Confirm (an offer taken) sends packet 11 and the hand-in button packet 10, both
                // without payload and both after dismiss.
                Packet sendRec = new Packet((byte) 11);
                sendRec.send();
                return;
            }
            case 202: {
                this.goBack();
                Packet rec = new Packet((byte) 10);
                rec.send();
                return;
            }
            case 1000: {
                // Taps before the first entry starts, or after the last one has been passed, do
                // nothing.
                if (this.currentIndex < 0 || this.currentIndex >= this.textPanels.size()) {
                    return;
                }
                TextPanel dialog = (TextPanel) this.textPanels.elementAt(this.currentIndex);
                boolean flag = false;
                // An entry counts as unfinished while an earlier line remains, or while the last
                // line has more than one character left. Example: for a last line "Hello" (length
                // 5), charIndex 3 reveals the whole entry and charIndex 4 advances.
                if (this.lineIndex < dialog.lines.size() - 1) {
                    this.typing = true;
                    flag = false;
                } else if (this.lineIndex == dialog.lines.size() - 1) {
                    String chunk = dialog.lines.elementAt(this.lineIndex).toString();
                    if (this.charIndex < chunk.length() - 1) {
                        this.typing = true;
                        flag = false;
                    } else {
                        flag = true;
                    }
                } else {
                    flag = true;
                }
                if (flag) {
                    // With endAction -1 or -2, a tap on the finished last entry is ignored, so
                    // only the buttons shown by update can leave it.
                    if (this.currentIndex >= this.textPanels.size() - 1 && (this.endAction == -1 || this.endAction == -2)) {
                        return;
                    }
                    ++this.currentIndex;
                    this.charIndex = 0;
                    this.lineIndex = 0;
                    // Moving past the last entry starts the slide-out; update calls goBack once
                    // both tweens stop.
                    if (this.currentIndex >= this.textPanels.size()) {
                        this.slideTrays[0] = new Tween(this.slideHolders[0], (byte) 1, -this.slideHolders[0].height);
                        this.slideTrays[1] = new Tween(this.slideHolders[1], (byte) 1, this.height);
                    }
                } else {
                    // Setting lineIndex to the line count makes paint draw every line in full and
                    // stops update from typing this entry further.
                    this.charIndex = 0;
                    this.lineIndex = dialog.lines.size();
                }
            }
        }
    }

    @Override
    public final void update() {
        // Counts trays whose tween is still moving (0 once both are in place or gone).
        int trayCount = 0;
        int widgetIdx;
        for (widgetIdx = 0; widgetIdx < this.slideHolders.length; ++widgetIdx) {
            this.slideTrays[widgetIdx].advance();
            if (this.slideTrays[widgetIdx].isRunning()) {
                ++trayCount;
            }
        }
        // Dismiss only happens after the index has passed the last entry and both trays have
        // slid out.
        if (this.currentIndex >= this.textPanels.size() && trayCount == 0) {
            this.goBack();
        } else if (trayCount <= 1 && this.currentIndex < 0) {
            this.currentIndex = 0;
        }
        if (this.currentIndex >= 0 && this.currentIndex < this.textPanels.size()) {
            TextPanel dialog = (TextPanel) this.textPanels.elementAt(this.currentIndex);
            if (this.lineIndex < dialog.lines.size()) {
                ++this.charIndex;
                String line = dialog.lines.elementAt(this.lineIndex).toString();
                if (this.charIndex < line.length()) {
                    this.typing = false;
                    // Only a window of charIndex + 10 characters, capped at the line length, is
                    // scanned. Example: charIndex 5 on a 12-character line scans characters 0 to
                    // 12.
                    int chunkEnd = this.charIndex + 10 > line.length() ? line.length() : this.charIndex + 10;
                    String tagCandidate = line.substring(0, chunkEnd);
                    // move the cursor past the last tag found in the next few characters
                    int[] bracktag = null;
                    int[] tagpos = null;
                    // indexOfTag returns an int pair whose sum is where the next search starts.
                    // The loop restarts from the end of each tag it finds and keeps the last one.
                    while ((tagpos = BitmapFont2.indexOfTag(tagCandidate, tagpos == null ? 0 : tagpos[0] + tagpos[1])) != null) {
                        bracktag = tagpos;
                    }
                    // Jumping to that tag's end means the drawn prefix does not stop inside any
                    // tag found in the window.
                    if (bracktag != null && bracktag[0] + bracktag[1] > this.charIndex) {
                        this.charIndex = bracktag[0] + bracktag[1];
                    }
                } else {
                    // At the end of a line the cursor wraps to the next one; typing becomes true
                    // only when that was the last line.
                    this.charIndex = 0;
                    ++this.lineIndex;
                    this.typing = this.lineIndex == dialog.lines.size();
                }
            }
        }
        boolean flag = trayCount > 0;
        ActionButton btnCancel = this.cancelButton;
        ActionButton btnConfirm = this.confirmButton;
        // All buttons are hidden every update (they overlap); the end-of-dialog rules below then
        // show some again.
        this.nextButton.highlighted = true;
        btnConfirm.highlighted = true;
        btnCancel.highlighted = true;
        // On a fully shown last entry with trayCount 0, endAction -1 shows next and confirm, and
        // -2 shows only the hand-in button (202).
        if (!flag && this.currentIndex == this.textPanels.size() - 1) {
            TextPanel dialog = (TextPanel) this.textPanels.elementAt(this.currentIndex);
            if (this.lineIndex == dialog.lines.size()) {
                if (this.endAction == -1) {
                    this.nextButton.highlighted = false;
                    btnConfirm.highlighted = false;
                } else if (this.endAction == -2) {
                    btnCancel.highlighted = false;
                }
            }
        }
        // The session marker is disabled every tick and re-enabled only where a rule below places
        // it, so it stays off unless one applies this tick.
        GameData.getInstance().session.disable();
        if (this.navigator instanceof StoryScene) {
            // In StoryScene mode 0, the marker sits at (width - 100, height - 30) during the first
            // two entries once their text is fully revealed.
            if (((StoryScene) this.navigator).mode == 0 && (this.currentIndex == 0 || this.currentIndex == 1) && this.typing) {
                GameData.getInstance().session.setPosition(this.width - 100, this.height - 30);
                GameData.getInstance().session.enable();
            }
        } else if (this.navigator instanceof PacketHandler && this.navigator.screenStack.lastElement().equals(this)) {
            PacketHandler mapScreen = PacketHandler.updateCurrent();
            if (mapScreen.activeIndex <= 10) {
                if (!this.cancelButton.highlighted) {
                    GameData.getInstance().session.setPosition(this.width / 2, this.height - 15);
                    GameData.getInstance().session.enable();
                }
                if (!this.confirmButton.highlighted) {
                    GameData.getInstance().session.setPosition(this.width / 2 - 30, this.height - 15);
                    GameData.getInstance().session.enable();
                }
            }
        }
    }

    @Override
    public final Vector getHitBoxes() {
        super.getHitBoxes();
        Vector boxes = new Vector();
        // A single full-screen hitbox of type 1000 routes any tap into the advance logic in
        // drawItem.
        boxes.addElement(new Hitbox2(1000, 0, 0, this.width, this.height, null, this));
        return boxes;
    }

    @Override
    public final void onBack() {
        // After the normal back handling, packet 12 is sent when endAction is a valid index into
        // the current slot group's extras and that Portal's kind is 5. A null slot group or a
        // negative endAction sends nothing.
        super.onBack();
        PacketHandler mapScreen = PacketHandler.updateCurrent();
        ItemData dialog = mapScreen.currentSlotGroup();
        if (dialog != null) {
            if (this.endAction >= 0 && this.endAction < dialog.extras.size() && ((Portal) dialog.extras.elementAt(this.endAction)).kind == 5) {
                Packet packet = new Packet((byte) 12);
                packet.send();
            }
        }
    }
}
