package com.game.screens;

import app.graphics.GameCanvas;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.game.bubble.Hitbox2;
import com.game.bubble.Message3;
import com.game.bubble.RecentList;
import com.game.bubble.ScrollView;
import com.ui.screen.DrawableElement;
import com.ui.screen.Screen2;

import java.util.Vector;

/**
 * Chat log panel, and the chat store that every panel reads. The store keeps the last 101 lines
 * of the 8 channels as Message3 (id = channel, name = sender, description = text). Panel kind 0 shows
 * every enabled channel; the chat screen's tabs 1 to 4 each show one channel whatever the settings,
 * the one its chat page sends on (TAB_CHANNELS). Tapping a line that is not hidden makes it current
 * and passes it to the owner with the panel's action id.
 */
public final class BufferCursor extends DrawableElement {
    /**
     * An enabled channel holds its own index, a disabled one -1. ChannelSettingsScreen saves it
     * under "chanels".
     */
    public static byte[] channel = { 0, 1, 2, 3, 4, 5, 6, 7 };
    private static RecentList log = new RecentList();
    private static boolean channelsLoaded;
    /** The channel of each chat screen tab (GameScreen's chooser): all, whisper, then the pages 4, 5 and 3 it sends on. */
    private static final byte[] TAB_CHANNELS = { 0, 6, 4, 5, 3 };
    /**
     * The line last picked in a panel; the chat actions (whisper, trade, party ...) go to its sender.
     */
    public static Message3 current;
    public static String senderName = "";
    public static String whisperTarget = "";
    public static String activeName = "";
    public static String selectedTitle = "";
    /**
     * Counts every line added, so a panel knows when to rebuild.
     */
    private static int version;
    /**
     * Set when a private line (channel 6) arrives, cleared when a panel is activated.
     */
    private static boolean unread;

    public boolean hidden;
    private byte kind;
    private int actionId;
    private int rowHeight = 14;
    private int builtVersion = -1;
    private ScrollView scroll;
    private Vector rows = new Vector();
    private Vector rowLines = new Vector();

    public BufferCursor(int x, int y, int width, int height, Screen2 owner, byte kind, int actionId) {
        set(x, y);
        setSize(width, height);
        this.parent = owner;
        this.kind = TAB_CHANNELS[kind];
        this.actionId = actionId;
        this.scroll = new ScrollView((byte) 1, 0, 0, width, height, this.rowHeight, 0);
        // The channels shown in "all" (ChannelSettingsScreen's defaults, or the player's choice kept as "chanels") apply from the first chat panel on.
        if (!channelsLoaded) com.game.menu.ChannelSettingsScreen.loadSettings();
        channelsLoaded = true;
        refresh();
    }

    public static void addMessage(int channel, String title, String text) {
        pushEvent(channel, title, text);
    }

    public static void pushEvent(int channel, String name, String text) {
        add(channel, new Message3(channel, name, text));
    }

    public static void pushEvent(int channel, String name, String text, String extra) {
        add(channel, new Message3(channel, name, text, extra));
    }

    private static void add(int index, Message3 line) {
        if (index < 0 || index >= channel.length)
            return;
        log.addItem(line);
        if (index == 6)
            unread = true;
        version++;
    }

    /** The channels shown changed (ChannelSettingsScreen): every panel rebuilds. */
    public static void channelsChanged() {
        version++;
    }

    public static boolean isActive() {
        return unread;
    }

    /**
     * The channel this panel shows.
     */
    public final short getValue() {
        return this.kind;
    }

    /**
     * Rebuilds the wrapped rows from the store, oldest first.
     */
    public final void refresh() {
        this.rows.removeAllElements();
        this.rowLines.removeAllElements();
        for (int i = 0; i < log.items.size(); i++) {
            Message3 line = (Message3) log.items.elementAt(i);
            if (this.kind == 0 ? channel[line.id] < 0 : this.kind != line.id)
                continue;
            Vector wrapped = FontStyle.splitText(FontStyle.defaultStyle, line.name + ": " + line.description, this.width - 8); // clear of the frame's right edge
            for (int j = 0; j < wrapped.size(); j++) {
                this.rows.addElement(line);
                this.rowLines.addElement(wrapped.elementAt(j).toString());
            }
        }
        this.scroll.configure(this.scroll.leadCount, this.rowHeight, this.rows.size()); // a vertical list: sized by its height
        this.builtVersion = version;
    }

    /**
     * Scrolls to the newest line and marks private lines read.
     */
    public final void activate() {
        unread = false;
        refresh();
        if (this.rows.size() > 0)
            this.scroll.setPosition(this.rows.size() - 1);
    }

    public final void clearSelection() {
        this.scroll.selectedIndex = -1;
        this.scroll.pendingIndex = -1;
    }

    /**
     * The panel shown again (the side panel's "Đổi"): rebuilt and scrolled to the newest line.
     */
    public final void reset() {
        clearSelection();
        this.scroll.reset();
        refresh();
        if (this.rows.size() > 0)
            this.scroll.setPosition(this.rows.size() - 1);
    }

    /**
     * Drops the rows of this panel; the store keeps its lines.
     */
    public final void flush() {
        this.rows.removeAllElements();
        this.rowLines.removeAllElements();
        this.scroll.configure(this.scroll.leadCount, this.rowHeight, 0);
    }

    @Override
    public final void update() {
        if (this.hidden)
            return;
        // New lines are shown at once, scrolled to the newest; they stay unread until activate().
        if (this.builtVersion != version) {
            refresh();
            if (this.rows.size() > 0)
                this.scroll.setPosition(this.rows.size() - 1);
        }
        this.scroll.animate();
    }

    @Override
    public final void paint(GameCanvas g) {
        // the world draws its side panel only while it is the top screen (PacketHandler.paint); its lines go with their frame
        if (this.hidden || this.parent == GameData.getInstance().getScreen() && GameData.getInstance().getScreen().screenStack.lastElement() != this.parent)
            return;
        paintScrollBar(g, this.scroll);
        for (int i = 0; i < this.rowLines.size(); i++) {
            if (this.scroll.isNearVisible(i)) {
                Message3 line = (Message3) this.rows.elementAt(i);
                // The picked line is drawn yellow, system lines (channel 7) grey, the rest white.
                int color = line == current ? -2560 : line.id == 7 ? -3355444 : -1;
                // drawStyledAt draws the emoticon tags as their images.
                FontStyle.drawStyledAt(FontStyle.defaultStyle, g, (String) this.rowLines.elementAt(i), 2, i * this.rowHeight + this.rowHeight / 2, 0, color, -16777216);
            }
        }
        paintFrame(g);
    }

    @Override
    public final void drawItem(Hitbox2 hitbox, int x, int y) {
        try {
            if (hitbox.type == this.actionId && hitbox.owner.selectedIndex >= 0 && hitbox.owner.selectedIndex < this.rows.size()) {
                Message3 line = (Message3) this.rows.elementAt(hitbox.owner.selectedIndex);
                if (!line.hidden) {
                    current = line;
                    this.parent.handleAction(this.actionId, line, this);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final Vector getHitBoxes() {
        Vector vector = null;
        if (!this.hidden) {
            vector = new Vector();
            vector.addElement(new Hitbox2(this.actionId, 0, 0, this.width, this.height, this.scroll, this));
        }
        return vector;
    }
}
