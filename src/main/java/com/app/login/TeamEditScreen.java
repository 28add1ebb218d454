/*
 * Runs a two-mode screen for a roster of four team slots. In list mode it draws the slots that
 * showDialog filled from a Packet, lets the player pick one through hitbox 3000, and offers a
 * delete button that sends the picked slot index. In edit mode it shows a form with a type list,
 * two option sprites, six icons and a name field, and confirming sends the new entry. switchMode
 * builds the layout, buttons and scroll views for each mode, and paint, update, getHitBoxes and
 * drawItem branch on editMode, so they rely on the views switchMode made. Leaving from list mode
 * starts a 100-frame countdown in paint that ends in GameData.dispose.
 */
package com.app.login;

import com.game.bubble.AnimatedSprite;
import com.game.bubble.Creature;
import com.game.bubble.GameUtil;
import com.game.bubble.Hitbox2;
import com.game.bubble.MessageData;
import com.game.bubble.ScrollView;
import com.game.bubble.SlideLayout;
import com.game.bubble.Strings;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.Packet;
import com.e.network.SpriteCache;
import com.ui.screen.ItemPanel;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;
import com.ui.ActionButton;
import com.ui.EventQueue;
import com.game.GameApp;
import com.app.screen.PixmapUtil;
import app.graphics.GameCanvas;

import java.io.IOException;
import java.util.Vector;

public final class TeamEditScreen extends ScreenManager {
    public static String emptyText;
    public static boolean debugMode = false;
    public static int[] levelCounts;
    private AnimatedSprite nameInput;
    /**
     * False while the slot list is shown and true while the new-entry form is shown.
     */
    private boolean editMode;
    private int leftX;
    private int rightX;
    private int topY;
    
    /**
     * Holds the four-row slot list in list mode and the type list in edit mode, so its index means
     * a slot or a type depending on editMode; switchMode replaces it on each switch.
     */
    private ScrollView slotList;
    /**
     * These three views are created only on a switch into edit mode and stay null until then, so
     * update animates them only in edit mode.
     */
    private ScrollView prevButton;
    private ScrollView nextButton;
    private ScrollView typeList;
    
    /**
     * Created once by switchMode and only moved later: backButton carries confirmLabel and raises
     * 2007, saveButton carries backLabel and raises 2008, and helpButton carries deleteLabel and
     * raises 2009. helpButton exists only while a filled slot is current in list mode.
     */
    private ActionButton backButton;
    private ActionButton saveButton;
    private ActionButton helpButton;
    
    private EventQueue nameField;
    
    /**
     * Row of iconIds drawn in edit mode: 0 when the selected type is 2, else 1, the same test that
     * picks the first byte of the create packet.
     */
    private int styleIndex;
    /**
     * Chosen icon within the iconIds row, 0 to 5; set by icon hitboxes 1000 to 1005 and sent as
     * the second byte of the create packet.
     */
    private int selectedSlotIndex;
    /**
     * Index into typeTable.labels and Strings.typeDescriptions; type i stands for GameData level i
     * + 1, so the preview uses kind 1 + selectedType. In list mode it is copied from the current
     * slot's itemIndex.
     */
    private int selectedType;
    /**
     * Highlighted slot, 0 to 3; rebuildNameInput and updateCurrent index slots with it, so it must
     * stay inside the array.
     */
    private int currentSlot;
    
    private MessageData typeTable;
    
    /**
     * paint and getHitBoxes both place icons from typeScroll items, so the two must keep the same
     * offsets.
     */
    private SlideLayout slotScroll;
    private SlideLayout typeScroll;
    
    /**
     * Two rows of six sprite ids, picked by styleIndex and indexed by typeScroll item position, so
     * typeScroll may hold at most six items.
     */
    private byte[][] iconIds;
    /**
     * Description of the selected type split into lines that fit the description list.
     */
    private String[] typeNames;
    
    /**
     * Filled by showDialog; a null entry is an empty slot.
     */
    private TeamSlot[] slots;
    
    private Creature[] backgroundSprites;
    private Creature[] particles;
    
    /**
     * Builds the type labels, background sprites and particles, then enters list mode; all slots
     * are null here, so the first preview is built for an empty slot.
     */
    public TeamEditScreen() {
        this.iconIds = new byte[][] { { 87, 88, 89, 90, 91, 92 }, { 68, 69, 70, 71, 72, 73 } };
        this.typeNames = null;
        this.slots = new TeamSlot[4];
        VersionScreen.showVersion = true;
        (this.typeTable = new MessageData(0)).labels = new String[GameData.getInstance().levels.length - 1];
        for (int i = 0; i < this.typeTable.labels.length; ++i) {
            this.typeTable.labels[i] = GameData.getInstance().levels[i + 1].text;
        }
        this.typeTable.codes = new short[this.typeTable.labels.length];
        this.backgroundSprites = new Creature[5];
        for (int j = 0; j < this.backgroundSprites.length; ++j) {
            this.backgroundSprites[j] = new Creature(1, GameUtil.randomRange(1, 2), 0);
        }
        this.particles = new Creature[20];
        for (int k = 0; k < this.particles.length; ++k) {
            // Sprite id 182 for k 0 and 18, 180 for k 19, 181 for the rest; the modulo 18 test
            // runs first, so k 0 never reaches the modulo 19 branch.
            int super_id = 181;
            if (k % 18 == 0) {
                super_id = 182;
            } else if (k % 19 == 0) {
                super_id = 180;
            }
            // Each particle starts at the game width minus up to half of it, so in the right half;
            // with a width of 640 that is between 320 and 640.
            this.particles[k] = new Creature(super_id, GameUtil.randomRange(1, 4), GameUtil.randomRange(1, 3), 3, GameData.getInstance().gameWidth - GameUtil.randomRange(0, GameData.getInstance().gameWidth / 2), GameUtil.randomBelow(100));
        }
        this.rebuildNameInput();
        this.switchMode(false);
    }
    
    /**
     * Buttons are created only on the first call and then moved; scroll views and slide layouts
     * are replaced on every call, so their positions restart.
     */
    private void switchMode(boolean edit) {
        this.editMode = edit;
        // Built with the old type and icon values; the edit branch rebuilds again after it picks a
        // new type.
        this.rebuildNameInput();
        if (this.backButton == null) {
            this.backButton = this.addButton(0, 0, Strings.confirmLabel, this, 2007, 15);
        }
        if (this.saveButton == null) {
            // rightX is still 0 on the first call; both branches below move the button anyway.
            this.saveButton = this.addButton(this.rightX + 17, this.height - 28, Strings.backLabel, this, 2008, 15);
        }
        if (!this.editMode) {
            // Returning to the list always highlights slot 0, and widths under 350 start the list
            // at x 5 instead of 20.
            this.currentSlot = 0;
            this.leftX = 20;
            if (GameData.getInstance().gameWidth < 350) {
                this.leftX = 5;
            }
            if (GameData.getInstance().gameWidth < 390) {
                this.nameInput.dirty = true;
            }
            this.topY = 8;
            this.backButton.set(this.leftX, this.height - 23);
            this.saveButton.set(this.leftX + 82, this.height - 23);
            this.slotScroll = new SlideLayout(0, 0, 150, 1, (byte)0, this.slots.length, 50);
            // The name field exists only in edit mode; a later switch into edit mode creates a new
            // field.
            if (this.nameField != null) {
                this.removeItem(this.nameField);
                this.nameField = null;
            }
            // Four rows of 50 pixels, one per slot; updateCurrent then sets the preview and delete
            // button for slot 0.
            this.slotList = new ScrollView((byte)1, this.leftX, this.topY, 135, this.slots.length * 50, 50, this.slots.length);
            this.updateCurrent();
        }
        else {
            if (this.helpButton != null) {
                this.removeItem(this.helpButton);
                this.helpButton = null;
            }
            // Starts the form on a random type; styleIndex follows it, 0 for type 2 and 1
            // otherwise.
            this.styleIndex = (this.selectedType = GameUtil.randomBelow(this.typeTable.labels.length)) == 2 ? 0 : 1;
            // rebuildNameInput in edit mode then replaces this 0 with a random icon index.
            this.selectedSlotIndex = 0;
            this.rebuildNameInput();
            this.topY = 20;
            this.leftX = 15;
            this.rightX = this.width - 110;
            this.nameField = this.addTextInput(this.leftX + 40, this.height - 23, 100, Strings.nameHint, this, 0);
            this.nameField.maxLength = 12;
            // The two buttons are chained right of the 100-pixel field with 10-pixel gaps.
            this.backButton.set(this.nameField.posX + this.nameField.width + 10, this.height - 23);
            this.saveButton.set(this.backButton.posX + this.backButton.width + 10, this.height - 23);
            int rows = 0;
            int widthBonus = 0;
            // Widths above 400 get six description rows in a list 20 pixels wider and 20 pixels
            // further left; others get four rows at 90 pixels.
            if (GameData.getInstance().gameWidth > 400) {
                rows = 6;
                widthBonus = 20;
            }
            else {
                rows = 4;
                widthBonus = 0;
            }
            // Type rows are 32 pixels high; prevButton and nextButton are one-row views placed
            // over option sprites 47 and 48, and typeList holds the description in 14-pixel rows.
            this.slotList = new ScrollView((byte)1, this.leftX - 2, this.topY + 84, 90, 96, 32, this.typeTable.labels.length);
            this.prevButton = new ScrollView((byte)1, this.leftX + 30, this.topY + 13, 62, 22, 22, 1);
            this.nextButton = new ScrollView((byte)1, this.leftX, this.topY + 38, 62, 22, 22, 1);
            this.typeList = new ScrollView((byte)1, this.rightX + 2 - widthBonus, this.topY + 110, widthBonus + 90, rows * 14, 14, Strings.typeDescriptions.length);
            // Scrolls the type list to the random type, kept in range by clamp.
            this.slotList.index = this.selectedType;
            this.slotList.clamp();
            // The number of wrapped lines then sets the row count of typeList.
            this.typeNames = FontStyle.splitToArray(FontStyle.defaultStyle, Strings.typeDescriptions[this.selectedType], widthBonus + 90);
            this.typeList.configure(this.typeList.leadCount, this.typeList.itemSize, this.typeNames.length);
            // In paint, slotScroll.getX(0) moves the two option sprites in opposite directions.
            this.slotScroll = new SlideLayout(0, 0, 50, 1, (byte)1, 1);
            this.typeScroll = new SlideLayout(0, 0, 300, 10, (byte)3, 6, 34);
        }
    }
    
    /**
     * A filled current slot copies its itemIndex into selectedType, rebuilds the preview and adds
     * the delete button if missing, 5 pixels further in on widths under 390; an empty slot drops
     * both, so paint draws no preview.
     */
    private void updateCurrent() {
        if (this.slots[this.currentSlot] != null) {
            this.selectedType = this.slots[this.currentSlot].itemIndex;
            this.rebuildNameInput();
            if (this.helpButton == null) {
                if (GameData.getInstance().gameWidth < 390) {
                    this.helpButton = this.addButton(this.width - 85, this.height - 115, Strings.deleteLabel, this, 2009, 79);
                }
                else {
                    this.helpButton = this.addButton(this.width - 90, this.height - 120, Strings.deleteLabel, this, 2009, 79);
                }
            }
        }
        else {
            this.nameInput = null;
            this.removeItem(this.helpButton);
            this.helpButton = null;
        }
    }
    
    private void rebuildNameInput() {
        // The new sprite takes the opposite of the old sprite's dirty flag, or false when there
        // was no old sprite; widths under 390 force it false at the end.
        boolean blessed = this.nameInput != null && !this.nameInput.dirty;
        int gender;
        int nameIdx;
        int kindIdx;
        // Edit mode uses gender 1 for styleIndex 0, the kind of the selected type, and a fresh
        // random icon index that overwrites any earlier pick.
        if (this.editMode) {
            gender = ((this.styleIndex == 0) ? 1 : 0);
            nameIdx = 1;
            this.selectedSlotIndex = GameUtil.randomBelow(6);
            kindIdx = 1 + this.selectedType;
        }
        else if (this.slots[this.currentSlot] != null) {
            // A slot with nameIndex 0 gives gender 1 and name index 0; any other value gives
            // gender 0 and name index 1.
            if (this.slots[this.currentSlot].nameIndex == 0) {
                gender = 1;
                nameIdx = 0;
            }
            else {
                gender = 0;
                nameIdx = 1;
            }
            kindIdx = this.slots[this.currentSlot].itemIndex;
        }
        else {
            // An empty slot, as in the constructor, uses kind 0 with gender 0, which gives pose 4.
            gender = 0;
            nameIdx = 1;
            kindIdx = 0;
        }
        this.nameInput = new AnimatedSprite((byte)0, gender, this.width / 2 + 10, this.height - 25);
        this.nameInput.dirty = blessed;
        this.nameInput.state4 = 0;
        // pose depends on the kind and on the name index
        switch (kindIdx) {
        // Example: edit mode with selectedType 1 gives kind 2 and name index 1, so pose 2; kinds
        // above 5 keep pose 0.
        case 0: {
            this.nameInput.state4 = (byte)((gender == 0) ? 4 : 1);
            break;
        }
        case 1: {
            if (nameIdx == 0) {
                this.nameInput.state4 = 2;
                break;
            }
            this.nameInput.state4 = 0;
            break;
        }
        case 2: {
            if (nameIdx == 0) {
                this.nameInput.state4 = 3;
                break;
            }
            this.nameInput.state4 = 2;
            break;
        }
        case 3: {
            this.nameInput.state4 = 0;
            break;
        }
        case 4: {
            if (nameIdx == 0) {
                this.nameInput.state4 = 4;
                break;
            }
            this.nameInput.state4 = 3;
            break;
        }
        case 5: {
            this.nameInput.state4 = 1;
            break;
        }
        }
        if (GameData.getInstance().gameWidth < 390) {
            this.nameInput.dirty = false;
        }
    }
    
    @Override
    public final void handleKey(final int key) {
    }
    
    /**
     * Each of events 2007, 2008 and 2009 depends on editMode; exceptions on the confirm path are
     * caught and dropped, so a failed send skips openMenu.
     */
    @Override
    public final void handleEvent(final int event, final Object p, final Widget widget) {

        switch (event) {
        case 2007: {
            try {
                if (this.editMode) {
                    Packet pk = null;
                    // An empty name opens the text input on the field instead of sending.
                    if (this.nameField.getText().length() == 0) {
                        PixmapUtil.showTextInput(this.nameField, "", "", false);
                    }
                    else {
                        try {
                            try {
                                // collapse runs of spaces in the entered name
                                String trim = this.nameField.getText().trim();
                                // replaceAll halves each run per pass, so the loop repeats: "Red
                                // Fox" with three spaces becomes two spaces, then one.
                                while (trim.contains("  ")) {
                                    trim = trim.replaceAll("  ", " ");
                                }
                                this.nameField.setText(trim);
                                // Create request: byte 0 for type 2 and 1 otherwise, then the icon
                                // index, then the name; openMenu runs only if send returns
                                // normally.
                                pk = Packet.createSync((byte)(-128));
                                if (this.selectedType == 2) {
                                    pk.writeByte(0);
                                }
                                else {
                                    pk.writeByte(1);
                                }
                                pk.writeByte(this.selectedSlotIndex);
                                pk.writeString(trim);
                                pk.send();
                                this.openMenu();
                            }
                            catch (Exception ex) {
                                GameUtil.noOp4();
                            }
                        }
                        finally {
                            // The packet is closed whether the send worked or not.
                            if (pk != null) {
                                pk.close();
                            }
                        }
                    }
                }
                else {
                    // Counts filled slots and opens the form only if one is empty; with all four
                    // filled the labelled break skips switchMode and shows slotsFullMessage.
                    // Example: three filled slots end the loop without the break, so edit mode
                    // starts.
                    int slotCount = 0;
                    allFull: {
                        for (int i = 0; i < this.slots.length; ++i) {
                            if (this.slots[i] != null) {
                                if (++slotCount != this.slots.length) {
                                    continue;
                                }
                                break allFull;
                            }
                        }
                        this.switchMode(true);
                        return;
                    }
                    GameData.getInstance().getScreen().showStatus(Strings.slotsFullMessage, -65536);
                }
            }
            catch (Exception ex) {}
            break;
        }
        case 2008: {
            // In list mode back shows an exit dialog with no items, asks VersionScreen to reset
            // its monitor and starts the countdown that paint turns into GameData.dispose.
            if (this.editMode) {
                this.switchMode(false);
            }
            else {
                this.createDialog(Strings.exitMessage).items.clear();
                VersionScreen.needsReset = true;
                GameApp.getInstance().exitCountdown = 100;
            }
            break;
        }
        case 2009: {
            // Delete request with the current slot index, sent only when that slot is filled; the
            // packet is closed in every case.
            Packet pk = null;
            try {
                try {
                    if (this.slots[this.currentSlot] != null) {
                        pk = Packet.createEvent((byte)(-127));
                        pk.writeByte(this.currentSlot);
                        pk.send();
                        this.openMenu();
                    }
                }
                catch (Exception ex) {
                    GameUtil.noOp4();
                }
            }
            finally {
                if (pk != null) {
                    pk.close();
                }
            }
            break;
        }
        }
    }
    
    @Override
    public final void paint(final GameCanvas c) {
        int i = 0;
        // counts down to shutting the game down
        if (GameApp.getInstance().exitCountdown > 0) {
            final GameApp launcher = GameApp.getInstance();
            launcher.exitCountdown--;
            // With exitCountdown set to 100, the hundredth paint brings it to zero, disposes
            // GameData and draws nothing.
            if (GameApp.getInstance().exitCountdown == 0) {
                GameData.getInstance().dispose();
                return;
            }
        }
        // Game areas up to 640 by 360 draw background sprite 40 directly; larger ones scale a 640
        // by 360 region of it to the output size.
        if (360 >= GameData.getInstance().gameHeight && 640 >= GameData.getInstance().gameWidth) {
            SpriteCache.drawClient(c, 40, 0, GameData.getInstance().gameWidth / 2, GameData.getInstance().gameHeight, 33);
        }
        else {
            SpriteCache.drawClientIcon(c, 40, 0, this.width / 2, this.height, GameData.getInstance().outWidth, GameData.getInstance().outHeight, 0, 0, 640, 360, 33);
        }
        i = 0;
        while (i < this.backgroundSprites.length) {
            this.backgroundSprites[i].render(c);
            ++i;
        }
        for (i = 0; i < this.particles.length; ++i) {
            this.particles[i].render(c);
        }
        // Sprite 45 is drawn 5 pixels above the preview position, under the preview.
        if (this.nameInput != null) {
            SpriteCache.drawClient(c, 45, 0, this.nameInput.posX, this.nameInput.posY - 5, 3);
            this.nameInput.draw2(c);
        }
        PixmapUtil.drawIfVisible(c, 46, 0, 0, this.height - 30, this.width, 35);
        if (!this.editMode) {
            this.paintScrollBarOverlay(c, this.slotList);
            // Rows sit at itemSize * i; the current row and the row pending in slotList move 3
            // pixels left.
            for (i = 0; i < this.slotScroll.items.size(); ++i) {
                final ItemPanel itemPanel = (ItemPanel) this.slotScroll.items.elementAt(i);
                int offsetX;
                if (this.currentSlot == i || this.slotList.pendingIndex == i) {
                    offsetX = 3;
                }
                else {
                    offsetX = 0;
                }
                SpriteCache.drawClient(c, 22, 0, itemPanel.posX - offsetX, this.slotList.itemSize * i, 0);
                final TeamSlot teamSlot = this.slots[i];
                if (teamSlot != null) {
                    // The card sprite comes from GameData cards by kindIndex; the label is
                    // baseTypeNames by nameIndex when itemIndex is 0, else the text of level
                    // itemIndex.
                    SpriteCache.drawClient(c, GameData.getInstance().cards[teamSlot.kindIndex].id, 0, itemPanel.posX + 8 - offsetX, this.slotList.itemSize * i + 9, 0);
                    // The current slot gets highlight sprite 97 and scrolling name and level text;
                    // the others use static text.
                    if (this.currentSlot == i) {
                        SpriteCache.drawClient(c, 97, 0, itemPanel.posX + 8 - offsetX - 1, this.slotList.itemSize * i + 9 - 1, 0);
                        FontStyle.drawAligned(FontStyle.boldStyle, c, (teamSlot.itemIndex == 0) ? Strings.baseTypeNames[teamSlot.nameIndex] : GameData.getInstance().levels[teamSlot.itemIndex].text, itemPanel.posX + 40 - offsetX, this.slotList.itemSize * i + 3, 0, -1, -3407617);
                        FontStyle.drawScrolling(FontStyle.underlineStyle, c, teamSlot.name, itemPanel.posX + 47 - offsetX, this.slotList.itemSize * i + 20, 0, -7812062, -1, -16777216, 3);
                        FontStyle.drawScrolling(FontStyle.underlineStyle, c, Strings.levelLabel + (int) teamSlot.count, itemPanel.posX + 54 - offsetX, this.slotList.itemSize * i + 36, 0, -1, -2560, -11184811, 2);
                    }
                    else {
                        FontStyle.drawAligned(FontStyle.boldStyle, c, (teamSlot.itemIndex == 0) ? Strings.baseTypeNames[teamSlot.nameIndex] : GameData.getInstance().levels[teamSlot.itemIndex].text, itemPanel.posX + 40 - offsetX, this.slotList.itemSize * i + 3, 0, -1, -16744706);
                        FontStyle.drawAligned(FontStyle.underlineStyle, c, teamSlot.name, itemPanel.posX + 47 - offsetX, this.slotList.itemSize * i + 20, 0, -2560, -16777216);
                        FontStyle.drawAligned(FontStyle.underlineStyle, c, Strings.levelLabel + (int) teamSlot.count, itemPanel.posX + 54 - offsetX, this.slotList.itemSize * i + 36, 0, -1, -16777216);
                    }
                }
            }
        }
        else {
            FontStyle.drawAligned(FontStyle.boldStyle, c, Strings.optionTitle, this.leftX, this.topY, 0, -1, -16742145);
            c.setTint(297270);
            c.fillRect(this.leftX, this.topY + 5, 60, 1);
            // While the type is not 2, sprite 47 and the first label take the blend colour and the
            // second label the styled font; type 2 swaps them.
            if (this.selectedType != 2) {
                c.setBlendColor(-6645094);
                SpriteCache.drawClient(c, 47, 0, this.leftX + this.slotScroll.getX(0) + 30, this.topY + 13, 20);
                c.resetColor();
                FontStyle.drawAligned(FontStyle.boldStyle, c, Strings.firstOptionLabel, this.leftX + this.slotScroll.getX(0) + 65, this.topY + 23, 0, -2560, -16777216);
                SpriteCache.drawClient(c, 48, 0, this.leftX - this.slotScroll.getX(0), this.topY + 38, 20);
                FontStyle.drawStyled(FontStyle.boldStyle, c, Strings.secondOptionLabel, this.leftX - this.slotScroll.getX(0) + 10, this.topY + 49, 0, -14571629);
            }
            else {
                SpriteCache.drawClient(c, 47, 0, this.leftX + this.slotScroll.getX(0) + 30, this.topY + 13, 20);
                FontStyle.drawStyled(FontStyle.boldStyle, c, Strings.firstOptionLabel, this.leftX + this.slotScroll.getX(0) + 65, this.topY + 23, 0, -14571629);
                c.setBlendColor(-4605254);
                SpriteCache.drawClient(c, 48, 0, this.leftX - this.slotScroll.getX(0), this.topY + 38, 20);
                c.resetColor();
                FontStyle.drawAligned(FontStyle.boldStyle, c, Strings.secondOptionLabel, this.leftX - this.slotScroll.getX(0) + 10, this.topY + 49, 0, -2560, -16777216);
            }
            // Icons in the first half of typeScroll go on the upper row at topY + 16, the rest on
            // the lower row at topY + 54; six items give three per row.
            for (i = 0; i < this.typeScroll.items.size(); ++i) {
                final ItemPanel itemPanel2 = (ItemPanel) this.typeScroll.items.elementAt(i);
                if (i >= this.typeScroll.items.size() / 2) {
                    SpriteCache.drawClient(c, this.iconIds[this.styleIndex][i], 0, this.rightX + itemPanel2.posX - 135, this.topY + 54, 20);
                    if (i == this.selectedSlotIndex) {
                        // The highlight gets batch parameter 50 only while GameData.scaleX % 20 is
                        // above 10, for example at 15 but not at 5.
                        if (GameData.getInstance().scaleX % 20 > 10) {
                            c.setBatchParam(50);
                        }
                        SpriteCache.drawClient(c, 97, 0, this.rightX + itemPanel2.posX - 134 - 2, this.topY + 55 - 2, 20);
                        c.resetShader();
                    }
                }
                else {
                    SpriteCache.drawClient(c, this.iconIds[this.styleIndex][i], 0, this.rightX + itemPanel2.posX - 35, this.topY + 16, 20);
                    if (i == this.selectedSlotIndex) {
                        if (GameData.getInstance().scaleX % 20 > 10) {
                            c.setBatchParam(50);
                        }
                        SpriteCache.drawClient(c, 97, 0, this.rightX + itemPanel2.posX - 34 - 2, this.topY + 17 - 2, 20);
                        c.resetShader();
                    }
                }
            }
            FontStyle.drawAligned(FontStyle.boldStyle, c, Strings.typeTitle, this.leftX, this.topY + 71, 0, -1, -16742145);
            c.setTint(297270);
            c.fillRect(this.leftX, this.topY + 76, 60, 1);
            FontStyle.drawAligned(FontStyle.boldStyle, c, Strings.iconTitle, this.rightX, this.topY, 0, -1, -16742145);
            c.setTint(297270);
            c.fillRect(this.rightX, this.topY + 5, 60, 1);
            FontStyle.drawAligned(FontStyle.boldStyle, c, Strings.descriptionTitle, this.rightX, this.topY + 97, 0, -1, -16742145);
            c.setTint(297270);
            c.fillRect(this.rightX, this.topY + 102, 60, 1);
            FontStyle.drawStyled(FontStyle.boldStyle, c, Strings.footerText, this.leftX - 2, this.height - 13, 0, -7812062);
            this.paintScrollBar(c, this.slotList);
            // Only rows near the visible part are drawn; the selected type gets a tinted
            // background and other text colours, and the pending row is drawn 1 pixel right and
            // down.
            for (i = 0; i < this.typeTable.labels.length; ++i) {
                if (this.slotList.isNearVisible(i)) {
                    if (i == this.selectedType) {
                        c.setBlendColor(-11306364);
                    }
                    SpriteCache.drawClient(c, 16, 0, 0, this.slotList.itemSize * i + 1, 20);
                    c.resetColor();
                    if (i == this.selectedType) {
                        FontStyle.drawAligned(FontStyle.defaultStyle, c, this.typeTable.labels[i], this.slotList.width / 2, this.slotList.itemSize * i + this.slotList.itemSize / 2, 2, -2560, -16777216);
                    }
                    else if (i == this.slotList.pendingIndex) {
                        FontStyle.drawAligned(FontStyle.defaultStyle, c, this.typeTable.labels[i], this.slotList.width / 2 + 1, this.slotList.itemSize * i + this.slotList.itemSize / 2 + 1, 2, -1, -16777216);
                    }
                    else {
                        FontStyle.drawAligned(FontStyle.defaultStyle, c, this.typeTable.labels[i], this.slotList.width / 2, this.slotList.itemSize * i + this.slotList.itemSize / 2, 2, -1, -16777216);
                    }
                }
            }
            this.paintFrame(c);
            // The description box reaches 3 pixels past typeList on every side.
            PixmapUtil.drawScaled(c, 4, 0, this.typeList.posX - 3, this.typeList.posY - 3, this.typeList.width + 6, this.typeList.height + 6);
            c.setTint(3432304);
            c.drawBorder(this.typeList.posX - 3, this.typeList.posY - 3, this.typeList.width + 6, this.typeList.height + 6);
            this.paintScrollBar(c, this.typeList);
            for (i = 0; i < this.typeNames.length; ++i) {
                if (this.typeList.isNearVisible(i)) {
                    FontStyle.drawMeasured(FontStyle.defaultStyle, c, this.typeNames[i], 1, this.typeList.itemSize * i + this.typeList.itemSize / 2, 0, -1, -11184811);
                }
            }
            this.paintFrame(c);
        }
        this.initOnce(-1);
    }
    
    /**
     * Reads a count byte, then per slot a name string, bytes nameIndex, kindIndex and itemIndex,
     * and a short count; it then selects slot 0 so the preview and delete button match the new
     * data.
     */
    public final void showDialog(final Packet packet) throws IOException {
        // The count is a signed byte, so raw values from 128 to 255 read as negative and load
        // nothing.
        final byte count = packet.readByte();
        int index = 0;
        // A failed read stops the loop and keeps the slots read so far. A count above 4 stops at
        // the array end through the same catch. A count of zero or less reads nothing. Slots past
        // the count are cleared.
        for (int j = 0; j < this.slots.length; ++j) {
            this.slots[j] = null;
        }
        while (index < count) {
            try {
                this.slots[index] = new TeamSlot(this);
                this.slots[index].name = packet.readString();
                this.slots[index].nameIndex = packet.readByte();
                this.slots[index].kindIndex = packet.readByte();
                this.slots[index].itemIndex = packet.readByte();
                this.slots[index].count = packet.readShort();
                ++index;
                continue;
            }
            catch (Exception ex) {
            }
            break;
        }
        this.currentSlot = 0;
        this.updateCurrent();
    }
    
    /**
     * Hitbox types 1000 to 1999 pick an icon, for example 1003 picks icon 3; 2001 changes the type
     * and 3000 the current slot, ignoring a negative or unchanged selection.
     */
    @Override
    public final void drawItem(final Hitbox2 hitbox, final int x, final int y) {
        if (hitbox.type >= 1000 && hitbox.type < 2000) {
            this.selectedSlotIndex = hitbox.type - 1000;
        }
        else {
            switch (hitbox.type) {
            case 2001: {
                if (hitbox.owner.selectedIndex < 0 || this.selectedType == hitbox.owner.selectedIndex) {
                    break;
                }
                this.selectedType = hitbox.owner.selectedIndex;
                // A new type rewraps its description, resizes typeList and scrolls it to the top,
                // recomputes styleIndex from the type list selection and rebuilds the preview,
                // which picks a new random icon.
                this.typeNames = FontStyle.splitToArray(FontStyle.defaultStyle, Strings.typeDescriptions[this.selectedType], this.typeList.width - 6);
                this.typeList.configure(this.typeList.leadCount, this.typeList.itemSize, this.typeNames.length);
                this.typeList.index = 0;
                this.styleIndex = ((this.slotList.selectedIndex == 2) ? 0 : 1);
                this.selectedSlotIndex = 0;
                this.rebuildNameInput();
                break;
            }
            case 3000: {
                if (hitbox.owner.selectedIndex >= 0 && hitbox.owner.selectedIndex != this.currentSlot) {
                    this.currentSlot = hitbox.owner.selectedIndex;
                    this.updateCurrent();
                    break;
                }
                break;
            }
            }
        }
    }
    
    @Override
    public final void enter() {
        // A confirm input toggles the mode through switchMode directly.
        if (this.input.isConfirm()) {
            this.switchMode(!this.editMode);
        }
    }
    
    /**
     * Sprites and particles advance every frame; the slide layouts are null-checked because
     * typeScroll exists only after the first switch into edit mode.
     */
    @Override
    public final void update() {
        int i = 0;
        while (i < this.backgroundSprites.length) {
            this.backgroundSprites[i].update();
            ++i;
        }
        for (i = 0; i < this.particles.length; ++i) {
            this.particles[i].update();
        }
        if (this.editMode) {
            this.slotList.animate();
            this.prevButton.animate();
            this.nextButton.animate();
            this.typeList.animate();
        }
        if (this.slotScroll != null) {
            this.slotScroll.update();
        }
        if (this.typeScroll != null) {
            this.typeScroll.update();
        }
        if (this.nameInput != null) {
            this.nameInput.advanceFrame();
        }
    }
    
    /**
     * List mode offers one hitbox, type 3000, over the slot list. Edit mode offers 2001 to 2004
     * over the type list, the two option views and the description, and 1000 + i for each icon at
     * the places paint draws them.
     */
    @Override
    public final Vector getHitBoxes() {
        final Vector vector = new Vector();
        if (!this.editMode) {
            vector.addElement(this.slotList.createHitbox(3000, this));
        }
        else {
            vector.addElement(new Hitbox2(2001, (short)this.slotList.posX, (short)this.slotList.posY, this.slotList.posX + this.slotList.width, this.slotList.posY + this.slotList.height, this.slotList, this));
            vector.addElement(new Hitbox2(2002, (short)this.prevButton.posX, (short)this.prevButton.posY, this.prevButton.posX + this.prevButton.width, this.prevButton.posY + this.prevButton.height, this.prevButton, this));
            vector.addElement(new Hitbox2(2003, (short)this.nextButton.posX, (short)this.nextButton.posY, this.nextButton.posX + this.nextButton.width, this.nextButton.posY + this.nextButton.height, this.nextButton, this));
            vector.addElement(new Hitbox2(2004, (short)this.typeList.posX, (short)this.typeList.posY, this.typeList.posX + this.typeList.width, this.typeList.posY + this.typeList.height, this.typeList, this));
            for (int i = 0; i < this.typeScroll.items.size(); ++i) {
                final ItemPanel itemPanel = (ItemPanel) this.typeScroll.items.elementAt(i);
                if (i >= this.typeScroll.items.size() / 2) {
                    vector.addElement(new Hitbox2(1000 + i, this.rightX + itemPanel.posX - 135, this.topY + 54, this.rightX + itemPanel.posX - 135 + itemPanel.width, this.topY + 54 + itemPanel.height, null, this));
                }
                else {
                    vector.addElement(new Hitbox2(1000 + i, this.rightX + itemPanel.posX - 35, this.topY + 16, this.rightX + itemPanel.posX - 35 + itemPanel.width, this.topY + 16 + itemPanel.height, null, this));
                }
            }
        }
        return vector;
    }
    
    @Override
    public final void onActivate() {
    }
    
    static {
        TeamEditScreen.emptyText = "";
    }
}
