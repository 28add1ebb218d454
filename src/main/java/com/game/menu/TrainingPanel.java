/*
 * Shows two inner tabs of PacketHandler listings: marketListings on tab 0 with category, filter
 * and page controls, and myListings on tab 1 with an item slot, an amount field and a fee level
 * for submitting an entry. syncActiveList points listings, activeList, activeRows and
 * activeButtons at the selected inner tab, and paint, update, getHitBoxes and drawItem index
 * through those four together. Clicks return to drawItem as ids: 1001 to 1014 for controls, the
 * 7000 and 8000 ranges for rows, and 2000 or 2010 as prompt answers. Each action ends in a packet,
 * after a requirement check or prompt where one is needed.
 */
package com.game.menu;

import com.game.bubble.ChoiceWidget;
import com.game.bubble.DelegatingSprite;
import com.game.bubble.GameUtil;
import com.game.bubble.Hitbox2;
import com.game.bubble.Item;
import com.game.bubble.LogEntry;
import com.game.bubble.MessageData;
import com.game.bubble.Player;
import com.game.bubble.ScrollView;
import com.game.bubble.SelectionGroup;
import com.game.bubble.Strings;
import com.game.screens.StatusEntry;
import com.app.login.PacketHandler;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.Packet;
import com.ui.ActionButton;
import com.ui.ListBox;
import com.ui.RadioButton;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;
import app.graphics.GameCanvas;

import java.util.Vector;

public final class TrainingPanel extends ItemShopPanel {

    /** Entries shown on the active tab */
    private LogEntry[] listings;
    /**
     * There is one ScrollView per inner tab, and activeList aliases whichever one syncActiveList
     * chose.
     */
    private ScrollView primaryList;
    private ScrollView secondaryList;
    private ScrollView activeList;
    /**
     * Per-row sprites are sized to each row's button, and getHitBoxes moves them onto the button's
     * screen position.
     */
    private ScrollView[] primaryRows;
    private ScrollView[] secondaryRows;
    private ScrollView[] activeRows;
    /**
     * There is one button per listing at x = 166, with row i at y = 33 * i + 5.
     */
    private ActionButton[] primaryButtons;
    private ActionButton[] secondaryButtons;
    private ActionButton[] activeButtons;
    /**
     * Item placed in the tab 1 slot. onBack returns it to the inventory at its sortIndex, while
     * clearAmount drops it.
     */
    public Item pendingItem;
    /**
     * Index into listings of the row last clicked, or -1 when there is none. drawItem clears it on
     * every tab 0 click, after using it for prompt answer 2000.
     */
    private int selectedIndex = -1;

    /** Tab titles */
    private String[] tabTitles = Strings.trainingTabs;

    /** Cost of each option in the cost list */
    private int[] levelCosts = {1000, 2000, 3000, 6000, 10000};
    private ListBox[] tabButtons = new ListBox[2];
    private ChoiceWidget tabs;
    /**
     * Page last requested through sendQueueState. The paging ids 1012 to 1014 send other indexes
     * without storing them here.
     */
    public int page;
    /**
     * Filter radio group; its state is the second byte of every page request.
     */
    private SelectionGroup queueRef;
    /**
     * Area of the tab 1 item slot, drawn in paint and clickable as id 1002.
     */
    private ScrollView footerLayout;
    private StatusEntry amountField;

    // Last interaction: 1 = row, 2 = row button, 3 = item slot
    public int mode;
    /**
     * Entry kept between confirmItem's prompt and its 2010 answer, because selectedIndex is
     * already -1 by the time the answer arrives.
     */
    private LogEntry confirmEntry;

    public TrainingPanel(ScreenManager navigator) {
        super(navigator, new String[] {Strings.trainingTitle});
        // Both listing arrays start empty, so the lists below are built with zero rows until they
        // are rebuilt for new data.
        PacketHandler.getInstance().marketListings = new LogEntry[0];
        PacketHandler.getInstance().myListings = new LogEntry[0];
        // Tab clicks arrive in drawItem as id 1001.
        tabs = new ChoiceWidget(new MessageData(1001, tabTitles), 4, getRowHeight(), width - 8, 23, 84, this);
        // The category list and the filter radios both use id 1000, which handleEvent answers by
        // returning to page 0 and requesting again.
        tabButtons[0] = new ListBox(10, 73, 85, 6, new MessageData(1000, GameData.getInstance().stringLists[GameData.getInstance().state]), this, 0, true);
        tabs.addToTab(tabButtons[0], 0);
        queueRef = new SelectionGroup(1000);
        tabs.addToTab(new RadioButton(10, 111, Strings.queueFilter1, this, queueRef), 0);
        tabs.addToTab(new RadioButton(10, 130, Strings.queueFilter2, this, queueRef), 0);
        tabs.addToTab(new RadioButton(10, 149, Strings.queueFilter3, this, queueRef), 0);
        tabs.addToTab(new RadioButton(10, 168, Strings.queueFilter4, this, queueRef), 0);
        tabs.addToTab(new RadioButton(10, 187, Strings.queueFilter5, this, queueRef), 0);
        // Footer paging ids are 1011 first, 1012 previous, 1013 next and 1014 last. They are
        // handled in drawItem.
        ActionButton btn = new ActionButton(171, getContentBottom() + 5, "", this, 1012, 286);
        btn.frame = -360;
        tabs.addToTab(btn, 0);
        btn = new ActionButton(146, getContentBottom() + 5, "", this, 1011, 287);
        btn.frame = -360;
        tabs.addToTab(btn, 0);
        tabs.addToTab(new ActionButton(218, getContentBottom() + 5, "", this, 1013, 286), 0);
        tabs.addToTab(new ActionButton(243, getContentBottom() + 5, "", this, 1014, 287), 0);
        buildPrimaryList();
        // A 28 by 28 cell at x = 11, row height + 32, used only as the tab 1 item slot.
        footerLayout = new ScrollView((byte)0, 11, getRowHeight() + 32, 28, 28, 28, 1);
        btn = new ActionButton(45, 64, Strings.submitLabel, this, 1010, 15);
        btn.setSize(45, 22);
        tabs.addToTab(btn, 1);
        amountField = new StatusEntry(10, 105, 80, "", this, 0, 2, 0);
        tabs.addToTab(amountField, 1);
        MessageData mdata = new MessageData(200);
        mdata.labels = Strings.costLevelLabels;
        mdata.level = 0;
        // The fee level list starts at level 0, which selects levelCosts[0] = 1000 until it is
        // changed.
        tabButtons[1] = new ListBox(10, 165, 80, 5, mdata, this, 1, true);
        tabs.addToTab(tabButtons[1], 1);
        buildSecondaryList();
        // selectTab(0) runs syncActiveList here because tabs already exists. Then the current page
        // and the list are requested.
        tabs.selectTab(0);
        selectTab(0);
        sendQueueState();
        requestList();
    }

    /** Asks for confirmation, or sends the action for the entry */
    private void confirmItem(boolean confirm, LogEntry item) {
        try {
            // The entry is stored before either branch, so the 2010 prompt answer in drawItem can
            // find it after selectedIndex has been reset.
            confirmEntry = item;
            if (confirm) {
                GameData.getInstance().getScreen().showPrompt(Strings.confirmActionPrompt, 2010, this);
            } else {
                // Packet -19 carries only the entry's time field.
                Packet pkt = new Packet((byte) -19);
                pkt.writeLong(item.time);
                pkt.send();
            }
        } catch (Exception e) { GameUtil.noOp4(); }
    }

    /** Checks the requirement, then asks for confirmation or sends the request for the entry */
    private void requestItem(boolean confirm, LogEntry item) {
        try {
            // The player's strength is compared with the entry's kind. For example, strength 40
            // against kind 50 only shows the status line, with no prompt and no packet.
            if (Player.getInstance().strength < item.kind) {
                GameData.getInstance().getScreen().showStatus(Strings.requirementNotMet, -65536);
            } else if (confirm) {
                // Prompt id 2000 comes back to drawItem, which calls this method again with
                // confirm set to false.
                GameData.getInstance().getScreen().showPrompt(Strings.requestPromptStart + item.item.getTemplate().name + Strings.requestPromptMiddle + item.kind + Strings.requestPromptEnd, 2000, this);
            } else {
                Packet pkt = new Packet((byte) 98);
                pkt.writeLong(item.time);
                pkt.send();
            }
        } catch (Exception e) { GameUtil.noOp4(); }
    }

    /** Requests the given page of the list */
    private void sendQueueIndex(int index) {
        try {
            // Same layout as sendQueueState (category byte, filter byte, then the page as a
            // short); only the source of the page differs.
            Packet pkt = new Packet((byte)101);
            pkt.writeByte(tabButtons[0].model.level);
            pkt.writeByte(queueRef.state);
            pkt.writeShort(index);
            pkt.send();
        } catch (Exception e) { GameUtil.noOp4(); }
    }

    /** Requests the list contents */
    public static void requestList() {
        try { new Packet((byte) 100).send(); }
        catch (Exception e) { GameUtil.noOp4(); }
    }

    /** Sync listings/activeList/activeRows/activeButtons with current tab */
    private void syncActiveList() {
        // tabs is null until the constructor creates it. Levels other than 0 and 1 leave every
        // field unchanged.
        if (tabs == null) return;
        switch (tabs.data.level) {
            case 0:
                // listings, activeRows and activeButtons must have the same length. When a
                // PacketHandler array is replaced, the matching build method must run again, or
                // the indexes used by paint and drawItem diverge.
                listings = PacketHandler.getInstance().marketListings;
                activeList = primaryList;
                activeRows = primaryRows;
                activeButtons = primaryButtons;
                break;
            case 1:
                listings = PacketHandler.getInstance().myListings;
                activeList = secondaryList;
                activeRows = secondaryRows;
                activeButtons = secondaryButtons;
                break;
        }
    }

    @Override
    public final void handleEvent(int type, Object data, Widget source) {
        super.handleEvent(type, data, source);
        switch (type) {
            // On a category or filter change, page returns to 0 before the request, so the new
            // selection starts from the first page.
            case 1000:
                page = 0;
                sendQueueState();
        }
    }

    @Override
    public final void paint(GameCanvas g) {
        try {
            super.paint(g);
            // Other outer tabs get only the superclass drawing.
            if (getSelectedTab() != 0) return;
            tabs.paint(g);
            // Moves the origin below the title row; the list drawing that follows uses this
            // offset.
            drawOffset(g, posX + 4, posY + getRowHeight() + 22);
            drawBorderedBox(g, -3, 0, 100, getContentBottom() - getRowHeight() + 10, 4, 55, 56);
            try {
                paintScrollBarOverlay(g, activeList);
                g.setTint(7049372);
                // The separator height follows the row count, capped by what each list shows. Rows
                // of 33 px in a 99 px list give 3 on tab 0, and a 132 px list gives 4 on tab 1.
                // For example, 5 listings on tab 0 draw 99 px lines.
                int visible = listings.length;
                if (tabs.data.level == 0 && visible > 3) visible = 3;
                else if (tabs.data.level == 1 && visible > 4) visible = 4;
                if (visible > 0) {
                    g.drawLine(111, 0, 111, visible * 33);
                    g.setTint(4345682);
                    g.drawLine(112, 0, 112, visible * 33);
                    g.setTint(7049372);
                    g.drawLine(161, 0, 161, visible * 33);
                    g.setTint(4345682);
                    g.drawLine(162, 0, 162, visible * 33);
                }
                if (tabs.data.level == 0) {
                    FontStyle.drawAligned(FontStyle.boldStyle, g, Strings.primaryListHeader, 5, -10, 0, -10831436, -16777216);
                } else {
                    FontStyle.drawAligned(FontStyle.boldStyle, g, Strings.secondaryListHeader, 5, -10, 0, -10831436, -16777216);
                }
                FontStyle.drawAligned(FontStyle.boldStyle, g, Strings.timeColumnHeader, 134, -10, 2, -10831436, -16777216); // over its column (112..161), clear of the next header
                FontStyle.drawAligned(FontStyle.boldStyle, g, Strings.actionColumnHeader, 191, -10, 1, -10831436, -16777216); // ends at the list's right edge, over the buttons (162..191)
                if (tabs.data.level == 0) {
                    FontStyle.drawAligned(FontStyle.italicStyle, g, "" + (page + 1), 103, 118, 2, -1, -16777216);
                }
                paintScrollBar(g, activeList);
                // Rows far outside the scrolled view are skipped. Nearby rows are still drawn, so
                // partly scrolled rows show.
                for (int i = 0; i < activeList.itemCount; i++) {
                    if (!activeList.isNearVisible(i)) continue;
                    drawItemSlot(g, 5, activeList.itemSize * i + 1, listings[i].item, selectedIndex == i);
                    g.setTint(7049372);
                    g.drawLine(0, activeList.itemSize * i + 31, width - 1, activeList.itemSize * i + 31);
                    g.setTint(4345682);
                    g.drawLine(0, activeList.itemSize * i + 32, width - 1, activeList.itemSize * i + 32);
                    FontStyle.drawAligned(FontStyle.defaultStyle, g, listings[i].message, 38, activeList.itemSize * i + 9, 0, -1, -16777216);
                    FontStyle.drawAligned(FontStyle.defaultStyle, g, Strings.requirementLabel + " " + GameUtil.formatInt(listings[i].kind), 38, activeList.itemSize * i + 22, 0, -3089954, -16777216);
                    // count is treated as an end time in seconds and compared with now in
                    // milliseconds divided by 1000. For example, count = now + 90 gives 90 and a
                    // formatted duration, while anything under 60, including past times, shows the
                    // two almost-done lines.
                    int timeLeft = (int)(listings[i].count - GameUtil.now() / 1000L);
                    if (timeLeft >= 60) {
                        FontStyle.drawAligned(FontStyle.defaultStyle, g, Strings.remainingLabel, 137, activeList.itemSize * i + 8, 2, -10831436, -16777216);
                        FontStyle.drawAligned(FontStyle.defaultStyle, g, GameUtil.formatDuration(timeLeft), 137, activeList.itemSize * i + 20, 2, -10831436, -16777216);
                    } else {
                        FontStyle.drawAligned(FontStyle.defaultStyle, g, Strings.almostDoneLines[0], 137, activeList.itemSize * i + 8, 2, -10831436, -16777216);
                        FontStyle.drawAligned(FontStyle.defaultStyle, g, Strings.almostDoneLines[1], 137, activeList.itemSize * i + 20, 2, -10831436, -16777216);
                    }
                    // The button paints in its own coordinates, so the translation is shifted by
                    // the button's position and then restored for the next row.
                    int le = g.getTranslateX(), te = g.getTranslateY();
                    drawOffset(g, le + activeButtons[i].posX, te + activeButtons[i].posY);
                    activeButtons[i].paint(g);
                    drawOffset(g, le, te);
                }
                paintFrame(g);
            }
            catch (Exception e) { GameUtil.noOp4(); }
            // Resets the origin even when the list part above threw partway through, so the labels
            // below start from the panel corner.
            drawOffset(g, posX, posY);
            switch (tabs.data.level) {
                case 0:
                    drawOffset(g, posX + 4, posY + getRowHeight());
                    FontStyle.drawAligned(FontStyle.defaultStyle, g, Strings.categoryLabel, 6, 35, 0, -10831436, -16777216);
                    FontStyle.drawAligned(FontStyle.defaultStyle, g, Strings.filterLabel, 6, 72, 0, -10831436, -16777216);
                    break;
                case 1:
                    drawItemSlot(g, footerLayout.posX, footerLayout.posY, pendingItem, false);
                    drawOffset(g, posX + 4, posY + getRowHeight());
                    FontStyle.drawAligned(FontStyle.defaultStyle, g, Strings.itemSlotLabel, 6, 67, 0, -10831436, -16777216);
                    FontStyle.drawAligned(FontStyle.defaultStyle, g, Strings.feeLevelLabel, 6, 127, 0, -10831436, -16777216);
                    FontStyle.drawAligned(FontStyle.defaultStyle, g, Strings.feeLabel, 6, 167, 0, -10831436, -16777216);
                    // The fee shown is levelCosts at the selected fee level, the same value the
                    // 1010 submit checks against vitality.
                    FontStyle.drawAligned(FontStyle.defaultStyle, g, GameUtil.formatInt(levelCosts[tabButtons[1].model.level]), 26, 167, 0, -3089954, -16777216);
                    drawItemLabel(g, 26, 167, GameUtil.formatInt(levelCosts[tabButtons[1].model.level]), (byte) 1);
            }
        }
        catch (Exception e) { GameUtil.noOp4(); }
    }

    @Override
    public final void drawItem(Hitbox2 drawobj, int state, int mbutton) {
        int pos = 0;
        // A type 0 click in the state refreshTab leaves (outer tab index equal to the tab count)
        // goes back, which returns pendingItem to the inventory.
        if (getSelectedTab() == getTabCount() && drawobj.type == 0) onBack();
        super.drawItem(drawobj, state, mbutton);
        if (getSelectedTab() != 0) return;
        // This is the answer to requestItem's prompt. It must run before selectedIndex is cleared
        // on the next line.
        if (drawobj.type == 2000) requestItem(false, listings[selectedIndex]);
        // Cleared on every tab 0 click so a stale row is not reused; the range cases below set it
        // again.
        selectedIndex = -1;
        // getHitBoxes places the 7000-range boxes over each row's button, so this case handles a
        // button click and opens the matching prompt.
        if (drawobj.type >= 7000 && drawobj.type < 8000) {
            mode = 1;
            selectedIndex = drawobj.type - 7000;
            // On the own listings' tab the row's button takes the listing back (as the tooltip's 132 does), not buys it.
            if (tabs.data.level == 1) { confirmItem(true, listings[selectedIndex]); return; }
            requestItem(true, listings[selectedIndex]);
        }
        else if (drawobj.type >= 8000 && drawobj.type < 9000) {
            mode = 2;
            selectedIndex = drawobj.type - 8000;
            // The window starts 30 px right of the item slot: button x 166 - 161 gives 5, plus 30.
            // The y value subtracts the scroll offset and 4 to reach the slot's top at 33 * i + 1.
            focusedItem = createItemWindow(this, activeList.posX + activeButtons[selectedIndex].posX - 161 + 30, (activeList.posY + activeButtons[selectedIndex].posY) - activeList.offset - 4, 28, listings[selectedIndex].item);
        }
        switch (drawobj.type) {
            case 1001:
                // Only a non-negative index switches tabs, and the active list follows at once.
                if (drawobj.owner.selectedIndex >= 0) {
                    tabs.selectTab(drawobj.owner.selectedIndex);
                    syncActiveList();
                }
                break;
            case 1002:
                mode = 3;
                if (pendingItem == null) {
                    focusedItem = createTextWindow(Strings.noItemSelected, this, footerLayout.posX + 30, footerLayout.posY, 30);
                } else {
                    focusedItem = createItemWindow(this, drawobj.owner.posX + 32, drawobj.owner.posY, 28, pendingItem);
                }
                break;
            case 1010:
                try {
                    if (pendingItem == null) {
                        GameData.getInstance().getScreen().showStatus(Strings.noItemSelected, -65536);
                    } else if (amountField.getValue() <= 0) {
                        GameData.getInstance().getScreen().showStatus(Strings.invalidAmount, -65536);
                    } else {
                        int requiredGold = levelCosts[tabButtons[1].model.level];
                        if (Player.getInstance().vitality < requiredGold) {
                            GameData.getInstance().getScreen().showStatus(Strings.notEnoughFunds, -65536);
                        } else {
                            // Packet 99 sends the item's inventory index as a short, the fee level
                            // as a byte and the amount as an int.
                            Packet pkt = new Packet((byte) 99);
                            pkt.writeShort(pendingItem.sortIndex);
                            pkt.writeByte(tabButtons[1].model.level);
                            pkt.writeInt(amountField.getValue());
                            pkt.send();
                        }
                    }
                } catch (Exception e) { GameUtil.noOp4(); }
                break;
            case 1011:
                page = 0;
                sendQueueIndex(page);
                break;
            case 1012:
                // Clamps at 0 through pos, which is always 0 here; on page 0, prev = -1 becomes 0.
                int prev = page - 1;
                if (prev < 0) prev = pos;
                sendQueueIndex(prev);
                break;
            case 1013:
                // Sent without updating page, so the field keeps the last value sendQueueState
                // used.
                sendQueueIndex(page + 1);
                break;
            case 1014:
                // 32767 is the largest positive value a short can hold.
                sendQueueIndex(32767);
                break;
            case 2010:
                // Uses confirmEntry, because selectedIndex was cleared above before this case
                // runs.
                confirmItem(false, confirmEntry);
        }
    }

    /**
     * selectedIndex must be a valid row here. It is read before confirmItem's try block, so -1
     * throws out of this method.
     */
    public final void confirmSelected(boolean confirm) {
        confirmItem(confirm, listings[selectedIndex]);
    }

    public final void requestSelected(boolean confirm) {
        requestItem(confirm, listings[selectedIndex]);
    }

    @Override
    public final void update() {
        try {
            int i = 0;
            super.update();
            if (getSelectedTab() != 0) return;
            tabs.update();
            activeList.animate();
            // The loop runs over activeButtons.length, which matches activeRows only while both
            // arrays come from the same build call.
            for (; i < activeButtons.length; i++) {
                activeButtons[i].update();
                activeRows[i].animate();
                if (activeRows[i].pendingIndex != -1) {
                    activeButtons[i].hidden = true;
                } else {
                    activeButtons[i].hidden = false;
                }
            }
        } catch (Exception e) { GameUtil.noOp4(); }
    }

    @Override
    public final void selectTab(int state) {
        super.selectTab(state);
        if (tabs != null && getSelectedTab() == 0) {
            // Reselects the inner tab already recorded in tabs.data.level, so returning to the
            // list tab restores the last inner tab.
            tabs.selectTab(tabs.data.level);
            syncActiveList();
        } else if (tabs != null) {
            // the bag tab: the list tabs' widgets leave the screen
            tabs.reset();
        }
    }

    @Override
    public final Vector getHitBoxes() {
        Vector activeboxes = super.getHitBoxes();
        if (getSelectedTab() != 0) return activeboxes;
        // Rows use ids 7000 + index, their buttons 8000 + index
        for (int i = 0; i < activeButtons.length; i++) {
            // fx, fy is the button's screen position: the list origin plus the button's offset,
            // minus the scroll offset.
            int fx = activeList.posX + activeButtons[i].posX;
            int fy = activeList.posY + activeButtons[i].posY - activeList.offset;
            // Both the top-left and bottom-right corners must fall inside the list, so a row that
            // is partly scrolled out gets no boxes at all.
            if (!GameUtil.pointInRect(activeList.posX, activeList.posY, activeList.posX + activeList.width, activeList.posY + activeList.height, fx, fy)) continue;
            if (!GameUtil.pointInRect(activeList.posX, activeList.posY, activeList.posX + activeList.width, activeList.posY + activeList.height, fx + activeButtons[i].width, fy + activeButtons[i].height)) continue;
            // The row sprite is moved onto the button, so its box covers the button area.
            activeRows[i].posX = (short)fx;
            activeRows[i].posY = (short)fy;
            activeboxes.addElement(new Hitbox2(i + 7000, activeRows[i].posX, activeRows[i].posY, activeRows[i].posX + activeRows[i].width, activeRows[i].posY + activeRows[i].height, activeRows[i], this));
            // Arguments are evaluated left to right, which gives the corners (fx - 161, fy - 4)
            // and a point 28 px further on each axis. With button x 166 and y 33 * i + 5, that is
            // the item slot at (5, 33 * i + 1).
            activeboxes.addElement(new Hitbox2(i + 8000, fx -= 161, fy -= 4, fx += 28, fy += 28, activeList, this));
        }
        activeboxes.addElement(tabs.getHitBoxes());
        activeboxes.addElement(activeList.createHitbox(1003, this));
        switch (tabs.data.level) {
            case 0:
                break;
            case 1:
                // The item slot is clickable, as id 1002, only on inner tab 1.
                activeboxes.addElement(footerLayout.createHitbox(1002, this));
        }
        return activeboxes;
    }

    /** Switches to the second tab and opens the picker state */
    public final void refreshTab(int state) {
        // The order matters: the outer list tab must be active for the inner switch to 1 and the
        // sync. Moving afterwards to outer index getTabCount() resets the inner widgets and enters
        // the state that drawItem leaves on a type 0 click.
        selectTab(0);
        tabs.selectTab(1);
        syncActiveList();
        selectTab(getTabCount());
    }

    /** Requests the current page of the list with the current filters */
    public final void sendQueueState() {
        try {
            Packet pkt = new Packet((byte) 101);
            pkt.writeByte(tabButtons[0].model.level);
            pkt.writeByte(queueRef.state);
            pkt.writeShort(page);
            pkt.send();
        } catch (Exception e) { GameUtil.noOp4(); }
    }

    public final int getTab() { return tabs.data.level; }

    public final void buildPrimaryList() {
        // A row size of 33 in a 99 px view shows three rows, matching the cap in paint.
        primaryList = new ScrollView((byte)1, 100, 72, width - 104, 99, 33, PacketHandler.getInstance().marketListings.length);
        primaryButtons = new ActionButton[PacketHandler.getInstance().marketListings.length];
        primaryRows = new DelegatingSprite[PacketHandler.getInstance().marketListings.length];
        for (int i = 0; i < PacketHandler.getInstance().marketListings.length; i++) {
            // Row i's button sits at y = 33 * i + 5 (for example 71 for row 2), and its sprite
            // copies the button's 26 by 20 size.
            primaryButtons[i] = new ActionButton(166, primaryList.itemSize * i + 5, "", this, 1000, -5);
            primaryButtons[i].setSize(26, 20);
            primaryRows[i] = new DelegatingSprite((byte)1, 0, 0, primaryButtons[i].width, primaryButtons[i].height, primaryButtons[i].height, 1, primaryList);
        }
        // Resyncs so that activeRows and activeButtons point at the new arrays when inner tab 0 is
        // selected.
        syncActiveList();
    }

    public final void buildSecondaryList() {
        // Works like buildPrimaryList but for myListings, with a 132 px view of four 33 px rows,
        // matching paint's cap for tab 1.
        secondaryList = new ScrollView((byte)1, 100, 72, width - 104, 132, 33, PacketHandler.getInstance().myListings.length);
        secondaryButtons = new ActionButton[PacketHandler.getInstance().myListings.length];
        secondaryRows = new DelegatingSprite[PacketHandler.getInstance().myListings.length];
        for (int i = 0; i < PacketHandler.getInstance().myListings.length; i++) {
            secondaryButtons[i] = new ActionButton(166, secondaryList.itemSize * i + 5, "", this, 1000, -5);
            secondaryButtons[i].setSize(26, 20);
            secondaryRows[i] = new DelegatingSprite((byte)1, 0, 0, secondaryButtons[i].width, secondaryButtons[i].height, secondaryButtons[i].height, 1, secondaryList);
        }
        syncActiveList();
    }

    public final void clearAmount() {
        // Unlike onBack, this drops pendingItem without putting it back in the inventory.
        pendingItem = null;
        amountField.setText("");
    }

    @Override
    public final void onBack() {
        super.onBack();
        if (pendingItem != null) {
            // The item goes back into the inventory slot given by its sortIndex, the same index
            // sent with packet 99. Clearing it afterwards stops a second onBack from writing it
            // again.
            Player.getInstance().inventory[pendingItem.sortIndex] = pendingItem;
            pendingItem = null;
        }
    }
}
