/*
 * Places pop-up windows (item tooltips, option lists, menus, message boxes) inside a parent screen
 * so they stay on the game area, draws 28-unit item slots with icon, glow and badges, and draws
 * framed panels. A panel moves through the state field. drawPanel moves a new panel from 0 to 1,
 * queues it on openPanels and wakes a waiter on lock. renderBuffer paints the frame into a pixmap
 * and sets 2, and the next drawPanel uploads that pixmap to the texture and sets 3, after which
 * the cached image is drawn. Until then the panel is drawn straight from sprites each frame.
 */
package com.ui.screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Blending;
import com.app.screen.PixmapUtil;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.SpriteCache;
import com.game.bubble.GameUtil;
import com.game.bubble.GridScrollView;
import com.game.bubble.Hitbox2;
import com.game.bubble.Item;
import com.game.bubble.MessageData;
import com.game.bubble.StatRef;
import com.game.screens.ItemTooltip;
import com.game.screens.MessageBox;
import com.game.screens.OptionListScreen;
import app.graphics.GameCanvas;
import app.graphics.ImageBuffer;

import java.util.Vector;

/**
 * Panel sizes are in layout units; wherever pixels are needed they are multiplied by GameData's
 * densityScale, e.g. a 100-unit width at densityScale 2 fills 200 pixels of the buffer.
 */
public class ItemPanel extends Position
{

    /**
     * Runs once when the class is first used, so the loader thread is running before any panel can
     * be queued.
     */
    static
    {
        Thread loader = new Thread(new IconLoader());
        loader.setDaemon(true); // it never ends, so it must not keep the program alive after the exit
        loader.start();
    }

    /**
     * Render state: 0 new, 1 queued on openPanels, 2 pixmap painted by renderBuffer, 3 pixmap
     * uploaded and drawn from the cache. Here only drawPanel and renderBuffer change it.
     */
    public int state = 0;
    public short width;
    public short height;
    /**
     * type, text and collapsed are overwritten on every drawPanel call and read by renderBuffer,
     * so the buffer shows the title, alignment and footer flag of the most recent call; collapsed
     * holds drawPanel's showFooter flag.
     */
    int type;
    String text;
    boolean collapsed;
    /**
     * Either the shared GameData mainCache or, for Screen2 types 3 and 4, a buffer of the panel's
     * own; chosen in renderBuffer.
     */
    ImageBuffer buffer;
    /**
     * Shared monitor: notifyWaiters signals it each time drawPanel queues a panel.
     */
    public static Object lock = new Object();
    /**
     * drawPanel appends a panel here once, on its first draw while state is 0. Vector methods are
     * synchronized, so appends from the drawing thread and access from another thread do not
     * interleave inside one call.
     */
    public static Vector openPanels = new Vector();
    public static Vector closingPanels = new Vector();

    /**
     * Object.notify must be called while holding the monitor, otherwise it throws
     * IllegalMonitorStateException; it wakes at most one thread waiting on lock.
     */
    public static void notifyWaiters()
    {
        synchronized (lock)
        {
            lock.notify();
        }
    }

    /**
     * Creates the tooltip, then moves it to fit the game area in coordinates relative to screen2,
     * and adds it to screen2. Example: game width 320, screen2.posX 0, tooltip width 100, x 300,
     * size 28. A posX above 220 becomes 220. Since 220 < 300 - 14, it flips to the left of the
     * anchor: 300 - 103 = 197.
     */
    public static ItemTooltip createItemWindow(Screen2 screen2, int x, int y, int size, Item item)
    {
        ItemTooltip itemwindow = null;
        // A null item creates nothing and returns null; callers must handle the null.
        if (item != null)
        {
            itemwindow = new ItemTooltip(x, y, 1044, screen2, item);
            if (itemwindow.posX > GameData.getInstance().gameWidth - itemwindow.width - screen2.posX)
                itemwindow.posX = (short)(GameData.getInstance().gameWidth - itemwindow.width - screen2.posX);
            // The flip to the anchor's left is tested after the right-edge clamp, so it fires
            // whenever that clamp pushed the window past the anchor's centre.
            if (itemwindow.posX < x - size / 2)
                itemwindow.posX = (short)(x - (itemwindow.width + 3));
            // The left-edge clamp runs last among the horizontal rules, so a window wider than the
            // area ends pinned at the left edge.
            if (itemwindow.posX < -screen2.posX)
                itemwindow.posX = (short)-screen2.posX;
            // Only the bottom edge is checked; a window placed above the top keeps its posY.
            if (itemwindow.posY > GameData.getInstance().gameHeight - itemwindow.height - screen2.posY)
                itemwindow.posY = (short)(GameData.getInstance().gameHeight - itemwindow.height - screen2.posY);
            screen2.addItem(itemwindow);
        }
        return itemwindow;
    }

    /**
     * hitbox2.owner must be a GridScrollView, otherwise the cast throws ClassCastException.
     * Returns null when the item is null or the selection lies outside the grid.
     */
    public static ItemTooltip createItemWindowFromGrid(Hitbox2 hitbox2, Screen2 screen2, Item item)
    {
        ItemTooltip itemwindow = null;
        if (item != null)
        {
            GridScrollView gridscrollview = (GridScrollView)hitbox2.owner;
            // Valid selections run from 0 to itemCount * columns - 1; any other value returns
            // before clamp or any window is created.
            if (gridscrollview.selectedIndex < 0 || gridscrollview.selectedIndex >= gridscrollview.itemCount * gridscrollview.columns)
                return null;
            // clamp runs before index is read, so the row and column use the clamped
            // scroll. A negative index counts as 0.
            gridscrollview.clamp();
            int column = gridscrollview.selectedIndex % gridscrollview.columns;
            int row = gridscrollview.selectedIndex / gridscrollview.columns - (gridscrollview.index >= 0 ? gridscrollview.index : 0);
            // With orientation 0 the grid is laid out the other way: itemCount is the row length
            // and the scroll index shifts columns instead of rows.
            if (gridscrollview.orientation == 0)
            {
                column = gridscrollview.selectedIndex % gridscrollview.itemCount - (gridscrollview.index >= 0 ? gridscrollview.index : 0);
                row = gridscrollview.selectedIndex / gridscrollview.itemCount;
            }
            // The window is anchored at the right edge of the selected cell. Example: columns 4,
            // selectedIndex 9, index 1, itemSize 28, posX 10, posY 40 give column 1 and row
            // 1, so x = 66 and y = 68.
            itemwindow = createItemWindow(screen2, column * gridscrollview.itemSize + gridscrollview.itemSize + gridscrollview.posX, row * gridscrollview.itemSize + gridscrollview.posY, gridscrollview.itemSize, item);
        }
        return itemwindow;
    }

    /**
     * Uses the same right, left and bottom clamps as createItemWindow but has no flip rule, so the
     * list is only pushed back inside the area.
     */
    public static OptionListScreen createCardWindow(Screen2 screen2, int x, int y, MessageData messagedata)
    {
        OptionListScreen optionlistscreen = new OptionListScreen(x, y, screen2, messagedata);
        if (optionlistscreen.posX > GameData.getInstance().gameWidth - optionlistscreen.width - screen2.posX)
            optionlistscreen.posX = (short)(GameData.getInstance().gameWidth - optionlistscreen.width - screen2.posX);
        if (optionlistscreen.posX < -screen2.posX)
            optionlistscreen.posX = (short)-screen2.posX;
        if (optionlistscreen.posY > GameData.getInstance().gameHeight - optionlistscreen.height - screen2.posY)
            optionlistscreen.posY = (short)(GameData.getInstance().gameHeight - optionlistscreen.height - screen2.posY);
        screen2.addItem(optionlistscreen);
        return optionlistscreen;
    }

    /**
     * The menu is built from screen2 and 240 alone; x only drives the flip. Example: x 200, menu
     * width 100, posX 50 is below 200 - 120, so posX becomes 200 - 343 = -143. The left clamp then
     * raises it to -screen2.posX.
     */
    public static com.game.screens.MenuScreen createPanelWindow(Screen2 screen2, int x, int y, int size)
    {
        com.game.screens.MenuScreen menuscreen = new com.game.screens.MenuScreen(screen2, 240);
        if (menuscreen.posX > GameData.getInstance().gameWidth - menuscreen.width - screen2.posX)
            menuscreen.posX = (short)(GameData.getInstance().gameWidth - menuscreen.width - screen2.posX);
        if (menuscreen.posX < x - 120)
            menuscreen.posX = (short)(x - (menuscreen.width + 240 + 3));
        if (menuscreen.posX < -screen2.posX)
            menuscreen.posX = (short)-screen2.posX;
        if (menuscreen.posY > GameData.getInstance().gameHeight - menuscreen.height - screen2.posY)
            menuscreen.posY = (short)(GameData.getInstance().gameHeight - menuscreen.height - screen2.posY);
        screen2.addItem(menuscreen);
        return menuscreen;
    }

    /**
     * Same placement as createItemWindow, except the flip also clears the anchor's size. Example:
     * x 150, size 28, box width 80, and a posX below 136 becomes 150 - 111 = 39.
     */
    public static MessageBox createTextWindow(String s, Screen2 screen2, int x, int y, int size)
    {
        MessageBox messagebox = new MessageBox(x, y, screen2, s);
        if (messagebox.posX > GameData.getInstance().gameWidth - messagebox.width - screen2.posX)
            messagebox.posX = (short)(GameData.getInstance().gameWidth - messagebox.width - screen2.posX);
        if (messagebox.posX < x - size / 2)
            messagebox.posX = (short)(x - (messagebox.width + size + 3));
        if (messagebox.posX < -screen2.posX)
            messagebox.posX = (short)-screen2.posX;
        if (messagebox.posY > GameData.getInstance().gameHeight - messagebox.height - screen2.posY)
            messagebox.posY = (short)(GameData.getInstance().gameHeight - messagebox.height - screen2.posY);
        screen2.addItem(messagebox);
        return messagebox;
    }

    /**
     * Slot with background, no overlay icon and no placeholder label.
     */
    public static void drawItemSlot(GameCanvas gamecanvas, int x, int y, Item item, boolean selected)
    {
        drawItemSlotFull(gamecanvas, x, y, item, selected, true, -1, null);
    }

    public static void drawItemSlotWithLevel(GameCanvas gamecanvas, int x, int y, Item item, boolean selected, int overlayIcon)
    {
        drawItemSlotFull(gamecanvas, x, y, item, selected, true, overlayIcon, null);
    }

    public static void drawItemSlotWithText(GameCanvas gamecanvas, int x, int y, Item item, boolean selected, String label)
    {
        drawItemSlotFull(gamecanvas, x, y, item, selected, true, -1, label);
    }

    /**
     * Draws one 28 by 28 unit slot at x, y: inner border, optional background, overlay icon and
     * placeholder label. Then the item's glow, icon and effect around the slot centre, the enchant
     * count, the equipped mark, the outer border and, last, the selection border.
     */
    private static void drawItemSlotFull(GameCanvas gamecanvas, int x, int y, Item item, boolean selected, boolean withBackground, int overlayIcon, String label)
    {
        // The inner border goes first so that the outer and selection borders drawn at the end sit
        // on top of everything else.
        gamecanvas.setTint(0x2d4952);
        gamecanvas.drawBorder(x + 1, y + 1, 26, 26);
        if (withBackground)
        {
            PixmapUtil.drawScaled(gamecanvas, 3, 0, x + 2, y + 2, 25, 25);
            SpriteCache.drawClient(gamecanvas, 53, 0, x + 3, y + 3, 0);
        }
        // The overlay icon is drawn at the slot centre (x + 14, y + 14), under the item icon drawn
        // later.
        if (overlayIcon >= 0)
            SpriteCache.drawClient(gamecanvas, overlayIcon, 0, x + 14, y + 14, 3);
        // The label shows only in an empty slot. It is split on spaces: "Two Hand" gives two lines
        // at y + 10 and y + 18, "Ring" gives one line at y + 14, and words after the second are
        // not drawn.
        if (item == null && label != null)
        {
            String words[] = GameUtil.splitString(label, " ");
            if (words.length >= 2)
            {
                FontStyle.drawStyled(FontStyle.emptyStyle, gamecanvas, words[0], x + 14, y + 10, 2, 0xff777474);
                FontStyle.drawStyled(FontStyle.emptyStyle, gamecanvas, words[1], x + 14, y + 18, 2, 0xff777474);
            } else
            {
                FontStyle.drawStyled(FontStyle.emptyStyle, gamecanvas, words[0], x + 14, y + 14, 2, 0xff777474);
            }
        }
        // The translation is saved so it can be restored after drawing relative to the slot
        // centre.
        int translateX = gamecanvas.getTranslateX();
        int translateY = gamecanvas.getTranslateY();
        if (item != null)
        {
            // Sets the absolute translation to the saved one plus (x + 14, y + 15), so the item
            // sprites below use offsets from the slot centre.
            gamecanvas.translate(-gamecanvas.getTranslateX() + translateX + x + 14, -gamecanvas.getTranslateY() + translateY + y + 15);
            if(item.getTemplate() != null){
                // For subtype 12 with templateId 124 to 133, upgradeLevel is derived from
                // levelRequirement and written back onto the item on every draw. Example: 30 gives
                // 6. A requirement not listed leaves upgradeLevel as it was.
                if(item.getTemplate().subtype == 12  && item.templateId >= 124 && item.templateId <= 133){
                    switch (item.getTemplate().levelRequirement) {
                        case 10:
                            item.upgradeLevel =  1;
                            break;
                        case 15:
                            item.upgradeLevel =  2;
                            break;
                        case 20:
                            item.upgradeLevel =  3;
                            break;
                        case 25:
                            item.upgradeLevel =  4;
                            break;
                        case 30:
                            item.upgradeLevel =  6;
                            break;
                        case 35:
                            item.upgradeLevel =  8;
                            break;
                        case 40:
                            item.upgradeLevel =  10;
                            break;
                        case 45:
                            item.upgradeLevel =  12;
                            break;
                        case 50:
                            item.upgradeLevel =  14;
                            break;
                        case 55:
                            item.upgradeLevel =  16;
                            break;
                    }
                }else if(item.getTemplate().subtype == 13){
                    // For subtype 13 the level is the sum of params[1] over the parsed bonuses
                    // divided by 200, truncated and cast to byte. Example: bonuses of 300 and 250
                    // sum to 550, giving 2.
                    StatRef[] bps = item.parseBonuses();

                    int total = 0;
                    for(int t=0;t<bps.length;t++){
                        total += bps[t].params[1];
                    }

                    item.upgradeLevel = (byte) (total/200);
                }
            }


            if (item.effect != null)
                item.effect.nextFrame();
            // serial advances only on draws where scaleX is a multiple of 3 and wraps after 3, so
            // the glow cycles through four frames.
            if (GameData.getInstance().scaleX % 3 == 0)
            {
                item.serial++;
                if (item.serial > 3)
                    item.serial = 0;
            }
            // Relative to the centre, (-12, -13) with size 25 covers the slot interior behind the
            // glow and icon.
            PixmapUtil.drawScaled(gamecanvas, -5, 0, -12, -13, 25, 25);

            // Only equipable items and accessories with a level above 0 get a glow. The base
            // sprite depends on the range (1-3, 4-7, 8-11, 12-14); levels above 14 keep the
            // initial 890. serial (0 to 3) picks the frame.
            if(item.upgradeLevel > 0){
                if(item.isEquipable() ||item.isAccessory()){
                    int uid = 890;

                    if(item.upgradeLevel > 0 &&  item.upgradeLevel <=3){
                        uid = 2249;
                    }else if(item.upgradeLevel >= 4 &&  item.upgradeLevel <=7){
                        uid = 2257;
                    }
                    else if(item.upgradeLevel >= 8 &&  item.upgradeLevel <=11){
                        uid = 2253;
                    }else if(item.upgradeLevel >= 12 &&  item.upgradeLevel <=14){
                        uid = 2245;
                    }

                    SpriteCache.drawChar(gamecanvas, uid + item.serial, 0, 1, -1, 3);
                }
            }

            // Without a template no icon is drawn, but the background, glow and effect still are.
            if (item.getTemplate() != null)
                SpriteCache.drawClient(gamecanvas, item.getTemplate().spriteId, 0, 0, 0, 3);
            if (item.effect != null)
                item.effect.draw2(gamecanvas);
        }
        // The saved translation is restored on both paths, so the badges below and the caller use
        // the original origin.
        gamecanvas.translate(-gamecanvas.getTranslateX() + translateX, -gamecanvas.getTranslateY() + translateY);
        if (item != null)
        {
            // The enchant number is shown only above 1, at the slot's bottom-right.
            if (item.getEnchantLevel() > 1)
                FontStyle.drawStyled(FontStyle.emptyStyle, gamecanvas, "" + item.getEnchantLevel(), x + 26, y + 23, 1, 0xffffffff);
            if (item.equipped)
                PixmapUtil.drawScaled(gamecanvas, 44, 0, x + 3, y + 3, 6, 7);
        }
        gamecanvas.setTint(0x4c8399);
        gamecanvas.drawBorder(x, y, 28, 28);

        // The selection border is drawn over the normal outer border with the same bounds, so it
        // replaces it visually.
        if (selected)
        {
            gamecanvas.setTint(0xffffffff);
            gamecanvas.drawBorder(x, y, 28, 28);
        }

    }

    /**
     * Draws an icon after a label of the default style. Its x is x + 5 plus what
     * FontStyle.countTextLines returns for the label.
     */
    public static void drawItemLabel(GameCanvas gamecanvas, int x, int y, String label, byte style)
    {
        int iconX = FontStyle.countTextLines(FontStyle.defaultStyle, label)
                + x + 5;
        // Styles 0-1, 2-3 and 4-5 each pick a base icon; any other style draws nothing in either
        // switch.
        switch (style)
        {
            case 0:
            case 1:
                SpriteCache.drawClient(gamecanvas, 35, 0, iconX + 1, y - 7, 0);
                break;

            case 2:
            case 3:
                SpriteCache.drawClient(gamecanvas, 25, 0, iconX, y - 6, 0);
                break;

            case 4:
            case 5:
                SpriteCache.drawClient(gamecanvas, 234, 0, iconX - 3, y - 6, 0);
                break;
        }
        // The odd styles 1, 3 and 5 add a second mark 10 units right of the base icon; style 3
        // places it one unit higher.
        switch (style)
        {
            case 1:
            case 5:
                SpriteCache.drawClient(gamecanvas, 44, 0, iconX + 10, y, 0);
                break;

            case 3:
                SpriteCache.drawClient(gamecanvas, 44, 0, iconX + 10, y - 1, 0);
                break;
        }
    }

    /**
     * Draws a one-unit outline frameWidth by frameHeight units tall from row top in the pixmap's
     * current colour. Each unit is densityScale pixels, and the horizontal start is fixed at 2
     * units.
     */
    private static void fillFrameBorder(Pixmap pixmap, int left, int top, int frameWidth, int frameHeight)
    {
        pixmap.setBlending(Blending.SourceOver);
        pixmap.fillRectangle(2*GameData.getInstance().densityScale, top*GameData.getInstance().densityScale, frameWidth*GameData.getInstance().densityScale, GameData.getInstance().densityScale);
        pixmap.setBlending(Blending.SourceOver);
        pixmap.fillRectangle(2*GameData.getInstance().densityScale, (top + frameHeight - 1)*GameData.getInstance().densityScale, frameWidth*GameData.getInstance().densityScale, GameData.getInstance().densityScale);
        pixmap.setBlending(Blending.SourceOver);
        pixmap.fillRectangle(2*GameData.getInstance().densityScale, top*GameData.getInstance().densityScale, GameData.getInstance().densityScale, frameHeight*GameData.getInstance().densityScale);
        pixmap.setBlending(Blending.SourceOver);
        pixmap.fillRectangle((frameWidth + 2 - 1)*GameData.getInstance().densityScale, top*GameData.getInstance().densityScale, GameData.getInstance().densityScale, frameHeight*GameData.getInstance().densityScale);
    }

    // Paints the panel frame, title bar and body into the pixmap of the panel's buffer.
    static void renderBuffer(ItemPanel panel)
    {
        // By default the shared mainCache is painted. Only screens of type 3 and 4 (dialogs) get
        // their own 200 by 140 unit buffer, which releaseBuffer can later dispose.
        panel.buffer = GameData.getInstance().mainCache;
        // Screen2 dialogs of type 3 or 4 get a 200 by 140 unit buffer of their own.
        if (panel instanceof Screen2)
        {
            Screen2 extendedpanel = (Screen2) panel;
            if (extendedpanel.screenType == 4 || extendedpanel.screenType == 3)
                panel.buffer = com.appsflyer.a_2.a(GameData.getInstance().densityScale * 200, GameData.getInstance().densityScale * 140);
        }
        // threaded stays true while this method paints and is reset at the end of the method.
        PixmapUtil.threaded = true;
        panel.buffer.getPixmap().setBlending(Blending.SourceOver);
        Pixmap pixmap = panel.buffer.getPixmap();
        // Clearing to transparent is needed because mainCache is shared and may still hold another
        // panel's pixels.
        pixmap.setColor(new Color(0.0F, 0.0F, 0.0F, 0.0F));
        pixmap.fill();
        try
        {
            pixmap.setColor(GameUtil.colorFromArgb(-1283620739L));
            pixmap.setBlending(Blending.SourceOver);
            // Title band: 24 units tall, inset 3 units on the left, top and right.
            pixmap.fillRectangle(GameData.getInstance().densityScale * 3, GameData.getInstance().densityScale * 3, (panel.width - 6) * GameData.getInstance().densityScale, GameData.getInstance().densityScale * 24);
            ImageBuffer edge = SpriteCache.getClientImage(1);
            // The edge sprite is stretched along the top, 6 units in from each side and 20 units
            // deep. Rotated copies give the bottom (180), left (-90) and right (90) edges.
            PixmapUtil.drawPixmapBlended(pixmap, edge.getPixmap(), 0, 0, edge.getWidth(), edge.getHeight(), GameData.getInstance().densityScale * 6, 0, (panel.width - 12) * GameData.getInstance().densityScale, GameData.getInstance().densityScale * 20, Blending.SourceOver);
            // Each rotated copy is created per call and released with disposeDeferred once it has
            // been drawn.
            ImageBuffer bottomEdge = ImageBuffer.createRotated(edge, 0, 0, edge.getWidth(), edge.getHeight(), 180);
            PixmapUtil.drawPixmapBlended(pixmap, bottomEdge.getPixmap(), 0, 0, edge.getWidth(), edge.getHeight(), GameData.getInstance().densityScale * 6, (panel.height - 20) * GameData.getInstance().densityScale - 1, (panel.width - 12) * GameData.getInstance().densityScale, GameData.getInstance().densityScale * 20, Blending.SourceOver);
            bottomEdge.disposeDeferred();
            ImageBuffer leftEdge = ImageBuffer.createRotated(edge, 0, 0, edge.getWidth(), edge.getHeight(), -90);
            PixmapUtil.drawPixmapBlended(pixmap, leftEdge.getPixmap(), 0, 0, edge.getWidth(), edge.getHeight(), 0, GameData.getInstance().densityScale * 6, GameData.getInstance().densityScale * 20, (panel.height - 12) * GameData.getInstance().densityScale, Blending.SourceOver);
            leftEdge.disposeDeferred();
            ImageBuffer rightEdge = ImageBuffer.createRotated(edge, 0, 0, edge.getWidth(), edge.getHeight(), 90);
            PixmapUtil.drawPixmapBlended(pixmap, rightEdge.getPixmap(), 0, 0, edge.getWidth(), edge.getHeight(), (panel.width - 20) * GameData.getInstance().densityScale - 1, GameData.getInstance().densityScale * 6, GameData.getInstance().densityScale * 20, (panel.height - 12) * GameData.getInstance().densityScale, Blending.SourceOver);
            rightEdge.disposeDeferred();
            // The corner sprite goes unrotated at the top-left; rotated copies are placed flush
            // with the other three corners.
            ImageBuffer corner = SpriteCache.getClientImage(100);
            PixmapUtil.drawPixmapAt(pixmap, corner.getPixmap(), 0, 0, Blending.SourceOver);
            ImageBuffer topRightCorner = ImageBuffer.createRotated(corner, 0, 0, corner.getWidth(), corner.getHeight(), -360);
            PixmapUtil.drawPixmapAt(pixmap, topRightCorner.getPixmap(), panel.width * GameData.getInstance().densityScale - topRightCorner.getWidth(), 0, Blending.SourceOver);
            topRightCorner.disposeDeferred();
            ImageBuffer bottomLeftCorner = ImageBuffer.createRotated(corner, 0, 0, corner.getWidth(), corner.getHeight(), -180);
            PixmapUtil.drawPixmapAt(pixmap, bottomLeftCorner.getPixmap(), 0, panel.height * GameData.getInstance().densityScale - bottomLeftCorner.getWidth(), Blending.SourceOver);
            bottomLeftCorner.disposeDeferred();
            ImageBuffer bottomRightCorner = ImageBuffer.createRotated(corner, 0, 0, corner.getWidth(), corner.getHeight(), 180);
            PixmapUtil.drawPixmapAt(pixmap, bottomRightCorner.getPixmap(), panel.width * GameData.getInstance().densityScale - corner.getWidth(), panel.height * GameData.getInstance().densityScale - bottomRightCorner.getHeight(), Blending.SourceOver);
            bottomRightCorner.disposeDeferred();
            // Title background stretched from (3, 7) across width - 6 units and 20 units down.
            Pixmap titleBackground = SpriteCache.getClientImage(2).getPixmap();
            int sourceWidth = titleBackground.getWidth();
            int sourceHeight = titleBackground.getHeight();
            int left = GameData.getInstance().densityScale * 3;
            int top = GameData.getInstance().densityScale * 7;
            int titleWidth = panel.width - 6;
            PixmapUtil.drawPixmapBlended(pixmap, titleBackground, 0, 0, sourceWidth, sourceHeight, left, top, GameData.getInstance().densityScale * titleWidth, GameData.getInstance().densityScale * 20, Blending.SourceOver);
            // The body starts at row 27. Example for height 200: without the footer flag
            // bodyHeight is 170, reaching row 197. With it bodyHeight is 140 and a 30-unit footer
            // band covers rows 167 to 196.
            int bodyHeight = panel.height - 60;
            if (!panel.collapsed)
            {
                bodyHeight = panel.height - 3 - 27;
            } else
            {
                pixmap.setColor(GameUtil.colorFromArgb(-1283620739L));
                pixmap.setBlending(Blending.SourceOver);
                pixmap.fillRectangle(GameData.getInstance().densityScale * 3, (panel.height - 33) * GameData.getInstance().densityScale, (panel.width - 6) * GameData.getInstance().densityScale, GameData.getInstance().densityScale * 30);
                SpriteCache.getClientImage(5);
            }
            // The body is filled, then outlined one unit thick.
            int frameWidth = panel.width - 4;
            pixmap.setColor(GameUtil.colorFromArgb(-868916617L));
            pixmap.setBlending(Blending.SourceOver);
            pixmap.fillRectangle(GameData.getInstance().densityScale * 2, GameData.getInstance().densityScale * 27, GameData.getInstance().densityScale * frameWidth, GameData.getInstance().densityScale * bodyHeight);
            pixmap.setColor(GameUtil.colorFromArgb(-9727844L));
            pixmap.setBlending(Blending.SourceOver);
            pixmap.fillRectangle(GameData.getInstance().densityScale * 2, GameData.getInstance().densityScale * 27, (frameWidth - 1) * GameData.getInstance().densityScale, GameData.getInstance().densityScale);
            pixmap.setBlending(Blending.SourceOver);
            pixmap.fillRectangle(GameData.getInstance().densityScale * 2, (bodyHeight + 27 - 1) * GameData.getInstance().densityScale, (frameWidth - 1) * GameData.getInstance().densityScale, GameData.getInstance().densityScale);
            pixmap.setBlending(Blending.SourceOver);
            pixmap.fillRectangle(GameData.getInstance().densityScale * 2, GameData.getInstance().densityScale * 27, GameData.getInstance().densityScale, (bodyHeight - 1) * GameData.getInstance().densityScale);
            pixmap.setBlending(Blending.SourceOver);
            pixmap.fillRectangle((frameWidth + 2 - 1) * GameData.getInstance().densityScale, GameData.getInstance().densityScale * 27, GameData.getInstance().densityScale, GameData.getInstance().densityScale * bodyHeight);
            // A second outline one unit inside the first; width and height shrink by 2 to match.
            int innerFrameWidth = frameWidth - 2;
            bodyHeight -= 2;
            pixmap.setColor(GameUtil.colorFromArgb(-10982551L));
            pixmap.setBlending(Blending.SourceOver);
            pixmap.fillRectangle(GameData.getInstance().densityScale * 3, GameData.getInstance().densityScale * 28, (innerFrameWidth - 1) * GameData.getInstance().densityScale, GameData.getInstance().densityScale);
            pixmap.setBlending(Blending.SourceOver);
            pixmap.fillRectangle(GameData.getInstance().densityScale * 3, (bodyHeight + 28 - 1) * GameData.getInstance().densityScale, (innerFrameWidth - 1) * GameData.getInstance().densityScale, GameData.getInstance().densityScale);
            pixmap.setBlending(Blending.SourceOver);
            pixmap.fillRectangle(GameData.getInstance().densityScale * 3, GameData.getInstance().densityScale * 28, GameData.getInstance().densityScale, (bodyHeight - 1) * GameData.getInstance().densityScale);
            pixmap.setBlending(Blending.SourceOver);
            pixmap.fillRectangle((innerFrameWidth + 3 - 1) * GameData.getInstance().densityScale, GameData.getInstance().densityScale * 28, GameData.getInstance().densityScale, bodyHeight * GameData.getInstance().densityScale);
            // Type 2 centres the title on width / 2, type 0 starts it at 10 units, and other types
            // get no title.
            if (panel.type == 2)
                FontStyle.drawCentered(FontStyle.underlineStyle, panel.buffer, panel.text, panel.width / 2, 15, 2, 0xffffffff, 0xff000000);
            else
            if (panel.type == 0)
                FontStyle.drawCentered(FontStyle.underlineStyle, panel.buffer, panel.text, 10, 15, 0, 0xffffffff, 0xff000000);
        }
        catch (Exception e)
        {
            // If any painting step throws, this plainer version redraws the title area, body,
            // footer and two outlines without sprite images.
            pixmap.setBlending(Blending.SourceOver);
            pixmap.fillRectangle(GameData.getInstance().densityScale * 2, GameData.getInstance().densityScale * 3, (panel.width - 4) * GameData.getInstance().densityScale, GameData.getInstance().densityScale * 24);
            int bodyHeight = panel.height - 60;
            if (!panel.collapsed)
            {
                bodyHeight = panel.height - 3 - 27;
            } else
            {
                pixmap.setColor(GameUtil.colorFromArgb(-1283620739L));
                pixmap.setBlending(Blending.SourceOver);
                pixmap.fillRectangle(GameData.getInstance().densityScale * 2, (panel.height - 33) * GameData.getInstance().densityScale, (panel.width - 4) * GameData.getInstance().densityScale, GameData.getInstance().densityScale * 30);
            }
            int frameWidth = panel.width - 4;
            pixmap.setColor(GameUtil.colorFromArgb(-868916617L));
            pixmap.setBlending(Blending.SourceOver);
            pixmap.fillRectangle(GameData.getInstance().densityScale * 2, GameData.getInstance().densityScale * 27, GameData.getInstance().densityScale * frameWidth, GameData.getInstance().densityScale * bodyHeight);
            pixmap.setColor(GameUtil.colorFromArgb(-9727844L));
            // Outline of the body area.
            fillFrameBorder(pixmap, 2, 27, frameWidth, bodyHeight);
            pixmap.setColor(GameUtil.colorFromArgb(-10982551L));
            // Outline of the whole panel, 2 units in from the sides and top.
            fillFrameBorder(pixmap, 2, 2, panel.width - 4, panel.height - 4);
            if (panel.type == 2)
                FontStyle.drawCentered(FontStyle.underlineStyle, panel.buffer, panel.text, panel.width / 2, 15, 2, 0xffffffff, 0xff000000);
            else
            if (panel.type == 0)
                FontStyle.drawCentered(FontStyle.underlineStyle, panel.buffer, panel.text, 10, 15, 0, 0xffffffff, 0xff000000);
        }
        PixmapUtil.threaded = false;
        // State 2 is set after either path, so drawPanel uploads the pixmap even when the fallback
        // painting was used.
        panel.state = 2;
    }

    public static void drawItemSlotPlain(GameCanvas gamecanvas, int x, int y, Item item, boolean selected)
    {
        drawItemSlotFull(gamecanvas, x, y, item, selected, false, -1, null);
    }

    public static void drawItemSlotLabeled(GameCanvas gamecanvas, int x, int y, Item item, boolean selected, String label)
    {
        drawItemSlotFull(gamecanvas, x, y, item, selected, false, -1, label);
    }

    /**
     * True until drawPanel has uploaded the buffer and the panel is drawn from its cache.
     */
    public final boolean isPending()
    {
        return state < 3;
    }

    /**
     * Replaces the canvas translation with the absolute x, y rather than adding to it; the methods
     * below use it to restore a saved translation.
     */
    public void drawOffset(GameCanvas gamecanvas, int x, int y)
    {
        gamecanvas.translate(-gamecanvas.getTranslateX(), -gamecanvas.getTranslateY());
        gamecanvas.translate(x, y);
    }

    /**
     * Draws a box relative to the current translation: the sprite stretched inside, inset 2 units,
     * then a one-unit border and a second border one unit inside it. The translation is restored
     * afterwards.
     */
    public final void drawFramedBox(GameCanvas gamecanvas, int x, int y, int boxWidth, int boxHeight, int spriteId)
    {
        int translateX = gamecanvas.getTranslateX();
        int translateY = gamecanvas.getTranslateY();
        gamecanvas.translate(x, y);
        PixmapUtil.drawScaled(gamecanvas, spriteId, 0, 2, 2, boxWidth - 3, boxHeight - 3);
        gamecanvas.setTint(0x6b909c);
        gamecanvas.drawBorder(0, 0, boxWidth - 1, boxHeight - 1);
        gamecanvas.setTint(0x586b69);
        gamecanvas.drawBorder(1, 1, boxWidth - 3, boxHeight - 3);
        drawOffset(gamecanvas, translateX, translateY);
    }

    /**
     * Nine-part box: the fill inset 3 units, the edge sprite stretched along each side with
     * rotations 0, 180, -90 and 90, and the corner sprite at each corner.
     */
    public final void drawBorderedBox(GameCanvas gamecanvas, int x, int y, int boxWidth, int boxHeight, int fillSprite, int cornerSprite, int edgeSprite)
    {
        int translateX = gamecanvas.getTranslateX();
        int translateY = gamecanvas.getTranslateY();
        gamecanvas.translate(x, y);
        PixmapUtil.drawScaled(gamecanvas, fillSprite, 0, 3, 3, boxWidth - 6, boxHeight - 6);
        PixmapUtil.drawScaled(gamecanvas, edgeSprite, 0, 6, 0, boxWidth - 12, 20);
        PixmapUtil.drawScaled(gamecanvas, edgeSprite, 180, 6, boxHeight - 20, boxWidth - 12, 20);
        PixmapUtil.drawScaled(gamecanvas, edgeSprite, -90, 0, 6, 20, boxHeight - 12);
        PixmapUtil.drawScaled(gamecanvas, edgeSprite, 90, boxWidth - 20, 6, 20, boxHeight - 12);
        SpriteCache.drawClient(gamecanvas, cornerSprite, 0, 0, 0, 20);
        SpriteCache.drawClient(gamecanvas, cornerSprite, -360, boxWidth, 0, 24);
        SpriteCache.drawClient(gamecanvas, cornerSprite, -180, 0, boxHeight, 36);
        SpriteCache.drawClient(gamecanvas, cornerSprite, 180, boxWidth, boxHeight, 40);
        drawOffset(gamecanvas, translateX, translateY);
    }

    /**
     * Decorated box drawn with fixed sprites. It shifts down by y from the current translation,
     * with no horizontal shift.
     */
    public final void drawDecoratedBox(GameCanvas gamecanvas, int x, int y, int boxWidth, int boxHeight, int fillSprite, int cornerSprite, int horizontalEdgeSprite, int verticalEdgeSprite)
    {
        int translateX = gamecanvas.getTranslateX();
        int translateY = gamecanvas.getTranslateY();
        gamecanvas.translate(0, y);
        PixmapUtil.drawScaled(gamecanvas, 305, 0, 2, 2, boxWidth - 4, boxHeight - 4);
        PixmapUtil.drawScaled(gamecanvas, 63, 0, 6, 0, boxWidth - 12, 20);
        PixmapUtil.drawScaled(gamecanvas, 63, 180, 6, boxHeight - 20, boxWidth - 12, 20);
        PixmapUtil.drawScaled(gamecanvas, 64, -90, 0, 6, 20, boxHeight - 12);
        PixmapUtil.drawScaled(gamecanvas, 64, 90, boxWidth - 20, 6, 20, boxHeight - 12);
        SpriteCache.drawClient(gamecanvas, 62, 0, 0, 0, 20);
        SpriteCache.drawClient(gamecanvas, 62, -360, boxWidth, 0, 24);
        SpriteCache.drawClient(gamecanvas, 62, -180, 0, boxHeight, 36);
        SpriteCache.drawClient(gamecanvas, 62, 180, boxWidth, boxHeight, 40);
        drawOffset(gamecanvas, translateX, translateY);
    }

    /**
     * Draws a centred-title panel without footer. Once the panel has reached state 2 or later, it
     * adds a decorated body box from row 27 and a bordered box inset 6 units within it.
     */
    public final void drawNamedPanel(GameCanvas gamecanvas, int x, int y, int panelWidth, int panelHeight, String title, byte align)
    {
        drawPanel(gamecanvas, x, y, panelWidth, panelHeight, title, (byte)2, false);
        if (state < 2)
        {
            return;
        } else
        {
            int translateX = gamecanvas.getTranslateX();
            int translateY = gamecanvas.getTranslateY();
            drawDecoratedBox(gamecanvas, 0, 27, panelWidth, panelHeight - 27, 305, 62, 63, 64);
            drawBorderedBox(gamecanvas, 6, 33, panelWidth - 12, panelHeight - 27 - 12, -9, 55, 56);
            drawOffset(gamecanvas, translateX, translateY);
            return;
        }
    }

    /**
     * Each call records the title, alignment and footer flag for renderBuffer, queues the panel on
     * its first call, and draws it. At state 3 it uses the cached buffer; otherwise it builds the
     * panel from sprites.
     */
    public final void drawPanel(GameCanvas gamecanvas, int x, int y, int panelWidth, int panelHeight, String title, byte align, boolean showFooter)
    {
        text = title;
        type = align;
        collapsed = showFooter;
        // The first call queues the panel and wakes a waiter, so the buffer is painted off this
        // thread.
        if (state == 0)
        {
            state = 1;
            openPanels.add(this);
            notifyWaiters();
        }
        // At state 3 the buffer is drawn at the absolute position x, y, scaled by densityScale,
        // and the method returns early.
        if (state == 3)
        {
            int translateX = gamecanvas.getTranslateX();
            int translateY = gamecanvas.getTranslateY();
            drawOffset(gamecanvas, x, y);
            // the panel's own colours are see-through: an opaque base keeps what lies under it out of its body
            PixmapUtil.drawScaled(gamecanvas, -8, 0, 3, 3, panelWidth - 6, panelHeight - 6);
            gamecanvas.drawImage(buffer, 0, 0, panelWidth*GameData.getInstance().densityScale, panelHeight*GameData.getInstance().densityScale, 0, 0, 0, 0);

            drawOffset(gamecanvas, translateX, translateY);
            return;
        }
        // The pixmap is uploaded to its texture on the drawing thread; this frame still draws from
        // sprites below, and the cache is used from the next call.
        if (state == 2)
        {
            buffer.getTexture().draw(buffer.getPixmap(), 0, 0);
            state = 3;
        }

        // Sprite-built fallback, drawn relative to the current translation; the body height
        // follows the same footer rule as renderBuffer.
        int translateX = gamecanvas.getTranslateX();
        int translateY = gamecanvas.getTranslateY();
        PixmapUtil.drawScaled(gamecanvas, -8, 0, 3, 3, panelWidth - 6, panelHeight - 6);
        PixmapUtil.drawScaled(gamecanvas, 3, 0, 3, 3, panelWidth - 6, 24);
        drawBorderedBox(gamecanvas, 0, 0, panelWidth, panelHeight, -1, 100, 1);
        PixmapUtil.drawScaled(gamecanvas, 2, 0, 3, 7, panelWidth - 6, 20);
        int bodyHeight = panelHeight - 60;
        if (!showFooter)
        {
            bodyHeight = (panelHeight - 3) - 27;
        } else
        {
            PixmapUtil.drawScaled(gamecanvas, 3, 0, 3, panelHeight - 33, panelWidth - 6, 30);
        }
        if (align == 2)
            FontStyle.drawStyledAt(FontStyle.underlineStyle, gamecanvas, title, panelWidth / 2, 15, 2, 0xffffffff, 0xff000000);
        else
        if (align == 0)
            FontStyle.drawStyledAt(FontStyle.underlineStyle, gamecanvas, title, 10, 15, 0, 0xffffffff, 0xff000000);
        drawFramedBox(gamecanvas, 2, 27, panelWidth - 4, bodyHeight, -4);
        drawOffset(gamecanvas, translateX, translateY);
    }

    /**
     * Same as drawFramedBox, but the outer and inner border tints are supplied by the caller.
     */
    public final void drawFramedBoxColored(GameCanvas gamecanvas, int x, int y, int boxWidth, int boxHeight, int spriteId, int bg, int hilite)
    {

        int translateX = gamecanvas.getTranslateX();
        int translateY = gamecanvas.getTranslateY();
        gamecanvas.translate(x, y);
        PixmapUtil.drawScaled(gamecanvas, spriteId, 0, 2, 2, boxWidth - 3, boxHeight - 3);
        gamecanvas.setTint( bg );
        gamecanvas.drawBorder(0, 0, boxWidth - 1, boxHeight - 1);
        gamecanvas.setTint( hilite );
        gamecanvas.drawBorder(1, 1, boxWidth - 3, boxHeight - 3);
        drawOffset(gamecanvas, translateX, translateY);
    }

    /**
     * The casts keep only the low 16 bits, e.g. 40000 becomes -25536.
     */
    public void setSize(int newWidth, int newHeight)
    {
        width = (short)newWidth;
        height = (short)newHeight;
    }

    /**
     * Disposes the buffer only when it is the panel's own; the shared mainCache is left alone.
     */
    public void releaseBuffer()
    {
        if (buffer != null && !buffer.equals(GameData.getInstance().mainCache))
            buffer.disposeDeferred();
    }

}
