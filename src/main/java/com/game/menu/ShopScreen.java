/*
 * Shows a two-tab task panel built from the current PacketHandler state and the Player. Tab 0
 * lists the active GameData heroes entry with its steps and reward items, and tab 1 lists PvP and
 * karma counters with their steps. rebuildLevelList and rebuildUpgradeList turn that state into
 * wrapped text rows and a parallel Vector of Cursor2 targets, one per row containing the a_2.D()
 * string. getHitBoxes numbers those rows from 3000 in the same order, and drawItem maps a clicked
 * number back to its target. The text is a snapshot that changes only when a rebuild method is
 * called again.
 */
package com.game.menu;

import com.appsflyer.a_2;
import com.app.login.PacketHandler;
import com.e.network.BitmapFont2;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.Packet;
import com.game.bubble.ActorData;
import com.game.bubble.Cursor2;
import com.game.bubble.GameUtil;
import com.game.bubble.Hitbox2;
import com.game.bubble.IdLabel;
import com.game.bubble.Item;
import com.game.bubble.ItemData;
import com.game.bubble.ListMenu;
import com.game.bubble.MarkupTag;
import com.game.bubble.MessageData;
import com.game.bubble.Player;
import com.game.bubble.Portal;
import com.game.bubble.ScrollView;
import com.game.bubble.Strings;
import com.ui.ActionButton;
import com.ui.screen.PlainScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;
import app.graphics.GameCanvas;

import java.util.Vector;

public final class ShopScreen extends PlainScreen
{
    /**
     * Index into extras of the reward slot last clicked, or -1 for none. paint highlights that
     * slot, and drawItem resets it on every click that is not on a text target.
     */
    private int selectedIndex = -1;
    private ListMenu tabs;
    /**
     * One scroll view per tab, indexed by the tab menu's selected index. Each rebuild replaces its
     * view so that the item count matches the new row count.
     */
    private ScrollView[] listPanels;
    /**
     * Wrapped text rows per tab, filled by the rebuild methods. paint draws them and getHitBoxes
     * scans them for rows holding the a_2.D() string.
     */
    private IdLabel[][] rowLines;
    private ActionButton backButton;
    /**
     * Reward items shown under the level text, at most five, in the order price, weight, quality,
     * stack, then the parsed item. This is also the left-to-right slot order and the order of the
     * 5000-based hitboxes.
     */
    private final Vector extras = new Vector();
    /**
     * Targets for tab 0, one entry per text row containing the a_2.D() string, in row order. A
     * target whose text wraps over several such rows is repeated once per row, so index k from
     * getHitBoxes finds it.
     */
    private final Vector levelTargets = new Vector();
    /**
     * Same layout as levelTargets, but for the rows of tab 1.
     */
    private final Vector upgradeTargets = new Vector();


    public ShopScreen(ScreenManager screenManager)
    {
        this.navigator = screenManager;
        this.showFooter = false;
        // Fixes the panel at 280 by 200. The tab menu, scroll views and back button below are
        // positioned from this width and height and from the row height.
        this.resizeAndCenter(280, 200);
        final MessageData textData = new MessageData(1001);
        textData.labels = Strings.tabLabels;
        // Tab clicks come back to drawItem with hitbox type 1001.
        this.tabs = new ListMenu(textData, this.width, 1, this.getRowHeight() - 3, 87, this.getContentBottom() + 6, 33, this);
        this.listPanels = new ScrollView[2];
        // These first views have no rows. They exist so the rebuild methods can read their width
        // for wrapping, and each rebuild then replaces its view.
        this.listPanels[0] = new ScrollView((byte) 1, this.tabs.getRight() + 5, this.getRowHeight() + 10, this.width - 8 - 96, this.height - 54, 15, 0);
        this.listPanels[1] = new ScrollView((byte) 1, this.tabs.getRight() + 5, this.getRowHeight() + 10, this.width - 8 - 96, this.height - 54, 15, 0);
        this.rowLines = new IdLabel[2][];
        // The back button reports type 1012 to drawItem.
        this.backButton = this.addButton(this.width - 84, this.height - 36, Strings.actionButtonLabel, this, 1012, 15);
        this.tabs.addItem(this.backButton, 0);
        // rebuildLevelList writes backButton.disabled, and both rebuilds read the listPanels
        // widths, so these calls must stay after the button and views are created.
        this.rebuildLevelList();
        this.rebuildUpgradeList();
        this.tabs.selectItem(0);
    }

    /**
     * Sends a Packet built with 9, both after the confirmed prompt (2001) and from the back button
     * when activeIndex is 11. Any exception from building or sending goes to GameUtil.noOp4 and is
     * not rethrown.
     */
    private static void openMainScreen()
    {
        try
        {
            new Packet((byte) 9).send();
        }
        catch(Exception ex)
        {
            GameUtil.noOp4();
        }
    }

    /**
     * Empty: the hitbox types this screen reacts to, including tabs and the back button, are
     * handled in drawItem.
     */
    @Override
    public final void handleKey(final int n)
    {
    }

    /**
     * Empty as well, for the same reason as handleKey.
     */
    @Override
    public final void handleEvent(final int n, final Object o, final Widget widget)
    {
    }

    @Override
    public final void paint(final GameCanvas list)
    {
        // The frame and title are drawn even while isPending is true, and everything after the
        // check is skipped then.
        drawPanel(list, this.posX, this.posY, this.width, this.height, Strings.screenTitle, (byte) 2, this.showFooter);
        if(this.isPending())
        {
            return;
        }
        this.tabs.paint(list);
        switch(this.tabs.getSelectedIndex())
        {
            case 0:
                // Only rows near the visible area are drawn. Row i goes at y = itemSize * i +
                // itemSize / 2, so row 3 with an itemSize of 15 lands at y 52.
                this.paintScrollBar(list, this.listPanels[this.tabs.getSelectedIndex()]);
                for(int i = 0; i < this.rowLines[this.tabs.getSelectedIndex()].length; ++i)
                {
                    if(this.listPanels[this.tabs.getSelectedIndex()].isNearVisible(i))
                    {
                        FontStyle.drawMeasured(FontStyle.defaultStyle, list, (rowLines[tabs.getSelectedIndex()][i]).text, 6, this.listPanels[this.tabs.getSelectedIndex()].itemSize * i + this.listPanels[this.tabs.getSelectedIndex()].itemSize / 2, 0, -1, -16777216);
                    }
                }
                // This is the same condition under which rebuildLevelList enters the branch that
                // fills extras. The header is drawn even if that branch added no items.
                if(PacketHandler.updateCurrent().activeIndex < GameData.getInstance().heroes.length && PacketHandler.updateCurrent().subState >= 0)
                {
                    // The header sits in the first row after the text and the slots one row lower.
                    // For example, 10 rows of height 15 give rowsHeight 150, the header near y 155
                    // and the slots at y 165.
                    final int rowsHeight = this.rowLines[this.tabs.getSelectedIndex()].length * this.listPanels[this.tabs.getSelectedIndex()].itemSize;
                    FontStyle.drawAligned(FontStyle.defaultStyle, list, Strings.rewardsHeader, 6, rowsHeight + this.listPanels[this.tabs.getSelectedIndex()].itemSize / 2 - 2, 0, -16742145, -16777216);
                    int slotX = 0;
                    for(int l = 0; l < this.extras.size(); ++l)
                    {
                        final Item item = (Item)this.extras.elementAt(l);
                        this.drawItemSlotPlain(list, slotX + 10, rowsHeight + this.listPanels[this.tabs.getSelectedIndex()].itemSize, item, l == this.selectedIndex);
                        // Slots start at x 10 and sit 42 pixels apart, matching the 5000-based
                        // areas built in getHitBoxes.
                        slotX += 42;
                    }
                }
                paintFrame(list);
                break;
            // Tab 1 draws only its text rows, with no reward section.
            case 1:
                this.paintScrollBar(list, this.listPanels[this.tabs.getSelectedIndex()]);
                for(int i = 0; i < this.rowLines[this.tabs.getSelectedIndex()].length; ++i)
                {
                    if(this.listPanels[this.tabs.getSelectedIndex()].isNearVisible(i))
                    {
                        FontStyle.drawMeasured(FontStyle.defaultStyle, list, (rowLines[tabs.getSelectedIndex()][i]).text, 6, this.listPanels[this.tabs.getSelectedIndex()].itemSize * i + this.listPanels[this.tabs.getSelectedIndex()].itemSize / 2, 0, -1, -16777216);
                    }
                }
                paintFrame(list);
                break;
            default:
                break;
        }
        this.drawOffset(list, this.posX, this.posY);
        list.reset();
    }

    /**
     * Handles clicks on every hitbox the screen produces. It calls the superclass first, then
     * dispatches on hitbox.type.
     */
    @Override
    public final void drawItem(Hitbox2 hitbox, int x, int y)
    {
        super.drawItem(hitbox, x, y);
        // 3000 and up: clickable targets in the text rows; 5000 and up: reward item slots
        if(hitbox.type >= 3000 && hitbox.type < 3010)
        {
            // For example, type 3002 gives index 2, the third target row of the current tab.
            final int index = hitbox.type - 3000;
            try
            {
                Cursor2 target;
                // Any tab other than 1 uses the level targets, matching the tab-0 rows that
                // produced the hitbox.
                if(this.tabs.getSelectedIndex() != 1)
                {
                    target = (Cursor2)this.levelTargets.elementAt(index);
                }
                else
                {
                    target = (Cursor2)this.upgradeTargets.elementAt(index);
                }
                // A negative anchor skips the action send and the route search. The target is
                // still stored as the pending action below.
                if(target.anchor >= 0)
                {
                    PacketHandler.updateCurrent();
                    Vector bestRoute = null;
                    // This send happens before the search, so it sees the target while current is
                    // still unset.
                    PacketHandler.sendCursorAction(target);
                    // With no current value, every available entry in GameData texts is tried as a
                    // route end from the current mapId. The first available entry is always taken.
                    // A later one replaces it only when its route is non-empty and strictly
                    // shorter, so routes of 5, 0 and 3 steps keep the one of 3. The chosen id is
                    // written into the Cursor2 held in the target Vector.
                    if(target.current < 0)
                    {
                        for(int k = 0; k < GameData.getInstance().texts.length; ++k)
                        {
                            if(GameData.getInstance().texts[k].isAvailable())
                            {
                                Vector route = PacketHandler.updateCurrent().splitRoutes(GameData.collectShorts(), PacketHandler.updateCurrent().mapId, GameData.getInstance().texts[k].id, true);
                                if(bestRoute == null || (route.size() > 0 && route.size() < bestRoute.size()))
                                {
                                    bestRoute = route;
                                    target.current = GameData.getInstance().texts[k].id;
                                }
                            }
                        }
                    }
                }
                // Runs for every index the Vector holds, whatever the anchor.
                PacketHandler.updateCurrent().pendingAction = target.copy();
            }
            catch(Exception ex)
            {
                // An index past the end of the target Vector makes elementAt throw. That
                // exception, or any other here, goes to GameUtil.noOp4, and the rest of the
                // handling is skipped.
                GameUtil.noOp4();
            }
        }
        else
        {
            // Any click outside the text targets first clears the reward selection, so only a slot
            // click leaves one highlighted.
            this.selectedIndex = -1;
            if(hitbox.type >= 5000 && hitbox.type <= 5005)
            {
                // Types 5000 to 5005 map to the extras index, so 5001 is the second slot.
                // getHitBoxes makes only as many slot areas as extras holds.
                this.selectedIndex = hitbox.type - 5000;
                focusedItem = PlainScreen.createItemWindow(this, x, y, 28, (Item)this.extras.elementAt(this.selectedIndex));
            }
            else
            {
                switch(hitbox.type)
                {
                    case 1001:
                        // A tab hitbox with no selected index is ignored.
                        if(hitbox.owner.selectedIndex >= 0)
                        {
                            this.tabs.selectItem(hitbox.owner.selectedIndex);
                        }
                        break;
                    case 1012:
                        // Outside activeIndex 11, the back button asks for confirmation, and the
                        // prompt reports back as type 2001. At activeIndex 11 it falls through
                        // straight to openMainScreen.
                        if(PacketHandler.updateCurrent().activeIndex != 11)
                        {
                            GameData.getInstance().getScreen().showPrompt(Strings.actionConfirmText, 2001, this);
                            break;
                        }
                        // falls through
                    case 2001:
                        openMainScreen();
                        break;
                }
            }
        }
    }

    /**
     * Rebuilds the tab 0 text, levelTargets and extras from PacketHandler.updateCurrent() and the
     * Player, then wraps the text and replaces listPanels[0]. An activeIndex past the end of
     * heroes gives one plain line, and a negative subState gives the start line. Otherwise the
     * required level, the steps, the finish line or tooltip, and the rewards are listed.
     */
    public final void rebuildLevelList()
    {
        this.levelTargets.clear();
        this.extras.clear();
        // The back button stays disabled unless subState is non-negative, where it is enabled
        // below.
        this.backButton.disabled = true;
        final Vector lines = new Vector();
        if(PacketHandler.updateCurrent().activeIndex >= GameData.getInstance().heroes.length)
        {
            // No entry means a single line, no targets and no rewards.
            lines.addElement(a_2.n() + Strings.noEntryText);
        }
        else
        {
            final ItemData entry = GameData.getInstance().heroes[PacketHandler.updateCurrent().activeIndex];
            lines.addElement(a_2.p() + Strings.entryHeader + a_2.n() + entry.title);
            // entry.count picks the unit named in the start and finish lines and is also the first
            // Cursor2 value of their targets.
            final ActorData unit = GameData.getInstance().units[entry.count];
            if(PacketHandler.updateCurrent().subState < 0)
            {
                // activeIndex 21 only changes the suffix of the start line; the target is the
                // same.
                if(PacketHandler.updateCurrent().activeIndex == 21)
                {
                    lines.addElement(a_2.n() + Strings.startTargetPrefix + a_2.D() + unit.name + a_2.n() + Strings.startTargetSuffixAlt);
                }
                else
                {
                    lines.addElement(a_2.n() + Strings.startTargetPrefix + a_2.D() + unit.name + a_2.n() + Strings.startTargetSuffix);
                }
                this.levelTargets.addElement(new Cursor2(entry.count, -1, -1, entry.slot, entry.kind, entry.rarity));
            }
            else
            {
                this.backButton.disabled = false;
                // While the player is below entry.level, the required level line uses the a_2.m()
                // prefix instead of a_2.n().
                if(Player.getInstance().getLevel() < entry.level)
                {
                    lines.addElement(a_2.m() + Strings.requiredLevelLabel + entry.level);
                }
                else
                {
                    lines.addElement(a_2.n() + Strings.requiredLevelLabel + entry.level);
                }
                for(int i = 0; i < entry.extras.size(); ++i)
                {
                    final Portal portal = (Portal)entry.extras.elementAt(i);
                    final String name = portal.name;
                    // Steps of width 1 or less show no counter and skip the level check. Only the
                    // step equal to subState carries the a_2.D() string and a target.
                    if(portal.width <= 1)
                    {
                        if(PacketHandler.updateCurrent().subState == i)
                        {
                            lines.addElement(a_2.q() + "  - " + a_2.D() + name);
                            this.levelTargets.addElement(new Cursor2(portal.id, portal.getCurrent(), portal.x, portal.y, portal.targetX, portal.targetY));
                        }
                        else
                        {
                            lines.addElement(a_2.n() + "  - " + name);
                        }
                    }
                    else if(Player.getInstance().getLevel() >= entry.level)
                    {
                        // When a step has a counter and the level is met, the step equal to
                        // subState shows currentName out of width, earlier steps show width/width,
                        // and later ones show 0/width. For example, width 5, subState 1 and
                        // currentName 2 give 5/5, 2/5 and 0/5 for steps 0, 1 and 2.
                        if(PacketHandler.updateCurrent().subState == i)
                        {
                            lines.addElement(a_2.q() + "  - " + a_2.D() + portal.name + " " + PacketHandler.updateCurrent().currentName + "/" + portal.width);
                            this.levelTargets.addElement(new Cursor2(portal.id, portal.getCurrent(), portal.x, portal.y, portal.targetX, portal.targetY));
                        }
                        else if(PacketHandler.updateCurrent().subState > i)
                        {
                            lines.addElement(a_2.n() + "  - " + portal.name + " " + portal.width + "/" + portal.width);
                        }
                        else
                        {
                            lines.addElement(a_2.n() + "  - " + portal.name + " 0/" + portal.width);
                        }
                    }
                    else
                    {
                        // Below the required level, every counted step shows 0 and none is a
                        // target.
                        lines.addElement(a_2.n() + "  - " + portal.name + " 0/" + portal.width);
                    }
                }
                // Once subState passes the last step, the finish line for the unit becomes the
                // target. Before that, the entry tooltip follows the steps if it is non-empty.
                if(PacketHandler.updateCurrent().subState >= entry.extras.size())
                {
                    lines.addElement(a_2.n() + Strings.finishTargetPrefix + a_2.D() + unit.name + a_2.n() + Strings.finishTargetSuffix);
                    this.levelTargets.addElement(new Cursor2(entry.count, -1, -1, entry.slot, entry.kind, entry.rarity));
                }
                else if(entry.tooltip.length() > 0)
                {
                    lines.addElement(a_2.n() + entry.tooltip);
                }
                // Each positive amount becomes one Item with a fixed id and the amount set as its
                // enchant level. The quality item is the only one left without equipped set.
                if(entry.price > 0)
                {
                    final Item itemPrice = new Item(190);
                    itemPrice.setEnchantLevel(entry.price);
                    itemPrice.equipped = true;
                    this.extras.add(itemPrice);
                }
                if(entry.weight > 0)
                {
                    final Item itemWeight = new Item(192);
                    itemWeight.setEnchantLevel(entry.weight);
                    itemWeight.equipped = true;
                    this.extras.add(itemWeight);
                }
                if(entry.quality > 0)
                {
                    final Item itemQuality = new Item(191);
                    itemQuality.setEnchantLevel(entry.quality);
                    this.extras.add(itemQuality);
                }
                if(entry.stack > 0)
                {
                    final Item itemStack = new Item(163);
                    itemStack.setEnchantLevel(entry.stack);
                    itemStack.equipped = true;

                    this.extras.add(itemStack);
                }
                // The parsed item, if there is one, is always last in extras.
                final Item result = entry.parse();
                if(result != null)
                {
                    this.extras.add(result);
                }
            }
        }
        // Each line is wrapped to the panel width minus 8. targetIndex counts the lines holding
        // the a_2.D() string, so it points at that line's entry in levelTargets.
        final Vector wrappedLines = new Vector();
        int targetIndex = -1;
        for(int k = 0; k < lines.size(); ++k)
        {
            final String line = String.valueOf(lines.elementAt(k));
            if(line.contains(a_2.D()))
            {
                ++targetIndex;
            }
            final Vector wrapText = FontStyle.wrapText(FontStyle.defaultStyle, line, this.listPanels[0].width - 8);
            int targetParts = 0;
            for(int w = 0; w < wrapText.size(); ++w)
            {
                final String part = (String)wrapText.elementAt(w);
                if(part.contains(a_2.D()))
                {
                    ++targetParts;
                }
                wrappedLines.add(new IdLabel(1, part));
            }
            // a target split over several rows needs one entry per row
            if(targetParts > 1)
            {
                final Cursor2 target = (Cursor2)this.levelTargets.elementAt(targetIndex);
                for(int r = 1; r < targetParts; ++r)
                {
                    // Inserting repeats at targetIndex and stepping forward leaves one entry per
                    // wrapped row. For example, [A, B] with A split over 3 rows becomes [A, A, A,
                    // B], and targetIndex ends on the last A so the next target line moves on to
                    // B.
                    this.levelTargets.insertElementAt(target, targetIndex);
                    ++targetIndex;
                }
            }
        }
        this.rowLines[0] = new IdLabel[wrappedLines.size()];
        for(int i = 0; i < wrappedLines.size(); ++i)
        {
            this.rowLines[0][i] = (IdLabel)wrappedLines.elementAt(i);
        }
        // The view gets three rows beyond the text, room for the rewards header and slot rows that
        // paint and getHitBoxes place after the last text row, and a height of 120.
        this.listPanels[0] = new ScrollView((byte) 1, this.tabs.getRight() + 5, this.getRowHeight() + 10, this.width - 8 - 96, 120, 15, this.rowLines[0].length + 3);
    }

    @Override
    public final void update()
    {
        // Both scroll views animate on every call, whichever tab is shown.
        this.tabs.tick();
        for(int i = 0; i < this.listPanels.length; ++i)
        {
            this.listPanels[i].animate();
        }
        // In the one state where activeIndex is 0, subState is -1 and currentName is 0, the
        // GameData session is placed 190 and 70 pixels into the panel and enabled on every update.
        if(PacketHandler.updateCurrent().activeIndex == 0 && PacketHandler.updateCurrent().subState == -1 && PacketHandler.updateCurrent().currentName == 0)
        {
            GameData.getInstance().session.setPosition(this.posX + 190, this.posY + 70);
            GameData.getInstance().session.enable();
        }
    }

    /**
     * Adds the current tab's clickable areas to the superclass list: the tab menu focus, one area
     * per text row holding the a_2.D() string, the reward slots on tab 0, and the scroll view
     * itself.
     */
    @Override
    public final Vector getHitBoxes()
    {
        final Vector hitBoxes = super.getHitBoxes();
        hitBoxes.addElement(this.tabs.getFocus());
        // k counts every matching row, visible or not, so hitbox 3000 + k lines up with index k of
        // the target Vector built by the rebuild.
        int k = -1;
        for(int i = 0; i < this.rowLines[this.tabs.getSelectedIndex()].length; ++i)
        {
            final String text = this.rowLines[this.tabs.getSelectedIndex()][i].text;
            if(text.contains(a_2.D()))
            {
                ++k;
                // The measured text before the a_2.D() string gives the area's left edge. The text
                // after it, cut at the close tag of its earliest markup tag, gives the width.
                final String[] split = text.split(a_2.D());
                final int left = this.listPanels[this.tabs.getSelectedIndex()].posX + 5;
                final int lineWidth = FontStyle.countWrappedLines(FontStyle.defaultStyle, split[0]) + left;
                // Row top in screen space is posY plus itemSize times the row minus the scroll
                // offset, so row 4 with itemSize 15 and offset 30 sits 30 pixels below posY.
                final int top = this.listPanels[this.tabs.getSelectedIndex()].posY + this.listPanels[this.tabs.getSelectedIndex()].itemSize * i - this.listPanels[this.tabs.getSelectedIndex()].offset;
                String targetText = split[1];
                final MarkupTag tag = BitmapFont2.earliestTag(targetText);
                if(tag != null)
                {
                    targetText = targetText.split(tag.closeTag)[0];
                }
                final Hitbox2 object = new Hitbox2(k + 3000, lineWidth, top, FontStyle.countTextLines(FontStyle.defaultStyle, targetText) + lineWidth, this.listPanels[this.tabs.getSelectedIndex()].itemSize + top, this.listPanels[this.tabs.getSelectedIndex()], this, new IdLabel(0, targetText));
                // An area is kept only if its row is near visible and its centre lies inside the
                // panel, so rows scrolled away get no area. drawItem reacts only to 3000 through
                // 3009, so a row with k of 10 or more does nothing.
                if(this.listPanels[this.tabs.getSelectedIndex()].isNearVisible(i) && GameUtil.pointInRect(this.listPanels[this.tabs.getSelectedIndex()].posX, this.listPanels[this.tabs.getSelectedIndex()].posY, this.listPanels[this.tabs.getSelectedIndex()].posX + this.listPanels[this.tabs.getSelectedIndex()].width, this.listPanels[this.tabs.getSelectedIndex()].posY + this.listPanels[this.tabs.getSelectedIndex()].height, object.getCenterX(), object.getCenterY()))
                {
                    hitBoxes.addElement(object);
                }
            }
        }
        // This is the same condition as the reward section in paint.
        if(this.tabs.getSelectedIndex() == 0 && PacketHandler.updateCurrent().activeIndex < GameData.getInstance().heroes.length && PacketHandler.updateCurrent().subState >= 0)
        {
            if(this.listPanels[this.tabs.getSelectedIndex()].isNearVisible(this.listPanels[this.tabs.getSelectedIndex()].itemCount))
            {
                int x = this.listPanels[this.tabs.getSelectedIndex()].posX + 10;
                // Placed itemCount - 3 rows down plus 15 pixels, which is the row after the text
                // when itemCount is the text row count plus 3 that rebuildLevelList passes. Each
                // slot is 28 by 14 and 42 pixels from the next, as drawn.
                final int slotY = this.listPanels[this.tabs.getSelectedIndex()].posY + (this.listPanels[this.tabs.getSelectedIndex()].itemCount - 3) * this.listPanels[this.tabs.getSelectedIndex()].itemSize - this.listPanels[this.tabs.getSelectedIndex()].offset + 15;
                for(int s = 0; s < this.extras.size(); ++s)
                {
                    final Hitbox2 rect = new Hitbox2(s + 5000, x, slotY, x + 28, slotY + 14, this.listPanels[this.tabs.getSelectedIndex()], this, null);
                    hitBoxes.addElement(rect);
                    x += 42;
                }
            }
            // A second set with the same 5000-based types sits one row lower. It is added when row
            // itemCount + 1 is near visible, independently of the first set.
            final int nextRow = this.listPanels[this.tabs.getSelectedIndex()].itemCount + 1;
            if(this.listPanels[this.tabs.getSelectedIndex()].isNearVisible(nextRow))
            {
                int slotX = this.listPanels[this.tabs.getSelectedIndex()].posX + 10;
                final int slotY = this.listPanels[this.tabs.getSelectedIndex()].posY + (this.listPanels[this.tabs.getSelectedIndex()].itemCount - 2) * this.listPanels[this.tabs.getSelectedIndex()].itemSize - this.listPanels[this.tabs.getSelectedIndex()].offset + 15;
                for(int l = 0; l < this.extras.size(); ++l)
                {
                    final Hitbox2 item = new Hitbox2(l + 5000, slotX, slotY, slotX + 28, slotY + 14, this.listPanels[this.tabs.getSelectedIndex()], this, null);
                    hitBoxes.addElement(item);
                    slotX += 42;
                }
            }
        }
        // The scroll view's own area reports 1010 plus the tab index.
        hitBoxes.addElement(this.listPanels[this.tabs.getSelectedIndex()].createHitbox(this.tabs.getSelectedIndex() + 1010, this));
        return hitBoxes;
    }

    /**
     * Rebuilds the tab 1 text and upgradeTargets from the Player pvpRank and karma and from the
     * cursorX and cursorY progress, then wraps the text and replaces listPanels[1]. A section
     * appears only for a positive counter; with neither, the tab has no rows.
     */
    public final void rebuildUpgradeList()
    {
        this.upgradeTargets.clear();
        final Vector lines = new Vector();
        if(Player.getInstance().pvpRank > 0)
        {
            // The counter shows 10 - pvpRank out of 10, so a pvpRank of 3 shows 7/10.
            lines.addElement(a_2.p() + Strings.entryHeader + a_2.n() + Strings.pvpCounterLabel + (10 - Player.getInstance().pvpRank) + "/10");
            // Without cursorX, the start line targets a Cursor2 built from 102. Once cursorX
            // exists it is listed as a step, with progress/width appended when width exceeds 1.
            if(PacketHandler.updateCurrent().cursorX == null)
            {
                lines.addElement(a_2.n() + Strings.startTargetPrefix + a_2.D() + Strings.pvpTargetName + a_2.n() + Strings.pvpStartSuffix);
                this.upgradeTargets.addElement(new Cursor2(102, -1, -1, -1, 0, 0));
            }
            else
            {
                String j = PacketHandler.updateCurrent().cursorX.name;
                if(PacketHandler.updateCurrent().cursorX.width > 1)
                {
                    j = j + " " + PacketHandler.updateCurrent().cursorX.progress + "/" + PacketHandler.updateCurrent().cursorX.width;
                }
                // A complete step becomes plain text and the finish line becomes the target.
                // Otherwise the step itself is the target, built from the cursorX fields.
                if(PacketHandler.updateCurrent().cursorX.isComplete())
                {
                    lines.addElement(a_2.n() + "  - " + j);
                    lines.addElement(a_2.n() + Strings.finishTargetPrefix + a_2.D() + Strings.pvpTargetName + a_2.n() + Strings.finishTargetSuffix);
                    this.upgradeTargets.addElement(new Cursor2(102, -1, -1, -1, 0, 0));
                }
                else
                {
                    lines.addElement(a_2.q() + "  - " + a_2.D() + j);
                    this.upgradeTargets.addElement(new Cursor2(PacketHandler.updateCurrent().cursorX.id, PacketHandler.updateCurrent().cursorX.current, PacketHandler.updateCurrent().cursorX.x, PacketHandler.updateCurrent().cursorX.y, PacketHandler.updateCurrent().cursorX.targetX, PacketHandler.updateCurrent().cursorX.targetY));
                }
            }
            // A blank row separates this section from the next.
            lines.addElement("");
        }
        if(Player.getInstance().karma > 0)
        {
            // The counter shows stamina - karma out of stamina, so stamina 20 and karma 5 show
            // 15/20.
            lines.addElement(a_2.p() + Strings.entryHeader + a_2.n() + Strings.karmaCounterLabel + (Player.getInstance().stamina - Player.getInstance().karma) + "/" + Player.getInstance().stamina);
            // Same flow as the PvP section, but using cursorY and a Cursor2 built from 98, and the
            // step name never gets a progress suffix.
            if(PacketHandler.updateCurrent().cursorY == null)
            {
                lines.addElement(a_2.n() + Strings.startTargetPrefix + a_2.D() + Strings.karmaTargetName + a_2.n() + Strings.karmaStartSuffix);
                this.upgradeTargets.addElement(new Cursor2(98, -1, -1, -1, 0, 0));
            }
            else
            {
                String j = PacketHandler.updateCurrent().cursorY.name;
                if(PacketHandler.updateCurrent().cursorY.isComplete())
                {
                    lines.addElement(a_2.n() + "  - " + j);
                    lines.addElement(a_2.n() + Strings.finishTargetPrefix + a_2.D() + Strings.karmaTargetName + a_2.n() + Strings.finishTargetSuffix);
                    this.upgradeTargets.addElement(new Cursor2(98, -1, -1, -1, 0, 0));
                }
                else
                {
                    lines.addElement(a_2.q() + "  - " + a_2.D() + j);
                    this.upgradeTargets.addElement(new Cursor2(PacketHandler.updateCurrent().cursorY.id, PacketHandler.updateCurrent().cursorY.current, PacketHandler.updateCurrent().cursorY.x, PacketHandler.updateCurrent().cursorY.y, PacketHandler.updateCurrent().cursorY.targetX, PacketHandler.updateCurrent().cursorY.targetY));
                }
            }
            lines.addElement("");
        }
        // Same wrapping and target alignment as in rebuildLevelList. Each shown section adds
        // exactly one target, so upgradeTargets holds up to two before any repeats are inserted.
        final Vector wrappedLines = new Vector();
        int targetIndex = -1;
        for(int k = 0; k < lines.size(); ++k)
        {
            final String line = String.valueOf(lines.elementAt(k));
            if(line.contains(a_2.D()))
            {
                ++targetIndex;
            }
            final Vector wrapText = FontStyle.wrapText(FontStyle.defaultStyle, line, this.listPanels[1].width - 8);
            int targetParts = 0;
            for(int w = 0; w < wrapText.size(); ++w)
            {
                final String part = (String)wrapText.elementAt(w);
                if(part.contains(a_2.D()))
                {
                    ++targetParts;
                }
                wrappedLines.add(new IdLabel(1, part));
            }
            // a target split over several rows needs one entry per row
            if(targetParts > 1)
            {
                final Cursor2 target = (Cursor2)this.upgradeTargets.elementAt(targetIndex);
                for(int r = 1; r < targetParts; ++r)
                {
                    this.upgradeTargets.insertElementAt(target, targetIndex);
                    ++targetIndex;
                }
            }
        }
        this.rowLines[1] = new IdLabel[wrappedLines.size()];
        for(int i = 0; i < wrappedLines.size(); ++i)
        {
            this.rowLines[1][i] = (IdLabel)wrappedLines.elementAt(i);
        }
        // Unlike tab 0, the view gets exactly the row count and a height of 135, since this tab
        // has no reward rows below its text.
        this.listPanels[1] = new ScrollView((byte) 1, this.tabs.getRight() + 5, this.getRowHeight() + 10, this.width - 8 - 96, 135, 15, this.rowLines[1].length);
    }
}
