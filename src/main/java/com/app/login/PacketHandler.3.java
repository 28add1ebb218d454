package com.app.login;

import com.app.screens.AutoMode;
import com.app.screens.CraftScreen;
import com.app.screens.FriendScreen;
import com.app.screens.MailScreen;
import com.app.screens.MarketScreen;
import com.app.screens.OverlayScreen;
import com.app.screens.PlayerActionMenu;
import com.app.screens.TradeScreen;
import com.app.view.DetailPanel;
import com.app.view.MessageLog;
import com.app.view.SummaryPanel;
import com.ui.model.Animation;
import com.ui.model.Avatar;
import com.ui.model.Buff;
import com.game.bubble.FloatingText;
import com.ui.model.Friend;
import com.ui.model.GameUtil;
import com.ui.model.GroundItem;
import com.game.bubble.Item;
import com.ui.model.Mail;
import com.ui.model.MarketListing;
import com.game.bubble.MenuEntry;
import com.ui.model.Monster;
import com.ui.model.Npc;
import com.ui.model.Party;
import com.ui.model.Shortcut;
import com.ui.model.Text;
import com.ui.model.TravelTarget;
import com.e.network.GameData;
import com.e.network.Packet;
import com.ui.screen.DrawableElement;
import com.ui.screen.MapObject;
import com.ui.screen.ScreenManager;
import com.ui.screen.WaitWindow;
import com.ui.screen.Window;
import com.ui.widget.Button;
import com.ui.widget.ImageView;
import com.ui.widget.WidgetGroup;
import java.util.Collections;
import java.util.Vector;

public final class PacketHandler extends ScreenManager {
    public static boolean showNames;
    public static boolean showEffects;
    public static String pendingName = "";
    public static String pendingText = "";
    public SummaryPanel summaryPanel;
    public boolean ready;
    public boolean busy;
    public MapObject target;
    public OverlayScreen overlay;
    public int selectedIndex;
    public int scrollOffset;
    public Shortcut[] shortcuts;
    public long lastUpdate;
    public short channel;
    private WidgetGroup panelGroup;
    private Button closeButton;
    private Button panelFrame;
    private ImageView portrait;
    private DetailPanel detailPanel;
    private MessageLog logPanel;
    private boolean targetPending;
    private int frameCounter;
    public long lastTick;
    public int tickCount;
    public short viewX;
    public short viewY;
    public short viewZoom;
    public int panelMode;
    public Vector messages;
    public Vector notices;
    private Button[] panelButtons;
    private int selectedSlot;
    public Vector pendingActions;
    private int selectedTab;
    public Party party;
    public Vector players;
    private Vector monsters;
    public Vector projectiles;
    public Vector effects;
    public Vector drops;
    private Vector portals;
    private Vector nearbyObjects;

    public static void setTravelTarget(int npcId) {
        int mapIndex = 0;
        TravelTarget travel = new TravelTarget(npcId, -1, -1, -1, 0, 0);
        if (travel.npcId >= 0) {
            for (int i = 0; i < getInstance().npcs.size(); i++) {
                if (((Npc) getInstance().npcs.elementAt(i)).id == travel.npcId) {
                    travel.mapId = getInstance().mapId;
                    break;
                }
            }
            // NPC is not on this map: pick the unlocked map with the shortest route
            if (travel.mapId < 0) {
                Vector bestRoute = null;
                for (; mapIndex < GameData.getInstance().maps.length; mapIndex++) {
                    if (GameData.getInstance().maps[mapIndex].isUnlocked()) {
                        Vector route = getInstance().findRoute(GameData.getZone(), getInstance().mapId, GameData.getInstance().maps[mapIndex].id, true);
                        // The first unlocked map is always taken as a starting choice. A later map
                        // replaces it only when its route is non-empty and strictly shorter, so on
                        // a tie the earlier map in GameData order wins.
                        if (bestRoute == null || route.size() > 0 && route.size() < bestRoute.size()) {
                            travel.mapId = GameData.getInstance().maps[mapIndex].id;
                            bestRoute = route;
                        }
                    }
                }
            }
        }
        // This is assigned even when npcId is negative or nothing matched. In that case mapId
        // stays -1.
        getInstance().travelTarget = travel;
    }

    public static void onHpUpdate(Packet packet, Avatar avatar) {
        // Style 3 is used for an avatar passed in by the caller. Style 0 is used when the avatar
        // is looked up from the id in the packet.
        int style = 3;
        try {
            if (avatar == null) {
                avatar = getInstance().findCharacter(packet.readInt());
                style = 0;
            }
            // The reads must follow the packet layout: an optional character id, then hp, and then
            // two respawn shorts only when hp is zero or below. Reading the respawn shorts on a
            // living update would misalign the packet.
            int hp = packet.readInt();
            // Only a drop in hp shows a floating number. For example, hp going from 100 to 70
            // shows "30". Healing is applied silently.
            if (hp < avatar.hp) {
                FloatingText.show("" + (avatar.hp - hp), avatar, avatar.height + 28, style);
            }
            avatar.hp = hp;
            if (avatar.hp <= 0) {
                avatar.respawnX = packet.readShort();
                avatar.respawnY = packet.readShort();
                avatar.setSpeech("");
            }
        } catch (Exception e) {
            GameUtil.logError();
        }
    }

    private static void sendItemRequest(Item item) {
        try {
            Packet packet = new Packet((byte) 119);
            packet.writeShort(item.slot);
            packet.send();
        } catch (Exception e) {
            GameUtil.logError();
        }
    }

    private void showPlayerMenu(Avatar avatar) {
        Vector entries = new Vector<>();
        // Inside a non-empty party, only the leader may add someone who is not yet a member.
        // Without a party, the invite is always offered.
        if (party != null && !party.isEmpty()) {
            if (party.isLeader() && !party.hasMember(avatar.name)) {
                entries.addElement(new MenuEntry(50, Text.ADD_TO_PARTY));
            }
        } else {
            entries.addElement(new MenuEntry(50, Text.INVITE_TO_PARTY));
        }
        if (!isFriend(avatar.name)) {
            entries.addElement(new MenuEntry(51, Text.ADD_FRIEND));
        }
        entries.addElement(new MenuEntry(54, Text.VIEW_PROFILE));
        entries.addElement(new MenuEntry(53, Text.SEND_MESSAGE));
        entries.addElement(new MenuEntry(55, Text.TRADE));
        entries.addElement(new MenuEntry(59, Text.PRIVATE_CHAT));
        // A duel needs both characters in mode 0, the player without an opponent, and the other
        // character not busy.
        if (Avatar.getPlayer().mode == 0 && avatar.mode == 0 && Avatar.getPlayer().opponentId == -1 && !avatar.busy) {
            entries.addElement(new MenuEntry(52, Text.DUEL));
        }
        if (Avatar.getPlayer().mode != 1 && Avatar.getPlayer().opponentId == -1 && !avatar.busy) {
            entries.addElement(new MenuEntry(58, Text.CHALLENGE));
        }
        // A join request needs the player to be guildless and the other character to hold guild
        // rank 3 or higher. The invite below needs the reverse.
        if (Avatar.getPlayer().guild == null && avatar.guild != null && avatar.guild.rank >= 3) {
            entries.addElement(new MenuEntry(60, Text.REQUEST_GUILD_JOIN));
        }
        if (Avatar.getPlayer().guild != null && Avatar.getPlayer().guild.rank >= 3 && avatar.guild == null) {
            entries.addElement(new MenuEntry(61, Text.GUILD_INVITE));
        }
        // labels and ids are filled in the same order so the menu can map a chosen label back to
        // its action id.
        String[] labels = new String[entries.size()];
        int[] ids = new int[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            MenuEntry entry = (MenuEntry) entries.elementAt(i);
            labels[i] = entry.label;
            ids[i] = entry.id;
        }
        showWindow(new PlayerActionMenu(this, avatar.name, labels, ids, avatar));
    }

    public static void sendFriendRequest(String name) {
        try {
            Packet packet = new Packet((byte) 41);
            packet.writeString(name);
            packet.send();
        } catch (Exception e) {
            GameUtil.logError();
        }
    }

    private boolean findTarget(boolean ignoreFilters) {
        boolean found = false;
        if (!AutoMode.getInstance().isBlocked()) {
            targetPending = false;
            // The list is sorted first so that the first candidate passing the checks becomes the
            // target. Order decides which target is chosen.
            Collections.sort(nearbyObjects, MapObject.SORT_ORDER);
            // The search range is the skill range when it exceeds 200, otherwise 200. A skill
            // range of 150 searches 200, and a range of 260 searches 260.
            short range = Avatar.getPlayer().skill != null && Avatar.getPlayer().skill.range > 200 ? Avatar.getPlayer().skill.range : (short) 200;
            for (int i = 0; i < nearbyObjects.size(); i++) {
                MapObject candidate = (MapObject) nearbyObjects.elementAt(i);
                if (!ignoreFilters) {
                    if (candidate instanceof Npc) {
                        continue;
                    }
                    if (candidate instanceof Avatar) {
                        Avatar other = (Avatar) candidate;
                        // on these map types, players in state 4, allies and players with buff 46 are skipped
                        if (getInstance().getMapInfo().type == 6 || getInstance().getMapInfo().type == 10 || getInstance().getMapInfo().type == 7) {
                            if (other.state == 4 || party != null && party.isAlly(other.name)) {
                                // A skipped avatar clears the current target. If no later
                                // candidate matches, the method returns with target null.
                                target = null;
                                continue;
                            }
                            int buffIndex = 0;
                            int hasBuff;
                            while (true) {
                                if (buffIndex >= other.buffs.size()) {
                                    hasBuff = 0;
                                    break;
                                }
                                if (((Buff) other.buffs.elementAt(buffIndex)).id == 46) {
                                    target = null;
                                    hasBuff = 1;
                                    break;
                                }
                                buffIndex++;
                            }
                            if (hasBuff != 0) {
                                continue;
                            }
                        }
                    } else if (candidate instanceof Monster && getInstance().mapId == 41) {
                        continue;
                    }
                }
                int distance = GameUtil.distance(candidate.x, candidate.y, Avatar.getPlayer().x, Avatar.getPlayer().getBaseY());
                // Without a selected skill no creature can be chosen. Only ground items within 50
                // units remain selectable.
                if ((candidate instanceof Monster && ((Monster) candidate).isAttackable() || candidate instanceof Avatar) && !candidate.isDead() && Avatar.getPlayer().skill != null && distance < range) {
                    target = candidate;
                    return true;
                }
                if (candidate instanceof GroundItem && distance < 50) {
                    target = candidate;
                    return true;
                }
            }
        }
        // found is never set true here. Every match returns true directly, so reaching this line
        // means nothing matched, or AutoMode was blocked and target was left untouched.
        return found;
    }

    public static void onGoldUpdate(Packet packet) {
        try {
            int oldGold = Avatar.getPlayer().gold;
            Avatar.getPlayer().gold = packet.readInt();
            // Only an increase is reported, in the log, as a toast and as floating text. Going
            // from 1000 to 1250 shows "+250". A decrease is applied silently.
            if (oldGold < Avatar.getPlayer().gold) {
                String message = Text.RECEIVED + " " + GameUtil.formatNumber(Avatar.getPlayer().gold - oldGold) + " " + Text.GOLD;
                MessageLog.add(7, Text.SYSTEM, message);
                GameData.getInstance().getToast().show(message, -1);
                FloatingText.show("+" + GameUtil.formatNumber(Avatar.getPlayer().gold - oldGold), Avatar.getPlayer(), Avatar.getPlayer().labelY, 12);
            }
        } catch (Exception e) {
            GameUtil.logError();
        }
    }

    public static void onInventoryItems(Packet packet) {
        try {
            short count = packet.readShort();
            for (int i = 0; i < count; i++) {
                Item item = new Item();
                item.read(packet);
                // A serial of 0 clears the slot. An out-of-range slot throws partway through,
                // leaving the earlier items applied and logging the error.
                if (item.serial == 0L) {
                    Avatar.getPlayer().inventory[item.slot] = null;
                } else {
                    Avatar.getPlayer().inventory[item.slot] = item;
                }
            }
        } catch (Exception e) {
            GameUtil.logError();
        }
    }

    public static void onMpUpdate(Packet packet, Avatar avatar) {
        try {
            if (avatar == null) {
                avatar = getInstance().findCharacter(packet.readInt());
            }
            // maxMp precedes mp in the packet.
            avatar.maxMp = packet.readInt();
            avatar.mp = packet.readInt();
        } catch (Exception e) {
            GameUtil.logError();
        }
    }

    public static void openMailTo(String name) {
        try {
            MailScreen screen = new MailScreen(getInstance());
            screen.open((Mail) null);
            screen.recipientField.setText(name);
            getInstance().showWindow(screen);
        } catch (Exception e) {
            GameUtil.logError();
        }
    }

    public static void onItemsReceived(Packet packet) {
        try {
            short count = packet.readShort();
            for (int i = 0; i < count; i++) {
                Item item = new Item();
                item.read(packet);
                // gained is the new stack size minus what the slot held before. A slot with 5
                // updated to 8 reports "Received 3". This must be computed before the slot is
                // overwritten.
                int gained = item.getQuantity();
                if (Avatar.getPlayer().inventory[item.slot] != null) {
                    gained -= Avatar.getPlayer().inventory[item.slot].getQuantity();
                }
                Avatar.getPlayer().inventory[item.slot] = item;
                // A serial of 0 marks an emptied slot. The item is stored first and then cleared,
                // so no message is shown for it.
                if (item.serial == 0L) {
                    Avatar.getPlayer().inventory[item.slot] = null;
                } else {
                    MessageLog.add(7, Text.SYSTEM, Text.RECEIVED + " " + gained + " " + item.getTemplate().name);
                    GameData.getInstance().getToast().show(Text.RECEIVED + " " + gained + " " + item.getTemplate().name, -1);
                }
            }
        } catch (Exception e) {}
    }

    public static void onMpChange(Packet packet, Avatar avatar) {
        try {
            (avatar == null ? getInstance().findCharacter(packet.readInt()) : avatar).mp = packet.readInt();
        } catch (Exception e) {
            GameUtil.logError();
        }
    }

    public static void sendFriendRemove(String name) {
        try {
            Packet packet = new Packet((byte) 79);
            packet.writeString(name);
            packet.send();
        } catch (Exception e) {
            GameUtil.logError();
        }
    }

    public static void onItemSold(Packet packet) {
        try {
            Avatar.getPlayer();
            // The coin total is read before the slot to clear, matching the packet order.
            Avatar.setCoins(packet.readInt(), true);
            Avatar.getPlayer().inventory[packet.readShort()] = null;
        } catch (Exception e) {
            GameUtil.logError();
        }
    }

    public static void sendPartyInvite(String name) {
        try {
            Packet packet = new Packet((byte) 34);
            packet.writeString(name);
            packet.send();
        } catch (Exception e) {
            GameUtil.logError();
        }
    }

    public static void sendSelectRequest(int id) {
        try {
            Packet packet = new Packet((byte) 122);
            packet.writeInt(id);
            packet.send();
        } catch (Exception e) {}
    }

    public static void onItemSplit(Packet packet) {
        try {
            // The reads follow the packet order: source slot, source quantity, destination slot,
            // destination quantity. The destination gets a copy of the source item taken after the
            // source quantity is set, and then its own quantity and slot. For example, 10 in slot
            // 2 split to 6 and 4 gives slot 2 = 6 and slot 5 = 4.
            short fromSlot = packet.readShort();
            int fromQuantity = packet.readInt();
            Avatar.getPlayer().inventory[fromSlot].setQuantity(fromQuantity);
            Avatar.getPlayer().inventory[fromSlot].slot = fromSlot;
            short toSlot = packet.readShort();
            int toQuantity = packet.readInt();
            Avatar.getPlayer().inventory[toSlot] = Avatar.getPlayer().inventory[fromSlot].copy();
            Avatar.getPlayer().inventory[toSlot].setQuantity(toQuantity);
            Avatar.getPlayer().inventory[toSlot].slot = toSlot;
        } catch (Exception e) {}
    }

    public static void sendTradeRequest(String name) {
        try {
            Packet packet = new Packet((byte) 39);
            packet.writeString(name);
            packet.send();
        } catch (Exception e) {
            GameUtil.logError();
        }
    }

    public static void sendGuildInvite(String name) {
        try {
            Packet packet = new Packet((byte) 86);
            packet.writeString(name);
            packet.send();
        } catch (Exception e) {
            GameUtil.logError();
        }
    }

    private static void sendItemAmount(int slot, int amount) {
        try {
            Packet packet = new Packet((byte) 53);
            packet.writeShort(slot);
            packet.writeInt(amount);
            packet.send();
        } catch (Exception e) {
            GameUtil.logError();
        }
    }

    /** Moves an item from the inventory into storage, stacking onto an existing storage item. */
    public static void onItemStored(Packet packet) {
        try {
            short fromSlot = packet.readShort();
            short toSlot = packet.readShort();
            // The source slot is cleared before the merge. If the destination already holds an
            // item, only its quantity grows and this item object is dropped. For example, 20
            // stored plus 5 moved gives 25. Otherwise the same object moves and its slot is
            // renumbered.
            Item item = Avatar.getPlayer().inventory[fromSlot];
            Avatar.getPlayer().inventory[fromSlot] = null;
            if (Avatar.getPlayer().storage[toSlot] != null) {
                Avatar.getPlayer().storage[toSlot].setQuantity(Avatar.getPlayer().storage[toSlot].getQuantity() + item.getQuantity());
            } else {
                Avatar.getPlayer().storage[toSlot] = item;
                Avatar.getPlayer().storage[toSlot].slot = toSlot;
            }
        } catch (Exception e) {}
    }

    private void layoutPanel(int mode) {
        int index = 0;
        // Every panel element is removed before re-adding, so switching modes does not leave stale
        // or duplicate elements on screen.
        panelGroup.children.clear();
        removeElement(panelFrame);
        removeElement(portrait);
        for (int i = 0; i < panelButtons.length; i++) {
            removeElement(panelButtons[i]);
        }
        removeElement(summaryPanel);
        removeElement(logPanel);
        removeElement(detailPanel);
        // All positions are offsets from the frame, so moving the frame moves the whole panel.
        short x = panelFrame.x;
        short y = panelFrame.y;
        panelButtons[0].setPosition(x + 36, y);
        panelButtons[1].setPosition(x + 18, y);
        panelButtons[2].setPosition(x + 82, y + 84);
        panelButtons[3].setPosition(x + 101, y + 84);
        portrait.setPosition(x + 20, y + 82 - 1);
        detailPanel.setPosition(x + 2, y + 80);
        summaryPanel.setPosition(x, y + 16);
        // The summary and log panels share one position. Only one of them is added, depending on
        // the mode.
        logPanel.setPosition(x, y + 16);
        panelMode = mode;
        panelGroup.add(panelFrame);
        panelGroup.add(panelButtons[0]);
        panelGroup.add(panelButtons[1]);
        // Mode 0 shows the summary. Any other mode shows the log, details, portrait and the two
        // extra buttons.
        if (mode == 0) {
            panelButtons[0].text = Text.SHOW_DETAILS;
            panelGroup.add(summaryPanel);
        } else {
            panelButtons[0].text = Text.SHOW_SUMMARY;
            panelGroup.add(logPanel);
            panelGroup.add(detailPanel);
            panelGroup.add(portrait);
            panelGroup.add(panelButtons[2]);
            panelGroup.add(panelButtons[3]);
        }
        for (; index < panelGroup.children.size(); index++) {
            addElement((DrawableElement) panelGroup.children.elementAt(index));
        }
        // Focus is reset after the rebuild because the previously focused element may have been
        // removed.
        setFocus(panelGroup.getDefaultFocus());
    }

    /** Moves an item from storage into the inventory, stacking onto an existing inventory item. */
    public static void onItemRetrieved(Packet packet) {
        try {
            short fromSlot = packet.readShort();
            short toSlot = packet.readShort();
            // This mirrors onItemStored with inventory and storage swapped. The source is cleared
            // first, then the item either stacks onto the occupant or moves and is renumbered.
            Item item = Avatar.getPlayer().storage[fromSlot];
            Avatar.getPlayer().storage[fromSlot] = null;
            if (Avatar.getPlayer().inventory[toSlot] != null) {
                Avatar.getPlayer().inventory[toSlot].setQuantity(Avatar.getPlayer().inventory[toSlot].getQuantity() + item.getQuantity());
            } else {
                Avatar.getPlayer().inventory[toSlot] = item;
                Avatar.getPlayer().inventory[toSlot].slot = toSlot;
            }
        } catch (Exception e) {}
    }

    private Monster findMonster(int id) {
        // This is a linear scan by id and returns null when no monster matches.
        Monster monster;
        for (int i = 0; i < monsters.size(); i++) {
            monster = (Monster) monsters.elementAt(i);
            if (monster.id == id) {
                return monster;
            }
        }
        monster = null;
        return monster;
    }

    public static void onItemUpdate(Packet packet) {
        try {
            Item item = new Item();
            item.read(packet);
            int gained = item.getQuantity();
            if (Avatar.getPlayer().inventory[item.slot] != null) {
                gained -= Avatar.getPlayer().inventory[item.slot].getQuantity();
            }
            Avatar.getPlayer().inventory[item.slot] = item;
            if (item.serial == 0L) {
                Avatar.getPlayer().inventory[item.slot] = null;
            } else if (item.typeId < 269 || item.typeId > 273) {
                MessageLog.add(7, Text.SYSTEM, Text.RECEIVED + " " + gained + " " + item.getTemplate().name);
                GameData.getInstance().getToast().show(Text.RECEIVED + " " + gained + " " + item.getTemplate().name, -1);
            }
        } catch (Exception e) {}
    }

    public static void onInventoryReset(Packet packet) {
        try {
            int index = 0;
            // All slots are emptied first, so any item missing from the packet disappears.
            // inventoryLimit precedes the item count in the packet.
            for (int i = 0; i < Avatar.getPlayer().inventory.length; i++) {
                Avatar.getPlayer().inventory[i] = null;
            }
            Avatar.getPlayer().inventoryLimit = packet.readInt();
            short count = packet.readShort();
            for (; index < count; index++) {
                Item item = new Item();
                item.read(packet);
                Avatar.getPlayer().inventory[item.slot] = item;
            }
        } catch (Exception e) {}
    }

    public final void closeWaitWindow() {
        try {
            Window window = getTopWindow();
            // Only a wait window on top of the stack is closed. One lower down is left open.
            if (window instanceof WaitWindow) {
                ((WaitWindow) window).close();
            }
        } catch (Exception e) {
            GameUtil.logError();
        }
    }

    public final void onCraftResult(Packet packet) {
        int index = 0;
        try {
            Item result = new Item();
            result.read(packet);
            // Besides the result item's slot, the packet lists up to a byte count of further
            // slots, all of which are emptied.
            Avatar.getPlayer().inventory[result.slot] = null;
            byte count = packet.readByte();
            for (int i = 0; i < count; i++) {
                Avatar.getPlayer().inventory[packet.readShort()] = null;
            }
            Window window = getTopWindow();
            // The craft screen is updated only when it is the top window. Its materials are
            // cleared and the result goes into results[0].
            if (window instanceof CraftScreen) {
                CraftScreen screen = (CraftScreen) window;
                screen.effect = new Animation(114, 0, 0);
                screen.progress = 50;
                screen.finished = true;
                for (; index < screen.materials.length; index++) {
                    screen.materials[index] = null;
                }
                screen.results[0] = result;
            }
        } catch (Exception e) {}
    }

    public final void onMarketListings(Packet packet) {
        try {
            // The old length is captured before the array is replaced, for the comparison below.
            int oldCount = getInstance().marketListings.length;
            short page = packet.readShort();
            getInstance().marketListings = new MarketListing[packet.readShort()];
            for (int i = 0; i < getInstance().marketListings.length; i++) {
                getInstance().marketListings[i] = new MarketListing();
                getInstance().marketListings[i].id = packet.readLong();
                getInstance().marketListings[i].sellerName = packet.readString();
                getInstance().marketListings[i].price = packet.readInt();
                getInstance().marketListings[i].quantity = packet.readInt();
                getInstance().marketListings[i].item = new Item();
                getInstance().marketListings[i].item.read(packet);
            }
            Window window = getTopWindow();
            if (window instanceof MarketScreen) {
                MarketScreen screen = (MarketScreen) window;
                // The page is accepted when the new list has entries or its length changed. An
                // empty result following an equally empty list leaves the page as it was and only
                // shows the empty-market toast. For example, 0 entries after 0 shows the toast,
                // while 0 entries after 12 accepts the page.
                if (getInstance().marketListings.length > 0) {
                    screen.page = page;
                } else if (oldCount != getInstance().marketListings.length) {
                    screen.page = page;
                } else {
                    GameData.getInstance().getToast().show(Text.MARKET_EMPTY, -2560);
                }
                screen.refresh();
            }
        } catch (Exception e) {}
    }

    public final boolean isSpecialMap() {
        try {
            return getMapInfo().type == 4 || getMapInfo().type == 5 || getMapInfo().type == 7 || getMapInfo().type == 8 || getMapInfo().type == 6 || getMapInfo().type == 9 || getMapInfo().type == 10
                    || getMapInfo().type == 12;
        } catch (Exception e) {}
        return false;
    }

    public final void onMyListings(Packet packet) {
        try {
            getInstance().myListings = new MarketListing[packet.readShort()];
            for (int i = 0; i < getInstance().myListings.length; i++) {
                getInstance().myListings[i] = new MarketListing();
                getInstance().myListings[i].id = packet.readLong();
                // This packet carries no seller name, so the player's own name is filled in.
                getInstance().myListings[i].sellerName = Avatar.getPlayer().name;
                getInstance().myListings[i].price = packet.readInt();
                getInstance().myListings[i].quantity = packet.readInt();
                getInstance().myListings[i].item = new Item();
                getInstance().myListings[i].item.read(packet);
            }
            Window window = getTopWindow();
            if (window instanceof MarketScreen) {
                ((MarketScreen) window).refreshOwn();
            }
        } catch (Exception e) {}
    }

    public final void onMailList(Packet packet) {
        try {
            // The list is cleared before reading, so a failure partway leaves only the mails read
            // so far.
            getInstance().mails.clear();
            short count = packet.readShort();
            for (int i = 0; i < count; i++) {
                Mail mail = new Mail();
                mail.read(packet);
                getInstance().mails.add(mail);
            }
            Window window = getTopWindow();
            if (window instanceof MailScreen) {
                ((MailScreen) window).refresh();
            }
        } catch (Exception e) {}
    }

    public final void onExperience(Packet packet) {
        try {
            long exp = packet.readLong();
            Avatar avatar = Avatar.getPlayer();
            // The character id is optional in the packet. If reading it or the lookup throws, the
            // experience is applied to the player.
            try {
                avatar = requireCharacter(packet.readInt());
            } catch (Exception e) {}
            // The level is taken before exp is updated so a level change can be detected
            // afterwards.
            int oldLevel = avatar.getLevel();
            if (avatar.isVisible()) {
                // Gains and losses are shown only for visible characters, and only a loss is also
                // written to the message log. Going from 500 to 450 shows "-50".
                if (exp - avatar.exp > 0L) {
                    FloatingText.show("+" + (exp - avatar.exp), avatar, avatar.labelY, 6);
                } else if (exp - avatar.exp < 0L) {
                    MessageLog.add(7, Text.SYSTEM, Text.LOST + " " + GameUtil.formatLong(exp - avatar.exp) + " " + Text.EXPERIENCE);
                    FloatingText.show("" + (exp - avatar.exp), avatar, avatar.labelY, 6);
                }
            }
            avatar.exp = exp;
            // level changed: play animation 84 at the character
            if (avatar.getLevel() != oldLevel) {
                avatar.animations.addElement(new Animation(84, avatar.x, avatar.y));
            }
            summaryPanel.refresh();
        } catch (Exception e) {}
    }

    public final void onTradeComplete(Packet packet) {
        try {
            Window window = getTopWindow();
            if (window instanceof TradeScreen) {
                ((TradeScreen) window).close();
            }
            Avatar.getPlayer();
            Avatar.setGold(packet.readInt(), true);
            short count = packet.readShort();
            // The trade result replaces the whole inventory. Slots are cleared before the listed
            // items are placed.
            for (int i = 0; i < Avatar.getPlayer().inventory.length; i++) {
                Avatar.getPlayer().inventory[i] = null;
            }
            for (int i = 0; i < count; i++) {
                Item item = new Item();
                item.read(packet);
                Avatar.getPlayer().inventory[item.slot] = item;
            }
            GameData.getInstance().getToast().show(Text.TRADE_COMPLETE, -2560);
        } catch (Exception e) {}
    }

    public final void onTradeConfirm(Packet packet) {
        try {
            Window window = getTopWindow();
            if (window instanceof TradeScreen) {
                TradeScreen screen = (TradeScreen) window;
                screen.partnerState = 1;
                // The partner's items are written from index 0 and are read only while the trade
                // screen is on top. Otherwise the packet body is left unread.
                screen.partnerGold = packet.readInt();
                byte count = packet.readByte();
                for (int i = 0; i < count; i++) {
                    screen.partnerItems[i] = new Item();
                    screen.partnerItems[i].read(packet);
                }
                // both sides confirmed: start the countdown
                if (screen.myState == screen.partnerState) {
                    // This is 5999 ms from now, just under six seconds.
                    screen.finishTime = GameUtil.now() + 5999L;
                }
            }
        } catch (Exception e) {}
    }

    public final void onFriendAdded(Packet packet) {
        try {
            Friend friend = new Friend();
            friend.name = packet.readString();
            friend.online = packet.readBoolean();
            getInstance().friends.add(friend);
            Window window = getTopWindow();
            if (window instanceof FriendScreen) {
                ((FriendScreen) window).refresh();
            }
        } catch (Exception e) {
            GameUtil.logError();
        }
    }

    public final void onFriendRemoved(Packet packet) {
        try {
            String name = packet.readString();
            for (int i = 0; i < getInstance().friends.size(); i++) {
                Friend friend = (Friend) getInstance().friends.elementAt(i);
                // The first matching name is removed. The break stops the loop right after the
                // removal shifts the remaining elements.
                if (friend.name.equals(name)) {
                    getInstance().friends.remove(friend);
                    break;
                }
            }
            Window window = getTopWindow();
            if (window instanceof FriendScreen) {
                ((FriendScreen) window).refresh();
            }
            return;
        } catch (Exception e) {
            GameUtil.logError();
        }
    }

    public final void onFriendStatus(Packet packet) {
        try {
            String name = packet.readString();
            for (int i = 0; i < getInstance().friends.size(); i++) {
                Friend friend = (Friend) getInstance().friends.elementAt(i);
                if (friend.name.equals(name)) {
                    // The status flag is read only when the name is found. For an unknown name it
                    // stays unread, and nothing changes.
                    friend.online = packet.readBoolean();
                    break;
                }
            }
            Window window = getTopWindow();
            if (window instanceof FriendScreen) {
                ((FriendScreen) window).refresh();
            }
            return;
        } catch (Exception e) {
            GameUtil.logError();
        }
    }
}
