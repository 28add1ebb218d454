package com.game.menu;

import com.app.login.PacketHandler;
import com.game.bubble.Hitbox2;
import com.game.bubble.MessageData;
import com.game.bubble.ObjectInfo;
import com.game.bubble.ChoiceWidget;
import com.game.bubble.PartyRoster;
import com.game.bubble.IdLabel;
import com.game.bubble.GameUtils;
import com.game.bubble.Player;
import com.game.bubble.ScrollView;
import com.ui.bubble.Strings;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.Packet;
import com.e.network.SpriteCache;
import com.ui.ActionButton;
import com.ui.CheckBox;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;
import app.graphics.GameCanvas;

import java.util.Vector;

/**
 * Social screen with three tabs. listViews[k] is the scroll list of tab k, and every paint, update
 * and hitbox call indexes it by tabs.selection.index. Tab 0 shows store members, tab 1 the
 * PartyRoster entries, and tab 2 the local player followed by the current characters.
 */
public final class InventoryScreen3 extends GameScreen {

    /**
     * This is static, so the last tab chosen outlives the screen, and setMode reselects it on
     * every new instance.
     */
    private static int selectedRow;

    private String[] tabNames = Strings.socialTabNames;
    private ChoiceWidget tabs;
    private ScrollView[] listViews;
    private boolean loaded;
    public Vector entries = new Vector();
    private Vector items7 = new Vector();
    private CheckBox flagToggle;
    private CheckBox sortToggle;
    private ActionButton primaryButton;
    private ActionButton secondaryButton;
    /**
     * Only the refresh button sets this. syncState then shows the empty-list notice once if
     * entries is still empty, and clears the flag.
     */
    private boolean pendingEmptyNotice;

    public InventoryScreen3(ScreenManager screenManager) {
        super(screenManager, 5, Strings.socialTitle);
        this.screenManager = screenManager;
        closable = false;
        setSize(300, 220);
        tabs = new ChoiceWidget(new MessageData(1001, this.tabNames), 4, 
        	this.getHeaderHeight(), this.width - 8, 23, 66, this);
        
        // With a width of 300, the primary button sits at x 241 and the secondary at x 184. That
        // leaves 3 px between the two 54 px buttons.
        this.primaryButton = this.addButton(this.width - 8 - 51, this.height - 28, 
        	Strings.memberInfoLabels[2], this, 101, 15);
        this.primaryButton.setSize(54, 20);
        
        this.secondaryButton = this.addButton(this.width - 8 - 108, this.height - 28, 
        	Strings.partyButtonLabel, this, 102, 15);
        this.secondaryButton.setSize(54, 20);
        
        this.flagToggle = this.addCheckBox(9, this.height - 28, Strings.flagToggleLabel, this, 104);
        this.sortToggle = this.addCheckBox(79, this.height - 28, Strings.sortToggleLabel, this, 105);
        // The checkbox is restored from the handler's isFinished, which command 105 writes, so the
        // choice carries over between screen instances.
        this.sortToggle.setChecked(PacketHandler.updateCurrent().isFinished);
        
        // This is the same spot as the primary button. The two never share the screen because the
        // primary is on tab 0 and this one is on tab 1.
        final ActionButton refreshButton = this.addButton(this.width - 8 - 51, this.height - 28, 
        	Strings.refreshButtonLabel, this, 103, 15);
        refreshButton.setSize(54, 20);
        
        this.tabs.addToTab(this.primaryButton, 0);
        this.tabs.addToTab(this.secondaryButton, 0);
        this.tabs.addToTab(this.flagToggle, 0);
        this.tabs.addToTab(this.sortToggle, 0);
        this.tabs.addToTab(refreshButton, 1);
        // The array must exist before the init methods, which fill slots 0 to 2 by tab index.
        this.listViews = new ScrollView[3];
        // initCatalogList sets flagToggle from store.shared, so the checkboxes have to be created
        // first.
        this.initCatalogList();
        this.initEntryList();
        this.initItemList();
        this.tabs.attach(this.getControl(0));
        // setMode switches to the remembered tab. If that is tab 1, applyMode also sends packet
        // 45.
        this.setMode(0);
        this.syncState();
        final Packet packet = new Packet((byte) 43);
        packet.send();
    }

    /**
     * Maps a row index to its member. Tab 1 rows are rosters and yield their first member; every
     * other tab reads store.members. A negative index gives null, so callers keep the use inside
     * their try blocks.
     */
    private ObjectInfo entryAt(final int index) {
        return (index >= 0) ? ((this.tabs.selection.index == 1) ? 
                (ObjectInfo) ((PartyRoster) this.entries.elementAt(index)).members.firstElement() : 
                    (ObjectInfo) PacketHandler.updateCurrent().store.members.elementAt(index)) : 
                null;
    }

    /**
     * Draws tab 1. Rows are 42 px apart, so row 2's first text line lands at y 94 (42 × 2 + 10).
     * The pressed row is nudged 1 px right and down unless it is the local player's own row.
     */
    private void paintEntries(GameCanvas canvas) {
        for (int i = 0; i < this.listViews[this.tabs.selection.index].itemCount; ++i) {
            final PartyRoster partyRoster = (PartyRoster) this.entries.elementAt(i);
            final ObjectInfo objectInfo = (ObjectInfo) partyRoster.members.firstElement();
            this.drawPanel(canvas, 0, i * this.listViews[this.tabs.selection.index].rowHeight, 
                this.listViews[this.tabs.selection.index].width, 42, 4, 55, 56);
            SpriteCache.draw(canvas, SpriteCache.lookup(objectInfo.getIconId()), 0, 
                10, this.listViews[this.tabs.selection.index].rowHeight * i + 6, 0);
            final int color = (i == this.listViews[this.tabs.selection.index].selectedIndex) ? 
        		-2560 : -1;
            int x = 46;
            int y = this.listViews[this.tabs.selection.index].rowHeight * i + 10;
            if (i == this.listViews[this.tabs.selection.index].pressedIndex) {
                if (!objectInfo.name.equals(Player.getLocal().name)) {
                    ++x;
                    ++y;
                }
            }
            FontStyle.drawString(FontStyle.defaultStyle, canvas, Strings.memberInfoLabels[3] + " " + objectInfo.name, x, y, 0, color);
            if (partyRoster.invited) {
                // The marker is placed 4 px after the measured name width, so it follows names of
                // any length.
                SpriteCache.draw(canvas, 44, 0, x + 4 + 
                    FontStyle.stringWidth(FontStyle.defaultStyle, Strings.memberInfoLabels[3] + " " + objectInfo.name), y - 4, 0);
            }
            FontStyle.drawString(FontStyle.defaultStyle, canvas, Strings.memberInfoLabels[5] + " " + 
                (int) objectInfo.level, x, y + 10, 0, color);
            FontStyle.drawString(FontStyle.defaultStyle, canvas, Strings.memberInfoLabels[4] + " " + 
            	GameData.getInstance().jobs[objectInfo.jobId].name, x, y + 20, 0, color);
            // A full roster shows fullTag in red instead of the member count.
            if (partyRoster.isFull()) {
                FontStyle.drawString(FontStyle.defaultStyle, 
                		canvas, Strings.fullTag, this.width - 8 - 
                		20, this.listViews[this.tabs.selection.index].rowHeight * i + 20, 
                			1, -65536);
            } else {
                FontStyle.drawString(FontStyle.defaultStyle, canvas, "(" + 
                		partyRoster.memberCount + Strings.memberCountSuffix, this.width - 
                		8 - 20, this.listViews[this.tabs.selection.index].rowHeight * i + 20, 1, -1);
            }
        }
    }

    /**
     * Draws tab 2 and skips rows outside the viewport. Any exception ends the pass and is
     * swallowed, leaving later rows unpainted for that frame.
     */
    private void paintItems(final GameCanvas canvas) {
        try {
            for (int i = 0; i < this.listViews[this.tabs.selection.index].itemCount; ++i) {
                if (this.listViews[this.tabs.selection.index].isRowVisible(i)) {
                    if (i == this.listViews[this.tabs.selection.index].selectedIndex) {
                        canvas.setColor(3302510);
                        canvas.fillRect(0, this.listViews[this.tabs.selection.index].rowHeight * i, 
                            this.listViews[this.tabs.selection.index].width, this.listViews[this.tabs.selection.index].rowHeight);
                    }
                    // Index 0 is always the local player, as initItemList builds the list.
                    final Player player = (Player) this.items7.get(i);
                    this.drawPanel(canvas, 0, i * this.listViews[this.tabs.selection.index].rowHeight, 
                        this.listViews[this.tabs.selection.index].width, 42, 4, 55, 56);
                    SpriteCache.draw(canvas, SpriteCache.lookup(GameData.getInstance().avatars[
                                player.avatarId].spriteId), 0, 10, this.listViews[this.tabs.selection.index].rowHeight * i + 6, 0);
                    final int color = (i == this.listViews[this.tabs.selection.index].selectedIndex) ? 
                    	-2560 : -1;
                    int x = 46;
                    int y = this.listViews[this.tabs.selection.index].rowHeight * i + 10;
                    if (i == this.listViews[this.tabs.selection.index].pressedIndex) {
                        if (!player.name.equals(Player.getLocal().name)) {
                            ++x;
                            ++y;
                        }
                    }
                    FontStyle.drawString(FontStyle.defaultStyle, canvas, Strings.memberInfoLabels[3] + " " + player.name, x, y, 0, color);
                    FontStyle.drawString(FontStyle.defaultStyle, canvas, Strings.memberInfoLabels[5] + " " + player.getLevel(), x, y + 10, 0, color);
                    FontStyle.drawString(FontStyle.defaultStyle, canvas, Strings.memberInfoLabels[4] + " " + 
                    	GameData.getInstance().jobs[player.jobId].name, x, y + 20, 0, color);
                }
            }
        } catch (Exception ex) {
        }
    }

    private void initCatalogList() {
        // A 126 px viewport over 42 px rows shows three rows at once. The width is 300 − 18 = 282.
        this.listViews[0] = new ScrollView((byte) 1, 8, this.getHeaderHeight() + 28, this.width - 18, 126, 42, PacketHandler.updateCurrent().store.members.size());
        this.flagToggle.setChecked(PacketHandler.updateCurrent().store.shared);
    }

    private void initEntryList() {
    	this.listViews[1] = new ScrollView((byte) 1, 8, this.getHeaderHeight() + 28, this.width - 18, 126, 42, this.entries.size());
    }

    /**
     * Clearing first keeps repeated syncState calls from stacking copies. The local player goes in
     * at index 0, so the count is one more than characters.size().
     */
    private void initItemList() {
        this.items7.clear();
        this.items7.add(Player.getLocal());
        this.items7.addAll(PacketHandler.updateCurrent().characters);
        // The geometry matches the other lists except that this one starts 4 px lower.
        this.listViews[2] = new ScrollView((byte) 1, 8, this.getHeaderHeight() + 32, this.width - 8 - 10, 126, 42, this.items7.size());
    }

    /**
     * Only tab 1 has a side effect. Selecting it, directly or through setMode, sends packet 45.
     */
    private void applyMode() {
        if (this.tabs != null) {
            switch (this.tabs.selection.index) {
                case 1: {
                    openPrompt();
                    break;
                }
            }
        }
    }

    /**
     * Send failures are caught here, so callers never see them.
     */
    private static void openPrompt() {
        try {
            final Packet packet = new Packet((byte) 45);
            packet.send();
        } catch (Exception ex) {
            GameUtils.noOp4();
        }
    }

    @Override
    public final void onCommand(final int command) {
    }

    /**
     * Results are ignored unless the state is 0. For commands 51 to 57, the MessageData id is the
     * row index stored when the popup opened, and entryAt resolves it for the current tab.
     * Commands 2002 to 2006 index items7 instead.
     */
    @Override
    public final void onMenuResult(final int command, final Object o, final Widget widget) {
        super.onMenuResult(command, o, widget);
        if (this.getState() != 0) return;
        final MessageData messageData;
        switch (command) {
            case 105: {
                // The checkbox value is copied into the handler flag so the next screen starts
                // with the same value.
                this.sortToggle.setChecked(this.sortToggle.isChecked());
                PacketHandler.updateCurrent().isFinished = this.sortToggle.isChecked();
                break;
            }
            case 104: {
                try {
                    // This only sends packet 42. The checkbox is set again from store.shared when
                    // initCatalogList rebuilds the catalog.
                    final Packet packet = new Packet((byte) 42);
                    packet.send();
                } catch (Exception ex) {
                    GameUtils.noOp4();
                }
                break;
            }
            case 51: {
                messageData = (MessageData) o;
                try {
                    final ObjectInfo entry = this.entryAt(messageData.id);
                    PacketHandler.updateCurrent();
                    PacketHandler.sendTradeRequest(entry.name);
                } catch (Exception ex) {
                    GameUtils.noOp4();
                }
                break;
            }
            case 52: {
                messageData = (MessageData) o;
                try {
                    final ObjectInfo entry = this.entryAt(messageData.id);
                    PacketHandler.updateCurrent();
                    PacketHandler.sendSpeech(entry.name);
                } catch (Exception ex) {
                    GameUtils.noOp4();
                }
                break;
            }
            case 53: {
                messageData = (MessageData) o;
                try {
                    // loaded is raised first so that paint uses the base frame from now on. reset
                    // and the mode refresh both run before the whisper starts.
                    this.loaded = true;
                    this.reset();
                    this.setMode(this.getMode());
                    final ObjectInfo entry = this.entryAt(messageData.id);
                    PacketHandler.updateCurrent().startWhisper(entry.name, this);
                } catch (Exception ex) {
                    GameUtils.noOp4();
                }
                break;
            }
            case 54: {
                messageData = (MessageData) o;
                try {
                    final ObjectInfo entry = this.entryAt(messageData.id);
                    PacketHandler.updateCurrent();
                    PacketHandler.sendCommandString(entry.name);
                } catch (Exception ex) {
                    GameUtils.noOp4();
                }
                break;
            }
            case 55: {
                messageData = (MessageData) o;
                try {
                    final ObjectInfo entry = this.entryAt(messageData.id);
                    PacketHandler.updateCurrent();
                    PacketHandler.sendSayRequest(entry.name);
                } catch (Exception ex) {
                    GameUtils.noOp4();
                }
                break;
            }
            case 56: {
                messageData = (MessageData) o;
                try {
                    final ObjectInfo entry = this.entryAt(messageData.id);
                    final Packet packet = new Packet((byte) 46);
                    packet.writeString(entry.name);
                    packet.send();
                } catch (Exception ex) {
                    GameUtils.noOp4();
                }
                break;
            }
            case 57: {
                messageData = (MessageData) o;
                try {
                    final ObjectInfo entry = this.entryAt(messageData.id);
                    final Packet packet = new Packet((byte) 47);
                    packet.writeString(entry.name);
                    packet.send();
                } catch (Exception ex) {
                    GameUtils.noOp4();
                }
                break;
            }
            case 2002: {
            	// The lookup happens outside the try, so a bad index here is not caught by the
            	// block below.
            	Player player = (Player) this.items7.get(((MessageData) 
                        o).id);
                try {
                    PacketHandler.updateCurrent();
                    PacketHandler.sendSpeech(player.name);
                } catch (Exception ex) {
                    GameUtils.noOp4();
                }
                break;
            }
            case 2003: {
                Player player = (Player) this.items7.get(((MessageData) 
                        o).id);
                try {
                    this.loaded = true;
                    this.reset();
                    this.setMode(this.getMode());
                    PacketHandler.updateCurrent().startWhisper(player.name, this);
                } catch (Exception ex) {
                    GameUtils.noOp4();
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
                    GameUtils.noOp4();
                }
                break;
            }
            case 2005: {
                messageData = (MessageData) o;
                try {
                	Player player = (Player) this.items7.elementAt(messageData.id);
                    PacketHandler.updateCurrent();
                    PacketHandler.sendStringCommand(player.name);
                } catch (Exception ex) {
                    GameUtils.noOp4();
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
                    GameUtils.noOp4();
                }
                break;
            }
        }
    }

    @Override
    public final void paint(final GameCanvas canvas) {
        final int originX = canvas.getTranslateX();
        final int originY = canvas.getTranslateY();
        if (this.loaded) {
            super.paint(canvas);
            if (this.isCollapsed()) {
                return;
            }
        } else {
            this.drawFrame(canvas, this.posX, this.posY, this.width, this.height, "", (byte)2, this.closable);
            if (this.isCollapsed()) {
                return;
            }
            this.setOrigin(canvas, this.posX, this.posY);
            FontStyle.drawOutlined(FontStyle.titleStyle, canvas, Strings.partyTitle, this.width / 2, 15, 2, -1, -16777216);
            this.setOrigin(canvas, originX, originY);
        }
        if (this.getState() != 0) return;
        this.tabs.paint(canvas);
        // The list origin sits 22 px below the header, under the tab bar. The panel is 48 px
        // shorter than the content area.
        this.setOrigin(canvas, this.posX + 4, this.posY + this.getHeaderHeight() + 22);
        this.drawPanel(canvas, -1, 0, this.width - 8 + 1, this.getContentHeight() - 48, 4, 55, 56);
        this.beginList(canvas, this.listViews[this.tabs.selection.index]);
        switch (this.tabs.selection.index) {
            case 0: {
                for (int i = 0; i < this.listViews[this.tabs.selection.index].itemCount; ++i) {
                    ObjectInfo objectInfo = (ObjectInfo) 
                    	PacketHandler.updateCurrent().store.members.elementAt(i);
                    this.drawPanel(canvas, 0, i * this.listViews[this.tabs.selection.index].rowHeight, 
                        this.listViews[this.tabs.selection.index].width, 42, 4, 55, 56);
                    SpriteCache.draw(canvas, SpriteCache.lookup(objectInfo.getIconId()), 0, 
                    	10, this.listViews[this.tabs.selection.index].rowHeight * i + 6, 0);
                    final int color = (i == this.listViews[this.tabs.selection.index].selectedIndex) ? 
                    	-2560 : -1;
                    int x = 46;
                    int y = this.listViews[this.tabs.selection.index].rowHeight * i + 10;
                    if (i == this.listViews[this.tabs.selection.index].pressedIndex) {
                        if (!objectInfo.name.equals(Player.getLocal().name)) {
                            ++x;
                            ++y;
                        }
                    }
                    FontStyle.drawString(FontStyle.defaultStyle, canvas, Strings.memberInfoLabels[3] + " " + objectInfo.name, x, y, 0, color);
                    FontStyle.drawString(FontStyle.defaultStyle, canvas, Strings.memberInfoLabels[5] + " " + (int) objectInfo.level, x, y + 10, 0, 
                    	color);
                    FontStyle.drawString(FontStyle.defaultStyle, canvas, Strings.memberInfoLabels[4] + " " + GameData.getInstance().jobs[
                            objectInfo.jobId].name, x, y + 20, 0, color);
                    // The first row is tagged separately.
                    if (i == 0) {
                        FontStyle.drawString(FontStyle.defaultStyle, canvas, "(" + 
                        	Strings.leaderTag + ")", this.width - 8 - 
                        		20, this.listViews[this.tabs.selection.index].rowHeight * i + 20, 1, -7812062);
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
        this.endList(canvas);
        // The origin moves back to header level for the footer text. On tab 2 the count includes
        // the local player.
        this.setOrigin(canvas, this.posX + 4, this.posY + this.getHeaderHeight());
        if (this.tabs.selection.index == 2) {
            FontStyle.drawString(FontStyle.defaultStyle, 
                canvas, Strings.playerCountPrefix + this.items7.size(), 10, this.getContentHeight() 
                - 10, 0, -1);
        }
    }

    @Override
    public final void onClick(final Hitbox2 hitbox, final int x, final int y) {
        super.onClick(hitbox, x, y);
        if (this.getState() != 0) {
            return;
        }
        switch (hitbox.id) {
            case 101: {
                // With an open store, the button switches the screen through dial and chooser.
                // Otherwise it sends packet 41.
                if (PacketHandler.updateCurrent().store != null &&
                    !PacketHandler.updateCurrent().store.isClosed()) {
                    this.loaded = true;
                    this.reset();
                    this.setMode(this.getMode());
                    this.dial.selection.index = 5;
                    this.chooser.select(3);
                    this.applyChoice();
                } else {
                    try {
                        final Packet packet = new Packet((byte) 41);
                        packet.send();
                    } catch (Exception ex) {
                        GameUtils.noOp4();
                    }
                }
                break;
            }
            case 102: {
                try {
                    final Packet packet = new Packet((byte) 44);
                    packet.send();
                } catch (Exception ex) {
                    GameUtils.noOp4();
                }
                break;
            }
            case 103: {
                this.pendingEmptyNotice = true;
                openPrompt();
                break;
            }
            case 1001: {
                // A negative selection means no tab was hit. The choice is stored statically so
                // that reopening the screen returns to it.
                if (hitbox.source.selectedIndex >= 0) {
                    InventoryScreen3.selectedRow = hitbox.source.selectedIndex;
                    this.tabs.selectTab(hitbox.source.selectedIndex);
                    this.applyMode();
                }
                break;
            }
            case 1003: {
                // This builds the row's context menu. The local player's own row never gets one.
                if (hitbox.source.selectedIndex < 0) {
                    break;
                }
                final int index = hitbox.source.selectedIndex;
                // Collect the context menu options for the selected row.
                final Vector vector = new Vector();
                if (this.tabs.selection.index == 2) {
                	Player player = (Player) this.items7.elementAt(index);
                    if (player.equals(Player.getLocal())) {
                        break;
                    }
                    // Inside an open store, only a leader can invite, and only players who are not
                    // yet members. Without an open store, the option is offered under partyTitle.
                    // Both labels send through command 2005.
                    if (PacketHandler.updateCurrent().store != null &&
                        !PacketHandler.updateCurrent().store.isClosed()) {
                        if (PacketHandler.updateCurrent().store.isLeader() && 
                            !PacketHandler.updateCurrent().store.hasMember(player.name)) {
                            vector.addElement(new IdLabel(2005, Strings.invitePlayerLabel));
                        }
                    }else {
                        vector.addElement(new IdLabel(2005, Strings.partyTitle));
                    }
                    vector.addElement(new IdLabel(2006, Strings.tradeLabel));
                    vector.addElement(new IdLabel(2002, Strings.chatLabel));
                    vector.addElement(new IdLabel(2003, Strings.whisperLabel));
                    vector.addElement(new IdLabel(2004, Strings.commandLabel));
                } else {
                	ObjectInfo objectInfo = this.entryAt(index);
                    if (objectInfo.name.equals(Player.getLocal().name)) {
                        break;
                    }
                    // Kick and promote appear only on tab 0, and only for a store leader.
                    if (this.tabs.selection.index == 0) {
                        if (PacketHandler.updateCurrent().store != null &&
                            PacketHandler.updateCurrent().store.isLeader()) {
                            vector.addElement(new IdLabel(56, Strings.kickLabel));
                            vector.addElement(new IdLabel(57, Strings.promoteLabel));
                        }
                    }
                    // Request is offered only to names that have no status.
                    if (!PacketHandler.updateCurrent().hasStatus(objectInfo.name)) {
                        vector.addElement(new IdLabel(51, Strings.requestLabel));
                    }
                    vector.addElement(new IdLabel(52, Strings.chatLabel));
                    vector.addElement(new IdLabel(53, Strings.whisperLabel));
                    vector.addElement(new IdLabel(54, Strings.commandLabel));
                    // Invite requires tab 1, no open store, and a roster that is neither full nor
                    // already invited.
                    if (this.tabs.selection.index == 1 && (PacketHandler.updateCurrent().store == null || 
                    	PacketHandler.updateCurrent().store.isClosed())) {
                        final PartyRoster partyRoster = (PartyRoster) this.entries.elementAt(index);
                        if (!partyRoster.isFull() && !partyRoster.invited) {
                            vector.addElement(new IdLabel(55, Strings.inviteLabel));
                        }
                    }
                }
                if (vector.size() <= 0) {
                    break;
                }
                final String[] labels = new String[vector.size()];
                final short[] ids = new short[vector.size()];
                for (int j = 0; j < vector.size(); ++j) {
                    final IdLabel idLabel = (IdLabel) vector.elementAt(j);
                    labels[j] = idLabel.label;
                    ids[j] = (short) idLabel.id;
                }
                // The row index travels as the MessageData id and comes back in onMenuResult. Ids
                // are narrowed to short, and all of the ids here fit.
                this.popup = this.openPopup(this, x + 25, y, new MessageData(index, ids, labels));
                break;
            }
        }
    }

    @Override
    public final void update() {
        super.update();
        if (this.getState() != 0) {
            return;
        }
        this.tabs.update();
        for (int i = 0; i < this.listViews.length; ++i) {
            this.listViews[this.tabs.selection.index].animate();
        }
        // An open store forces loaded to true, and a leader cannot change either toggle there.
        // Leaving the store re-enables both toggles.
        if (PacketHandler.updateCurrent().store != null &&
            !PacketHandler.updateCurrent().store.isClosed()) {
            this.loaded = true;
            if (PacketHandler.updateCurrent().store.isLeader()) {
                this.flagToggle.enabled = false;
                this.sortToggle.enabled = false;
            }
        } else {
            this.flagToggle.enabled = true;
            this.sortToggle.enabled = true;
        }
    }

    @Override
    public final void setMode(final int mode) {
        super.setMode(mode);
        // tabs is null until the constructor builds it, so earlier calls only run the base
        // setMode.
        if (this.tabs != null && this.getState() == 0) {
            this.tabs.selectTab(InventoryScreen3.selectedRow);
            this.applyMode();
        }
    }

    @Override
    public final Vector getHitboxes() {
        final Vector hitboxes = super.getHitboxes();
        // Until loaded is set, the first base hitbox is dropped. The list hitbox uses id 1003,
        // which onClick treats as a row hit.
        if (!this.loaded) {
            hitboxes.removeElementAt(0);
        }
        if (this.getState() != 0) return hitboxes;
        hitboxes.addElement(this.tabs.getHitbox());
        hitboxes.addElement(this.listViews[this.tabs.selection.index].getHitbox(1003, this));
        return hitboxes;
    }

    /**
     * Each sync builds new scroll views for all three lists, so scroll state and selection start
     * over.
     */
    public final void syncState() {
        this.initCatalogList();
        this.initEntryList();
        this.initItemList();
        if (PacketHandler.updateCurrent().store != null &&
            !PacketHandler.updateCurrent().store.isClosed()) {
            // A store with exactly one member gets the solo label.
            if (PacketHandler.updateCurrent().store.members.size() == 1) {
                this.secondaryButton.label = Strings.partySoloButtonLabel;
            } else {
                this.secondaryButton.label = Strings.partyButtonLabel;
            }
            this.secondaryButton.setEnabled(false);
            this.primaryButton.label = Strings.primaryPartyLabel;
        } else {
            this.secondaryButton.setEnabled(true);
            this.primaryButton.label = Strings.primaryDefaultLabel;
        }
        if (this.pendingEmptyNotice && this.entries.size() == 0) {
            this.screenManager.showNotice(Strings.emptyListNotice, -1);
            this.pendingEmptyNotice = false;
        }
    }

    @Override
    public final void onClose() {
        super.onClose();
    }
}
