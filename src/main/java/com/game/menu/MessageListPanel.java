/*
 * Two-tab message viewer filled from one server packet. Tab 0 lists message titles and can open
 * one message's wrapped body, and tab 1 shows a block of wrapped text read first from the packet.
 * A ListMenu holds the tabs and the back button, and a grid of ScrollViews indexed by tab gives
 * each view its scrolling. drawItem switches between list and detail mode through detailOpen,
 * selectedRow and detailLines. paint and getHitBoxes read that same state to choose what to draw
 * and which hitboxes to expose.
 */
package com.game.menu;

import com.game.bubble.Hitbox2;
import com.game.bubble.ListMenu;
import com.game.bubble.ScrollView;
import com.game.bubble.GameUtil;
import com.game.bubble.Strings;
import com.game.bubble.MessageData;
import com.e.network.FontStyle;
import com.e.network.Packet;
import com.e.network.SpriteCache;
import com.ui.screen.PlainScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;
import com.ui.ActionButton;
import app.graphics.GameCanvas;

import java.util.Vector;

public final class MessageListPanel extends PlainScreen {
    private int selectedRow;
    private boolean detailOpen;
    /**
     * Wrapped lines of the open message body, rebuilt each time a row is opened.
     */
    private Vector detailLines = new Vector();
    private Vector chatLines = new Vector();
    /**
     * rows[0] holds the titles and rows[1] the matching bodies, both indexed by row position.
     */
    private String[][] rows;
    private ListMenu listBox;
    /**
     * Indexed by tab, then by view: [0][0] is the title list, [0][1] the open body and [1][0] the
     * tab 1 text.
     */
    private ScrollView[][] cells;
    private ActionButton backButton;

    public MessageListPanel(ScreenManager manager, Packet packet) {
        // Any read or layout failure is swallowed and leaves the later fields null.
        try {
            this.navigator = manager;
            this.showFooter = false;
            resizeAndCenter(299, 212);
            MessageData list = new MessageData(2000);
            list.labels = Strings.messageTabs;
            // Each separated piece is wrapped to a width of 186 on its own, so an explicit break
            // always starts a new line.
            String[] chatSplit = GameUtil.splitString(packet.readString(), "\\n");
            this.chatLines.clear();
            for (int i = 0; i < chatSplit.length; i++) {
                this.chatLines.addAll(FontStyle.wrapText(FontStyle.defaultStyle, chatSplit[i], 186));
            }
            int count = packet.readByte();
            // After the text, a signed byte gives the number of title and body string pairs, which
            // are read alternately.
            this.rows = new String[2][count];
            for (int i2 = 0; i2 < this.rows[0].length; i2++) {
                this.rows[0][i2] = packet.readString();
                this.rows[1][i2] = packet.readString();
            }
            this.listBox = new ListMenu(list, this.width, 1, getRowHeight() - 3, 87, getContentBottom() + 6, 33, this, false);
            // Sized to the number of tab labels, but only tabs 0 and 1 get views; update skips any
            // null entries.
            this.cells = new ScrollView[Strings.messageTabs.length][];
            this.cells[0] = new ScrollView[2];
            // Title rows are 26 high. The body view starts one title row plus 7 below the list's
            // top, has 15-high lines and holds 0 items until a row is opened.
            this.cells[0][0] = new ScrollView((byte) 1, this.listBox.getRight() + 8, getRowHeight() + 11, (this.width - 8) - 102, 156, 26, this.rows[0].length);
            this.cells[0][1] = new ScrollView((byte) 1, this.listBox.getRight() + 9, getRowHeight() + 11 + 26 + 7, (this.width - 8) - 102, 120, 15, 0);
            this.cells[1] = new ScrollView[1];
            this.cells[1][0] = new ScrollView((byte) 1, this.listBox.getRight() + 9, getRowHeight() + 10, (this.width - 8) - 102, 120, 15, this.chatLines.size());
            // The back button (id 9981) is added to tab 0 disabled, and it is enabled only while a
            // message is open.
            this.backButton = addButton((this.width - 8) - 29, getRowHeight() + 17, "", this, 9981, 398);
            this.backButton.setDisabled(true);
            this.listBox.addItem(this.backButton, 0);
            this.listBox.selectItem(0);
        } catch (Exception e) {
        }
    }

    /**
     * Draws a chip as a 40x6 rectangle starting 2 above y, then a 38x4 fill in the given colour
     * inset by one pixel on each side.
     */
    private static void drawHighlight(GameCanvas g, int x, int y, int color) {
        g.setTint(-16777216);
        g.fillRect(x, y - 2, 40, 6);
        g.setTint(color);
        g.fillRect(x + 1, (y + 1) - 2, 38, 4);
    }

    @Override
    public final void handleKey(int key) {
    }

    @Override
    public final void handleEvent(int id, Object data, Widget source) {
    }

    @Override
    public final void paint(GameCanvas g) {
        try {
            drawPanel(g, this.posX, this.posY, this.width, this.height, Strings.messageListTitle, (byte) 2, this.showFooter);
            if (!isPending()) {
                this.listBox.paint(g);
                this.listBox.drawOffset(g, this.posX, this.posY);
                switch (this.listBox.getSelectedIndex()) {
                    case 0:
                        if (this.detailOpen) {
                            // In detail mode the selected title is redrawn as a single highlighted
                            // row at the top of the title view, using sprite 396 instead of the
                            // list's 395.
                            g.setTint(-1288875425);
                            g.setAlpha(50);
                            g.fillRect(this.cells[0][0].posX + 1, this.cells[0][0].posY + 1, this.cells[0][0].width - 2, this.cells[0][0].itemSize - 2);
                            g.resetAlpha();
                            g.setTint(-1288875425);
                            g.drawBorder(this.cells[0][0].posX + 1, this.cells[0][0].posY + 1, this.cells[0][0].width - 2, this.cells[0][0].itemSize - 2);
                            FontStyle.drawText(g, this.rows[0][this.selectedRow], this.cells[0][0].posX + 22, this.cells[0][0].posY + 12, 0, -1);
                            SpriteCache.drawClient(g, 396, 0, this.cells[0][0].posX + 6, this.cells[0][0].posY + 8, 20);
                            paintScrollBar(g, this.cells[0][1]);
                            for (int i2 = 0; i2 < this.cells[0][1].itemCount; i2++) {
                                if (this.listBox.getSelectedIndex() == 0) {
                                    // a #CHP marker is blanked out and a coloured chip is drawn in its place
                                    if (((String) this.detailLines.get(i2)).contains("#CHP")) {
                                        String output = null;
                                        int chpIndex = ((String) this.detailLines.get(i2)).indexOf("#CHP");
                                        // The chip's x is what countWrappedLines returns for the
                                        // text before the marker, plus 3.
                                        int xPos = FontStyle.countWrappedLines(FontStyle.defaultStyle, ((String) this.detailLines.get(i2)).substring(0, chpIndex)) + 3;
                                        if (((String) this.detailLines.get(i2)).contains("#CHPCYAN")) {
                                            // The marker is replaced by a run of spaces to leave
                                            // room for the chip. The chip is drawn before the
                                            // line, so the text lands over it.
                                            output = ((String) this.detailLines.get(i2)).replace("#CHPCYAN", "                       ");
                                            drawHighlight(g, xPos, (this.cells[0][1].itemSize * i2) + 6, -16711681);
                                        } else if (((String) this.detailLines.get(i2)).contains("#CHPPURPLE")) {
                                            output = ((String) this.detailLines.get(i2)).replace("#CHPPURPLE", "                       ");
                                            drawHighlight(g, xPos, (this.cells[0][1].itemSize * i2) + 6, -9942667);
                                        }
                                        FontStyle.drawText(g, output, 2, (this.cells[0][1].itemSize * i2) + 6, 0, -1);
                                    } else {
                                        FontStyle.drawText(g, (String) this.detailLines.get(i2), 2, (this.cells[0][1].itemSize * i2) + 6, 0, -1);
                                    }
                                } else {
                                    FontStyle.drawText(g, (String) this.detailLines.get(i2), 2, (this.cells[0][1].itemSize * i2) + 6, 0, -1);
                                }
                            }
                            paintFrame(g);
                            return;
                        }
                        paintScrollBar(g, this.cells[0][0]);
                        // In list mode each title row gets a translucent box, a border and sprite
                        // 395. The row at pendingIndex draws its title at 13 instead of 12, one
                        // pixel lower.
                        for (int i3 = 0; i3 < this.cells[0][0].itemCount; i3++) {
                            g.setTint(-1288875425);
                            g.setAlpha(50);
                            g.fillRect(1, (this.cells[0][0].itemSize * i3) + 1, this.cells[0][0].width - 2, this.cells[0][0].itemSize - 2);
                            g.resetAlpha();
                            g.setTint(-1288875425);
                            g.drawBorder(1, (this.cells[0][0].itemSize * i3) + 1, this.cells[0][0].width - 2, this.cells[0][0].itemSize - 2);
                            SpriteCache.drawClient(g, 395, 0, 6, (this.cells[0][0].itemSize * i3) + 8, 20);
                            if (this.cells[0][0].pendingIndex == i3) {
                                FontStyle.drawText(g, this.rows[0][i3], 22, (this.cells[0][0].itemSize * i3) + 13, 0, -1);
                            } else {
                                FontStyle.drawText(g, this.rows[0][i3], 22, (this.cells[0][0].itemSize * i3) + 12, 0, -1);
                            }
                        }
                        paintFrame(g);
                        return;
                    case 1:
                        paintScrollBar(g, this.cells[1][0]);
                        // Lines are spaced by the view's item size of 15, so line i sits at 15*i +
                        // 6.
                        for (int i4 = 0; i4 < this.chatLines.size(); i4++) {
                            FontStyle.drawText(g, (String) this.chatLines.get(i4), 2, (this.cells[1][0].itemSize * i4) + 6, 0, -1);
                        }
                        paintFrame(g);
                        return;
                    default:
                        return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void drawItem(Hitbox2 hitbox, int x, int y) {
        // 9980 is the title-list hitbox type. Opening row i rewraps rows[1][i], resizes the body
        // view to that many lines and scrolls it back to 0, so a long earlier message leaves no
        // offset behind.
        if (hitbox.type == 9980) {
            if (hitbox.owner.selectedIndex >= 0) {
                this.selectedRow = hitbox.owner.selectedIndex;
                String[] chatSplit = GameUtil.splitString(this.rows[1][this.selectedRow], "\\n");
                this.detailLines.clear();
                for (int i2 = 0; i2 < chatSplit.length; i2++) {
                    this.detailLines.addAll(FontStyle.wrapText(FontStyle.defaultStyle, chatSplit[i2], 186));
                }
                this.detailOpen = true;
                this.cells[0][1].configure(this.cells[0][1].leadCount, this.cells[0][1].itemSize, this.detailLines.size());
                this.cells[0][1].setPosition(0);
                this.backButton.setDisabled(false);
            }
        } else if (hitbox.type == 9981) {
            this.detailOpen = false;
            this.backButton.setDisabled(true);
        } else if (hitbox.type == 2000 && hitbox.owner.selectedIndex >= 0) {
            this.listBox.selectItem(hitbox.owner.selectedIndex);
        }
    }

    @Override
    public final void update() {
        // Animates every existing ScrollView, including the views of the tab that is not shown.
        this.listBox.tick();
        for (int i = 0; i < this.cells.length; i++) {
            if (this.cells[i] != null) {
                for (int i2 = 0; i2 < this.cells[i].length; i2++) {
                    if (this.cells[i][i2] != null) {
                        this.cells[i][i2].animate();
                    }
                }
            }
        }
    }

    @Override
    public final Vector getHitBoxes() {
        // Keeps the superclass hitboxes and adds the tab control. Tab 0 adds the body view as 9990
        // or the title list as 9980, and tab 1 adds no view hitbox.
        Vector v = super.getHitBoxes();
        v.addElement(this.listBox.getFocus());
        switch (this.listBox.getSelectedIndex()) {
            case 0:
                if (this.detailOpen) {
                    v.addElement(this.cells[0][1].createHitbox(9990, this));
                    break;
                } else {
                    v.addElement(this.cells[0][0].createHitbox(9980, this));
                    break;
                }
        }
        return v;
    }

    @Override
    public final void onBack() {
        super.onBack();
    }
}
