/*
 * Shows a tabbed map window. Tab 0 holds a scrollable local map with the player's flashing dot,
 * the members of the current store, a tapped walk target and a grid of numbered slots. Tab 1 holds
 * a world mini map with labels for the tile set entries, and tab 2 shows only a message.
 * getHitBoxes builds the touch areas that drawItem acts on: a tap on the local map starts a walk,
 * a tap on a grid cell sends packet -7, and a tap on a mini map label starts the update countdown
 * that queues a travel action and closes the screen. The shared image field is loaded on demand by
 * loadMap or loadMiniMap, drawn by paint and released by onBack on every tab change.
 */
package com.game.menu;

import app.graphics.GameCanvas;
import app.graphics.ImageBuffer;
import com.app.screen.PixmapUtil;
import com.game.bubble.Cursor2;
import com.game.bubble.GameUtil;
import com.game.bubble.GridScrollView;
import com.game.bubble.Hitbox2;
import com.game.bubble.LevelCounter;
import com.game.bubble.MessageData;
import com.game.bubble.ObjectInfo;
import com.game.bubble.Player;
import com.game.bubble.ScrollList;
import com.game.bubble.Strings;
import com.game.bubble.Tween;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.Packet;
import com.e.network.SpriteCache;
import com.ui.screen.ScreenManager;
import com.ui.screen.TabbedScreen;
import com.ui.screen.Widget;
import com.ui.ListBox;
import com.app.login.PacketHandler;

import java.util.Vector;

public final class MapScreen extends TabbedScreen {
    /**
     * Slot index that the grid highlights; set by readState and compared in drawItem so that
     * packet -7 is not sent for the slot already chosen.
     */
    private int currentSlot;
    private int slotStatus;
    /**
     * Counters drawn in the grid. The constructor fills it with nine zero counters until readState
     * replaces it with an array sized from the packet.
     */
    private LevelCounter[] slots;
    private GridScrollView grid;
    private MessageData menu;
    private ListBox button;
    /**
     * One scroll view per tab, indexed by tab number. Only slots 0 and 1 are ever created, so code
     * that uses the selected tab's entry checks for null first.
     */
    private ScrollList[] sprites;
    /**
     * Countdown run by update; 12 is set on a tap and the screen closes when it reaches 0.
     */
    private int timer;
    /**
     * Tap target in map image pixels; paint draws the marker only when both coordinates are
     * nonzero.
     */
    private int targetX;
    private int targetY;
    private short[] itemIds;
    private ImageBuffer image;
    private String[] lines;
    /**
     * Tile set index of the tapped mini map label, or -1 when no travel action waits to be queued.
     */
    private int hoverIndex = -1;

    public MapScreen(ScreenManager manager) {
        super(manager);
        resizeAndCenter(320, 225);
        showFooter = false;
        // A map label of up to 13 characters is kept on one line; a longer one is split by
        // splitLines with a limit of 2.
        if(GameData.getInstance().texts[PacketHandler.updateCurrent().mapId].label.length() <= 13) {
            lines = new String[] {GameData.getInstance().texts[PacketHandler.updateCurrent().mapId].label};
        } else {
            lines = FontStyle.splitLines(GameData.getInstance().texts[PacketHandler.updateCurrent().mapId].label, 2);
        }
        sprites = new ScrollList[3];
        MessageData titleData = new MessageData(-1000);
        titleData.labels = Strings.mapTabTitles;
        setTabs(titleData, 255, 85);
        // Placeholder slots so that layoutGrid and paint have data before readState runs.
        slots = new LevelCounter[9];
        for(int i = 0; i < slots.length; i++) {
            slots[i] = new LevelCounter(0);
        }
        // Must run after slots exists, because the grid's row count comes from slots.length.
        layoutGrid();
        itemIds = new short[]{0, 21, 28, 29, 31, 32, 45, 47, 49, 91, 92, 93, 96, 97, 100, 98, 99, 101, 102};
        menu = new MessageData(-2000, itemIds, Strings.mapMenuLabels);
        // The menu button is built only when the current tile kind is neither 5 nor 6. It is
        // removed at once, and selectTab(0) adds it back only on the local map tab.
        if(!(PacketHandler.updateCurrent().getMapTile().kind == 5 || PacketHandler.updateCurrent().getMapTile().kind == 6)) {
            button = addPanel(6, height - 27, 78, 4, menu, this, 1);
            removeItem(button);
            menu.level = 0;
        }
        titleData.level = -1;
        // Without a loaded local map the screen opens on the mini map tab.
        if(!PacketHandler.mapLoaded) {
            selectTab(1);
        } else {
            selectTab(0);
        }
        // If the game is no wider than the window, it slides in. Otherwise one of four directions
        // is picked at random: a tween runs from 10 pixels off the current position back to it,
        // and that axis then starts at 100 or -100.
        if(GameData.getInstance().gameWidth <= width) {
            slideTo(100);
        } else {
            switch((byte)GameUtil.randomBelow(4)) {
                case 0:
                    moveTween = new Tween(this, (byte)0, posX - 10, posX);
                    posX = 100;
                    break;
                case 1:
                    moveTween = new Tween(this, (byte)0, posX + 10, posX);
                    posX = -100;
                    break;
                case 2:
                    moveTween = new Tween(this, (byte)1, posY - 10, posY);
                    posY = 100;
                    break;
                case 3:
                    moveTween = new Tween(this, (byte)1, posY + 10, posY);
                    posY = -100;
                    break;
            }
        }
        // Sends a packet with code -6 once the screen is set up.
        new Packet((byte)-6).send();
    }

    /**
     * Draws mini map labels. Only entries whose width field indexes a valid text are drawn, and
     * only if their offset lies inside the source rectangle widened by 50 pixels left and right
     * and 14 up and down. The tapped entry gets its own color, and the current map's entry is
     * shown only while scaleX % 20 < 8.
     */
    private void drawMarkers(GameCanvas canvas, int x, int y, int right, int bottom) {
        // The image may have been released by onBack, so it is reloaded before drawing.
        if(image == null) {
            loadMiniMap();
        }
        for(int i = 0; i < GameData.getInstance().tileSets.length; i++) {
            if(GameData.getInstance().tileSets[i].width >= 0 && GameData.getInstance().tileSets[i].width < GameData.getInstance().texts.length) {
                if(x - 50 <= GameData.getInstance().tileSets[i].offsetX && GameData.getInstance().tileSets[i].offsetX <= right + 50 && y - 14 <= GameData.getInstance().tileSets[i].offsetY && GameData.getInstance().tileSets[i].offsetY <= bottom + 14) {
                    if(i == hoverIndex) {
                        FontStyle.drawAligned(FontStyle.emptyStyle, canvas, GameData.getInstance().texts[GameData.getInstance().tileSets[i].width].label, GameData.getInstance().tileSets[i].offsetX, GameData.getInstance().tileSets[i].offsetY - 1, 2, -2560, -16777216);
                    } else if(GameData.getInstance().tileSets[i].width == PacketHandler.updateCurrent().mapId) {
                        // The current map's label blinks
                        if(GameData.getInstance().scaleX % 20 < 8) {
                            FontStyle.drawAligned(FontStyle.emptyStyle, canvas, GameData.getInstance().texts[GameData.getInstance().tileSets[i].width].label, GameData.getInstance().tileSets[i].offsetX, GameData.getInstance().tileSets[i].offsetY - 1, 2, -7812062, -16777216);
                        }
                    }
                }
            }
        }
    }

    private void layoutGrid() {
        // The grid uses 3 columns and ceilDivide(slots.length, 3) rows, so 9 slots give 3 rows and
        // 10 slots give 4.
        grid = new GridScrollView((byte)1, 6, getRowHeight() + 86, 78, 78, 26, GameUtil.ceilDivide(slots.length, 3), 3);
        // Scrolls to the row of the current slot; for example, slot 7 is on row 7 / 3 = 2.
        grid.setPosition(currentSlot / 3);
    }

    /**
     * Loads the local map image only when the map is loaded. The file name is built from the map
     * id and saveFlag, and the size read from the image becomes the scroll view's content size.
     */
    private void loadMap() {
        int mapW = 0;
        int mapH = 0;
        try {
            if(PacketHandler.mapLoaded) {
                image = com.appsflyer.a_2.i("mapsmall_" + (int) PacketHandler.updateCurrent().mapId + "_" + GameData.getInstance().saveFlag);
                mapW = SpriteCache.tileWidth(image);
                mapH = SpriteCache.tileHeight(image);
            }
        } catch(Exception e) {
            // On failure only the height is reset; a width already read is kept.
            mapH = 0;
        }
        // The view is built once per screen, so a later reload does not reset its size or scroll
        // position.
        if(sprites[0] == null) {
            sprites[0] = new ScrollList((byte)2, 88, getRowHeight(), width - 8 - 84, getContentBottom(), mapW, mapH);
            // Centers the view on the player. World position divided by agility gives image
            // pixels: posX 800, agility 8 and a view width of 144 give 100 - 72 = 28.
            sprites[0].index = Player.getInstance().posX / PacketHandler.updateCurrent().agility - sprites[0].width / 2;
            sprites[0].scrollY = Player.getInstance().posY / PacketHandler.updateCurrent().agility - sprites[0].height / 2;
        }
    }

    /**
     * Loads the mini map image. If loading fails, the content size falls back to the screen area
     * below the content bottom.
     */
    private void loadMiniMap() {
        int mapW = width;
        int mapH = height - getContentBottom();
        try {
            image = com.appsflyer.a_2.i("mapmini");
            mapW = SpriteCache.tileWidth(image);
            mapH = SpriteCache.tileHeight(image);
        } catch(Exception e) {
        }
        if(sprites[1] == null) {
            sprites[1] = new ScrollList((byte)2, 4, getRowHeight(), width - 8, getContentBottom(), mapW, mapH);
            // Centers on the middle of the image first; the loop below moves the view to the
            // current map's entry if there is one.
            sprites[1].index = mapW / 2 - sprites[1].width / 2;
            sprites[1].scrollY = mapH / 2 - sprites[1].height / 2;
            // Center the mini map on the current map's entry
            for(int i = 0; i < GameData.getInstance().tileSets.length; i++) {
                if(GameData.getInstance().tileSets[i].width == PacketHandler.updateCurrent().mapId) {
                    sprites[1].index = GameData.getInstance().tileSets[i].offsetX - sprites[1].width / 2;
                    sprites[1].scrollY = GameData.getInstance().tileSets[i].offsetY - sprites[1].height / 2;
                    break;
                }
            }
        }
    }

    @Override
    public final void handleKey(int keyCode) {
    }

    @Override
    public final void handleEvent(int eventType, Object data, Widget widget) {
        // Reacts only to the menu's -2000 event, and only when an entry past index 0 is chosen;
        // the constructor sets level 0 to mean no choice yet. The chosen entry's code is sent as a
        // string command, then the screen closes.
        if(eventType == -2000 && button.model.level > 0) {
            PacketHandler.updateCurrent();
            PacketHandler.sendStringCommand(menu.codes[button.model.level]);
            goBack();
        }
    }

    @Override
    public final void paint(GameCanvas canvas) {
        super.paint(canvas);
        // Nothing past the base frame is drawn while the screen is pending.
        if(isPending()) {
            return;
        }
        int srcLeft = 0;
        int srcTop = 0;
        int srcRight = 0;
        int srcBottom = 0;
        // Works out the part of the image under the selected view from its scroll offsets. The
        // clamped values are also passed to drawMarkers on tab 1.
        if(image != null) {
            com.appsflyer.a_2.a(image);
            drawOffset(canvas, posX + sprites[getSelectedTab()].posX, posY + sprites[getSelectedTab()].posY);
            srcLeft = sprites[getSelectedTab()].offset;
            srcTop = sprites[getSelectedTab()].scrollX;
            if(srcLeft < 0) {
                srcLeft = 0;
            }
            if(srcTop < 0) {
                srcTop = 0;
            }
            srcRight = sprites[getSelectedTab()].width + srcLeft;
            srcBottom = sprites[getSelectedTab()].height + srcTop;
            // If the window runs past the image's right edge, it is shifted left to keep its
            // width. With an image 300 wide, a view 232 wide and an offset of 100, the right edge
            // 332 becomes 300 and the left edge becomes 68.
            if(srcRight > SpriteCache.tileWidth(image)) {
                srcRight = SpriteCache.tileWidth(image);
                srcLeft = srcRight - sprites[getSelectedTab()].width;
            }
            if(srcBottom > SpriteCache.tileHeight(image)) {
                srcBottom = SpriteCache.tileHeight(image);
                srcTop = srcBottom - sprites[getSelectedTab()].height;
            }
            // The source size is multiplied by densityScale before it is compared with the image's
            // real size.
            int srcW = (srcRight - srcLeft) * GameData.getInstance().densityScale;
            int srcH = (srcBottom - srcTop) * GameData.getInstance().densityScale;
            if(sprites[getSelectedTab()].width * GameData.getInstance().densityScale > image.getWidth()) {
                srcLeft = 0;
                srcW = image.getWidth();
            }
            if(sprites[getSelectedTab()].height * GameData.getInstance().densityScale > image.getHeight()) {
                srcTop = 0;
                srcH = image.getHeight();
            }
            canvas.drawImage(image, srcLeft, srcTop, srcW, srcH, 0, 0, 0, 0);
            // Restores the screen's own offset after drawing the image at the view's position.
            drawOffset(canvas, posX, posY);
        }
        switch(getSelectedTab()) {
            case 0:
                canvas.setTint(13423572);
                // Two 1-pixel lines in different tints, at x 86 and 87, divide the left panel from
                // the map.
                canvas.fillRect(86, getRowHeight() - 1, 1, height - 31);
                canvas.setTint(9211254);
                canvas.fillRect(87, getRowHeight() - 1, 1, height - 31);
                int y;
                // In the busy state the title is drawn 65 pixels lower and the slot panel is
                // skipped.
                if(PacketHandler.updateCurrent().isBusyState()) {
                    for(int i = 0; i < lines.length; i++) {
                        // Centers the lines on rowHeight + 95. Two lines sit at offsets 95 - 14 =
                        // 81 and 95.
                        y = getRowHeight() + 70 + 25 - lines.length * 7 + i * 14;
                        FontStyle.drawAligned(FontStyle.boldStyle, canvas, lines[i], 45, y, 2, -1118703, -16742145);
                    }
                } else {
                    for(int i = 0; i < lines.length; i++) {
                        y = getRowHeight() + 5 + 25 - lines.length * 7 + i * 14;
                        FontStyle.drawAligned(FontStyle.boldStyle, canvas, lines[i], 45, y, 2, -1118703, -16742145);
                    }
                }
                // Moves the origin to the left panel, below the title.
                canvas.translate(3, getRowHeight() + 50);
                if(!PacketHandler.updateCurrent().isBusyState()) {
                    canvas.setTint(13423572);
                    canvas.fillRect(0, -1, 83, 1);
                    canvas.setTint(9211254);
                    canvas.fillRect(0, 0, 83, 1);
                    FontStyle.drawAligned(FontStyle.defaultStyle, canvas, Strings.currentSlotLabel + currentSlot, 8, 12, 0, -1, -16777216);
                    FontStyle.drawAligned(FontStyle.defaultStyle, canvas, Strings.slotStatusLabel + slotStatus, 8, 25, 0, -1, -16777216);
                    paintScrollBar(canvas, grid);
                    int q = 0;
                    // q walks the cells row by row and is counted even for skipped cells, so it
                    // stays equal to row * columns + column. Only rows near the visible part are
                    // drawn, and only while q is below slots.length.
                    for(int y2 = 0; y2 < grid.itemCount; y2++) {
                        for(int x2 = 0; x2 < grid.columns; x2++) {
                            if(grid.isNearVisible(y2) && q < slots.length) {
                                int dx = x2 * grid.itemSize;
                                int dy = y2 * grid.itemSize;
                                boolean isHover = (q == grid.selectedIndex);
                                // The current slot gets a scaled background behind its border.
                                if(q == currentSlot) {
                                    PixmapUtil.drawScaled(canvas, -7, 0, dx, dy, grid.itemSize - 2, grid.itemSize - 2);
                                }
                                canvas.setTint(5014425);
                                canvas.drawBorder(dx, dy, grid.itemSize - 2, grid.itemSize - 2);
                                if(isHover) {
                                    canvas.setTint(-1);
                                    canvas.drawBorder(dx, dy, grid.itemSize - 2, grid.itemSize - 2);
                                }
                                LevelCounter slot = slots[q];
                                FontStyle.drawAligned(FontStyle.boldStyle, canvas, "" + q, dx + grid.itemSize / 2, dy + grid.itemSize / 2, 2, -7812062, -16777216);
                                // Levels 0 and 1 print the slot value in the lower right corner in
                                // different colors. Level 2 prints the index again over the first
                                // in another color.
                                if(slot.getLevel() == 0) {
                                    FontStyle.drawAligned(FontStyle.emptyStyle, canvas, "" + slot.value, dx + grid.itemSize - 3, dy + grid.itemSize - 5, 1, -1, -16777216);
                                } else if(slot.getLevel() == 1) {
                                    FontStyle.drawAligned(FontStyle.emptyStyle, canvas, "" + slot.value, dx + grid.itemSize - 3, dy + grid.itemSize - 5, 1, -2560, -16777216);
                                } else if(slot.getLevel() == 2) {
                                    FontStyle.drawAligned(FontStyle.boldStyle, canvas, "" + q, dx + grid.itemSize / 2, dy + grid.itemSize / 2, 2, -65536, -16777216);
                                }
                            }
                            q++;
                        }
                    }
                    paintFrame(canvas);
                }
                // Returns to the screen origin before the map overlays are drawn.
                drawOffset(canvas, getX(), getY());
                paintScrollBar(canvas, sprites[getSelectedTab()]);
                if(PacketHandler.updateCurrent().store != null) {
                    // Each member id is resolved with findCharacter. Members not found, and the
                    // local player matched by name, are skipped.
                    for(int i = 0; i < PacketHandler.updateCurrent().store.members.size(); i++) {
                        ObjectInfo p = (ObjectInfo)PacketHandler.updateCurrent().store.members.elementAt(i);
                        Player player = PacketHandler.updateCurrent().findCharacter(p.value);
                        if(player != null && !player.name.equals(Player.getInstance().name)) {
                            int x1 = player.posX / PacketHandler.updateCurrent().agility;
                            int y1 = player.posY / PacketHandler.updateCurrent().agility;
                            canvas.setTint(-16711681);
                            canvas.fillRect(x1 - 2, y1 - 2, 4, 4);
                            FontStyle.drawAligned(FontStyle.emptyStyle, canvas, player.name, x1, y1 - 7, 2, -16711681, -13553359);
                        }
                    }
                }
                // A target at x 0 or y 0 is treated as no target.
                if(targetX != 0 && targetY != 0) {
                    SpriteCache.drawClient(canvas, 397, 0, targetX, targetY, 36);
                }
                int dx = Player.getInstance().posX / PacketHandler.updateCurrent().agility;
                int dy = Player.getInstance().posY / PacketHandler.updateCurrent().agility;
                // The player dot takes one tint for 10 of every 30 scaleX values and another tint
                // for the rest.
                if(GameData.getInstance().scaleX % 30 < 10) {
                    canvas.setTint(-1);
                } else {
                    canvas.setTint(-16742145);
                }
                canvas.fillRect(dx - 2, dy - 2, 4, 4);
                paintFrame(canvas);
                // When the map is loaded but the image was released, for example by onBack, the
                // next paint reloads it.
                if(!PacketHandler.mapLoaded) {
                    FontStyle.drawScrolling(FontStyle.underlineStyle, canvas, Strings.mapNotLoadedText, width / 2, height / 2, 2, -2560, -1, -16777216, 2);
                } else if(image == null) {
                    loadMap();
                }
                break;
            case 1:
                paintScrollBar(canvas, sprites[getSelectedTab()]);
                // Uses the clamped, unscaled source rectangle computed above as the visible area
                // for label culling.
                drawMarkers(canvas, srcLeft, srcTop, srcRight, srcBottom);
                paintFrame(canvas);
                break;
            case 2:
                FontStyle.drawScrolling(FontStyle.underlineStyle, canvas, Strings.unavailableText, width / 2, height / 2, 2, -2560, -1, -16777216, 2);
                break;
        }
    }

    /**
     * Reads the slot count, the current slot and the status, then an entry count followed by index
     * and value pairs. The bytes 4,2,1,1,3,9 give 4 slots, current slot 2, status 1, and slot 3
     * with value 9.
     */
    public final void readState(Packet packet) {
        try {
            short len = packet.readUnsignedByte();
            currentSlot = packet.readUnsignedByte();
            slotStatus = packet.readUnsignedByte();
            LevelCounter[] newSlots = new LevelCounter[len];
            for(int i = 0; i < newSlots.length; i++) {
                newSlots[i] = new LevelCounter(0);
            }
            short l = packet.readUnsignedByte();
            for(int i = 0; i < l; i++) {
                // Each entry is a slot index followed by its value
                newSlots[packet.readUnsignedByte()].value = packet.readUnsignedByte();
            }
            // Slots and grid are replaced only after every entry is read. An exception, such as an
            // index at or past the count, leaves the old slots in place.
            slots = newSlots;
            layoutGrid();
        } catch(Exception e) {
            GameUtil.noOp4();
        }
    }

    @Override
    public final void drawItem(Hitbox2 hitbox, int x, int y) {
        try {
            super.drawItem(hitbox, x, y);
            // Hitbox ids from 4000 on stand for the mini map's tile set entries
            if(GameData.getInstance().tileSets != null && hitbox.type >= 4000 && hitbox.type < GameData.getInstance().tileSets.length + 4000) {
                hoverIndex = hitbox.type - 4000;
                // After 12 updates in all: once timer drops below 5 the travel action is queued,
                // and at 0 the map closes.
                timer = 12;
                Player.getInstance().cancelMovement();
                // Clears any queued action so that the only one queued is the travel action update
                // adds later.
                PacketHandler.updateCurrent().pendingAction = null;
            } else {
                switch(hitbox.type) {
                    // A tap on the local map view, handled only on tab 0. The screen point becomes
                    // image pixels by removing the view position and adding the scroll offset,
                    // then world units by multiplying by agility: x 150, view x 88 and offset 40
                    // give 102, and 102 * 8 = 816.
                    case -1001:
                        if(getSelectedTab() == 0) {
                            timer = 12;
                            PacketHandler.updateCurrent().pendingAction = null;
                            Player.getInstance().cancelMovement();
                            ScrollList list = (ScrollList)hitbox.owner;
                            targetX = x - hitbox.owner.posX + list.offset;
                            y -= hitbox.owner.posY;
                            y += list.scrollX;
                            targetY = y;
                            Player.getInstance().moveToPoint(targetX * PacketHandler.updateCurrent().agility, targetY * PacketHandler.updateCurrent().agility);
                        }
                        break;
                    case 5001:
                        // A negative index means no cell is selected; a cell past the slots holds none.
                        if(hitbox.owner.selectedIndex < 0 || hitbox.owner.selectedIndex >= slots.length) {
                            break;
                        }
                        int selectedIndex = hitbox.owner.selectedIndex;
                        try {
                            // A tap on the current slot sends nothing.
                            if(selectedIndex != currentSlot) {
                                Packet packet = new Packet((byte)-7);
                                packet.writeByte(selectedIndex);
                                packet.send();
                            }
                        } catch(Exception e) {
                            GameUtil.noOp4();
                        }
                        break;
                }
            }
        } catch(Exception e) {
        }
    }

    @Override
    public final void update() {
        super.update();
        // Animates the grid on every update, whatever tab is shown.
        grid.animate();
        if(sprites[getSelectedTab()] != null) {
            // While the player is walking on tab 0 and no hitbox is active, the view keeps
            // following the player.
            if(getSelectedTab() == 0 && Player.getInstance().hasPendingAction() && (hitBoxes == null || hitBoxes.activeIndex < 0)) {
                sprites[0].index = Player.getInstance().posX / PacketHandler.updateCurrent().agility - sprites[0].width / 2;
                sprites[0].scrollY = Player.getInstance().posY / PacketHandler.updateCurrent().agility - sprites[0].height / 2;
            }
            sprites[getSelectedTab()].animate();
        }
        // From 12, the first value below 5 after the decrement is 4, on the 8th update. The travel
        // action is queued with the entry's width field, and hoverIndex is reset so this happens
        // once. goBack runs on the 12th update.
        if(timer > 0) {
            --timer;
            if(hoverIndex >= 0 && timer < 5) {
                PacketHandler.updateCurrent().pendingAction = new Cursor2(GameData.getInstance().tileSets[hoverIndex].width, 0, 0);
                hoverIndex = -1;
            }
            if(timer == 0) {
                goBack();
            }
        }
    }

    @Override
    public final void selectTab(int tabIndex) {
        // Selecting the tab already shown only forwards the call and keeps the image.
        if(getSelectedTab() == tabIndex) {
            super.selectTab(tabIndex);
            return;
        }
        super.selectTab(tabIndex);
        // Releases the shared image so the new tab loads its own.
        onBack();
        switch(tabIndex) {
            case 0:
                loadMap();
                addItem(button);
                return;
            // Falls through to case 2, so the button is removed on both tabs 1 and 2.
            case 1:
                loadMiniMap();
            case 2:
                removeItem(button);
                return;
        }
    }

    @Override
    public final Vector getHitBoxes() {
        Vector boxes = super.getHitBoxes();
        // The slot grid is tappable only on tab 0, and not on tiles of kind 4.
        if(getSelectedTab() == 0 && PacketHandler.updateCurrent().getMapTile().kind != 4) {
            boxes.addElement(grid.createHitbox(5001, this));
        }
        if(getSelectedTab() == 1) {
            for(int i = 0; i < GameData.getInstance().tileSets.length; i++) {
                if(GameData.getInstance().tileSets[i].width >= 0 && GameData.getInstance().tileSets[i].width < GameData.getInstance().texts.length) {
                    // Each label box starts 20 pixels left of the entry and 22 below it, minus the
                    // scroll, and is 50 by 14.
                    int x = GameData.getInstance().tileSets[i].offsetX - sprites[1].offset - 20;
                    int y = GameData.getInstance().tileSets[i].offsetY - sprites[1].scrollX + 22;
                    int x2 = x + 50;
                    int y2 = y + 14;
                    // Only boxes that overlap the visible map area are kept, clipped to that area.
                    if(GameUtil.rectsOverlap(x, y, x2, y2, 4, getRowHeight(), width - 8 + 4, getRowHeight() + getContentBottom())) {
                        x = x < 4 ? 4 : x;
                        y = y < getRowHeight() ? getRowHeight() : y;
                        x2 = x2 > width - 8 + 4 ? width - 8 + 4 : x2;
                        y2 = y2 > getRowHeight() + getContentBottom() ? getRowHeight() + getContentBottom() : y2;
                        boxes.addElement(new Hitbox2(i + 4000, x, y, x2, y2, sprites[getSelectedTab()], this));
                    }
                }
            }
        }
        if(sprites[getSelectedTab()] != null) {
            // The whole view of the selected tab is one -1001 box, which drawItem uses on tab 0 to
            // start a walk.
            boxes.addElement(new Hitbox2(-1001, sprites[getSelectedTab()].posX, sprites[getSelectedTab()].posY, sprites[getSelectedTab()].posX + sprites[getSelectedTab()].width, sprites[getSelectedTab()].posY + sprites[getSelectedTab()].height, sprites[getSelectedTab()], this));
        }
        return boxes;
    }

    @Override
    public final void onBack() {
        // Releases the image through its deferred dispose. Called on every tab change, and the
        // next paint or drawMarkers reloads the image.
        if(image != null) {
            image.disposeDeferred();
            image = null;
        }
    }
}
