/*
 * Shows a shop category as a row of sub-tabs, each with its own three-column grid of items and
 * purchase buttons. The grid is drawn and hit-tested only while the outer panel's first tab is
 * selected. The constructor maps the page type to tab labels and to a page type for each sub-tab.
 * applyPageType records the active type and, for a tab with no items yet, marks it loading and
 * sends a request. buildPage fills a tab from the effects list of PacketHandler.updateCurrent()
 * and clears its loading flag. The per-tab arrays are indexed by tabs.data.level, so painting,
 * updating and hit handling act on the active tab.
 */
package com.game.menu;

import app.graphics.GameCanvas;
import com.game.bubble.ChoiceWidget;
import com.game.bubble.DelegatingSprite;
import com.game.bubble.GameUtil;
import com.game.bubble.GridScrollView;
import com.game.bubble.Hitbox2;
import com.game.bubble.Item;
import com.game.bubble.MessageData;
import com.game.bubble.ScrollView;
import com.game.bubble.Strings;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.ui.screen.ScreenManager;
import com.ui.ActionButton;
import com.app.login.PacketHandler;

import java.util.Vector;

public final class ItemCategoryPanel extends ItemShopPanel {
    private ChoiceWidget tabs;
    /**
     * Page type of the active sub-tab; applyPageType overwrites it from pageTypes, and update
     * checks it for the values 4 and 5.
     */
    public byte pageType;
    /**
     * Page type sent for each sub-tab, as many entries as tab labels; for the five-tab kinds every
     * entry repeats the constructor's type, so those tabs differ only by the tab number sent with
     * it.
     */
    private byte[] pageTypes;
    private String[] tabLabels;
    /**
     * Per-tab arrays, each sized to the tab count; a null items entry means that tab is not built
     * yet, and its loading flag stays true from the request until buildPage runs for it.
     */
    private Item[][] items;
    private ActionButton[][] buttons;
    private ScrollView[][] buttonAreas;
    private boolean[] loading;
    private GridScrollView[] grids;
    /**
     * Cell size in pixels; buttons, icons and hit boxes are all placed from cell corners at
     * multiples of these.
     */
    private int cellWidth = 96;
    private int cellHeight = 50;
    /**
     * Slot indexes of the hovered icon and the pressed button, -1 for none; reset on every tab
     * change and every new hit.
     */
    private int hoveredIndex = -1;
    private int pressedIndex = -1;

    public ItemCategoryPanel(ScreenManager manager, byte pageType, String title, int page) {
        super(manager, new String[] { title });
        this.pageType = pageType;

        // Height passed to the tab widget; the five-tab pages lower it to 57.
        int choiceHeight = 87;

        // Populate page configuration based on type
        switch (pageType) {
        case 0:
        case 1:
            tabLabels = Strings.pairTabLabels;
            pageTypes = new byte[] { 0, 1 };
            break;
        case 2:
        case 3:
            tabLabels = Strings.pairTabLabels;
            pageTypes = new byte[] { 2, 3 };
            break;
        case 4:
        case 5:
            tabLabels = Strings.pairTabLabels;
            pageTypes = new byte[] { 4, 5 };
            break;
        case 8:
        case 20:
            // 5 sub-tabs; a negative page selects the alternate labels
            if (page < 0) {
                tabLabels = Strings.fallbackTabLabels;
                // The negative value only picks the labels, so the first tab is opened.
                page = 0;
            } else {
                tabLabels = Strings.fiveTabLabels;
            }
            choiceHeight = 57;
            pageTypes = new byte[] { pageType, pageType, pageType, pageType, pageType };
            break;
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
        case 17:
        case 21:
        case 22:
        case 23:
        case 24:
        case 25:
        case 26:
        case 27:
        case 28:
        case 29:
        case 32:
        case 33:
        case 34:
        case 59:
        case 61:
            // Various pages with 5 sub-tabs
            tabLabels = Strings.fiveTabLabels;
            choiceHeight = 57;
            pageTypes = new byte[] { pageType, pageType, pageType, pageType, pageType };
            break;
        case 18:
        case 19:
        case 30:
            // Pages with 3 sub-tabs
            tabLabels = Strings.threeTabLabels;
            // Any of these three types opens the same three-tab set; the page argument decides
            // which tab is active.
            pageTypes = new byte[] { 18, 19, 30 };
            break;
        default:
            break;
        }

        this.navigator = manager;
        this.showFooter = false;

        // The tab widget reports its choices as hit type 1001, which drawItem handles.
        tabs = new ChoiceWidget(new MessageData(1001, tabLabels), 4,
                getRowHeight(), width - 8, 23, choiceHeight, this);

        loading = new boolean[tabLabels.length];
        items = new Item[tabLabels.length][];
        buttons = new ActionButton[tabLabels.length][];
        buttonAreas = new ScrollView[tabLabels.length][];
        grids = new GridScrollView[tabLabels.length];

        // Order matters: the tab is selected first so buildPage and applyPageType read the right
        // level. buildPage fills that tab from the effects already held, so applyPageType then
        // finds items present and sends no request.
        tabs.selectTab(page);
        buildPage(tabs.data.level);
        applyPageType();
    }

    /**
     * Activates the current tab's page type and requests its contents once; tabs already built are
     * shown from the cached arrays without a new request.
     */
    private void applyPageType() {
        hoveredIndex = -1;
        pressedIndex = -1;
        pageType = pageTypes[tabs.data.level];

        if (items[tabs.data.level] == null) {
            loading[tabs.data.level] = true;

            // The five-tab types also send the tab number counting from 1, e.g. the third tab of
            // type 9 sends (9, 3); the other types send only the type.
            switch (pageType) {
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 32:
            case 33:
            case 34:
            case 59:
            case 61:
                PacketHandler.updateCurrent();
                PacketHandler.sendIntPair(pageType, tabs.data.level + 1);
                break;
            default:
                PacketHandler.updateCurrent();
                PacketHandler.sendSlotSelect(pageType);
                break;
            }
        }
    }

    @Override
    public final void handleKey(int keyCode) {
    }

    @Override
    public final void paint(GameCanvas g) {
        super.paint(g);
        // Everything below belongs to the outer panel's first tab; other tabs get only the base
        // painting.
        if (getSelectedTab() != 0) return;

        tabs.paint(g);

        // While loading, only the tabs are drawn, since this tab's grid and buttons do not exist
        // yet.
        if (loading[tabs.data.level]) return;

        paintScrollBar(g, grids[tabs.data.level]);

        // slot counts cells across rows, so row r, column c is slot r*3+c; the breaks stop at the
        // last item so a short last row draws no empty cells.
        int slot = 0;
        for (int r = 0; r < grids[tabs.data.level].itemCount; r++) {
            int cellY = r * cellHeight;

            for (int col = 0; col < grids[tabs.data.level].columns; col++) {
                int cellX = col * cellWidth;

                // Only paint cells near the visible area
                if (grids[tabs.data.level].isNearVisible(r)) {
                    // Cell background
                    drawBorderedBox(g, cellX, cellY,
                            cellWidth - 3, 47, 4, 55, 56);

                    // Item icon
                    drawItemSlotPlain(g, cellX + 5, cellY + 9,
                            items[tabs.data.level][slot], false);

                    // Hover border
                    if (hoveredIndex == slot) {
                        // The outline covers the 28 px icon square at offset (5, 9) in the cell,
                        // the same square the 3000-range hit box uses.
                        g.setTint(-1);
                        g.drawBorder(cellX + 5, cellY + 9, 28, 28);
                    }

                    // Label with the element bonus
                    FontStyle.drawStyled(FontStyle.defaultStyle,
                            g, Strings.bonusPrefix + " "
                                    + items[tabs.data.level][slot].getElementBonus(),
                            cellX + 40, cellY + 10, 0, -1);

                    // Purchase button
                    int btnOffX = g.getTranslateX();
                    int btnOffY = g.getTranslateY();
                    drawOffset(g, buttons[tabs.data.level][slot].posX + btnOffX,
                            buttons[tabs.data.level][slot].posY + btnOffY);
                    buttons[tabs.data.level][slot].paint(g);
                    drawOffset(g, btnOffX, btnOffY);
                }

                slot++;
                if (slot >= buttons[tabs.data.level].length) break;
            }

            if (slot >= buttons[tabs.data.level].length) break;
        }

        paintFrame(g);
    }

    @Override
    public final void drawItem(Hitbox2 hit, int x, int y) {
        super.drawItem(hit, x, y);
        // Hit types: 3000+i is the icon of slot i, 2000+i the purchase button of slot i, and 1001
        // the tab widget. The 3000 test comes first because those values also pass the 2000 test.
        if (getSelectedTab() != 0) return;

        pressedIndex = -1;
        hoveredIndex = -1;

        if (!loading[tabs.data.level]) {
            if (hit.type >= 3000) {
                // Item icon → show item window
                hoveredIndex = hit.type - 3000;
                // The window is anchored to the icon: with the grid at x 10 and the button at x
                // 40, x is 10 + 40 - 35 + 30 = 45, which is 30 px right of the icon's left edge; y
                // is the icon's top after subtracting the scroll offset.
                focusedItem = createItemWindow(this,
                        grids[tabs.data.level].posX + buttons[tabs.data.level][hoveredIndex].posX - 35 + 30,
                        grids[tabs.data.level].posY + buttons[tabs.data.level][hoveredIndex].posY - grids[tabs.data.level].offset - 9,
                        28,
                        items[tabs.data.level][hoveredIndex]);
            } else if (hit.type >= 2000) {
                // Purchase button clicked → open purchase dialog
                pressedIndex = hit.type - 2000;
                // Opens a purchase dialog for the pressed slot's item on top of this panel.
                navigator.pushScreen(new PurchaseDialog(navigator,
                        items[tabs.data.level][pressedIndex]));
            }
        }

        switch (hit.type) {
        case 1001:
            // Tab selection changed in page widget
            if (hit.owner.selectedIndex >= 0) {
                tabs.selectTab(hit.owner.selectedIndex);
                applyPageType();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public final void update() {
        super.update();
        if (getSelectedTab() != 0) return;

        tabs.update();
        // While the tab is loading, only the tab widget animates.
        if (loading[tabs.data.level]) return;

        grids[tabs.data.level].animate();

        for (int idx = 0; idx < buttons[tabs.data.level].length; idx++) {
            buttons[tabs.data.level][idx].update();
            buttonAreas[tabs.data.level][idx].animate();

            // Each frame, a button is enabled only while its hit area has a pendingIndex, and
            // disabled otherwise.
            if (buttonAreas[tabs.data.level][idx].pendingIndex != -1) {
                buttons[tabs.data.level][idx].disabled = false;
            } else {
                buttons[tabs.data.level][idx].disabled = true;
            }
        }

        // For page types 4 and 5, when the current handler state has activeIndex 5, the session is
        // placed by subState. A subState of 2 puts it 80 px in from the panel's top-left; 3 puts
        // it 10 px in from the right edge and 10 px down. Other subStates keep its position, and
        // the session is enabled in every case.
        if (PacketHandler.updateCurrent().activeIndex == 5 &&
                (pageType == 4 || pageType == 5)) {
            switch (PacketHandler.updateCurrent().subState) {
            case 2:
                GameData.getInstance().session.setPosition(posX + 80, posY + 80);
                break;
            case 3:
                GameData.getInstance().session.setPosition(posX + width - 10, posY + 10);
                break;
            }
            GameData.getInstance().session.enable();
        }
    }

    @Override
    public final void selectTab(int tabIndex) {
        super.selectTab(tabIndex);
        // tabs is null until the constructor creates it, so earlier calls reach only the base
        // class. Otherwise the sub-tab is reselected and its page type reapplied, which also
        // requests data for a tab not yet built.
        if (tabs != null && getSelectedTab() == 0) {
            tabs.selectTab(tabs.data.level);
            applyPageType();
        }
    }

    @Override
    public final Vector getHitBoxes() {
        Vector boxes = super.getHitBoxes();
        if (getSelectedTab() != 0) return boxes;

        // While loading, only the tab widget can be hit.
        if (loading[tabs.data.level]) {
            boxes.addElement(tabs.getHitBoxes());
        } else {
            // Collect hit boxes for visible items
            for (int idx = 0; idx < buttons[tabs.data.level].length; idx++) {
                int btnX = grids[tabs.data.level].posX +
                        buttons[tabs.data.level][idx].posX;
                int btnY = grids[tabs.data.level].posY +
                        buttons[tabs.data.level][idx].posY - grids[tabs.data.level].offset;

                // Both corners of the button must lie inside the grid viewport, so a partly
                // scrolled-out button and its icon get no hit boxes. Screen y is grid y + button y
                // - scroll offset, e.g. 40 + 68 - 50 = 58.
                if (GameUtil.pointInRect(grids[tabs.data.level].posX,
                        grids[tabs.data.level].posY,
                        grids[tabs.data.level].posX + grids[tabs.data.level].width,
                        grids[tabs.data.level].posY + grids[tabs.data.level].height,
                        btnX, btnY)
                        && GameUtil.pointInRect(grids[tabs.data.level].posX,
                        grids[tabs.data.level].posY,
                        grids[tabs.data.level].posX + grids[tabs.data.level].width,
                        grids[tabs.data.level].posY + grids[tabs.data.level].height,
                        btnX + buttons[tabs.data.level][idx].width,
                        btnY + buttons[tabs.data.level][idx].height)) {
                    // Each time boxes are collected, the hit area is moved to the button's screen
                    // spot; the short cast keeps only 16 bits.
                    buttonAreas[tabs.data.level][idx].posX = (short) btnX;
                    buttonAreas[tabs.data.level][idx].posY = (short) btnY;

                    // Purchase button hit box
                    boxes.addElement(new Hitbox2(idx + 2000,
                            buttonAreas[tabs.data.level][idx].posX,
                            buttonAreas[tabs.data.level][idx].posY,
                            buttonAreas[tabs.data.level][idx].posX + buttonAreas[tabs.data.level][idx].width,
                            buttonAreas[tabs.data.level][idx].posY + buttonAreas[tabs.data.level][idx].height,
                            buttonAreas[tabs.data.level][idx], this));

                    // Item icon hit box (offset left by 35, up by 9)
                    boxes.addElement(new Hitbox2(idx + 3000, btnX - 35, btnY - 9,
                            btnX - 35 + 28, btnY - 9 + 28,
                            grids[tabs.data.level], this));
                }
            }

            boxes.addElement(tabs.getHitBoxes());

            // Grid scroll view hit box
            boxes.addElement(new Hitbox2(1002,
                    grids[tabs.data.level].posX, grids[tabs.data.level].posY,
                    grids[tabs.data.level].posX + grids[tabs.data.level].width,
                    grids[tabs.data.level].posY + grids[tabs.data.level].height,
                    grids[tabs.data.level], this));
        }

        return boxes;
    }

    /**
     * Fills tab pageIndex from the effects vector of PacketHandler.updateCurrent(), taking
     * elements in order so slot i is element i, and clears its loading flag. It returns early when
     * the tab now shown already has items.
     */
    public final void buildPage(int pageIndex) {
        if (items[tabs.data.level] != null) return;

        loading[pageIndex] = false;
        // An empty effects list gives zero items, zero rows and no buttons, so the tab shows an
        // empty grid.
        items[pageIndex] = new Item[
                PacketHandler.updateCurrent().effects.size()];

        // Build grid scroll view (3 columns)
        grids[pageIndex] = new GridScrollView((byte) 1, 7,
                getRowHeight() + 3 + 22,
                cellWidth * 3, cellHeight * 3, cellHeight,
                GameUtil.ceilDivide(items[pageIndex].length, 3), 3);

        buttons[pageIndex] = new ActionButton[items[pageIndex].length];
        buttonAreas[pageIndex] = new ScrollView[items[pageIndex].length];

        int slot = 0;
        for (int r = 0; r < grids[pageIndex].itemCount; r++) {
            int cellY = r * cellHeight;

            for (int col = 0; col < grids[pageIndex].columns; col++) {
                int cellX = col * cellWidth;

                items[pageIndex][slot] = (Item) PacketHandler.updateCurrent()
                        .effects.elementAt(slot);

                // Create purchase button
                buttons[pageIndex][slot] = new ActionButton(
                        cellX + 40,  // button X offset within cell
                        cellY + 18,  // button Y offset within cell
                        "",
                        this, 1000,
                        items[pageIndex][slot].getElementCode());

                // Hit area sized like its button
                buttonAreas[pageIndex][slot] = new DelegatingSprite((byte) 1, 0, 0,
                        buttons[pageIndex][slot].width, buttons[pageIndex][slot].height,
                        buttons[pageIndex][slot].height, 1, grids[pageIndex]);

                slot++;
                if (slot >= buttons[pageIndex].length) break;
            }

            if (slot >= buttons[pageIndex].length) break;
        }
    }
}
