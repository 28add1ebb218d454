/*
 * Drives a three-tab social panel on page 0 of a GameScreen: tab 0 lists the current store's
 * members, tab 1 the PartyRoster groups in entries, and tab 2 the local player plus the current
 * characters. The constructor builds the widgets, assigns them to tabs and sends packet 43, while
 * syncState rebuilds the three ScrollViews from PacketHandler.updateCurrent() and has to run again
 * whenever that data changes. paint, update, getHitBoxes and both handlers act only while the
 * outer page is 0, and they pick a list with tabs.data.level. A tap on a row (hitbox 1003) opens a
 * context menu whose codes come back through handleEvent with the row index in MessageData.id, and
 * the loaded flag switches paint from a bare panel to the base frame.
 */
package com.game.menu;

import com.app.login.PacketHandler;
import com.game.bubble.Hitbox2;
import com.game.bubble.MessageData;
import com.game.bubble.ObjectInfo;
import com.game.bubble.ChoiceWidget;
import com.game.bubble.PartyRoster;
import com.game.bubble.IdLabel;
import com.game.bubble.GameUtil;
import com.game.bubble.Player;
import com.game.bubble.ScrollView;
import com.game.bubble.Strings;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.Packet;
import com.e.network.SpriteCache;
import com.ui.ActionButton;
import com.ui.CheckBox;
import com.ui.screen.DrawableElement;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;
import app.graphics.GameCanvas;

import java.util.Vector;

/**
 * Social screen with three tabs. listViews[k] is the scroll list of tab k, and every paint, update
 * and hitbox call indexes it by tabs.data.level. Tab 0 shows store members, tab 1 the
 * PartyRoster entries, and tab 2 the local player followed by the current characters.
 */
public final class InventoryScreen3 extends GameScreen {

    /**
     * Index of the tab last chosen in the strip. Because it is static it outlives this instance,
     * so a newly built screen, or a return to page 0, reopens the same tab through selectTab.
     */
    private static int selectedRow;

    private String[] tabNames = Strings.socialTabNames;
    private ChoiceWidget tabs;
    private ScrollView[] listViews;
    /**
     * Starts false and is set when update sees a non-empty store, or when a whisper or the primary
     * action runs. Nothing in this class sets it back to false. While it is false, paint draws its
     * own panel titled Strings.partyTitle and getHitBoxes drops the first hitbox the base class
     * returns.
     */
    private boolean loaded;
    /**
     * Holds the PartyRoster rows for tab 1, which entryAt, paintEntries and the 1003 menu read by
     * index. This class never adds to it, and initEntryList only sizes the tab-1 list from its
     * current size, so syncState has to run after it changes.
     */
    public Vector entries = new Vector();
    /**
     * Holds the rows for tab 2. initItemList rebuilds it with the local Player at index 0,
     * followed by the current characters.
     */
    private Vector items7 = new Vector();
    private CheckBox flagToggle;
    private CheckBox sortToggle;
    private ActionButton primaryButton;
    private ActionButton secondaryButton;
    /** The screen's close button (its first item), which each tab of the strip holds. */
    private DrawableElement closeButton;
    /**
     * Set by the refresh button (103). The next syncState that finds entries empty shows
     * Strings.emptyListNotice once and clears the flag; while entries is non-empty the flag stays
     * set.
     */
    private boolean pendingEmptyNotice;

    public InventoryScreen3(ScreenManager screenManager) {
        super(screenManager, 5, Strings.socialTitle);
        this.navigator = screenManager;
        showFooter = false;
        // The size is fixed before any position below is derived from width and height.
        setSize(300, 220);
        // Hitbox type 1001 from this strip reaches drawItem, which switches the tab.
        tabs = new ChoiceWidget(new MessageData(1001, this.tabNames), 4, 
        	this.getRowHeight(), this.width - 8, 23, 66, this);
        
        // Both buttons sit 28 px above the bottom edge. With width 300 and height 220, the primary
        // button lands at x 300 - 8 - 51 = 241 and y 192, and the secondary one 57 px further left
        // at x 184. Their codes 101 and 102 are handled in drawItem.
        this.primaryButton = this.addButton(this.width - 8 - 51, this.height - 28, 
        	Strings.memberInfoLabels[2], this, 101, 15);
        this.primaryButton.setSize(54, 20);
        
        this.secondaryButton = this.addButton(this.width - 8 - 108, this.height - 28, 
        	Strings.partyButtonLabel, this, 102, 15);
        this.secondaryButton.setSize(54, 20);
        
        // The two check boxes report codes 104 and 105 to handleEvent. They must exist before
        // initCatalogList runs, because it sets flagToggle's state.
        this.flagToggle = this.addLabel(9, this.height - 28, Strings.flagToggleLabel, this, 104);
        this.sortToggle = this.addLabel(79, this.height - 28, Strings.sortToggleLabel, this, 105);
        // The check state mirrors the handler's isFinished flag, which case 105 writes back.
        this.sortToggle.setChecked(PacketHandler.updateCurrent().isFinished);
        
        // The refresh button takes the primary button's position but is assigned to tab 1, while
        // the primary button belongs to tab 0.
        final ActionButton refreshButton = this.addButton(this.width - 8 - 51, this.height - 28, 
        	Strings.refreshButtonLabel, this, 103, 15);
        refreshButton.setSize(54, 20);
        
        // Tab 0 holds both buttons and both check boxes, tab 1 only the refresh button, and tab 2
        // nothing besides the close button added below.
        this.tabs.addToTab(this.primaryButton, 0);
        this.tabs.addToTab(this.secondaryButton, 0);
        this.tabs.addToTab(this.flagToggle, 0);
        this.tabs.addToTab(this.sortToggle, 0);
        this.tabs.addToTab(refreshButton, 1);
        // All three lists are built before any tab is shown, because update animates every one of
        // them.
        this.listViews = new ScrollView[3];
        this.initCatalogList();
        this.initEntryList();
        this.initItemList();
        this.closeButton = (DrawableElement) this.items.elementAt(0);
        for (int i = 0; i < 3; i++) this.tabs.addToTab(this.closeButton, i);
        // Opening page 0 restores the strip to selectedRow and, if that is tab 1, sends packet 45
        // through applyMode. syncState then rebuilds the lists and button labels before packet 43
        // goes out.
        this.selectTab(0);
        this.syncState();
        final Packet packet = new Packet((byte) 43);
        packet.send();
    }

    /**
     * Maps a row index to its ObjectInfo. On tab 1 it is the first member of the PartyRoster at
     * that index in entries; on any other tab it is the store member at that index. A negative
     * index gives null.
     */
    private ObjectInfo entryAt(final int index) {
        return (index >= 0) ? ((this.tabs.data.level == 1) ? 
                (ObjectInfo) ((PartyRoster) this.entries.elementAt(index)).members.firstElement() : 
                    (ObjectInfo) PacketHandler.updateCurrent().store.members.elementAt(index)) : 
                null;
    }

    /**
     * Paints the tab-1 rows, one per PartyRoster, using each roster's first member for the icon
     * and the three text lines. Every row up to itemCount is drawn without a visibility check, so
     * itemCount must not exceed entries.size().
     */
    private void paintEntries(GameCanvas canvas) {
        for (int i = 0; i < this.listViews[this.tabs.data.level].itemCount; ++i) {
            final PartyRoster partyRoster = (PartyRoster) this.entries.elementAt(i);
            final ObjectInfo objectInfo = (ObjectInfo) partyRoster.members.firstElement();
            // Each row is a 42-px box at y = i * itemSize. With an itemSize of 42, row 2 starts at
            // y 84, its icon sits at y 90 and its first text line at y 94.
            this.drawBorderedBox(canvas, 0, i * this.listViews[this.tabs.data.level].itemSize, 
                this.listViews[this.tabs.data.level].width, 42, 4, 55, 56);
            SpriteCache.drawClient(canvas, SpriteCache.toIconId(objectInfo.getSpriteId()), 0, 
                10, this.listViews[this.tabs.data.level].itemSize * i + 6, 0);
            final int color = (i == this.listViews[this.tabs.data.level].selectedIndex) ? 
        		-2560 : -1;
            int x = 46;
            int y = this.listViews[this.tabs.data.level].itemSize * i + 10;
            // Text in the pending row moves one pixel right and down, unless the row's label is
            // the local player's name.
            if (i == this.listViews[this.tabs.data.level].pendingIndex) {
                if (!objectInfo.label.equals(Player.getInstance().name)) {
                    ++x;
                    ++y;
                }
            }
            FontStyle.drawStyled(FontStyle.defaultStyle, canvas, Strings.memberInfoLabels[3] + " " + objectInfo.label, x, y, 0, color);
            // A locked roster gets an extra sprite after the name. It is placed 4 px past the
            // value FontStyle.countTextLines returns for the same text, and 4 px above the line.
            if (partyRoster.locked) {
                SpriteCache.drawClient(canvas, 44, 0, x + 4 + 
                    FontStyle.countTextLines(FontStyle.defaultStyle, Strings.memberInfoLabels[3] + " " + objectInfo.label), y - 4, 0);
            }
            FontStyle.drawStyled(FontStyle.defaultStyle, canvas, Strings.memberInfoLabels[5] + " " + 
                (int) objectInfo.width, x, y + 10, 0, color);
            FontStyle.drawStyled(FontStyle.defaultStyle, canvas, Strings.memberInfoLabels[4] + " " + 
            	GameData.getInstance().levels[objectInfo.kind].text, x, y + 20, 0, color);
            // The right column is anchored at x = 300 - 8 - 20 = 272 with alignment 1. It shows
            // either the full tag or the member count, for example "(3" followed by
            // Strings.memberCountSuffix.
            if (partyRoster.isFull()) {
                FontStyle.drawStyled(FontStyle.defaultStyle, 
                		canvas, Strings.fullTag, this.width - 8 - 
                		20, this.listViews[this.tabs.data.level].itemSize * i + 20, 
                			1, -65536);
            } else {
                FontStyle.drawStyled(FontStyle.defaultStyle, canvas, "(" + 
                		partyRoster.size + Strings.memberCountSuffix, this.width - 
                		8 - 20, this.listViews[this.tabs.data.level].itemSize * i + 20, 1, -1);
            }
        }
    }

    /**
     * Paints the tab-2 rows from items7, skipping rows the ScrollView reports as not near the
     * visible area. The selected row first gets a filled highlight across the full row height,
     * then the same box, icon and text layout as the other tabs, with the icon taken from the card
     * at the player's mapLayer. Any exception ends the loop and leaves the remaining rows
     * unpainted.
     */
    private void paintItems(final GameCanvas canvas) {
        try {
            for (int i = 0; i < this.listViews[this.tabs.data.level].itemCount; ++i) {
                if (this.listViews[this.tabs.data.level].isNearVisible(i)) {
                    if (i == this.listViews[this.tabs.data.level].selectedIndex) {
                        canvas.setTint(3302510);
                        canvas.fillRect(0, this.listViews[this.tabs.data.level].itemSize * i, 
                            this.listViews[this.tabs.data.level].width, this.listViews[this.tabs.data.level].itemSize);
                    }
                    final Player player = (Player) this.items7.get(i);
                    this.drawBorderedBox(canvas, 0, i * this.listViews[this.tabs.data.level].itemSize, 
                        this.listViews[this.tabs.data.level].width, 42, 4, 55, 56);
                    SpriteCache.drawClient(canvas, SpriteCache.toIconId(GameData.getInstance().cards[
                                player.mapLayer].id), 0, 10, this.listViews[this.tabs.data.level].itemSize * i + 6, 0);
                    final int color = (i == this.listViews[this.tabs.data.level].selectedIndex) ? 
                    	-2560 : -1;
                    int x = 46;
                    int y = this.listViews[this.tabs.data.level].itemSize * i + 10;
                    if (i == this.listViews[this.tabs.data.level].pendingIndex) {
                        if (!player.name.equals(Player.getInstance().name)) {
                            ++x;
                            ++y;
                        }
                    }
                    FontStyle.drawStyled(FontStyle.defaultStyle, canvas, Strings.memberInfoLabels[3] + " " + player.name, x, y, 0, color);
                    FontStyle.drawStyled(FontStyle.defaultStyle, canvas, Strings.memberInfoLabels[5] + " " + player.getLevel(), x, y + 10, 0, color);
                    FontStyle.drawStyled(FontStyle.defaultStyle, canvas, Strings.memberInfoLabels[4] + " " + 
                    	GameData.getInstance().levels[player.jobClass].text, x, y + 20, 0, color);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Sizes the tab-0 list to the number of store members, which paint and entryAt index directly,
     * and copies the store's locked state into flagToggle.
     */
    private void initCatalogList() {
        this.listViews[0] = new ScrollView((byte) 1, 8, this.getRowHeight() + 28, this.width - 18, 126, 42, PacketHandler.updateCurrent().store.members.size());
        this.flagToggle.setChecked(PacketHandler.updateCurrent().store.locked);
    }

    private void initEntryList() {
    	this.listViews[1] = new ScrollView((byte) 1, 8, this.getRowHeight() + 28, this.width - 18, 126, 42, this.entries.size());
    }

    /**
     * Clearing first keeps repeated calls from stacking copies. The tab-2 list starts 4 px lower
     * than the other two (rowHeight + 32 against + 28), and its width of width - 8 - 10 equals
     * theirs.
     */
    private void initItemList() {
        this.items7.clear();
        this.items7.add(Player.getInstance());
        this.items7.addAll(PacketHandler.updateCurrent().characters);
        this.listViews[2] = new ScrollView((byte) 1, 8, this.getRowHeight() + 32, this.width - 8 - 10, 126, 42, this.items7.size());
    }

    /**
     * Runs after each tab change. Only tab 1 triggers a request, sending packet 45 through
     * openPrompt. Nothing happens while tabs is still null.
     */
    private void applyMode() {
        if (this.tabs != null) {
            switch (this.tabs.data.level) {
                case 1: {
                    openPrompt();
                    break;
                }
            }
        }
    }

    /**
     * Sends packet 45. A send failure is swallowed after GameUtil.noOp4. The refresh button also
     * calls this.
     */
    private static void openPrompt() {
        try {
            final Packet packet = new Packet((byte) 45);
            packet.send();
        } catch (Exception ex) {
            GameUtil.noOp4();
        }
    }

    @Override
    public final void handleKey(final int command) {
    }

    /**
     * Routes the check-box codes 104 and 105 and the codes of the row menus built in drawItem case
     * 1003. Codes 51 to 57 come from tabs 0 and 1 and resolve the row through entryAt; codes 2002
     * to 2006 come from tab 2 and index items7. In both groups MessageData.id is the row index
     * passed when the menu was created, and nothing happens unless the outer page is 0.
     */
    @Override
    public final void handleEvent(final int command, final Object o, final Widget widget) {
        super.handleEvent(command, o, widget);
        if (this.getSelectedTab() != 0) return;
        final MessageData messageData;
        switch (command) {
            case 105: {
                this.sortToggle.setChecked(this.sortToggle.isChecked());
                // Stores the check box's state in the handler's isFinished flag, which the
                // constructor reads back to initialise sortToggle.
                PacketHandler.updateCurrent().isFinished = this.sortToggle.isChecked();
                break;
            }
            case 104: {
                try {
                    // Packet 42 carries no fields. flagToggle's displayed state comes from
                    // store.locked the next time initCatalogList runs.
                    final Packet packet = new Packet((byte) 42);
                    packet.send();
                } catch (Exception ex) {
                    GameUtil.noOp4();
                }
                break;
            }
            case 51: {
                messageData = (MessageData) o;
                try {
                    // entryAt reads the current tab, so the result relies on tabs.data.level still
                    // matching the tab where the menu was opened.
                    final ObjectInfo entry = this.entryAt(messageData.id);
                    PacketHandler.updateCurrent();
                    PacketHandler.sendTradeRequest(entry.label);
                } catch (Exception ex) {
                    GameUtil.noOp4();
                }
                break;
            }
            case 52: {
                messageData = (MessageData) o;
                try {
                    final ObjectInfo entry = this.entryAt(messageData.id);
                    PacketHandler.updateCurrent();
                    PacketHandler.sendSpeech(entry.label);
                } catch (Exception ex) {
                    GameUtil.noOp4();
                }
                break;
            }
            case 53: {
                messageData = (MessageData) o;
                try {
                    // loaded is raised first so that paint uses the base frame from now on. reset
                    // and the chat pane's selection both run before the whisper starts.
                    this.loaded = true;
                    this.reset();
                    this.selectTab(this.getTabCount());
                    final ObjectInfo entry = this.entryAt(messageData.id);
                    PacketHandler.updateCurrent().startWhisper(entry.label, this);
                } catch (Exception ex) {
                    GameUtil.noOp4();
                }
                break;
            }
            case 54: {
                messageData = (MessageData) o;
                try {
                    final ObjectInfo entry = this.entryAt(messageData.id);
                    PacketHandler.updateCurrent();
                    PacketHandler.sendCommandString(entry.label);
                } catch (Exception ex) {
                    GameUtil.noOp4();
                }
                break;
            }
            case 55: {
                messageData = (MessageData) o;
                try {
                    final ObjectInfo entry = this.entryAt(messageData.id);
                    PacketHandler.updateCurrent();
                    PacketHandler.sendSayRequest(entry.label);
                } catch (Exception ex) {
                    GameUtil.noOp4();
                }
                break;
            }
            case 56: {
                messageData = (MessageData) o;
                try {
                    final ObjectInfo entry = this.entryAt(messageData.id);
                    // Packets 46 and 47 carry only the member's label. Their codes are offered
                    // only to a store leader on tab 0.
                    final Packet packet = new Packet((byte) 46);
                    packet.writeString(entry.label);
                    packet.send();
                } catch (Exception ex) {
                    GameUtil.noOp4();
                }
                break;
            }
            case 57: {
                messageData = (MessageData) o;
                try {
                    final ObjectInfo entry = this.entryAt(messageData.id);
                    final Packet packet = new Packet((byte) 47);
                    packet.writeString(entry.label);
                    packet.send();
                } catch (Exception ex) {
                    GameUtil.noOp4();
                }
                break;
            }
            case 2002: {
            	Player player = (Player) this.items7.get(((MessageData) 
                        o).id);
                try {
                    PacketHandler.updateCurrent();
                    PacketHandler.sendSpeech(player.name);
                } catch (Exception ex) {
                    GameUtil.noOp4();
                }
                break;
            }
            case 2003: {
                Player player = (Player) this.items7.get(((MessageData) 
                        o).id);
                try {
                    // This is the same sequence as case 53, with the name taken from items7
                    // instead of entryAt.
                    this.loaded = true;
                    this.reset();
                    this.selectTab(this.getTabCount());
                    PacketHandler.updateCurrent().startWhisper(player.name, this);
                } catch (Exception ex) {
                    GameUtil.noOp4();
                }
                break;
            }
            case 2004: {
            	Player player = (Player) this.items7.get(((MessageData) 
                        o).id);
                try {
                    PacketHandler.updateCurrent();
                    PacketHandler.sendCommandString(player.name);
                } catch (Exception ex) {
                    GameUtil.noOp4();
                }
                break;
            }
            case 2005: {
                messageData = (MessageData) o;
                try {
                	// Code 2005 appears under the invite label inside a store and under the party
                	// title label outside one. Both send a party invite with the row's name.
                	Player player = (Player) this.items7.elementAt(messageData.id);
                    PacketHandler.updateCurrent();
                    PacketHandler.sendPartyInvite(player.name);
                } catch (Exception ex) {
                    GameUtil.noOp4();
                }
                break;
            }
            case 2006: {
                messageData = (MessageData) o;
                try {
                    final Player player = (Player) this.items7.elementAt(messageData.id);
                    PacketHandler.updateCurrent();
                    PacketHandler.sendTradeRequest(player.name);
                } catch (Exception ex) {
                    GameUtil.noOp4();
                }
                break;
            }
        }
    }

    /**
     * Saves the canvas translation so it can be restored after the title is drawn. When loaded is
     * true the base class paints the frame. Otherwise it draws a bare panel with an empty title,
     * plus Strings.partyTitle centred at x = width / 2 (150) and y 15. While isPending reports
     * true nothing past the frame is drawn, and pages other than 0 stop there too.
     */
    @Override
    public final void paint(final GameCanvas canvas) {
        final int originX = canvas.getTranslateX();
        final int originY = canvas.getTranslateY();
        if (this.loaded) {
            super.paint(canvas);
            if (this.isPending()) {
                return;
            }
        } else {
            this.drawPanel(canvas, this.posX, this.posY, this.width, this.height, "", (byte)2, this.showFooter);
            if (this.isPending()) {
                return;
            }
            this.drawOffset(canvas, this.posX, this.posY);
            FontStyle.drawAligned(FontStyle.underlineStyle, canvas, Strings.partyTitle, this.width / 2, 15, 2, -1, -16777216);
            this.drawOffset(canvas, originX, originY);
        }
        if (this.getSelectedTab() != 0) return;
        this.tabs.paint(canvas);
        // Content is drawn from a point 4 px in and 22 px below the strip row. The list box spans
        // width - 7 and getContentBottom() - 48.
        this.drawOffset(canvas, this.posX + 4, this.posY + this.getRowHeight() + 22);
        this.drawBorderedBox(canvas, -1, 0, this.width - 8 + 1, this.getContentBottom() - 48, 4, 55, 56);
        this.paintScrollBar(canvas, this.listViews[this.tabs.data.level]);
        switch (this.tabs.data.level) {
            case 0: {
                // Tab 0 is painted inline from store.members with the same row layout as
                // paintEntries, but without the lock sprite and count column. Every row up to
                // itemCount is drawn, so itemCount must not exceed store.members.size().
                for (int i = 0; i < this.listViews[this.tabs.data.level].itemCount; ++i) {
                    ObjectInfo objectInfo = (ObjectInfo) 
                    	PacketHandler.updateCurrent().store.members.elementAt(i);
                    this.drawBorderedBox(canvas, 0, i * this.listViews[this.tabs.data.level].itemSize, 
                        this.listViews[this.tabs.data.level].width, 42, 4, 55, 56);
                    SpriteCache.drawClient(canvas, SpriteCache.toIconId(objectInfo.getSpriteId()), 0, 
                    	10, this.listViews[this.tabs.data.level].itemSize * i + 6, 0);
                    final int color = (i == this.listViews[this.tabs.data.level].selectedIndex) ? 
                    	-2560 : -1;
                    int x = 46;
                    int y = this.listViews[this.tabs.data.level].itemSize * i + 10;
                    if (i == this.listViews[this.tabs.data.level].pendingIndex) {
                        if (!objectInfo.label.equals(Player.getInstance().name)) {
                            ++x;
                            ++y;
                        }
                    }
                    FontStyle.drawStyled(FontStyle.defaultStyle, canvas, Strings.memberInfoLabels[3] + " " + objectInfo.label, x, y, 0, color);
                    FontStyle.drawStyled(FontStyle.defaultStyle, canvas, Strings.memberInfoLabels[5] + " " + (int) objectInfo.width, x, y + 10, 0, 
                    	color);
                    FontStyle.drawStyled(FontStyle.defaultStyle, canvas, Strings.memberInfoLabels[4] + " " + GameData.getInstance().levels[
                            objectInfo.kind].text, x, y + 20, 0, color);
                    // The first row is tagged separately.
                    if (i == 0) {
                        FontStyle.drawStyled(FontStyle.defaultStyle, canvas, "(" + 
                        	Strings.leaderTag + ")", this.width - 8 - 
                        		20, this.listViews[this.tabs.data.level].itemSize * i + 20, 1, -7812062);
                    }
                }
                break;
            }
            case 1: {
                this.paintEntries(canvas);
                break;
            }
            case 2: {
                this.paintItems(canvas);
                break;
            }
        }
        // After the frame, the origin moves to the strip row (posX + 4, posY + rowHeight). The
        // tab-2 player count then sits at y = getContentBottom() - 10 in that space.
        this.paintFrame(canvas);
        this.drawOffset(canvas, this.posX + 4, this.posY + this.getRowHeight());
        if (this.tabs.data.level == 2) {
            FontStyle.drawStyled(FontStyle.defaultStyle, 
                canvas, Strings.playerCountPrefix + this.items7.size(), 10, this.getContentBottom() 
                - 10, 0, -1);
        }
    }

    /**
     * Handles presses after the base class: buttons 101 to 103, the tab strip (1001) and list rows
     * (1003). Only page 0 reacts.
     */
    @Override
    public final void drawItem(final Hitbox2 hitbox, final int x, final int y) {
        super.drawItem(hitbox, x, y);
        if (this.getSelectedTab() != 0) {
            return;
        }
        switch (hitbox.type) {
            // With a non-empty store, the primary button leaves this page. It sets loaded, resets,
            // selects the page numbered getTabCount(), sets the dial level to 5 and the chooser to
            // tab 3, then calls applyChoice. Without a store it sends packet 41 instead.
            case 101: {
                if (PacketHandler.updateCurrent().store != null &&
                    !PacketHandler.updateCurrent().store.isEmpty()) {
                    this.loaded = true;
                    this.reset();
                    this.selectTab(this.getTabCount());
                    this.dial.model.level = 5;
                    this.chooser.selectTab(3);
                    this.applyChoice();
                } else {
                    try {
                        final Packet packet = new Packet((byte) 41);
                        packet.send();
                    } catch (Exception ex) {
                        GameUtil.noOp4();
                    }
                }
                break;
            }
            case 102: {
                try {
                    final Packet packet = new Packet((byte) 44);
                    packet.send();
                } catch (Exception ex) {
                    GameUtil.noOp4();
                }
                break;
            }
            case 103: {
                // The next syncState reads this flag and shows the empty-list notice if tab 1
                // still has no entries after the request.
                this.pendingEmptyNotice = true;
                openPrompt();
                break;
            }
            case 1001: {
                // A negative selection means no tab was hit. The chosen tab is stored in
                // selectedRow before applyMode runs, so tab 1 requests fresh data each time it is
                // picked.
                if (hitbox.owner.selectedIndex >= 0) {
                    InventoryScreen3.selectedRow = hitbox.owner.selectedIndex;
                    this.tabs.selectTab(hitbox.owner.selectedIndex);
                    this.applyMode();
                }
                break;
            }
            case 1003: {
                if (hitbox.owner.selectedIndex < 0) {
                    break;
                }
                // The menu depends on the tab. For example, a store leader tapping another member
                // on tab 0 who has no status entry gets six entries with codes 56, 57, 51, 52, 53
                // and 54. A row that is the local player gets no menu.
                final int index = hitbox.owner.selectedIndex;
                // Collect the context menu options for the selected row.
                final Vector vector = new Vector();
                if (this.tabs.data.level == 2) {
                	Player player = (Player) this.items7.elementAt(index);
                    if (player.equals(Player.getInstance())) {
                        break;
                    }
                    // Inside a store, only a leader may invite, and only someone not already in
                    // the store. Outside any store, the same code 2005 appears under the party
                    // title label.
                    if (PacketHandler.updateCurrent().store != null &&
                        !PacketHandler.updateCurrent().store.isEmpty()) {
                        if (PacketHandler.updateCurrent().store.isLeader() && 
                            !PacketHandler.updateCurrent().store.containsName(player.name)) {
                            vector.addElement(new IdLabel(2005, Strings.invitePlayerLabel));
                        }
                    }else {
                        vector.addElement(new IdLabel(2005, Strings.partyTitle));
                    }
                    vector.addElement(new IdLabel(2006, Strings.tradeLabel));
                    vector.addElement(new IdLabel(2002, Strings.PRIVATE_CHAT));
                    vector.addElement(new IdLabel(2003, Strings.whisperLabel));
                    vector.addElement(new IdLabel(2004, Strings.commandLabel));
                } else {
                	ObjectInfo objectInfo = this.entryAt(index);
                    if (objectInfo.label.equals(Player.getInstance().name)) {
                        break;
                    }
                    if (this.tabs.data.level == 0) {
                        if (PacketHandler.updateCurrent().store != null &&
                            PacketHandler.updateCurrent().store.isLeader()) {
                            vector.addElement(new IdLabel(56, Strings.kickLabel));
                            vector.addElement(new IdLabel(57, Strings.promoteLabel));
                        }
                    }
                    // The request entry is left out once the handler holds a status for that
                    // label.
                    if (!PacketHandler.updateCurrent().hasStatus(objectInfo.label)) {
                        vector.addElement(new IdLabel(51, Strings.requestLabel));
                    }
                    vector.addElement(new IdLabel(52, Strings.PRIVATE_CHAT));
                    vector.addElement(new IdLabel(53, Strings.whisperLabel));
                    vector.addElement(new IdLabel(54, Strings.commandLabel));
                    // Joining a roster is offered only to a player in no store, and only while the
                    // roster is neither full nor locked.
                    if (this.tabs.data.level == 1 && (PacketHandler.updateCurrent().store == null || 
                    	PacketHandler.updateCurrent().store.isEmpty())) {
                        final PartyRoster partyRoster = (PartyRoster) this.entries.elementAt(index);
                        if (!partyRoster.isFull() && !partyRoster.locked) {
                            vector.addElement(new IdLabel(55, Strings.inviteLabel));
                        }
                    }
                }
                if (vector.size() <= 0) {
                    break;
                }
                // Labels and codes become parallel arrays, so menu entry j reports ids[j], and the
                // row index travels to handleEvent as MessageData.id.
                final String[] labels = new String[vector.size()];
                final short[] ids = new short[vector.size()];
                for (int j = 0; j < vector.size(); ++j) {
                    final IdLabel idLabel = (IdLabel) vector.elementAt(j);
                    labels[j] = idLabel.text;
                    ids[j] = (short) idLabel.code;
                }
                // The menu opens 25 px to the right of the press and becomes the focused item.
                this.focusedItem = this.createCardWindow(this, x + 25, y, new MessageData(index, ids, labels));
                break;
            }
        }
    }

    /**
     * Runs only while page 0 is shown. It steps the strip and animates all three lists, not just
     * the visible one. A non-empty store sets loaded, and a leader gets both check boxes disabled,
     * while a non-leader member keeps whatever state they had. With no store, both check boxes are
     * enabled.
     */
    @Override
    public final void update() {
        super.update();
        if (this.getSelectedTab() != 0) {
            return;
        }
        this.tabs.update();
        for (int i = 0; i < this.listViews.length; ++i) {
            this.listViews[i].animate();
        }
        if (PacketHandler.updateCurrent().store != null &&
            !PacketHandler.updateCurrent().store.isEmpty()) {
            this.loaded = true;
            if (PacketHandler.updateCurrent().store.isLeader()) {
                this.flagToggle.disabled = true;
                this.sortToggle.disabled = true;
            }
        } else {
            this.flagToggle.disabled = false;
            this.sortToggle.disabled = false;
        }
    }

    /**
     * On page 0 this restores the strip tab stored in selectedRow and runs applyMode, so landing
     * on tab 1 sends packet 45. On any other page it clears the strip. The null checks let it run
     * while tabs is still unset.
     */
    @Override
    public final void selectTab(final int mode) {
        super.selectTab(mode);
        if (this.tabs != null && this.getSelectedTab() == 0) {
            this.tabs.selectTab(InventoryScreen3.selectedRow);
            this.applyMode();
        } else if (this.tabs != null) {
            this.tabs.reset();
            // The strip's items leave with it, but the close button stays on the chat tab.
            this.items.addElement(this.closeButton);
        }
    }

    /**
     * When loaded is false, the first hitbox from the base class is removed. On page 0 the strip's
     * hitboxes are appended as one nested element, followed by the current list's hitbox with type
     * 1003.
     */
    @Override
    public final Vector getHitBoxes() {
        final Vector hitboxes = super.getHitBoxes();
        if (!this.loaded) {
            hitboxes.removeElementAt(0);
        }
        if (this.getSelectedTab() != 0) return hitboxes;
        hitboxes.addElement(this.tabs.getHitBoxes());
        hitboxes.addElement(this.listViews[this.tabs.data.level].createHitbox(1003, this));
        return hitboxes;
    }

    /**
     * Rebuilds all three lists from the current data, replacing each ScrollView with a new one,
     * then sets the button labels from the store's state. A one-member store gives the secondary
     * button Strings.partySoloButtonLabel and a larger one Strings.partyButtonLabel. With no
     * store, the secondary button is disabled and the primary label becomes
     * Strings.primaryDefaultLabel.
     */
    public final void syncState() {
        this.initCatalogList();
        this.initEntryList();
        this.initItemList();
        if (PacketHandler.updateCurrent().store != null &&
            !PacketHandler.updateCurrent().store.isEmpty()) {
            if (PacketHandler.updateCurrent().store.members.size() == 1) {
                this.secondaryButton.text = Strings.partySoloButtonLabel;
            } else {
                this.secondaryButton.text = Strings.partyButtonLabel;
            }
            this.secondaryButton.setDisabled(false);
            this.primaryButton.text = Strings.primaryPartyLabel;
        } else {
            this.secondaryButton.setDisabled(true);
            this.primaryButton.text = Strings.primaryDefaultLabel;
        }
        if (this.pendingEmptyNotice && this.entries.size() == 0) {
            this.navigator.showNotice(Strings.emptyListNotice, -1);
            this.pendingEmptyNotice = false;
        }
    }

    @Override
    public final void onBack() {
        super.onBack();
    }
}
