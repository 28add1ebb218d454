/*
 * Shows three lists behind an inner tab strip, whose data.level (0 to 2) picks both the list and
 * its own ScrollView in listPanels: SortEntry items from the current PacketHandler's attachments,
 * NamedEntry entries from its heroes, and players with the local Player first. Tapping a row (hit
 * type 1003) opens a menu of action codes 2000 to 2006 tied to that row index. The chosen code
 * comes back through handleEvent, which sends a packet, a PacketHandler request or a whisper using
 * the row's name. The list handling in paint, update, drawItem, handleEvent and getHitBoxes runs
 * only while getSelectedTab() is 0.
 */
package com.game.menu;

import app.graphics.GameCanvas;
import com.app.login.PacketHandler;
import com.game.bubble.ChoiceWidget;
import com.game.bubble.Hitbox2;
import com.game.bubble.MessageData;
import com.game.bubble.NamedEntry;
import com.game.bubble.Player;
import com.game.bubble.ScrollView;
import com.game.bubble.SortEntry;
import com.game.bubble.Strings;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.Packet;
import com.e.network.SpriteCache;
import com.ui.CheckBox;
import com.ui.screen.DrawableElement;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;

import java.util.Collections;
import java.util.Vector;

public final class InventoryScreen extends GameScreen {
    /**
     * Labels for the inner tab strip, passed with code 1001 so that tab hits come back to drawItem
     * as that type.
     */
    private String[] titles = com.game.bubble.Strings.sectionTitles;
    /**
     * Rebuilt by syncState from attachments, filtered and sorted; row indices in menus and events
     * refer to this order.
     */
    private Vector itemList = new Vector();
    private Vector spellList = new Vector();
    /**
     * Points at one of the three lists after selectList; paint and parts of the menu code read
     * rows through it, so it must match tabBar2.data.level.
     */
    private Vector currentList;
    /**
     * Filled once in the constructor; the filter reload does not refresh it.
     */
    private Vector playerList = new Vector();
    private ChoiceWidget tabBar2;
    /**
     * Set only by action 2003 and cleared nowhere in this class, so once it is on, it stays on for
     * the life of the screen.
     */
    private boolean detailMode;
    /**
     * When checked, syncState keeps only highlighted items and loadSpells keeps only directory
     * entries; the 100 it is created with matches the handleEvent case that reloads both.
     */
    private CheckBox filterButton;
    /** The screen's close button (its first item), which each tab of the strip holds. */
    private DrawableElement closeButton;

    // Separate scroll views per tab (items, skills, players)
    private ScrollView[] listPanels;

    /**
     * Static, so the last chosen inner tab is shared by all instances and restored whenever outer
     * tab 0 is selected again.
     */
    private static int selectedIndex = 0;

    public InventoryScreen(ScreenManager gameScene) {
        super(gameScene, 0, Strings.friendsTitle);
        this.navigator = gameScene;
        showFooter = false;
        resizeAndCenter(300, 220);

        // Tab navigation
        tabBar2 = new ChoiceWidget(new com.game.bubble.MessageData(1001, titles),
                4, getRowHeight(), width - 8, 23, 66, this, false);

        filterButton = addButtonAt(34, getRowHeight() + getContentBottom() - 20, Strings.filterLabel, 100);
        // Attached to tabs 0 and 1 only, so the filter is absent on the player tab.
        tabBar2.addToTab(filterButton, 0);
        tabBar2.addToTab(filterButton, 1);
        // An unlabelled button on the item tab only; its code 1002 makes drawItem push a
        // NamePanel.
        tabBar2.addToTab(addButton(9, getRowHeight() + getContentBottom() - 22, "", this, 1002, 65), 0);

        // Must exist before syncState and loadSpells, which fill slots 0 and 1; slot 2 is set
        // below.
        listPanels = new ScrollView[3];

        // Runs after filterButton is created, because both loaders read its checked state.
        syncState();
        loadSpells();

        // Player list: current player first, then the characters
        playerList.clear();
        // Row 0 is the local player, and drawItem offers no actions for that row.
        playerList.add(com.game.bubble.Player.getInstance());
        playerList.addAll(com.app.login.PacketHandler.updateCurrent().characters);

        // Three 42-pixel rows show at once (126 pixels), and the count is fixed at the player
        // count at construction.
        listPanels[2] = new ScrollView((byte) 1, 8, getRowHeight() + 32,
                width - 8 - 10, 42 * 3, 42, playerList.size());
        // Taken as the first element of items at this point; selectTab later re-adds this same
        // object when leaving outer tab 0.
        closeButton = (DrawableElement) items.elementAt(0);
        for (int i = 0; i < 3; i++) tabBar2.addToTab(closeButton, i);

        // Restores the static inner tab index and points currentList at the matching list.
        selectTab(0);
    }

    /** Name of the entry at the given row of the active tab, or "" on failure. */
    private String nameAt(int index) {
        try {
            // Level 0 reads currentList, so it relies on selectList having set it to itemList. A
            // stale index or a wrong cast lands in the catch and yields an empty name, which the
            // calling action then sends as is.
            if (tabBar2.data.level == 0) {
                return ((SortEntry) currentList.elementAt(index)).label;
            } else if (tabBar2.data.level == 1) {
                return ((NamedEntry) currentList.elementAt(index)).name;
            } else if (tabBar2.data.level == 2) {
                return ((Player) playerList.elementAt(index)).name;
            }
        } catch (Exception ex) {
            com.game.bubble.GameUtil.noOp4();
        }
        return "";
    }

    private void selectList() {
        if (tabBar2 != null) {
            // Only levels 0 to 2 change anything; the filter box moves from x 34 to 9 between the
            // item and entry tabs and keeps its place on tab 2, where it is not attached.
            switch (tabBar2.data.level) {
                case 0:
                    filterButton.set(34, filterButton.posY);
                    currentList = itemList;
                    break;
                case 1:
                    filterButton.set(9, filterButton.posY);
                    currentList = spellList;
                    break;
                case 2:
                    currentList = playerList;
                    break;
            }
        }
    }

    @Override
    public final void handleKey(int keyCode) {
    }

    @Override
    public final void handleEvent(int eventId, Object data, Widget source) {
        // The base class handles the event first; the list actions below apply only on outer tab
        // 0.
        super.handleEvent(eventId, data, source);
        if (getSelectedTab() == 0) {
            MessageData md;
            switch (eventId) {
                case 100:
                    // Reloads lists 0 and 1 and replaces their scroll views, since their row
                    // counts may change with the filter.
                    syncState();
                    loadSpells();
                    break;
                case 2000:
                    // md.id is the row index stored in the action menu by drawItem, not an item
                    // id.
                    md = (MessageData) data;
                    try {
                        if (tabBar2.data.level == 0) {
                            // Reads itemList directly rather than currentList; opcode 79 carries
                            // the item's label here or the player's name below, and level 1 sends
                            // nothing for this code.
                            SortEntry e = (SortEntry) itemList.elementAt(md.id);
                            Packet p = new Packet((byte) 79);
                            p.writeString(e.label);
                            p.send();
                        } else if (tabBar2.data.level == 2) {
                            Player player = (Player) playerList.elementAt(md.id);
                            Packet p = new Packet((byte) 79);
                            p.writeString(player.name);
                            p.send();
                        }
                    } catch (Exception ex) {
                        com.game.bubble.GameUtil.noOp4();
                    }
                    break;
                case 2001:
                    md = (MessageData) data;
                    try {
                        if (tabBar2.data.level == 0) {
                            Packet p = new Packet((byte) 76);
                            // The opcode depends on the level: 76 for items, -18 for entries, and
                            // nothing on the player tab.
                            p.writeString(nameAt(md.id));
                            p.send();
                        } else if (tabBar2.data.level == 1) {
                            Packet p = new Packet((byte) -18);
                            p.writeString(nameAt(md.id));
                            p.send();
                        }
                    } catch (Exception ex) {
                        com.game.bubble.GameUtil.noOp4();
                    }
                    break;
                case 2002:
                    md = (MessageData) data;
                    try {
                        // The updateCurrent result is not used here; the request goes through the
                        // static sendSpeech.
                        PacketHandler.updateCurrent();
                        PacketHandler.sendSpeech(nameAt(md.id));
                    } catch (Exception ex) {
                        com.game.bubble.GameUtil.noOp4();
                    }
                    break;
                case 2003:
                    md = (MessageData) data;
                    try {
                        // Detail mode switches paint to super.paint and keeps the base class's
                        // first hit box. The view is reset and the chat tab selected before the
                        // whisper starts.
                        detailMode = true;
                        reset();
                        selectTab(getTabCount());
                        PacketHandler.updateCurrent().startWhisper(nameAt(md.id), this);
                    } catch (Exception ex) {
                        com.game.bubble.GameUtil.noOp4();
                    }
                    break;
                case 2004:
                    md = (MessageData) data;
                    try {
                        PacketHandler.updateCurrent();
                        PacketHandler.sendCommandString(nameAt(md.id));
                    } catch (Exception ex) {
                        com.game.bubble.GameUtil.noOp4();
                    }
                    break;
                case 2005:
                    md = (MessageData) data;
                    try {
                        PacketHandler.updateCurrent();
                        PacketHandler.sendPartyInvite(nameAt(md.id));
                    } catch (Exception ex) {
                        com.game.bubble.GameUtil.noOp4();
                    }
                    break;
                case 2006:
                    md = (MessageData) data;
                    try {
                        PacketHandler.updateCurrent();
                        PacketHandler.sendTradeRequest(nameAt(md.id));
                    } catch (Exception ex) {
                        com.game.bubble.GameUtil.noOp4();
                    }
                    break;
            }
        }
    }

    @Override
    public final void paint(GameCanvas g) {
        int offX = g.getTranslateX();
        int offY = g.getTranslateY();
        int color;
        // Detail mode draws through the base class; otherwise a panel with no title is drawn and
        // the title is centred at y 15 by hand.
        if (detailMode) {
            super.paint(g);
            // While isPending is true, the frame is drawn but the list content is skipped.
            if (isPending()) {
                return;
            }
        } else {
            drawPanel(g, posX, posY, width, height, "", (byte) 2, showFooter);
            if (isPending()) {
                return;
            }
            drawOffset(g, posX, posY);
            FontStyle.drawAligned(FontStyle.underlineStyle, g,
                    Strings.friendsTitle, width / 2, 15, 2, -1, -16777216);
            // Goes back to the offset saved on entry before the list is positioned.
            drawOffset(g, offX, offY);
        }
        int sectionH;
        int i;
        if (getSelectedTab() == 0) {
            try {
                tabBar2.paint(g);
                // The list origin is 4 pixels in and 22 below the strip row, so the row y values
                // below are relative to the list.
                drawOffset(g, posX + 4, posY + getRowHeight() + 22);
                drawBorderedBox(g, -1, 0, width - 8 + 1, getContentBottom() - 48, 4, 55, 56);
                paintScrollBar(g, listPanels[tabBar2.data.level]);

                // Loops over every row but draws only those that isNearVisible reports, so long
                // lists cost one check per hidden row.
                for (int row = 0; row < listPanels[tabBar2.data.level].itemCount; row++) {
                    if (listPanels[tabBar2.data.level].isNearVisible(row)) {
                        int rowY = listPanels[tabBar2.data.level].itemSize * row;
                        // Draw selection highlight for current row
                        if (row == listPanels[tabBar2.data.level].selectedIndex) {
                            g.setTint(3302510);
                            g.fillRect(0, listPanels[tabBar2.data.level].itemSize * row,
                                    listPanels[tabBar2.data.level].width,
                                    listPanels[tabBar2.data.level].itemSize);
                        }
                        switch (tabBar2.data.level) {
                            case 0:
                                // Draw inventory items
                                SortEntry se = (SortEntry) currentList.elementAt(row);
                                // Icon based on highlight and priority
                                if (se.highlight) {
                                    // Highlight wins over priority: a highlighted priority-1 item
                                    // still gets icon 302.
                                    SpriteCache.drawClient(g, 302, 0, 5,
                                            listPanels[tabBar2.data.level].itemSize * row + 4, 20);
                                } else if (se.priority == 1) {
                                    SpriteCache.drawClient(g, 304, 0, 5,
                                            listPanels[tabBar2.data.level].itemSize * row + 4, 20);
                                } else {
                                    SpriteCache.drawClient(g, 303, 0, 5,
                                            listPanels[tabBar2.data.level].itemSize * row + 4, 20);
                                }
                                int itemY = listPanels[tabBar2.data.level].itemSize * row;
                                // The pending row's text moves one pixel right and down (20, 9
                                // instead of 19, 8), and priority 2 entries get equippedSuffix
                                // appended.
                                if (row == listPanels[tabBar2.data.level].pendingIndex) {
                                    FontStyle.drawAligned(FontStyle.defaultStyle, g,
                                            se.label + (se.priority == 2 ? Strings.equippedSuffix : ""),
                                            20, itemY + 9, 0, -3089954, -16777216);
                                } else {
                                    FontStyle.drawAligned(FontStyle.defaultStyle, g,
                                            se.label + (se.priority == 2 ? Strings.equippedSuffix : ""),
                                            19, itemY + 8, 0, -3089954, -16777216);
                                }
                                break;
                            case 1:
                                // Draw skills
                                NamedEntry ne = (NamedEntry) currentList.elementAt(row);
                                // Directory entries use the same icon as highlighted items, and
                                // all other entries use the priority-1 icon.
                                if (ne.directory) {
                                    SpriteCache.drawClient(g, 302, 0, 5,
                                            listPanels[tabBar2.data.level].itemSize * row + 4, 20);
                                } else {
                                    SpriteCache.drawClient(g, 304, 0, 5,
                                            listPanels[tabBar2.data.level].itemSize * row + 4, 20);
                                }
                                rowY = listPanels[tabBar2.data.level].itemSize * row;
                                if (row == listPanels[tabBar2.data.level].pendingIndex) {
                                    FontStyle.drawAligned(FontStyle.defaultStyle, g,
                                            ne.name, 20, rowY + 9, 0, -1, -16777216);
                                } else {
                                    FontStyle.drawAligned(FontStyle.defaultStyle, g,
                                            ne.name, 19, rowY + 8, 0, -1, -16777216);
                                }
                                break;
                            case 2:
                                // Draw player list entries
                                Player player = (Player) currentList.elementAt(row);
                                // Each player row gets its own bordered 42-pixel box, matching the
                                // item size set for this view in the constructor.
                                drawBorderedBox(g, 0, row * listPanels[tabBar2.data.level].itemSize,
                                        listPanels[tabBar2.data.level].width, 42, 4, 55, 56);
                                // The icon comes from the card at the player's mapLayer index in
                                // GameData.cards.
                                SpriteCache.drawClient(g,
                                        SpriteCache.toIconId(GameData.getInstance().cards[player.mapLayer].id),
                                        0, 10, listPanels[tabBar2.data.level].itemSize * row + 6, 0);
                                if (row == listPanels[tabBar2.data.level].selectedIndex) {
                                    color = -2560;
                                } else {
                                    color = -1;
                                }
                                sectionH = 46;
                                i = listPanels[tabBar2.data.level].itemSize * row + 10;
                                // The one-pixel press shift applies to the pending row unless its
                                // name equals the local player's; text starts at x 46, and the
                                // three lines sit 10 pixels apart.
                                if (row == listPanels[tabBar2.data.level].pendingIndex && !player.name.equals(Player.getInstance().name)) {
                                    sectionH = 47;
                                    i++;
                                }
                                FontStyle.drawStyled(FontStyle.defaultStyle, g,
                                        Strings.statLabels[3] + " " + player.name, sectionH, i, 0, color);
                                FontStyle.drawStyled(FontStyle.defaultStyle, g,
                                        Strings.statLabels[5] + " " + player.getLevel(), sectionH, i + 10, 0, color);
                                // The third line shows the text of the GameData.levels entry at
                                // the player's jobClass index.
                                FontStyle.drawStyled(FontStyle.defaultStyle, g,
                                        Strings.statLabels[4] + " " + GameData.getInstance().levels[player.jobClass].text, sectionH, i + 20, 0, color);
                                break;
                        }
                    }
                }
            } catch (Exception ex) {
            }
            // Any exception above, such as a row index past a shorter list, stops the remaining
            // rows from being drawn, but the frame is still painted.
            paintFrame(g);
            drawOffset(g, posX + 4, posY + getRowHeight());
            // Only the player tab shows the count, and it is taken from playerList rather than
            // from the scroll view.
            if (tabBar2.data.level == 2) {
                FontStyle.drawStyled(FontStyle.defaultStyle, g,
                        Strings.countPrefix + playerList.size(), 10, getContentBottom() - 10, 0, -1);
            }
        }
    }

    @Override
    public final void drawItem(Hitbox2 hit, int x, int y) {
        super.drawItem(hit, x, y);
        if (getSelectedTab() == 0) {
            switch (hit.type) {
                case 1001:
                    // Tab selected
                    if (hit.owner.selectedIndex >= 0) {
                        // Also stores the choice in the static field, so selectTab can restore it
                        // later.
                        selectedIndex = hit.owner.selectedIndex;
                        tabBar2.selectTab(hit.owner.selectedIndex);
                        selectList();
                    }
                    break;
                case 1002:
                    navigator.pushScreen(new NamePanel(navigator, this));
                    break;
                case 1003:
                    // Item/entry selected - show action menu
                    if (hit.owner.selectedIndex >= 0) {
                        // Index of the tapped row; it travels in the menu's MessageData and
                        // returns as md.id in handleEvent.
                        int selectedIndex1 = hit.owner.selectedIndex;
                        Vector actions = new Vector();
                        if (tabBar2.data.level == 0) {
                            // Item actions depend on equipped state
                            SortEntry se = (SortEntry) itemList.elementAt(selectedIndex1);
                            // Priority 2 rows get codes 2000 and 2001, and lower priorities get
                            // only 2001, so 2001 is offered for every item.
                            if (se.priority == 2) {
                                actions.addElement(new com.game.bubble.IdLabel(2000, Strings.labelAction1));
                                actions.addElement(new com.game.bubble.IdLabel(2001, Strings.labelAction2));
                            }
                            if (se.priority < 2) {
                                actions.addElement(new com.game.bubble.IdLabel(2001, Strings.labelAction3));
                            }
                            // Shop context actions
                            if (com.app.login.PacketHandler.updateCurrent().store == null
                                    || com.app.login.PacketHandler.updateCurrent().store.isEmpty()) {
                                actions.addElement(new com.game.bubble.IdLabel(2005, Strings.labelFree));
                            } else if (com.app.login.PacketHandler.updateCurrent().store.isLeader() && !com.app.login.PacketHandler.updateCurrent().store.contains(se.label)) {
                                actions.addElement(new com.game.bubble.IdLabel(2005, Strings.labelRestricted));
                            }
                            // For example, a priority 2 item with an empty store yields the codes
                            // 2000, 2001, 2005, 2002, 2003 and 2004.
                            actions.addElement(new com.game.bubble.IdLabel(2002, Strings.labelDetails));
                            actions.addElement(new com.game.bubble.IdLabel(2003, Strings.labelSwap));
                            actions.addElement(new com.game.bubble.IdLabel(2004, Strings.labelCancel));
                        } else if (tabBar2.data.level == 1) {
                            NamedEntry ne = (NamedEntry) currentList.elementAt(selectedIndex1);
                            actions.addElement(new com.game.bubble.IdLabel(2001, Strings.labelAction4));
                            // Shop context actions
                            if (com.app.login.PacketHandler.updateCurrent().store == null
                                    || com.app.login.PacketHandler.updateCurrent().store.isEmpty()) {
                                actions.addElement(new com.game.bubble.IdLabel(2005, Strings.labelAlt));
                            } else if (com.app.login.PacketHandler.updateCurrent().store.isLeader() && !com.app.login.PacketHandler.updateCurrent().store.contains(ne.name)) {
                                actions.addElement(new com.game.bubble.IdLabel(2005, Strings.labelRestricted));
                            }
                            actions.addElement(new com.game.bubble.IdLabel(2002, Strings.labelDetails));
                            actions.addElement(new com.game.bubble.IdLabel(2003, Strings.labelSwap));
                            actions.addElement(new com.game.bubble.IdLabel(2004, Strings.labelCancel));
                        } else if (tabBar2.data.level == 2) {
                            Player player = (Player) currentList.elementAt(selectedIndex1);
                            // The local player's row collects no actions, so no menu opens for it.
                            if (!player.equals(Player.getInstance())) {
                                // Shop context actions
                                if (com.app.login.PacketHandler.updateCurrent().store == null || com.app.login.PacketHandler.updateCurrent().store.isEmpty()) {
                                    actions.addElement(new com.game.bubble.IdLabel(2005, Strings.labelAlt));
                                } else if (com.app.login.PacketHandler.updateCurrent().store.isLeader() && !com.app.login.PacketHandler.updateCurrent().store.contains(player.name)) {
                                    actions.addElement(new com.game.bubble.IdLabel(2005, Strings.labelRestricted));
                                }
                                actions.addElement(new com.game.bubble.IdLabel(2006, Strings.labelOther));
                                actions.addElement(new com.game.bubble.IdLabel(2002, Strings.labelDetails));
                                actions.addElement(new com.game.bubble.IdLabel(2003, Strings.labelSwap));
                                actions.addElement(new com.game.bubble.IdLabel(2004, Strings.labelCancel));
                            }
                        }

                        // The IdLabel entries are split into parallel text and short code arrays
                        // in the same order.
                        if (actions.size() > 0) {
                            String[] actionTexts = new String[actions.size()];
                            short[] actionIds = new short[actions.size()];
                            for (int i = 0; i < actions.size(); i++) {
                                com.game.bubble.IdLabel il = (com.game.bubble.IdLabel) actions.elementAt(i);
                                actionTexts[i] = il.text;
                                actionIds[i] = (short) il.code;
                            }
                            // The menu opens 25 pixels right of the tap and becomes focusedItem.
                            focusedItem = createCardWindow(this, x + 25, y,
                                    new MessageData(selectedIndex1, actionIds, actionTexts));
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public final void update() {
        super.update();
        if (getSelectedTab() == 0) {
            tabBar2.update();
            // All three views animate, not just the visible one.
            for (int i = 0; i < listPanels.length; ++i) {
                listPanels[i].animate();
            }
        }
    }

    @Override
    public final void selectTab(int index) {
        // The base selection runs first so that getSelectedTab reflects the new tab below.
        super.selectTab(index);
        // The null checks cover calls made before tabBar2 is assigned.
        if (tabBar2 != null && getSelectedTab() == 0) {
            tabBar2.selectTab(selectedIndex);
            selectList();
        } else if (tabBar2 != null) {
            // The list's items (its "Lọc" check box over the chat input) leave with the strip, but
            // the close button stays on the chat tab.
            tabBar2.reset();
            items.addElement(closeButton);
        }
    }

    @Override
    public final Vector getHitBoxes() {
        Vector boxes = super.getHitBoxes();
        if (!detailMode) {
            boxes.removeElementAt(0);
        }
        if (getSelectedTab() == 0) {
            // The strip's boxes are added as one nested Vector element, followed by the active
            // list's box tagged 1003, which drawItem turns into the action menu.
            boxes.addElement(tabBar2.getHitBoxes());
            boxes.addElement(listPanels[tabBar2.data.level].createHitbox(1003, this));
        }
        return boxes;
    }

    // --- Data loading methods ---
    /** Load inventory items from PacketHandler.updateCurrent() into sorted list. */
    public final void syncState() {
        itemList.clear();
        // When the box is checked, only entries with highlight set are kept.
        if (filterButton.isChecked()) {
            for (int i = 0; i < com.app.login.PacketHandler.updateCurrent().attachments.size(); ++i) {
                SortEntry se = (SortEntry) com.app.login.PacketHandler.updateCurrent().attachments.elementAt(i);
                if (se.highlight) {
                    itemList.add(se);
                }
            }
        } else {
            itemList.addAll(com.app.login.PacketHandler.updateCurrent().attachments);
        }
        // Row indices refer to this sorted order, not to the order of attachments.
        Collections.sort(itemList, SortEntry.COMPARATOR);
        // A new view replaces the old one, with six 18-pixel rows visible (108 pixels), a width of
        // 150 and the new item count.
        listPanels[0] = new ScrollView((byte) 1, 8, getRowHeight() + 32, 150, 18 * 6, 18, itemList.size());
    }

    /** Load skills/spells from PacketHandler.updateCurrent() into sorted list. */
    public final void loadSpells() {
        spellList.clear();
        NamedEntry ne;
        if (filterButton.isChecked()) {
            for (int i = 0; i < com.app.login.PacketHandler.updateCurrent().heroes.size(); ++i) {
                ne = (NamedEntry) com.app.login.PacketHandler.updateCurrent().heroes.elementAt(i);
                // Filtering keeps only entries with directory set.
                if (ne.directory) {
                    spellList.add(ne);
                }
            }
        } else {
            spellList.addAll(com.app.login.PacketHandler.updateCurrent().heroes);
        }
        Collections.sort(spellList, NamedEntry.NAME_ORDER);
        // Uses the same six-row layout as the item view, sized to the sorted spell list.
        listPanels[1] = new ScrollView((byte) 1, 8, getRowHeight() + 32, 150, 18 * 6, 18, spellList.size());
    }

    @Override
    public final void onBack() {
        super.onBack();
    }
}
