/*
 * Lists RecordEntry rows under a tab bar and a three-way filter. applyFilter copies allItems, or
 * only the entries with slot 6 or slot 7, into visibleItems and rebuilds the ScrollView for that
 * count, so it must run again whenever allItems or the filter changes. Selecting a tab stores it
 * in a static field that the next instance reopens with, and sends a -22 packet carrying the
 * filter level. Tapping a row opens a card of three actions whose ids return through handleEvent
 * and act on that row's title.
 */
package com.game.menu;

import com.game.bubble.Hitbox2;
import com.game.bubble.MessageData;
import com.game.bubble.ScrollView;
import com.game.bubble.ChoiceWidget;
import com.game.bubble.IdLabel;
import com.game.bubble.RecordEntry;
import com.game.bubble.GameUtil;
import com.game.bubble.Strings;
import com.e.network.FontStyle;
import com.e.network.Packet;
import com.game.screens.BufferCursor;
import com.app.login.PacketHandler;
import com.ui.screen.PlainScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;
import com.ui.ListBox;
import app.graphics.GameCanvas;

import java.util.Vector;

public final class InventoryScreen2 extends PlainScreen {
    /**
     * Static, so the chosen tab survives closing and reopening the screen; the constructor
     * restores it.
     */
    private static int selectedTab;
    /**
     * Starts empty and is public; visibleItems reflects a new array only after applyFilter runs.
     */
    public RecordEntry[] allItems = new RecordEntry[0];
    private RecordEntry[] visibleItems = new RecordEntry[0];
    private ScrollView listView;
    private ChoiceWidget tabBar;
    private ListBox filterToggle;

    public InventoryScreen2(ScreenManager navigator) {
        this.navigator = navigator;
        this.resizeAndCenter(316, 213);
        this.showFooter = false;
        this.tabBar = new ChoiceWidget(new MessageData(1001, Strings.tabNames), 4, this.getRowHeight(), this.width - 8, 23, 76, this);
        // Event id 1002 from this toggle triggers applyFilter. Its model.level (0 for all, 1 for
        // slot 6, 2 for slot 7) is also sent whenever a tab is selected.
        this.filterToggle = this.addPanel(225, this.tabBar.getBottom() + 4, 80, 3, new MessageData(1002, Strings.filterNames), this, 0);
        // applyFilter must run before any paint or getHitBoxes call, because listView is only
        // created there.
        this.applyFilter();
        this.selectTab(selectedTab);
    }

    private void selectTab(int tab) {
        this.tabBar.selectTab(tab);
        // The filter is disabled on tab 0 and enabled on every other tab.
        switch (tab) {
            case 0:
                this.filterToggle.disabled = true;
                break;
            default:
                this.filterToggle.disabled = false;
        }
        // The tab number itself is not written: the payload is a fixed byte 4 followed by the
        // filter level, and send errors are swallowed.
        try {
            Packet rec = new Packet((byte) -22);
            rec.writeByte(4);
            rec.writeByte(this.filterToggle.model.level);
            rec.send();
        } catch (Exception e) {
            GameUtil.noOp4();
        }
    }

    @Override
    public final void handleKey(int key) {
    }

    @Override
    public final void handleEvent(int id, Object data, Widget caller) {
        switch (id) {
            case 1002:
                this.applyFilter();
                break;
            case 2002: {
                MessageData md = (MessageData) data;
                try {
                    PacketHandler.updateCurrent();
                    // md.id is the row index the card was created with in drawItem. If the list
                    // has shrunk since then, the lookup throws and the catch drops the action.
                    RecordEntry selected = this.visibleItems[md.id];
                    PacketHandler.sendCommandString(selected.title);
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            case 2003: {
                MessageData md = (MessageData) data;
                try {
                    PacketHandler.updateCurrent();
                    RecordEntry selected = this.visibleItems[md.id];
                    PacketHandler.sendTradeRequest(selected.title);
                    return;
                } catch (Exception e) {
                    return;
                }
            }
            case 2004: {
                MessageData md = (MessageData) data;
                try {
                    RecordEntry selected = this.visibleItems[md.id];
                    // The whisper target is stored in BufferCursor.selectedTitle before the chat
                    // screen is built. The whisper is then started on the current map screen with
                    // that chat screen.
                    BufferCursor.selectedTitle = selected.title;
                    DefaultGameScreen chatScreen = new DefaultGameScreen(PacketHandler.updateCurrent(), 6);
                    PacketHandler.updateCurrent().startWhisper(selected.title, chatScreen);
                    return;
                } catch (Exception e) {
                    return;
                }
            }
        }
    }

    @Override
    public final void paint(GameCanvas canvas) {
        this.drawPanel(canvas, this.posX, this.posY, this.width, this.height, Strings.listTitle, (byte) 2, this.showFooter);
        // Contents are drawn only when isPending() is false; otherwise only the panel frame
        // appears.
        if (!this.isPending()) {
            this.tabBar.paint(canvas);
            this.paintScrollBarOverlay(canvas, this.listView);
            // Header row 28 px high, drawn above the list origin at negative y, with columns at x
            // 20, 70, 130 and 190; the time column appears only on tab 0.
            this.drawBorderedBox(canvas, 0, -28, this.listView.width, 28, 4, 55, 56);
            FontStyle.drawAligned(FontStyle.boldStyle, canvas, Strings.indexHeader, 20, -15, 2, -10831436, -16777216);
            FontStyle.drawAligned(FontStyle.boldStyle, canvas, Strings.titleHeader, 70, -15, 2, -10831436, -16777216);
            if (this.tabBar.data.level == 0) {
                FontStyle.drawAligned(FontStyle.boldStyle, canvas, Strings.timeHeader, 130, -15, 2, -10831436, -16777216);
            }
            FontStyle.drawAligned(FontStyle.boldStyle, canvas, Strings.noteHeader, 190, -15, 2, -10831436, -16777216);
            this.paintScrollBar(canvas, this.listView);
            for (int i = 0; i < this.listView.itemCount; ++i) {
                // Only rows near the visible window are drawn, and row i's text is placed at
                // itemSize * i + 8.
                if (!this.listView.isNearVisible(i)) continue;
                if (i == this.listView.selectedIndex) {
                    canvas.setTint(3302510);
                    canvas.fillRect(0, this.listView.itemSize * i, this.listView.width, this.listView.itemSize);
                }
                RecordEntry record = this.visibleItems[i];
                // The shown number is the 1-based position in the filtered list, not the record's
                // index in allItems.
                FontStyle.drawAligned(FontStyle.defaultStyle, canvas, "" + (i + 1), 20, this.listView.itemSize * i + 8, 2, -3604601, -16777216);
                FontStyle.drawAligned(FontStyle.defaultStyle, canvas, record.title, 70, this.listView.itemSize * i + 8, 2, -3604601, -16777216);
                if (this.tabBar.data.level == 0) {
                    FontStyle.drawAligned(FontStyle.defaultStyle, canvas, GameUtil.formatLong(record.timestamp), 130, this.listView.itemSize * i + 8, 2, -3604601, -16777216);
                }
                FontStyle.drawAligned(FontStyle.defaultStyle, canvas, record.note, 190, this.listView.itemSize * i + 8, 2, -3604601, -16777216);
                // Slot 6 and slot 7 rows get an extra label at x 255; rows with other slots show
                // none there.
                if (record.slot == 6) {
                    FontStyle.drawAligned(FontStyle.defaultStyle, canvas, Strings.slot6Label, 255, this.listView.itemSize * i + 8, 2, -3604601, -16777216);
                    continue;
                }
                if (record.slot != 7) continue;
                FontStyle.drawAligned(FontStyle.defaultStyle, canvas, Strings.slot7Label, 255, this.listView.itemSize * i + 8, 2, -3604601, -16777216);
            }
            this.paintFrame(canvas);
        }
    }

    @Override
    public final void drawItem(Hitbox2 hitbox, int mouseX, int mouseY) {
        switch (hitbox.type) {
            case 1001:
                if (hitbox.owner.selectedIndex >= 0) {
                    // A negative selectedIndex means no tab was hit, so nothing changes.
                    InventoryScreen2.selectedTab = hitbox.owner.selectedIndex;
                    this.selectTab(hitbox.owner.selectedIndex);
                    break;
                }
                break;
            case 1003:
                if (hitbox.owner.selectedIndex >= 0) {
                    int selectedIndex = hitbox.owner.selectedIndex;
                    Vector options = new Vector();
                    options.addElement(new IdLabel(2002, Strings.commandOption));
                    options.addElement(new IdLabel(2003, Strings.tradeOption));
                    options.addElement(new IdLabel(2004, Strings.whisperOption));
                    // options always has three entries here, copied into parallel arrays so each
                    // label and its event code share an index.
                    if (options.size() > 0) {
                        String[] labels = new String[options.size()];
                        short[] codes = new short[options.size()];
                        for (int i = 0; i < options.size(); ++i) {
                            IdLabel item = (IdLabel) options.elementAt(i);
                            labels[i] = item.text;
                            codes[i] = (short) item.code;
                        }
                        // The row index travels as the MessageData id so handleEvent can look the
                        // record up in visibleItems.
                        this.focusedItem = this.createCardWindow(this, mouseX + 25, mouseY, new MessageData(selectedIndex, codes, labels));
                    }
                }
        }
    }

    public final void applyFilter() {
        RecordEntry[] newItems;
        int i;
        // Level 0 shares the allItems array itself, while levels 1 and 2 build new arrays in the
        // original order. Any other level keeps the previous visibleItems but still rebuilds the
        // list.
        if (this.filterToggle.model.level == 0) {
            this.visibleItems = this.allItems;
        } else if (this.filterToggle.model.level == 1) {
            Vector filtered = new Vector();
            for (int i2 = 0; i2 < this.allItems.length; ++i2) {
                if (this.allItems[i2].slot != 6) continue;
                filtered.add(this.allItems[i2]);
            }
            newItems = new RecordEntry[filtered.size()];
            for (i = 0; i < newItems.length; ++i) {
                newItems[i] = (RecordEntry) filtered.get(i);
            }
            this.visibleItems = newItems;
        } else if (this.filterToggle.model.level == 2) {
            Vector filtered = new Vector();
            for (int i2 = 0; i2 < this.allItems.length; ++i2) {
                if (this.allItems[i2].slot != 7) continue;
                filtered.add(this.allItems[i2]);
            }
            newItems = new RecordEntry[filtered.size()];
            for (i = 0; i < newItems.length; ++i) {
                newItems[i] = (RecordEntry) filtered.get(i);
            }
            this.visibleItems = newItems;
        }
        // The list view is recreated on every call, so scroll and selection state from the old
        // view is not carried over.
        this.listView = new ScrollView((byte) 1, 4, this.tabBar.getBottom() + 28, this.width - 8, 126, 18, this.visibleItems.length);
    }

    @Override
    public final void update() {
        this.tabBar.update();
        this.listView.animate();
    }

    @Override
    public final Vector getHitBoxes() {
        Vector boxes = super.getHitBoxes();
        // The tab bar's hitboxes are added as one nested element; the list hitbox uses type 1003,
        // which drawItem turns into the action card.
        boxes.addElement(this.tabBar.getHitBoxes());
        boxes.addElement(this.listView.createHitbox(1003, this));
        return boxes;
    }
}
