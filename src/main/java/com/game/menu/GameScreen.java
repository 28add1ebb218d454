/*
 * Builds a chat dialog made of optional leading tab labels, a category chooser, a text input, a
 * page control, three buttons, an auto-mode checkbox and five category grids. It registers itself
 * as the current PacketHandler's dialogPanel until onBack clears it. The input, page control,
 * buttons and checkbox are attached to the tab whose index equals getTabCount(). Event handling,
 * chooser painting and grid display act only while that tab is selected. Picking a category runs
 * syncState, which refreshes the grid values, picks a dial page and saves the choice in a static
 * field so selectTab can restore it.
 */
package com.game.menu;

import com.app.login.PacketHandler;
import com.game.bubble.ChoiceWidget;
import com.game.bubble.ConfigStore;
import com.game.bubble.GameUtil;
import com.game.bubble.Hitbox2;
import com.game.bubble.MessageData;
import com.game.bubble.Strings;
import com.game.screens.BoardScreen;
import com.game.screens.BufferCursor;
import com.game.screens.IconPickerScreen;
import com.ui.CheckBox;
import com.ui.EventQueue;
import com.ui.screen.ScreenManager;
import com.ui.screen.TabbedScreen;
import com.ui.screen.Widget;
import app.graphics.GameCanvas;

import java.util.Vector;

public class GameScreen extends TabbedScreen {
    // ── static persistent state ──────────────────────────────────────────────
    private static int lastIndex = 0;          // last selected category index

    // ── widgets ──────────────────────────────────────────────────────────────
    public ChoiceWidget chooser;
    public EventQueue input5;
    public BoardScreen dial;
    public CheckBox toggle;

    /**
     * Indexed by chooser.data.level, so the level must stay within 0 to 4.
     */
    private BufferCursor[] cells=null; // one grid per category

    // ── constructor ──────────────────────────────────────────────────────────
    public GameScreen(ScreenManager navigator, int defaultCategoryIndex, String mobIdOverride) {
        super(navigator);
        // Registers this screen as the current handler's dialogPanel; onBack sets it back to null.
        PacketHandler.updateCurrent().dialogPanel = this;
        showFooter = false;
        resizeAndCenter(300, 220);
        MessageData defaultMessage = new MessageData(5000);

        // tab labels: the given override, if any, followed by the chat pane's own (chatLabel)
        if (mobIdOverride != null) {
            defaultMessage.labels = new String[] { mobIdOverride, Strings.chatLabel };
        } else {
            defaultMessage.labels = new String[] { Strings.chatLabel };
        }
        setTabs(defaultMessage, 170, 85);

        // ── bottom dropdown (category chooser) ───────────────────────────────
        chooser = new ChoiceWidget(
            new MessageData(5005, Strings.dialogTitle),
            4, height - 49, width - 8, 23, 50, this, false
        );

        // ── input field ───────────────────────────────────────────────────────
        input5 = addTextInputTyped(25, height - 25, width - 71, "", this, 5002, 0);
        // Caps the input at a maxLength of 80 and makes the field 20 pixels high; it starts
        // disabled but focused.
        input5.maxLength = 0x50;
        input5.height = 0x14;
        input5.setEnabled(false);
        input5.focused = true;
        // getTabCount() is the target tab here, the same index that the event, paint and update
        // code compare getSelectedTab() against.
        addToTab(input5, getTabCount());

        // ── page-control buttons ──────────────────────────────────────────────
        dial = createPageControl(5, height - 27, 6, this, 6001);
        // The starting page-control level comes from the caller; syncState may move the dial page
        // once a category is applied.
        dial.model.level = defaultCategoryIndex;
        addItem(dial);
        addToTab(dial, getTabCount());

        // The three buttons report hit-box types 5002 (submit input), 5003 (open icon picker) and
        // 5004 (open channel settings), handled in drawItem.
        addToTab(addButton(width - 23, height - 23, "", this, 5002, 33), getTabCount());
        addToTab(addButton(width - 43, height - 23, "", this, 5003, 38), getTabCount());
        addToTab(addButton(width - 23, height - 46, "", this, 5004, 39), getTabCount());

        // Checkbox changes come back as type 6002 in handleEvent; it starts checked if the
        // handler's autoMode is already on.
        toggle = addLabel(width - 43, height - 46, "", this, 6002);
        toggle.setChecked(PacketHandler.updateCurrent().autoMode);
        addToTab(toggle, getTabCount());

        // ── category grids ────────────────────────────────────────────────────
        cells = new BufferCursor[5];
        cells[0] = new BufferCursor(4, getRowHeight() + 6, width - 8, 128, this, (byte)0, 5006);
        cells[1] = new BufferCursor(4, getRowHeight() + 6, width - 8, 128, this, (byte)1, 5006);
        cells[2] = new BufferCursor(4, getRowHeight() + 6, width - 8, 128, this, (byte)2, 5006);
        cells[3] = new BufferCursor(4, getRowHeight() + 6, width - 8, 128, this, (byte)3, 5006);
        cells[4] = new BufferCursor(4, getRowHeight() + 6, width - 8, 128, this, (byte)4, 5006);
        for (int i = 0; i < cells.length; i++) {
            addItem(cells[i]);
        }

        // This runs the overridden selectTab, so if tab 0 is the chat tab the chooser is restored
        // to lastIndex here.
        selectTab(0);
    }

    // ── state sync ────────────────────────────────────────────────────────────

    /**
     * Applies the selected category: clears its grid, stores the grid values
     * and picks the matching dial page.
     */
    private void syncState() {
        // Only the active grid's selection is cleared; the others keep theirs.
        cells[chooser.data.level].clearSelection();
        // A fresh codes array, one entry per chooser label, is filled from the grid at the same
        // index, so label i pairs with cells[i].
        chooser.data.codes = new short[chooser.data.labels.length];
        for (int i = 0; i < chooser.data.labels.length; ++i) {
            BufferCursor bunch = this.cells[i];
            chooser.data.codes[i] = bunch.getValue();
        }
        // With auto mode checked, the active grid is also activated.
        if (toggle.isChecked()) {
            cells[chooser.data.level].activate();
        }
        // Category 0 leaves the dial on page 0, 1 or 2 if it is already there and otherwise resets
        // it to 0; categories 1 to 4 map to fixed pages 6, 4, 5 and 3. For example, choosing
        // category 3 while on page 1 moves the dial to page 5.
        if (chooser.data.level == 0) {
            if (dial.getPageIndex() == 0 || dial.getPageIndex() == 1 || dial.getPageIndex() == 2) {

            }else{
                dial.setPageIndex((byte) 0);
            }
        } else {
            int n = chooser.data.level;
            if (n == 1) {
                dial.setPageIndex((byte) 6);

            } else {
                if (n == 2) {
                    dial.setPageIndex((byte) 4);
                } else {
                    if (n == 3) {
                        dial.setPageIndex((byte) 5);
                    } else {
                        if (n == 4) {
                            dial.setPageIndex((byte) 3);
                        }
                    }
                }
            }
        }

        // Saved last, so the next selectTab of the chat tab reopens this category.
        lastIndex = chooser.data.level;
    }

    // ── keyboard ──────────────────────────────────────────────────────────────

    @Override
    public void handleKey(int key) {
    }

    // ── button / slider events ────────────────────────────────────────────────

    @Override
    public void handleEvent(int type, Object data, Widget source) {
        // Events are ignored unless the chat tab is selected, and the input field is brought to
        // the front before any case runs.
        if (getSelectedTab() == getTabCount()) {
            bringToFront(input5);
            switch (type) {
                case 6001:
                    GameUtil.noOp2();
                    break;

                // Stores the checkbox state in ConfigStore flag 6, shows the matching status text,
                // and mirrors it into the handler's autoMode, which the constructor reads.
                case 6002:
                    if (toggle.isChecked()) {
                        ConfigStore.getInstance().setFlag(6, true);
                        navigator.showStatus(Strings.successMessage, -1);
                    } else {
                        ConfigStore.getInstance().setFlag(6, false);
                        navigator.showStatus(Strings.failureMessage, -1);
                    }
                    PacketHandler.updateCurrent().autoMode = toggle.isChecked();
                    break;

                // Sent back by the IconPickerScreen opened in drawItem case 5003; its data
                // replaces the input text.
                case 6003:
                    input5.setText(data.toString());
                    break;

                // Cases 6004 to 6008 act on the name of BufferCursor.current, sending a trade
                // request, speech, whisper, command string or party invite. All of them except
                // 6007 catch any exception and call GameUtil.noOp4.
                case 6004:
                    try {
                        PacketHandler.updateCurrent();
                        PacketHandler.sendTradeRequest(BufferCursor.current.name);
                    } catch (Exception e) {
                        GameUtil.noOp4();
                    }
                    break;

                case 6005:
                    try {
                        PacketHandler.updateCurrent();
                        PacketHandler.sendSpeech(BufferCursor.current.name);
                    } catch (Exception e) {
                        GameUtil.noOp4();
                    }
                    break;

                case 6006:
                    try {
                        PacketHandler.updateCurrent().startWhisper(BufferCursor.current.name, this);
                    } catch (Exception e) {
                        GameUtil.noOp4();
                    }
                    break;

                case 6007:
                    PacketHandler.updateCurrent();
                    PacketHandler.sendCommandString(BufferCursor.current.name);
                    break;

                case 6008:
                    try {
                        PacketHandler.updateCurrent();
                        PacketHandler.sendPartyInvite(BufferCursor.current.name);
                    } catch (Exception e) {
                        GameUtil.noOp4();
                    }
                    break;
            }
        }
    }

    // ── rendering ─────────────────────────────────────────────────────────────

    @Override
    public void paint(GameCanvas g) {
        // With no tabs, a plain panel titled with chatLabel replaces the tabbed frame.
        if (getTabCount() <= 0) {
            drawPanel(g, posX, posY, width, height, Strings.chatLabel, (byte) 2, showFooter);
        } else {
            super.paint(g);
        }
        // The chooser is drawn last, on top of the grids, and only while nothing is pending and
        // the chat tab is selected.
        if (!isPending() && getSelectedTab() == getTabCount()) {
            chooser.paint(g);
        }
    }

    // ── hit box events ────────────────────────────────────────────────────────

    @Override
    public void drawItem(Hitbox2 hitbox, int mouseX, int mouseY) {
        // The superclass sees every hit first; the cases below run only on the chat tab.
        super.drawItem(hitbox, mouseX, mouseY);
        if (getSelectedTab() == getTabCount()) {
            switch (hitbox.type) {
                case 5000:
                    GameUtil.noOp2();
                    break;

                case 5001:
                    GameUtil.noOp2();
                    break;

                case 5002:
                    PacketHandler.updateCurrent().submitChatInput(input5);
                    break;

                case 5003:
                    // Places the picker 86 pixels left of and 88 above the clicked widget, stores
                    // it as focusedItem so reset can drop it, and has it report back as event
                    // 6003.
                    focusedItem = new IconPickerScreen(hitbox.listener.posX - 86, hitbox.listener.posY - 88, 6003, this);
                    addItem(focusedItem);
                    break;

                case 5004:
                    navigator.pushScreen(new ChannelSettingsScreen(navigator));
                    break;

                case 5005:
                    // A negative selectedIndex means nothing was picked in the dropdown; otherwise
                    // the category is applied, and grid 1 additionally gets a refresh.
                    if (hitbox.owner.selectedIndex >= 0) {
                        chooser.selectTab(hitbox.owner.selectedIndex);
                        syncState();
                        if (chooser.data.level == 1) {
                            cells[chooser.data.level].refresh();
                        }
                    }
                break;
            }
        }
    }

    // ── layout / update ───────────────────────────────────────────────────────

    public final void applyChoice() {
        // Re-selects the chooser's current category and re-runs syncState, refreshing the codes
        // and the dial page without changing the category.
        chooser.selectTab(chooser.data.level);
        syncState();
    }

    @Override
    public void update() {
        // Every grid is hidden and updated each frame, so only the active one, unhidden after the
        // loop, is shown; grids keep updating while hidden.
        super.update();

        // hide all category grids first, then show only the active one
        for (int i = 0; i < cells.length; i++) {
                cells[i].hidden = true;
                cells[i].update();
        }
        if (getSelectedTab() == getTabCount()) {
            // The chooser updates and the active grid becomes visible only on the chat tab; on
            // other tabs all five grids stay hidden.
            chooser.update();
                cells[chooser.data.level].hidden = false;
        }
    }

    @Override
    public void selectTab(int index) {
        // After the base class switches tabs, entering the chat tab restores the static lastIndex
        // and applies it.
        super.selectTab(index);
        if (getSelectedTab() == getTabCount()) {
            chooser.selectTab(lastIndex);
            syncState();
        }
    }

    @Override
    public Vector getHitBoxes() {
        Vector boxes = super.getHitBoxes();
        // Without tabs, the first box the superclass returns is removed.
        if (getTabCount() <= 0) {
            boxes.removeElementAt(0);
        }
        // The chooser's boxes are appended as a single element only while the chat tab is
        // selected, matching when it is painted.
        if (getSelectedTab() == getTabCount()) {
            boxes.addElement(chooser.getHitBoxes());
        }
        return boxes;
    }

    public final void reset() {
        // Drops any open icon picker or other focused item and resets the chooser.
        focusedItem = null;
        chooser.reset();
    }

    @Override
    public void onBack() {
        // Unregisters the dialog that the constructor set.
        PacketHandler.updateCurrent().dialogPanel = null;
    }
}
