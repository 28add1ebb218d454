/*
 * Shows the player's mail entries (the records in PacketHandler.updateCurrent().foes) as a
 * scrolling list on tab 0, and reuses the inherited compose form on the last tab for writing and
 * replying. Each row has a checkbox and a click-target sprite, created once by buildRows and
 * matched to its entry by index. drawItem routes clicks to two delete paths, a select-all toggle
 * and an open action that shows a ResultDialog. The delete buttons first show a prompt with id
 * 2001 or 2002, and those ids, handled again in drawItem, send the request. Opening an unread
 * entry marks it read both locally and with a packet.
 */
package com.game.menu;

import com.game.bubble.DelegatingSprite;
import com.game.bubble.GameUtil;
import com.game.bubble.Hitbox2;
import com.game.bubble.SaveRecord;
import com.game.bubble.ScrollView;
import com.game.bubble.Strings;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.Packet;
import com.e.network.SpriteCache;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;
import com.ui.ActionButton;
import com.ui.CheckBox;
import com.app.login.PacketHandler;
import com.game.screens.ResultDialog;
import app.graphics.GameCanvas;

import java.util.Vector;

public final class MailboxScreen extends MessageComposeScreen {
    private ScrollView rowList;
    /**
     * One entry per row, at the same index as rowChecks and the foes vector. getHitBoxes moves
     * each one over its checkbox so that it can give that row a hitbox.
     */
    private ScrollView[] rowIcons;
    /**
     * The length is fixed by buildRows from the size of foes at that moment. deleteSelected and
     * paint index foes and this array by the same position, so they line up only while foes keeps
     * that size and order.
     */
    private CheckBox[] rowChecks;
    /**
     * Set by replyTo. While it is true, paint draws the frame through the compose panel's paint,
     * and getHitBoxes keeps the first hitbox from the superclass instead of removing it.
     */
    private boolean replying;
    private CheckBox selectAllBox;

    /**
     * Lays out tab 0 below the tab row: the select-all checkbox (id 1000) and three buttons (ids
     * 1001, 1002 and 1003). drawItem switches on these same ids. The rows are then built, and tab
     * 0 is selected.
     */
    public MailboxScreen(ScreenManager screenManager) {
        super(screenManager, new String[]{Strings.mailboxTitle});
        this.navigator = screenManager;
        setSize(299, 212);
        this.showFooter = false;
        this.selectAllBox = addButtonAt(5, getRowHeight() + 5, Strings.selectAllLabel, 1000);
        addToTab(this.selectAllBox, 0);
        ActionButton deleteSelectedButton = addButton(82, getRowHeight() + 2, Strings.deleteSelectedLabel, this, 1001, 15);
        deleteSelectedButton.setSize(40, 20);
        addToTab(deleteSelectedButton, 0);
        ActionButton deleteReadButton = addButton(126, getRowHeight() + 2, Strings.deleteReadLabel, this, 1002, 15);
        deleteReadButton.setSize(68, 20);
        addToTab(deleteReadButton, 0);
        ActionButton composeButton = addButton(198, getRowHeight() + 2, Strings.composeLabel, this, 1003, 15);
        composeButton.setSize(60, 20);
        addToTab(composeButton, 0);
        // Rows are built only here, from the current foes list. Entries that arrive later get no
        // checkbox until buildRows runs again.
        buildRows();
        selectTab(0);
    }

    /**
     * The packet holds the number of records as a short, followed by each record's type as a
     * short. For example, records of type 5 and 9 give 2, 5, 9. Any exception, such as a
     * ClassCastException from an element that is not a SaveRecord, is caught, and then nothing is
     * sent.
     */
    public static void sendDeleteRequest(Vector vector) {
        try {
            Packet packet = new Packet((byte) 88);
            packet.writeShort(vector.size());
            for (int i = 0; i < vector.size(); i++) {
                packet.writeShort(((SaveRecord) vector.elementAt(i)).type);
            }
            packet.send();
        } catch (Exception e) {
            GameUtil.noOp4();
        }
    }

    /**
     * Collects the checked rows. If any checked entry has data, the whole request is blocked. For
     * example, with rows 0 and 2 checked and row 2 holding data, withData is 1 and nothing is
     * sent, even though row 0 qualifies. With confirm set to true it only prompts, using id 2001.
     * With confirm set to false it sends.
     */
    private void deleteSelected(boolean confirm) {
        Vector vector = new Vector();
        int withData = 0;
        for (int index = 0; index < PacketHandler.updateCurrent().foes.size(); index++) {
            SaveRecord entry = (SaveRecord) PacketHandler.updateCurrent().foes.elementAt(index);
            // The checkbox is looked up by the entry's position in foes, which relies on the
            // alignment set up in buildRows.
            if (this.rowChecks[index].isChecked()) {
                if (!entry.hasData()) {
                    vector.add(entry);
                } else {
                    withData++;
                }
            }
        }
        if (withData > 0) {
            GameData.getInstance().getScreen().showStatus(Strings.selectedHaveDataMessage, -65536);
        } else if (vector.size() <= 0) {
            GameData.getInstance().getScreen().showStatus(Strings.nothingToDeleteMessage, -65536);
        } else if (confirm) {
            GameData.getInstance().getScreen().showPrompt(Strings.confirmDeleteMessage, 2001, this);
        } else {
            sendDeleteRequest(vector);
        }
    }

    /**
     * Ignores the checkboxes and picks every entry that has paid set and holds no data. It follows
     * the same prompt-then-send flow as deleteSelected, using id 2002.
     */
    private void deleteRead(boolean confirm) {
        Vector vector = new Vector();
        for (int i = 0; i < PacketHandler.updateCurrent().foes.size(); i++) {
            SaveRecord entry = (SaveRecord) PacketHandler.updateCurrent().foes.elementAt(i);
            // paid is set when an entry is opened (case 1005 in drawItem), so this picks entries
            // that have been opened and hold no data.
            if (entry.paid && !entry.hasData()) {
                vector.add(entry);
            }
        }
        if (vector.size() <= 0) {
            GameData.getInstance().getScreen().showStatus(Strings.nothingToDeleteMessage, -65536);
        } else if (confirm) {
            GameData.getInstance().getScreen().showPrompt(Strings.confirmDeleteMessage, 2002, this);
        } else {
            sendDeleteRequest(vector);
        }
    }

    @Override
    public final void handleKey(int keyCode) {
    }

    @Override
    public final void handleEvent(int eventId, Object data, Widget source) {
        int index = 0;
        if (getSelectedTab() == 0) {
            switch (eventId) {
                case 1000:
                    int checkedCount = 0;
                    for (int i = 0; i < this.rowChecks.length; i++) {
                        if (this.rowChecks[i].isChecked()) {
                            checkedCount++;
                        }
                    }
                    boolean selectAll = checkedCount != this.rowChecks.length;
                    while (index < this.rowChecks.length) {
                        this.rowChecks[index].setChecked(selectAll);
                        index++;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public final void paint(GameCanvas gameCanvas) {
        try {
            // The translation is saved so that drawOffset can restore the origin after moving it
            // to the panel corner to draw the centred title.
            int translateX = gameCanvas.getTranslateX();
            int translateY = gameCanvas.getTranslateY();
            if (this.replying) {
                super.paint(gameCanvas);
                if (isPending()) {
                    return;
                }
            } else {
                drawPanel(gameCanvas, this.posX, this.posY, this.width, this.height, "", (byte) 2, this.showFooter);
                if (isPending()) {
                    return;
                }
                drawOffset(gameCanvas, this.posX, this.posY);
                FontStyle.drawAligned(FontStyle.underlineStyle, gameCanvas, Strings.mailboxTitle, this.width / 2, 15, 2, -1, -16777216);
                drawOffset(gameCanvas, translateX, translateY);
            }
            if (getSelectedTab() == 0) {
                paintScrollBar(gameCanvas, this.rowList);
                // Each row is drawn inside its own try block, so an exception, for example when
                // foes is shorter than rowChecks, skips that row without stopping the rest.
                for (int i = 0; i < this.rowChecks.length; i++) {
                    try {
                        SaveRecord entry = (SaveRecord) PacketHandler.updateCurrent().foes.elementAt(i);
                        // Rows sit at itemSize * i in list coordinates, and only rows the list
                        // reports as near visible are drawn.
                        if (this.rowList.isNearVisible(i)) {
                            drawFramedBoxColored(gameCanvas, 20, this.rowList.itemSize * i, this.rowList.width - 20, this.rowList.itemSize - 1, 4, -14272183, -12689052);
                            if (i == this.rowList.selectedIndex) {
                                gameCanvas.setTint(3630967);
                                gameCanvas.fillRect(22, (this.rowList.itemSize * i) + 2, this.rowList.width - 34, this.rowList.itemSize - 5);
                                FontStyle.drawAligned(FontStyle.defaultStyle, gameCanvas, entry.desc, 60, (this.rowList.itemSize * i) + 7, 0, -1, -16777216);
                            } else if (i == this.rowList.pendingIndex) {
                                gameCanvas.setTint(3036514);
                                gameCanvas.fillRect(22, (this.rowList.itemSize * i) + 2, this.rowList.width - 24, this.rowList.itemSize - 5);
                                FontStyle.drawAligned(FontStyle.defaultStyle, gameCanvas, entry.desc, 61, (this.rowList.itemSize * i) + 8, 0, -1, -16777216);
                            } else {
                                gameCanvas.setTint(3036514);
                                gameCanvas.fillRect(22, (this.rowList.itemSize * i) + 2, this.rowList.width - 24, this.rowList.itemSize - 5);
                                FontStyle.drawAligned(FontStyle.defaultStyle, gameCanvas, entry.desc, 60, (this.rowList.itemSize * i) + 7, 0, -1, -16777216);
                            }
                            // The icon beside each row depends only on whether the entry has been
                            // opened (paid).
                            if (entry.paid) {
                                SpriteCache.drawClient(gameCanvas, 418, 0, 40, (this.rowList.itemSize * i) + (this.rowList.itemSize / 2) - 1, 3);
                            } else {
                                SpriteCache.drawClient(gameCanvas, 83, 0, 40, (this.rowList.itemSize * i) + (this.rowList.itemSize / 2) - 1, 3);
                            }
                            FontStyle.drawAligned(FontStyle.defaultStyle, gameCanvas, entry.name, 60, (this.rowList.itemSize * i) + 20, 0, -3901063, -16777216);
                            // The remaining time is entry.level minus GameUtil.now() / 1000. For
                            // example, a level of 1000 with now() / 1000 equal to 400 shows 600,
                            // which formatDurationLocalized then formats.
                            FontStyle.drawAligned(FontStyle.defaultStyle, gameCanvas, Strings.remainingTimePrefix + GameUtil.formatDurationLocalized((int) (entry.level - (GameUtil.now() / 1000))), this.rowList.width - 6, (this.rowList.itemSize * i) + 20, 1, -6908266, -16777216);
                            if (entry.hasData()) {
                                FontStyle.drawAligned(FontStyle.defaultStyle, gameCanvas, Strings.hasDataMarker, this.rowList.width - 8, (this.rowList.itemSize * i) + 8, 1, -2560, -16777216);
                            }
                            // The origin is moved to the checkbox's position so that the checkbox
                            // paints in its own coordinates, then restored for the next row.
                            int rowTranslateX = gameCanvas.getTranslateX();
                            int rowTranslateY = gameCanvas.getTranslateY();
                            drawOffset(gameCanvas, this.rowChecks[i].posX + rowTranslateX, this.rowChecks[i].posY + rowTranslateY);
                            this.rowChecks[i].paint(gameCanvas);
                            drawOffset(gameCanvas, rowTranslateX, rowTranslateY);
                        }
                    } catch (Exception e) {
                        GameUtil.noOp4();
                    }
                }
                paintFrame(gameCanvas);
            }
        } catch (Exception e) {
            GameUtil.noOp4();
        }
    }

    @Override
    public final void drawItem(Hitbox2 hitbox, int x, int y) {
        super.drawItem(hitbox, x, y);
        if (getSelectedTab() == 0) {
            // hitbox types 8000-8999 are the per-row checkboxes
            if (hitbox.type >= 8000 && hitbox.type < 9000) {
                // The row is the type minus 8000, so type 8003 toggles row 3. This mirrors the i +
                // 8000 ids made in getHitBoxes.
                int row = hitbox.type - 8000;
                this.rowChecks[row].setChecked(!this.rowChecks[row].isChecked());
                int checkedCount = 0;
                for (int index = 0; index < this.rowChecks.length; index++) {
                    if (this.rowChecks[index].isChecked()) {
                        checkedCount++;
                    }
                }
                // The select-all box is kept checked exactly when every row is checked, so
                // handleEvent's toggle and the row clicks agree.
                if (checkedCount == this.rowChecks.length) {
                    this.selectAllBox.setChecked(true);
                } else {
                    this.selectAllBox.setChecked(false);
                }
            }
            switch (hitbox.type) {
                case 1001:
                    deleteSelected(true);
                    return;
                case 1002:
                    deleteRead(true);
                    return;
                case 1003:
                    // With null, the fields are left untouched and only the compose tab is opened.
                    replyTo(null);
                    return;
                case 1005:
                    // selectedIndex comes from the list that owns the hitbox. A negative value
                    // means no row is selected, and nothing opens.
                    if (hitbox.owner.selectedIndex >= 0) {
                        int selected = hitbox.owner.selectedIndex;
                        try {
                            SaveRecord saveRecord = (SaveRecord) PacketHandler.updateCurrent().foes.elementAt(selected);
                            ResultDialog resultDialog = new ResultDialog(30, 0, 0, this, saveRecord);
                            // The dialog's position is relative to this panel, so the right limit
                            // is the game width minus the dialog width minus posX. For example,
                            // with a game width of 320, a dialog width of 100 and posX 10, x is
                            // capped at 210. The left limit is -posX. Vertically, only the bottom
                            // edge is clamped.
                            if (resultDialog.posX > (GameData.getInstance().gameWidth - resultDialog.width) - this.posX) {
                                resultDialog.posX = (short) ((GameData.getInstance().gameWidth - resultDialog.width) - this.posX);
                            }
                            if (resultDialog.posX < (-this.posX)) {
                                resultDialog.posX = (short) ((-0) - this.posX);
                            }
                            if (resultDialog.posY > (GameData.getInstance().gameHeight - resultDialog.height) - this.posY) {
                                resultDialog.posY = (short) ((GameData.getInstance().gameHeight - resultDialog.height) - this.posY);
                            }
                            addItem(resultDialog);
                            this.focusedItem = resultDialog;
                            // The entry is marked locally and the server is told only on the first
                            // opening; later openings send nothing.
                            if (!saveRecord.paid) {
                                saveRecord.paid = true;
                                Packet packet = new Packet((byte) 96);
                                packet.writeShort(saveRecord.type);
                                packet.send();
                            }
                        } catch (Exception e) {
                            GameUtil.noOp4();
                        }
                    }
                    return;
                // These are the ids handed to showPrompt. They run the same selection again with
                // confirm set to false, so the request is sent.
                case 2001:
                    deleteSelected(false);
                    return;
                case 2002:
                    deleteRead(false);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Switches to the last tab (the compose form) and sets replying. Given a record, it fills in
     * the recipient from its name and prefixes the subject unless "Re: " already appears anywhere
     * in it. For example, "Hi" becomes "Re: Hi", while "Re: Hi" is kept as it is.
     */
    public final void replyTo(SaveRecord saveRecord) {
        this.replying = true;
        selectTab(getTabCount() - 1);
        if (saveRecord != null) {
            this.recipientField.setText(saveRecord.name);
            if (!saveRecord.desc.contains("Re: ")) {
                this.subjectField.setText("Re: " + saveRecord.desc);
            } else {
                this.subjectField.setText(saveRecord.desc);
            }
        }
    }

    @Override
    public final void update() {
        try {
            super.update();
            if (getSelectedTab() == 0) {
                this.rowList.animate();
                for (int i = 0; i < this.rowChecks.length; i++) {
                    this.rowChecks[i].update();
                    this.rowIcons[i].animate();
                    if (this.rowIcons[i].pendingIndex != -1) {
                        this.rowChecks[i].highlighted2 = true;
                    } else {
                        this.rowChecks[i].highlighted2 = false;
                    }
                }
            }
        } catch (Exception e) {
            GameUtil.noOp4();
        }
    }

    @Override
    public final Vector getHitBoxes() {
        Vector hitBoxes = super.getHitBoxes();
        try {
            if (!this.replying) {
                hitBoxes.removeElementAt(0);
            }
            if (getSelectedTab() == 0) {
                for (int i = 0; i < this.rowIcons.length; i++) {
                    int checkX = this.rowList.posX + this.rowChecks[i].posX;
                    // Subtracting the scroll offset turns list coordinates into panel coordinates.
                    // For example, with the list's posY at 50, a checkbox posY of 97 and an offset
                    // of 60, the result is 87.
                    int checkY = (this.rowList.posY + this.rowChecks[i].posY) - this.rowList.offset;
                    // only rows whose checkbox lies fully inside the list get a hitbox
                    if (GameUtil.pointInRect(this.rowList.posX, this.rowList.posY, this.rowList.posX + this.rowList.width, this.rowList.posY + this.rowList.height, checkX, checkY) && GameUtil.pointInRect(this.rowList.posX, this.rowList.posY, this.rowList.posX + this.rowList.width, this.rowList.posY + this.rowList.height, this.rowChecks[i].width + checkX, this.rowChecks[i].height + checkY)) {
                        // The sprite is moved onto the checkbox on every call so that its hitbox
                        // follows scrolling.
                        this.rowIcons[i].posX = (short) checkX;
                        this.rowIcons[i].posY = (short) checkY;
                        hitBoxes.addElement(this.rowIcons[i].createHitbox(i + 8000, this));
                    }
                }
                hitBoxes.addElement(this.rowList.createHitbox(1005, this));
            }
        } catch (Exception e) {
            GameUtil.noOp4();
        }
        return hitBoxes;
    }

    public final void buildRows() {
        // The list holds one item per entry in foes, at the time of the call.
        this.rowList = new ScrollView((byte) 1, 4, getRowHeight() + 25, this.width - 8, 150, 30, PacketHandler.updateCurrent().foes.size());
        this.rowChecks = new CheckBox[PacketHandler.updateCurrent().foes.size()];
        this.rowIcons = new ScrollView[PacketHandler.updateCurrent().foes.size()];
        for (int i = 0; i < PacketHandler.updateCurrent().foes.size(); i++) {
            // Each checkbox sits at x 1 and 7 pixels below the top of its row, in list
            // coordinates.
            this.rowChecks[i] = new CheckBox(1, (this.rowList.itemSize * i) + 7, "", this, 0);
            // Each row's sprite is sized to its checkbox and is given rowList.
            this.rowIcons[i] = new DelegatingSprite((byte) 1, 0, 0, this.rowChecks[i].width, this.rowChecks[i].height, this.rowChecks[i].height, 1, this.rowList);
        }
    }

    @Override
    public final void onBack() {
        super.onBack();
    }
}
