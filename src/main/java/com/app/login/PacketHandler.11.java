package com.app.login;

import com.game.menu.BonusWheelPanel;
import com.game.menu.ItemShopPanel;
import com.game.menu.LoadingTipPanel;
import com.game.menu.MainMenu;
import com.app.menu.MenuScreen;
import com.game.menu.ProgressDialog;
import com.game.menu.ShopMenu;
import com.game.screens.BufferCursor;
import com.engine.bubble.CursorState;
import com.game.bubble.Enemy;
import com.game.bubble.FloatingItem;
import com.engine.bubble.GameUtil;
import com.game.bubble.Item;
import com.game.bubble.MenuEntry;
import com.engine.bubble.Npc;
import com.game.bubble.ObjectInfo;
import com.game.bubble.PartyRoster;
import com.game.bubble.PathPlanner;
import com.game.bubble.Player;
import com.game.bubble.SortEntry;
import com.game.bubble.Spawner;
import com.game.bubble.Spell;
import com.engine.bubble.Strings;
import com.game.bubble.TimedBar;
import com.e.network.GameData;
import com.e.network.Packet;
import com.ui.screen.DrawableElement;
import com.ui.screen.MapObject;
import com.engine.screen.Screen;
import com.ui.screen.ScreenManager;
import com.ui.ActionButton;
import com.ui.RingMenu;
import java.util.Collections;
import java.util.Vector;

public final class PacketHandler extends ScreenManager {

    public static boolean busy;
    private static PacketHandler instance = null;
    public MapObject target;
    public int menuStage;
    public Npc[] npcs;
    private long startTime;
    public int activeTurn;
    public long counter;
    public int mode;
    public int subMode;
    public boolean locked;
    public long elapsedTime;
    private int anchorX;
    private int anchorY;
    private int itemCooldown;
    private RingMenu bottomPanel;
    private ActionButton infoButton;
    private ActionButton menuButton;
    private boolean autoActive;
    public long elapsed;
    public int level;
    public short mapId;
    public short mapWidth;
    public short mapHeight;
    public short agility;
    public LoadingTipPanel activeScene;
    public ActionButton activeItem;
    public Vector block;
    public Vector friends;
    public CursorState config;
    public Vector sellables;
    private int countdownTicks;
    public int shortcutId;
    public PartyRoster store;
    public Vector characters;
    private Vector effectList;
    public Vector actionList;
    public Vector children;
    private Vector buffs;
    public Vector attachments;
    private Vector bullets;
    private Vector blocks;
    private int[] pickupList;

    /**
     * Applies a server update for the inventory item at the given slot. What follows the equipped
     * flag depends on the item: nothing for equipables, a short inventory size for type 28, and an
     * int enchant level otherwise.
     */
    public final void onItemAdded(Packet packet) {
        try {
            int index = 0;
            short slot = packet.readShort();
            Item item = Player.getInstance().inventory[slot];
            item.equipped = packet.readBoolean();
            Player.getInstance().inventory[slot] = null;
            if (item.isEquipable()) {
                Item existing = Player.getInstance().equipped[item.getTemplate().type];
                if (existing != null) {
                    existing.effect = null;
                    // The item displaced from the equipment slot takes over the incoming item's
                    // inventory position. This must happen before sortIndex is overwritten below.
                    existing.sortIndex = item.sortIndex;
                    Player.getInstance().inventory[slot] = existing;
                }
                // For equipped items, sortIndex holds the equipment slot (the template type), not
                // an inventory index.
                item.sortIndex = item.getTemplate().type;
                item.effect = null;
                Player.getInstance().equipped[item.sortIndex] = item;
                // chargeLevel is 50 while equipment slot 10 is filled and -1 otherwise.
                Player.getInstance().chargeLevel = (byte) (Player.getInstance().equipped[10] != null ? 50 : -1);
            } else if (item.getTemplate().type == 28) {
                // Enlarges the inventory and moves the item to the first free quick slot
                Item[] newStorage = new Item[packet.readShort()];
                // The new size must be at least the current length, or the copy runs past
                // newStorage and the handler ends in reportError.
                for (int i = 0; i < Player.getInstance().inventory.length; i++) {
                    newStorage[i] = Player.getInstance().inventory[i];
                }
                Player.getInstance().inventory = newStorage;
                // The item goes to the first empty quick slot, and its sortIndex then indexes
                // quickSlots.
                for (; index < Player.getInstance().quickSlots.length; index++) {
                    if (Player.getInstance().quickSlots[index] == null) {
                        item.sortIndex = index;
                        Player.getInstance().quickSlots[index] = item;
                        break;
                    }
                }
                // The shop grid is rebuilt because the inventory array was replaced.
                if (getInstance().getCurrent() instanceof ItemShopPanel) {
                    ((ItemShopPanel) getInstance().getCurrent()).initGrids();
                }
            } else {
                item.setEnchantLevel(packet.readInt());
                Player.getInstance().inventory[slot] = item;
            }
            Screen screen = getCurrent();
            // loaded is cleared so the menu rebuilds its content before tab 0 is refreshed.
            if (screen instanceof MenuScreen) {
                MenuScreen menu = (MenuScreen) screen;
                menu.loaded = false;
                menu.refreshTabState(0);
            }
        } catch (Exception ex) {
            GameUtil.reportError();
        }
    }

    /**
     * Entries with priority 2 are ignored. Matching is by exact label, and an empty attachments
     * list gives false.
     */
    public final boolean hasStatus(String statusName) {
        boolean flag = false;
        for (int i = 0; i < attachments.size(); i++) {
            SortEntry status = (SortEntry) attachments.elementAt(i);
            if (status.priority != 2
                    && status.label.equals(statusName)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    public final void stopTicker() {
        if (activeScene != null) {
            activeScene.advance();
        }
    }

    /**
     * Moves an equipable item into storage, indexed by template type, and swaps any stored item
     * back into the freed inventory slot. A non-equipable item is only cleared from its slot. The
     * packet holds just the slot.
     */
    public final void onItemRemoved(Packet packet) {
        try {
            short slot = packet.readShort();
            Item item = Player.getInstance().inventory[slot];
            item.equipped = true;
            Player.getInstance().inventory[slot] = null;
            if (item.isEquipable()) {
                Item existing = Player.getInstance().storage[item.getTemplate().type];
                if (existing != null) {
                    existing.sortIndex = item.sortIndex;
                    Player.getInstance().inventory[slot] = existing;
                }
                item.sortIndex = item.getTemplate().type;
                Player.getInstance().storage[item.sortIndex] = item;
            }
            Screen screen = getCurrent();
            if (screen instanceof MenuScreen) {
                ((MenuScreen) screen).refreshTabState(1);
            }
        } catch (Exception ex) {
            GameUtil.reportError();
        }
    }

    /**
     * Rebuilds the ring menu only when bottomPanel exists. Buttons from the previous build are
     * removed from the screen first so they are not drawn twice.
     */
    public final void buildMenu() {
        if (bottomPanel != null) {
            for (int i = 0; i < bottomPanel.items.size(); i++) {
                removeItem((DrawableElement) bottomPanel.items.elementAt(i));
            }
            bottomPanel.items.clear();
            sellables.clear();
            Vector items = new Vector();
            // menuButton is created first because the other buttons and the ring are placed
            // relative to its position.
            menuButton = addButton(width - 52, height - 56, "", this, 1020, 17);
            bottomPanel.addItemFirst(menuButton);
            getInstance().sellables.clear();
            int gCount = 0;
            // Only passive skills with kind above 0 fill the ring, sorted with
            // Spell.ORDER_DESCENDING.
            for (int i = 0; i < getInstance().skills.length; i++) {
                if (getInstance().skills[i].kind > 0 && getInstance().skills[i].isPassive()) {
                    getInstance().sellables.addElement(getInstance().skills[i]);
                    gCount++;
                }
            }
            Collections.sort(getInstance().sellables, Spell.ORDER_DESCENDING);
            // The ring limit is at least 3: two passive skills give a limit of 3, and five give 5.
            if (gCount < 3) {
                gCount = 3;
            }
            // Nine ring buttons with ids 1021 to 1029 are always made. Only the first
            // sellables.size() of them get an icon.
            for (int i = 0; i < 9; i++) {
                ActionButton button = addButton(0, 0, "", this, i + 1021, 18);
                if (i < getInstance().sellables.size()) {
                    button.iconId = (short) ((Spell) getInstance().sellables.elementAt(i)).getData().iconId;
                }
                bottomPanel.addItemFirst(button);
                items.addElement(button);
            }
            infoButton = addButton(bottomPanel.width - 35, menuButton.posY - 101, "", this, 1083, 368);
            infoButton.setHidden(store.isEmpty());
            bottomPanel.addItemFirst(infoButton);
            bottomPanel.addItemFirst(addButton(bottomPanel.width - 35, menuButton.posY - 73, "", this, 1080, 311));
            bottomPanel.addItemFirst(addButton(menuButton.posX - 20, menuButton.posY - 52, "", this, 1081, 312));
            bottomPanel.addItemFirst(addButton(menuButton.posX - 68, GameData.getInstance().gameHeight - 35, "", this,
                    1082, 313));
            activeItem = addButton(menuButton.posX - 54, GameData.getInstance().gameHeight - 65, "", this, 1084, 539);
            shortcutId = com.appsflyer.a_2.g("shortcutItem");
            // Integer.MIN_VALUE means no shortcut is stored, so the shortcut button is hidden.
            activeItem.setHidden(shortcutId == Integer.MIN_VALUE);
            bottomPanel.addItemFirst(activeItem);
            bottomPanel.resetRotation(-90, -90, true);
            bottomPanel.setIndexLimit(gCount);
            // The ring is centred on the menu button, 5 pixels above its middle, with radius 62
            // over a full 360 degrees.
            bottomPanel.setRing(items,
                    menuButton.width / 2 + menuButton.posX,
                    menuButton.posY + menuButton.height / 2 - 5, 62,
                    360);
            // Below menuStage 6 the menu button is taken off the panel. This happens after layout
            // because the layout above reads its position.
            if (menuStage < 6) {
                bottomPanel.removeItem(menuButton);
            }
        }
    }

    /**
     * Moves the item equipped in the given category back to the inventory slot. The packet holds a
     * category byte, then a slot short.
     */
    public final void onItemRestored(Packet packet) {
        try {
            Screen screen = getCurrent();
            byte category = packet.readByte();
            short slot = packet.readShort();
            Item item = Player.getInstance().equipped[category];
            Player.getInstance().equipped[category] = null;
            Player.getInstance().inventory[slot] = item;
            // sortIndex is reset to the inventory slot because it held the equipment slot while
            // worn.
            Player.getInstance().inventory[slot].sortIndex = slot;
            Player.getInstance().inventory[slot].effect = null;
            if (screen instanceof MenuScreen) {
                MenuScreen menu = (MenuScreen) screen;
                menu.loaded = false;
                menu.refreshTabState(menu.currentTab());
            }
        } catch (Exception ex) {
        }
    }

    public final MenuEntry getMapTile() {
        return GameData.getInstance().texts[mapId];
    }

    /**
     * Same as onItemRestored, but the item comes from storage.
     */
    public final void onSlotRestored(Packet packet) {
        try {
            byte category = packet.readByte();
            short slot = packet.readShort();
            Item item = Player.getInstance().storage[category];
            Player.getInstance().storage[category] = null;
            Player.getInstance().inventory[slot] = item;
            Player.getInstance().inventory[slot].sortIndex = slot;
            Player.getInstance().inventory[slot].effect = null;
            Screen screen = getCurrent();
            if (screen instanceof MenuScreen) {
                MenuScreen menu = (MenuScreen) screen;
                menu.refreshTabState(menu.currentTab());
            }
        } catch (Exception ex) {
            GameUtil.reportError();
        }
    }

    public final void onInventoryReset(Packet packet) {
        try {
            // The packet holds the equipped set first, then storage, and the reads must keep that
            // order.
            Player.readWornItems(packet,
                    Player.getInstance().equipped);
            Player.readWornItems(packet,
                    Player.getInstance().storage);
            Screen screen = getCurrent();
            if (screen instanceof MenuScreen) {
                MenuScreen menu = (MenuScreen) screen;
                menu.loaded = false;
                menu.refreshTabState(menu.currentTab());
            }
            GameData.getInstance().getScreen().showStatus(Strings.equipmentReset, -1);
        } catch (Exception ex) {
            GameUtil.reportError();
        }
    }

    /**
     * False while a loading scene is shown, since startLoading sets activeScene.
     */
    public final boolean isIdle() {
        return !busy && activeScene == null;
    }

    /**
     * Returns the sortIndex of the shortcut item, or -1 when the lookup throws.
     */
    public final int getShortcutValue() {
        int idx;
        try {
            idx = Player.getInstance().findItemById(shortcutId).sortIndex;
        } catch (Exception ex) {
            GameUtil.reportError();
            idx = -1;
        }
        return idx;
    }

    /**
     * The packet holds a quick-slot byte, then the new inventory size. The quick item returns to
     * the first empty inventory slot.
     */
    public final void onItemSlotSet(Packet packet) {
        try {
            byte slot = packet.readByte();
            Item[] newStorage = new Item[packet.readShort()];
            Item quickItem = Player.getInstance().quickSlots[slot];
            Player.getInstance().quickSlots[slot] = null;
            mergeStacks(Player.getInstance().inventory);
            // Copying stops at that first empty slot, so only items before it are carried into the
            // new array.
            for (int i = 0; i < newStorage.length; i++) {
                if (Player.getInstance().inventory[i] == null) {
                    quickItem.sortIndex = i;
                    newStorage[i] = quickItem;
                    break;
                }
                newStorage[i] = Player.getInstance().inventory[i];
            }
            Player.getInstance().inventory = newStorage;
            if (getInstance().getCurrent() instanceof ItemShopPanel) {
                ((ItemShopPanel) getInstance().getCurrent()).initGrids();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The anchor uses the centre Y rather than posY. updateTarget measures its range box from this
     * point.
     */
    public final void saveAnchor() {
        anchorX = Player.getInstance().posX;
        anchorY = Player.getInstance().getCenterY();
    }

    /**
     * Requests pickup of nearby drops according to the ShopMenu filter. Nothing happens when no
     * filter is selected (index below 0), while the player is busy, or with MainMenu on top.
     * screenStack must not be empty, since Vector.lastElement throws on an empty vector.
     */
    public final void autoCollect() {
        if (ShopMenu.getInstance().getSelectedIndex() < 0
                || Player.getInstance().isBusy()
                || (screenStack.lastElement() instanceof MainMenu)) {
            return;
        }
        for (int i = 0; i < actionList.size(); i++) {
            FloatingItem drop = (FloatingItem) actionList.elementAt(i);
            // Templates 223 and 224 are never collected here. Drops at Chebyshev distance 50 or
            // more are skipped: dx 30, dy 49 qualifies, while dy 50 does not.
            if (drop == null || drop.item.templateId == 223
                    || drop.item.templateId == 224
                    || GameUtil.chebyshevDistance(Player.getInstance().posX,
                            Player.getInstance().posY, drop.posX, drop.posY) >= 50) {
                continue;
            }
            boolean hasBlock = false;
            for (int j = 0; j < blocks.size(); j++) {
                if (((FloatingItem) blocks.elementAt(j)).equals(drop)) {
                    hasBlock = true;
                    break;
                }
            }
            // blocks holds drops already requested, so a drop is not asked for again. Nothing here
            // clears it.
            if (drop == null || hasBlock
                    || Player.getInstance().isRequirementMet(drop)) {
                continue;
            }
            // Only the local owner's drops and unowned ones (owner -1) are collected.
            if (drop.ownerId != Player.getInstance().ownerId
                    && drop.ownerId != -1) {
                continue;
            }
            int id = drop.item.templateId;
            boolean listed = false;
            for (int k = 0; k < pickupList.length; k++) {
                if (pickupList[k] == id) {
                    listed = true;
                    break;
                }
            }
            // Drops on pickupList, and timed items not yet obtained (obtainedTime -1), are picked
            // up whatever filter is selected. All other drops go through the filter.
            if (!listed
                    && (!drop.item.getTemplate().timed || drop.item.obtainedTime != -1L)) {
                // Filter 1 takes only type 21, filter 2 only equipables with positive bonus
                // points, and filter 3 either. Any other index takes everything.
                if (ShopMenu.getInstance().getSelectedIndex() == 1) {
                    if (drop.item.getTemplate().type != 21) {
                        continue;
                    }
                } else if (ShopMenu.getInstance().getSelectedIndex() == 2) {
                    if (!drop.item.isEquipable()
                            || drop.item.computeBonusPoints() <= 0) {
                        continue;
                    }
                } else if (ShopMenu.getInstance().getSelectedIndex() == 3) {
                    if ((drop.item.isEquipable() && drop.item.computeBonusPoints() > 0)
                            || drop.item.getTemplate().type == 21) {
                        requestPickUp(drop);
                        blocks.addElement(drop);
                    }
                    continue;
                }
                requestPickUp(drop);
                blocks.addElement(drop);
            } else {
                // Picked up regardless of the selected filter
                requestPickUp(drop);
                blocks.addElement(drop);
            }
        }
    }

    public final void startLoading() {
        startTime = System.currentTimeMillis();
        activeScene = new LoadingTipPanel(this);
        GameData.getInstance().setScreen(getInstance());
    }

    public final void updateTarget() {
        // The search box is the saved anchor widened by the range on each side. Anchor (400, 300)
        // with range 150 gives x 250..550 and y 150..450.
        int minX = anchorX - ShopMenu.getInstance().getRange();
        int maxX = anchorX + ShopMenu.getInstance().getRange();
        int minY = anchorY - ShopMenu.getInstance().getRange();
        int maxY = anchorY + ShopMenu.getInstance().getRange();
        if (ShopMenu.getInstance().isEnabled()
                && !Player.getInstance().isBusy()
                && !(screenStack.lastElement() instanceof MainMenu)
                && !Player.getInstance().hasPendingActions()
                && countdownTicks >= 1000) {
            if (screenStack.lastElement() instanceof ProgressDialog
                    && countdownTicks == 1000) {
                ShopMenu.getInstance().setEnabled(false);
            } else if (!input.isActive() && ShopMenu.getInstance().savedValue == mapId) {
                try {
                    // Every ready active skill the player has mana and level for is cast each
                    // pass. A failure here is printed and does not stop targeting.
                    if (ShopMenu.getInstance().isAutoSkill()) {
                        for (int i = 0; i < sellables.size(); i++) {
                            Spell skillRef = (Spell) sellables.elementAt(i);
                            if (skillRef != null && skillRef.isActive()
                                    && Player.getInstance().mp >= skillRef.manaCost
                                    && Player.getInstance().getLevel() >= skillRef.getData().requiredLevel
                                    && skillRef.getRemainingSeconds() <= 0.0F) {
                                castSkill(skillRef, false);
                            }
                        }
                    }
                } catch (Exception skillEx) {
                    skillEx.printStackTrace();
                }
                // Targeting waits while PathPlanner has a pending path. bullets is cleared and
                // refilled as the candidate list on every pass.
                if (!PathPlanner.hasPending()) {
                    autoActive = true;
                    bullets.removeAllElements();
                    int curX = 0;
                    int targetX = 0;
                    int curY = 0;
                    int targetY = 0;
                    if (Player.getInstance().currentSkill != null) {
                        // This box is centred on the player. posX 200, centre Y 180 and range 60
                        // give x 140..260 and y 120..240. With no current skill, all four bounds
                        // stay 0.
                        curX = Player.getInstance().posX
                                - Player.getInstance().currentSkill.range;
                        targetX = Player.getInstance().posX
                                + Player.getInstance().currentSkill.range;
                        curY = Player.getInstance().getCenterY()
                                - Player.getInstance().currentSkill.range;
                        targetY = Player.getInstance().getCenterY()
                                + Player.getInstance().currentSkill.range;
                    }
                    // A target that is not an attackable Player is replaced by the first
                    // attackable character found, so players take priority over a drop or enemy
                    // already chosen. With stay-in-range set, the skill box is searched instead of
                    // the anchor box.
                    if (target == null
                            || !(target instanceof Player)
                            || (target instanceof Player)
                            && !canAttack((Player) target)) {
                        for (int i = 0; i < characters.size(); i++) {
                            Player player = (Player) characters.elementAt(i);
                            if (ShopMenu.getInstance().isStayInRange()) {
                                if (player != null
                                        && canAttack(player)
                                        && GameUtil.rectsOverlap(player.getLeft(),
                                                player.getTop(), player.getRight(),
                                                player.posY, curX, curY, targetX,
                                                targetY)) {
                                    target = player;
                                    break;
                                }
                            } else if (player != null
                                    && canAttack(player)
                                    && GameUtil.rectsOverlap(player.getLeft(),
                                            player.getTop(), player.getRight(),
                                            player.posY, minX, minY, maxX, maxY)) {
                                target = player;
                                break;
                            }
                        }
                    }
                    // A target player carrying effect slot 46 is given up, and
                    // findNearestInteractable(true) is asked for another.
                    if (target != null
                            && (target instanceof Player)) {
                        Player targetPlayer = (Player) target;
                        for (int i = 0; i < targetPlayer.effects.size(); i++) {
                            if (((TimedBar) targetPlayer.effects.elementAt(i)).slot == 46) {
                                target = null;
                                findNearestInteractable(true);
                                break;
                            }
                        }
                    }
                    if (target != null) {
                        if ((target instanceof FloatingItem)
                                && Player.getInstance().isRequirementMet((FloatingItem) target)
                                && ((FloatingItem) target).item.templateId != 223
                                || ((target instanceof Player)
                                        && !canAttack((Player) target))) {
                            target = null;
                        } else if (target instanceof FloatingItem) {
                            // Within Chebyshev distance 50 the drop is requested once and added to
                            // blocks so later passes ignore it. Farther away, the player walks
                            // toward it instead.
                            if (GameUtil.chebyshevDistance(target.posX, target.posY,
                                    Player.getInstance().posX, Player.getInstance().posY) <= 50) {
                                boolean blocked = false;
                                for (int i = 0; i < blocks.size(); i++) {
                                    if (((FloatingItem) blocks.elementAt(i))
                                            .equals(target)) {
                                        blocked = true;
                                        target = null;
                                        break;
                                    }
                                }
                                if (!blocked) {
                                    FloatingItem drop = (FloatingItem) target;
                                    if (drop.item.templateId == 223) {
                                        countdownTicks--;
                                    }
                                    requestPickUp(drop);
                                    blocks.addElement(target);
                                    target = null;
                                }
                                // Returning here skips the return-to-anchor step for this pass.
                                return;
                            }
                            Player.getInstance().approach(target);
                            Player.getInstance().target = new Spawner(target.posX,
                                    target.posY, Player.getInstance().attackRange);
                        } else if (Player.getInstance().currentSkill != null) {
                            if (GameUtil.rectsOverlap(Player.getInstance().getLeft(),
                                    Player.getInstance().getTop(),
                                    Player.getInstance().getRight(), Player.getInstance().posY,
                                    curX, curY, targetX, targetY)) {
                                if (Player.getInstance().currentSkill.getRemainingSeconds() <= 0.0F) {
                                    castSkill(Player.getInstance().currentSkill, true);
                                }
                            } else if (!ShopMenu.getInstance().isStayInRange()
                                    && GameUtil.rectsOverlap(Player.getInstance().getLeft(),
                                            Player.getInstance().getTop(),
                                            Player.getInstance().getRight(), Player.getInstance().posY,
                                            minX, minY, maxX, maxY)) {
                                Player.getInstance().target = new Spawner(target.posX,
                                        target.posY, Player.getInstance().attackRange);
                            } else {
                                target = null;
                            }
                        }
                    } else {
                        target = null;
                        for (int i = 0; i < actionList.size(); i++) {
                            FloatingItem drop = (FloatingItem) actionList.elementAt(i);
                            if (!GameUtil.rectsOverlap(drop.getLeft(), drop.getTop(),
                                    drop.getRight(), drop.posY, minX, minY, maxX, maxY)) {
                                continue;
                            }
                            // Template 224 drops never become candidates. They only pass the party
                            // check below and can trigger use of an item of template 265 or 285.
                            if (drop.item.templateId != 224) {
                                for (int j = 0; j < blocks.size(); j++) {
                                    if (((FloatingItem) blocks.elementAt(j))
                                            .equals(drop)) {
                                        drop = null;
                                        break;
                                    }
                                }
                                // A candidate drop must not be requested yet and must be owned by
                                // the local owner or unowned (-1). It must also either pass a
                                // selected filter with isRequirementMet false or be template 223,
                                // which is always accepted.
                                if (drop != null
                                        && (drop.ownerId == Player.getInstance().ownerId
                                                || drop.ownerId == -1)
                                        && (ShopMenu.getInstance().getSelectedIndex() >= 0
                                                && !Player.getInstance().isRequirementMet(drop)
                                                || drop.item.templateId == 223)) {
                                    // Filter 1 keeps type 21, filter 2 keeps equipables with
                                    // positive bonus points, and filter 3 keeps both. Timed items
                                    // not yet obtained and template 223 pass every filter, and any
                                    // other index keeps everything.
                                    if (ShopMenu.getInstance().getSelectedIndex() == 1) {
                                        if (drop.item.getTemplate().type != 21
                                                && (!drop.item.getTemplate().timed || drop.item.obtainedTime != -1L)
                                                && drop.item.templateId != 223) {
                                            continue;
                                        }
                                        bullets.add(drop);
                                        continue;
                                    }
                                    if (ShopMenu.getInstance().getSelectedIndex() == 2) {
                                        if ((drop.item.isEquipable() && drop.item.computeBonusPoints() > 0)
                                                || (drop.item.getTemplate().timed && drop.item.obtainedTime == -1L)
                                                || drop.item.templateId == 223) {
                                            bullets.add(drop);
                                        }
                                        continue;
                                    }
                                    if (ShopMenu.getInstance().getSelectedIndex() == 3) {
                                        if ((drop.item.isEquipable() && drop.item.computeBonusPoints() > 0)
                                                || drop.item.getTemplate().type == 21
                                                || (drop.item.getTemplate().timed && drop.item.obtainedTime == -1L)
                                                || drop.item.templateId == 223) {
                                            bullets.add(drop);
                                        }
                                        continue;
                                    }
                                    bullets.add(drop);
                                }
                                continue;
                            }
                            // Drops of another owner count only when that owner is in the party
                            if (drop.ownerId != Player.getInstance().ownerId
                                    && drop.ownerId != -1) {
                                int dropOwner = drop.ownerId;
                                boolean inParty = false;
                                for (int p = 0; p < getInstance().store.members.size(); p++) {
                                    Player member = findMember(((ObjectInfo) getInstance().store.members
                                            .elementAt(p)).playerId);
                                    if (member != null && member.ownerId == dropOwner) {
                                        inParty = true;
                                        break;
                                    }
                                }
                                if (!inParty) {
                                    continue;
                                }
                            }
                            // A use needs itemCooldown at 0 or less, and each use sets it to 50.
                            if (itemCooldown <= 0 && !Player.getInstance().isBusy()) {
                                Player local = Player.getInstance();
                                boolean hasEffect = false;
                                for (int k = 0; k < local.effects.size(); k++) {
                                    if (((TimedBar) local.effects.elementAt(k)).slot == 47) {
                                        hasEffect = true;
                                        break;
                                    }
                                }
                                // Skipped while the player carries effect slot 47. Among held
                                // items of template 265 or 285, the first in Item.itemOrder whose
                                // required level the player meets is used, at most one per pass.
                                if (!hasEffect && ShopMenu.getInstance().isAutoScroll()) {
                                    Vector scrolls = new Vector();
                                    for (int k = 0; k < Player.getInstance().inventory.length; k++) {
                                        if (Player.getInstance().inventory[k] != null) {
                                            Item item = Player.getInstance().inventory[k];
                                            if (item.templateId == 265 || item.templateId == 285) {
                                                scrolls.add(Player.getInstance().inventory[k]);
                                            }
                                        }
                                    }
                                    Collections.sort(scrolls, Item.itemOrder);
                                    for (int k = 0; k < scrolls.size(); k++) {
                                        Item item = (Item) scrolls.elementAt(k);
                                        if (item.getTemplate().requiredLevel <= Player.getInstance().getLevel()) {
                                            itemCooldown = 50;
                                            useItem(item);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // Enemies are considered only when no drop qualified, so drops are
                        // collected first. Enemies in states 4, 5 or 6 and dying enemies are
                        // skipped.
                        if (bullets.size() == 0) {
                            for (int i = 0; i < effectList.size(); i++) {
                                Enemy enemy = (Enemy) effectList.elementAt(i);
                                if (enemy.state != 4 && enemy.state != 6 && enemy.state != 5
                                        && !enemy.isDying()) {
                                    GameUtil.pointDistance(enemy, Player.getInstance());
                                    if (GameUtil.rectsOverlap(enemy.getLeft(), enemy.getTop(),
                                            enemy.getRight(), enemy.getFootY(), minX, minY, maxX, maxY)
                                            && enemy.isAttackable()) {
                                        bullets.add(enemy);
                                    }
                                }
                            }
                        }
                        // A new target is taken only when none is held. Candidates are sorted with
                        // MapObject.distanceOrder and the first one is used.
                        if (target == null && bullets.size() > 0) {
                            Collections.sort(bullets, MapObject.distanceOrder);
                            target = (MapObject) bullets.firstElement();
                        }
                        // The player walks back to the anchor only when both X and Y differ from
                        // it. Matching either coordinate keeps it in place.
                        if ((target == null || (target != null
                                && (target.state == 4 || target.state == 6 || target.state == 5)))
                                && Player.getInstance().posX != anchorX
                                && Player.getInstance().posY != anchorY) {
                            Player.getInstance().moveToPoint(anchorX, anchorY);
                        }
                    }
                }
            } else {
                // Reached when input is active or the current map differs from
                // ShopMenu.savedValue, and auto mode then turns itself off.
                ShopMenu.getInstance().setEnabled(false);
            }
        } else if (ShopMenu.getInstance().isEnabled()
                && Player.getInstance().hasPendingActions()
                && target != null
                && (target instanceof Player)
                && !GameUtil.rectsOverlap(target.getLeft(), target.getTop(),
                        target.getRight(), target.getBottom(), minX, minY, maxX, maxY)) {
            target = null;
        }
    }

    /**
     * Packet order is source character int, owner int, drop id short, two coordinate shorts, then
     * the item. Any failure before the add leaves the drop out of actionList.
     */
    public final void onDropSpawned(Packet packet) {
        try {
            Player owner = findCharacter(packet.readInt());
            FloatingItem drop = new FloatingItem();
            drop.ownerId = packet.readInt();
            drop.id = packet.readShort();
            drop.flyTo(packet.readShort(), packet.readShort(),
                    owner.getCenterX(), owner.getCenterY());
            drop.item = new Item();
            drop.item.readFrom(packet);
            actionList.addElement(drop);
        } catch (Exception ex) {
            GameUtil.reportError();
        }
    }

    /**
     * -1 marks no selection, both in config and in an open BonusWheelPanel.
     */
    public final void resetCursor() {
        try {
            this.config.type = this.config.slot = this.config.index = -1;
            this.config.active = false;
            Screen screen = getInstance().getCurrent();
            if (screen instanceof BonusWheelPanel) {
                BonusWheelPanel wheel = (BonusWheelPanel) screen;
                wheel.selectedType = -1;
                wheel.selectedIndex = -1;
            }
        } catch (Exception ex) {
            GameUtil.reportError();
        }
    }

    /**
     * Packet order is drop id short, then collector int. Item data follows, and is read, only when
     * the collector is the local owner.
     */
    public final void onDropMoved(Packet packet) {
        try {
            short dropId = packet.readShort();
            FloatingItem drop = null;
            for (int i = 0; i < actionList.size(); i++) {
                FloatingItem candidate = (FloatingItem) actionList.elementAt(i);
                if (candidate.id == dropId) {
                    drop = candidate;
                    break;
                }
            }
            // An unknown drop id leaves drop null, and the handler ends in reportError.
            drop.returning = true;
            Player owner = findCharacter(packet.readInt());
            if (owner.ownerId == Player.getInstance().ownerId) {
                Item item = new Item();
                item.readFrom(packet);
                // The message shows the gain, not the new total: a stack of 5 replaced by 8
                // reports 3. Into an empty slot, the full quantity is reported.
                int delta = item.getQuantity();
                if (owner.inventory[item.sortIndex] != null) {
                    delta -= owner.inventory[item.sortIndex].getQuantity();
                }
                owner.inventory[item.sortIndex] = item;
                BufferCursor.addMessage(7, Strings.systemChannel, Strings.pickedUp + " "
                        + delta + " " + item.getTemplate().name);
                GameData.getInstance().getScreen()
                        .showStatus(
                                Strings.pickedUp + " " + delta + " "
                                        + item.getTemplate().name,
                                -1);
            }
            // The drop gets 20 ticks to fly from its position to the collector.
            drop.lifeTicks = 20;
            drop.flyTo(owner.getCenterX(), owner.getCenterY(), drop.posX,
                    drop.posY);
        } catch (Exception ex) {
            GameUtil.reportError();
        }
    }
}
