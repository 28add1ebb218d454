package com.app.login;
import com.game.bubble.AnimatedSprite;
import com.game.bubble.AnimatedSprite2;
import com.game.bubble.ArrayHolder;
import com.game.bubble.Enemy;
import com.game.bubble.FloatingItem;
import com.engine.bubble.FloatingText;
import com.engine.bubble.GameUtil;
import com.game.bubble.ImageInfo;
import com.game.bubble.Item;
import com.game.bubble.ItemData;
import com.game.bubble.KeyValue;
import com.game.bubble.ObjectInfo;
import com.game.bubble.PartyRoster;
import com.game.bubble.Player;
import com.game.bubble.RecordEntry;
import com.game.bubble.SkillEffect;
import com.game.bubble.Spell;
import com.game.bubble.SpriteInfo;
import com.game.bubble.Strings;
import com.game.bubble.TimedBar;
import com.game.bubble.Tooltip;
import com.e.network.GameData;
import com.e.network.Packet;
import com.ui.screen.Screen2;
import com.ui.screen.ScreenManager;
import com.ui.ActionButton;
import com.ui.RingMenu;
import com.game.menu.InventoryScreen2;
import com.game.menu.InventoryScreen3;
import com.game.menu.LoadingTipPanel;
import com.game.menu.MenuScreen;
import com.game.menu.ProgressDialog;
import com.game.menu.ShopMenu;
import com.game.menu.ShopScreen;
import com.game.menu.SubMenuScreen;
import com.game.menu.TradeWindow;
import com.game.screens.BufferCursor;
import com.game.screens.ItemScreen;
import com.game.screens.StatsScreen;
import java.util.Arrays;
import java.util.Vector;

/**
 * Each handler reads its packet fields in fixed wire order, so reads must not be reordered. Any
 * exception thrown while reading or applying a packet is caught inside that handler, so only that
 * one update is dropped.
 */
public final class PacketHandler extends ScreenManager {

    public static boolean busy2;
    public static boolean mapLoaded;
    public static boolean interactive;
    private static PacketHandler instance = null;
    public static String playerName = "";
    public ItemScreen menuHandler;
    public int activeIndex;
    public int pageIndex;
    public int currentName;
    public SpriteInfo[] spriteInfos;
    private ArrayHolder[] layers;
    private long elapsed;
    private short mapHeight;
    public int count;
    public int activeTurn;
    public int offsetX;
    public int colCount;
    public int mode;
    public int counter2;
    public boolean isLoading;
    public boolean paused;
    public long startTime;
    public short agility;
    private int bufferA;
    private int bufferB;
    private RingMenu sidePanel;
    private RingMenu rightPanel;
    private ActionButton backButton;
    private int borderTop;
    public long counter;
    public short saveVersion;
    public short healthValue;
    public LoadingTipPanel activeScene;
    public int activeSlot;
    public ActionButton actionButton;
    private Vector deadEntities = new Vector();
    public Vector children;
    private Vector chatLog;
    public Vector effects;
    private int countdownTicks;
    public int selectedSlot;
    public Vector characters;
    private Vector effectList;
    public Vector cardSlots;
    public Vector actionList;
    public Vector effects2;
    public Vector effects3;
    private Vector components;
    private Vector dropped;
    private Vector buffs;

    /**
     * The id selects a character. For the local player the last map id is reset to -1; for any
     * other player the guest flag is cleared. A status line and a log message appear only when the
     * ready flag is set.
     */
    public final void applyPlayerReadyFlag(Packet packet) {
        try {
            Player player = this.findCharacter(packet.readInt());

            boolean ready = packet.readBoolean();

            if (player.id == Player.getInstance().id) {

                player.lastMapId = -1;
                if (ready) {
                    final String message = Strings.selfMessage;
                    BufferCursor.addMessage(7, Strings.title, message);
                    showStatus(message, -2560);
                }
            } else {
                player.isGuest = false;
                if (ready) {
                    final String message = player.name + Strings.otherMessage;
                    BufferCursor.addMessage(7, Strings.title, message);
                    showStatus(message, -2560);
                }
            }
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    /**
     * Action 1 sets both idle values to 1. Action 2 sets primary to 2 and secondary to 3, and
     * action 3 swaps those. Any other action leaves the idle values untouched and the message
     * empty.
     */
    public final void handlePairState(Packet packet) {
        try {
            byte action = packet.readByte();

            Player primary = this.findCharacter(packet.readInt());

            Player secondary = this.findCharacter(packet.readInt());

            String message = "";

            if (action == 1) {
                secondary.idleTicks = action;
                primary.idleTicks = action;
                if ((primary != null) && (secondary != null)) {
                    message = primary.name + Strings.pairStart + secondary.name + Strings.pairEnd;
                }
            } else if (action == 2) {
                primary.idleTicks = 2;
                secondary.idleTicks = 3;
                if ((primary != null) && (secondary != null)) {
                    message = primary.name + Strings.linkedWith + secondary.name + ".";
                }
            } else if (action == 3) {
                primary.idleTicks = 3;
                secondary.idleTicks = 2;
                if ((primary != null) && (secondary != null)) {
                    message = secondary.name + Strings.linkedWith + primary.name + ".";
                }
            }

            if (primary != null) {
                // The marker is placed five seconds ahead of the current time.
                primary.lastActionTick = GameUtil.nowSeconds() + 5;
                primary.faceStyle = 0;
                primary.lastMapId = -1;
            }
            if (secondary != null) {
                secondary.lastActionTick = GameUtil.nowSeconds() + 5;
                secondary.faceStyle = 0;
                secondary.lastMapId = -1;
            }
            // The log line is added only when both characters are found, so an unknown action adds
            // an empty message.
            if ((primary != null) && (secondary != null)) {
                BufferCursor.addMessage(0, Strings.title, message);
            }
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    /**
     * The category list is cleared before reading, so the packet replaces it completely. Each
     * category carries exactly one member. The packet is ignored unless the category screen is
     * current.
     */
    public final void handleSlotsUpdate(Packet packet) {
        try {
            Screen2 screen = this.getCurrent();
            if (screen instanceof InventoryScreen3) {
                InventoryScreen3 categoryScreen = (InventoryScreen3) screen;
                categoryScreen.entries.clear();
                byte categories = packet.readByte();
                for (int i = 0; i < categories; i++) {
                    PartyRoster category = new PartyRoster();

                    category.locked = packet.readBoolean();

                    category.size = packet.readByte();
                    ObjectInfo itemType = new ObjectInfo();
                    itemType.kind = packet.readByte();
                    itemType.setIndex(packet.readByte());
                    itemType.width = packet.readShort();
                    itemType.label = packet.readString();
                    category.members.addElement(itemType);

                    categoryScreen.entries.addElement(category);
                }
                categoryScreen.syncState();
            }
        } catch (final Exception ex) {
        }
    }

    public final void handleJoinRequest(Packet packet) {
        try {
            // The name stays in the static field after this method returns, and the automatic
            // reply sends it back unchanged.
            PacketHandler.playerName = packet.readString();
            // The join is answered automatically with packet 41 only when a ready store exists and
            // the current screen has finished. Otherwise the player is asked through a dialog with
            // this handler as listener.
            if ((this.updateCurrent().store == null) || !this.updateCurrent().store.isReady() || !this.updateCurrent().isFinished) {
                GameData.getInstance().getScreen().showTitledDialog(PacketHandler.playerName + Strings.joinSuffix, Strings.title, 0xbb3, 0xbb2, this);
            } else {
                final Packet response = new Packet((byte) 41);
                response.writeString(PacketHandler.playerName);
                response.send();
            }
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleNewPlayer(Packet packet) {
        try {
            Player player = new Player();
            player.name = packet.readString();
            player.serverId = packet.readLong();
            player.subClass = packet.readByte();
            player.jobClass = packet.readByte();
            player.hairStyle = packet.readByte();
            player.skillPoints = packet.readInt();
            player.weaponRange = packet.readShort();

            Player.readWornItems(packet, player.equipped);
            Player.readWornItems(packet, player.storage);

            // The length prefix sets the spell count. Each id indexes GameData.shops, so an
            // out-of-range id ends the handler through the catch.
            Spell[] spells = new Spell[packet.readShort()];

            for (int i = 0; i < spells.length; i++) {
                final short spell = packet.readShort();
                spells[i] = GameData.getInstance().shops[spell].copy();
            }

            player.gender = packet.readByte();
            final String missionName = packet.readString();

            // The mission text and priority follow on the wire only when the mission name is
            // non-empty. An empty name ends the player record at this point.
            if (missionName.length() > 0) {

                player.activeMission = new KeyValue();
                player.activeMission.key = missionName;
                player.activeMission.text = packet.readString();
                player.activeMission.priority = packet.readByte();
            }
            player.update();

            // Spells are sorted ascending before the menu screen receives them.
            Arrays.sort(spells, Spell.ORDER_ASCENDING);
            this.pushScreen(new MenuScreen(this, player, spells));

        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handlePlayerStats(Packet packet) {
        try {
            final Player player = this.findCharacter(packet.readInt());
            player.hairStyle = packet.readByte();
            player.skillPoints = packet.readInt();
            // The wire value is scaled down by integer division, so 250 becomes 2 and 99 becomes
            // 0.
            player.attackRange = (short) (packet.readShort() / 100);
            player.pvpRank = packet.readByte();
            player.karma = packet.readByte();
            player.stamina = packet.readByte();
            player.isAway = packet.readBoolean();
            player.isHidden = packet.readBoolean();
            player.weaponRange = packet.readShort();
            player.mood = packet.readByte();
            this.menuHandler.rebuildItems();

        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    /**
     * The title is logged even when no character matches the name. The local player is matched
     * first; other characters are searched in list order and the first match wins.
     */
    public final void handlePlayerTitle(Packet packet) {
        try {
            final String playerName = packet.readString();
            final String title = packet.readString();
            BufferCursor.addMessage(0, playerName, title);
            Player player = null;
            if (!Player.getInstance().name.equals(playerName)) {
                for (int i = 0; i < this.characters.size(); i++) {
                    final Player other = (Player) this.characters.elementAt(i);
                    if (other.name.equals(playerName)) {
                        player = other;
                        break;
                    }
                }
            } else {
                player = Player.getInstance();
            }
            if (player != null) {
                player.speechBubble = new Tooltip(title);
            }
        } catch (final Exception ex) {
        }
    }

    public final void handlePlayerReset(Packet packet) {
        try {
            final Player player = this.findCharacter(packet.readInt());
            // Waypoints are cleared before the tick, so the tick does not advance along the old
            // path. The tile position from the packet is applied afterwards.
            player.waypoints.clear();
            player.tick();
            if (player.isLocalPlayer()) {
                player.resetTarget();
            }
            player.tileX = packet.readShort();
            player.tileY = packet.readShort();
            // Clearing this flag lets the movement code treat the player as idle again.
            PacketHandler.busy2 = false;

        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleRoomChange(Packet packet) {
        try {
            // The old page index is captured before it is overwritten, because the queued skill
            // effect below depends on whether the page actually changed.
            final int oldPageIndex = this.pageIndex;
            this.activeIndex = packet.readShort();
            this.pageIndex = packet.readByte();
            // Read unsigned, so the value ranges from 0 to 65535.
            this.currentName = packet.readUnsignedShort();
            // This runs only after all three room fields hold the new packet values.
            this.refreshSlots();

            if (oldPageIndex != this.pageIndex) {
                final ItemData objectGroup = this.currentSlotGroup();
                // A page index at or beyond the group's extras count queues effect 85; otherwise
                // effect 105 is queued. When there is no group, the else branch is taken.
                if ((objectGroup != null) && (this.pageIndex >= objectGroup.extras.size())) {
                    Player.getInstance().commands.addElement(new SkillEffect(85, 0, 0));
                } else {
                    Player.getInstance().commands.addElement(new SkillEffect(105, 0, 0, 2));
                }
            }

            final Screen2 screen = this.getCurrent();
            if (screen instanceof ShopScreen) {
                final ShopScreen shopScreen = (ShopScreen) screen;
                shopScreen.rebuildLevelList();
                shopScreen.rebuildUpgradeList();
            }

            this.menuHandler.rebuildItems();

        } catch (final Exception ex) {
        }
    }

    public final void handleMessageEvent(Packet packet) {
        try {
            final Player player = this.findCharacter(packet.readInt());
            final SkillEffect command = new SkillEffect(packet.readShort(), 0, 0);
            player.commands.addElement(command);
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleSlotStatus(Packet packet) {
        try {
            final AnimatedSprite slotObject = (AnimatedSprite) this.cardSlots.elementAt(packet.readShort());
            slotObject.state = packet.readByte();
            // State 6 clears the current target, but only when the target is this very slot.
            if ((slotObject.state == 6) && (this.updateCurrent().target != null) && this.updateCurrent().target.equals(slotObject)) {
                this.updateCurrent().target = null;
            }
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleAddEntity(Packet packet) {
        try {
            final Enemy mapEntity = new Enemy();
            mapEntity.readFrom(packet);
            this.effectList.addElement(mapEntity);
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleRemoveEntity(Packet packet) {
        try {
            final short id = packet.readShort();
            for (int i = 0; i < this.effectList.size(); i++) {
                final Enemy mapEntity = (Enemy) this.effectList.elementAt(i);
                if (mapEntity.id == id) {
                    this.effectList.remove(i);
                }
            }
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleEntityUpdate(Packet packet) {
        try {
            final Enemy mapEntity = this.findBuildingById(packet.readShort());
            // Levels of 0 or below are raised to 1 before the entity is shown in state 2.
            if (mapEntity.level <= 0) {
                mapEntity.level = 1;
            }
            mapEntity.state = 2;
            mapEntity.spriteX = packet.readShort();
            mapEntity.spriteY = packet.readShort();

        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleEntityPosition(Packet packet) {
        try {
            final Enemy mapEntity = this.findBuildingById(packet.readShort());
            mapEntity.state = packet.readByte();
            mapEntity.setPosition(packet.readShort(), packet.readShort());
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleEntityName(Packet packet) {
        try {
            final Enemy mapEntity = this.findBuildingById(packet.readShort());
            final String line = packet.readString();
            mapEntity.nameTag = new Tooltip(line);
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleItemChange(Packet packet) {
        try {
            final int timer = packet.readInt();
            final short entityId = packet.readShort();
            final short itemId = packet.readShort();
            // Only the first floating item with the matching id is updated.
            for (int i = 0; i < this.actionList.size(); i++) {
                final FloatingItem fItem = (FloatingItem) this.actionList.elementAt(i);
                if (fItem.id == entityId) {
                    fItem.spawnDelay = timer;
                    fItem.item.templateId = itemId;
                    break;
                }
            }

            // Item 224 closes a progress dialog left on top of the screen stack
            if (itemId == 224) {
                // This runs whether or not a floating item matched above.
                this.countdownTicks = 1000;

                if (this.screenStack.lastElement() instanceof ProgressDialog) {
                    this.screenStack.remove(this.screenStack.lastElement());
                }
            }
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleCounterUpdate(Packet packet) {
        try {
            final Player player = this.findCharacter(packet.readInt());
            player.faceStyle = packet.readByte();
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleDataTable(Packet packet) {
        try {
            final Screen2 screen = this.getCurrent();
            if (screen instanceof TradeWindow) {
                final TradeWindow offerScreen = (TradeWindow) screen;
                // The entry layout must match the stream byte for byte: a discarded lead byte,
                // title, level, timestamp, slot and note. In special mode the timestamp is an
                // 8-byte long, otherwise a 4-byte int. If neither screen type is current, the
                // packet is left unread.
                final RecordEntry[] entries = new RecordEntry[packet.readUnsignedByte()];
                for (int i = 0; i < entries.length; i++) {
                    entries[i] = new RecordEntry();
                    // leading byte of each entry is skipped
                    packet.readByte();
                    entries[i].title = packet.readString();
                    entries[i].level = packet.readShort();
                    if (TradeWindow.isSpecialMode()) {
                        entries[i].timestamp = packet.readLong();
                    } else {
                        entries[i].timestamp = packet.readInt();
                    }
                    entries[i].slot = packet.readByte();
                    entries[i].note = packet.readString();
                }
                offerScreen.entries = entries;
                offerScreen.createList();
            } else if (screen instanceof InventoryScreen2) {
                final InventoryScreen2 inventoryScreen = (InventoryScreen2) screen;
                final RecordEntry[] entries = new RecordEntry[packet.readUnsignedByte()];
                for (int i = 0; i < entries.length; i++) {
                    entries[i] = new RecordEntry();
                    packet.readByte();
                    entries[i].title = packet.readString();
                    entries[i].level = packet.readShort();
                    entries[i].timestamp = packet.readInt();
                    entries[i].slot = packet.readByte();
                    entries[i].note = packet.readString();
                }
                inventoryScreen.allItems = entries;
                inventoryScreen.applyFilter();
            }
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleEntityValue(Packet packet) {
        try {
            final Enemy mapEntity = this.findBuildingById(packet.readShort());
            mapEntity.hp = packet.readInt();
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleValueChange(Packet packet) {
        try {
            final Enemy mapEntity = this.findBuildingById(packet.readShort());
            int hpBefore = packet.readInt();
            boolean critical = false;
            // The trailing flag gets its own try, so a packet that ends before it still yields a
            // popup with critical left false. The outer handler is not reached in that case.
            try {
                critical = packet.readBoolean();
            } catch (final Exception ex) {
                GameUtil.noOp4();
            }
            if (mapEntity != null) {

                if (hpBefore == mapEntity.hp) {
                    if (mapEntity.getInfo().level != 8) {
                        FloatingText.addPopup("", mapEntity, mapEntity.topY + 10, 2);
                    }
                } else if (critical) {
                    // The popup shows stored hp minus the packet value: stored 100 and packet 70
                    // give "30". A packet equal to the stored hp gives the empty style-2 popup,
                    // except for entities whose info level is 8.
                    FloatingText.addPopup("" + (mapEntity.hp - hpBefore), mapEntity, mapEntity.topY + 10, 1);
                } else {
                    FloatingText.addPopup("" + (mapEntity.hp - hpBefore), mapEntity, mapEntity.topY + 10, 0);
                }
                mapEntity.hp = hpBefore;
            }
            // Reaching exactly 0 starts the entity's respawn with its own delay. Negative values
            // do not trigger it.
            if (mapEntity.hp == 0) {
                mapEntity.respawn(mapEntity.respawnDelay);
            }
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleAddAction(Packet packet) {
        try {
            // The item's tile and target start out equal, so it begins at rest at the position it
            // was sent with.
            final Enemy mapEntity = this.findBuildingById(packet.readShort());
            final FloatingItem fItem = new FloatingItem();
            fItem.spawnDelay = packet.readInt();
            fItem.id = packet.readShort();
            final short x = packet.readShort();
            fItem.tileX = x;
            fItem.targetX = x;
            final short y = packet.readShort();
            fItem.tileY = y;
            fItem.targetY = y;
            fItem.item = new Item();
            fItem.item.readFrom(packet);
            mapEntity.pendingItems.addElement(fItem);
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleEntityReset(Packet packet) {
        try {
            final Enemy mapEntity = this.findBuildingById(packet.readShort());
            // Buffs are cleared and the entity is moved home before the new fields are read. A
            // state of 0 switches the render state to 14 and spawns sprite 143 at its tile column
            // and home value.
            mapEntity.buffList.clear();
            mapEntity.setPosition(mapEntity.homeX, mapEntity.homeY);
            mapEntity.animId = packet.readShort();
            mapEntity.direction = packet.readByte();
            mapEntity.hp = packet.readInt();
            mapEntity.maxHp = packet.readInt();
            mapEntity.maxMp = packet.readInt();
            mapEntity.speed = packet.readByte();
            mapEntity.state = packet.readByte();
            if (mapEntity.state == 0) {
                mapEntity.renderState = 14;
                this.updateCurrent().effects3.addElement(new AnimatedSprite2(143, mapEntity.tileX, mapEntity.getHomeValue()));
            }

        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleEntityLink(Packet packet) {
        try {
            final Enemy mapEntity = this.findBuildingById(packet.readShort());
            final Player target = this.findCharacter(packet.readInt());
            mapEntity.attachTo(target);
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleEntityCopy(Packet packet) {
        try {
            final Enemy mapEntity = this.findBuildingById(packet.readShort());
            final Enemy other = this.findBuildingById(packet.readShort());
            mapEntity.attachTo(other);
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleHealthChange(Packet packet) {
        try {
            final Player player = this.findCharacter(packet.readInt());
            // Wire order is mp, then hp, then the critical flag; mp is applied before any hp
            // comparison.
            player.mp = packet.readInt();
            final int hpBefore = packet.readInt();
            final boolean critical = packet.readBoolean();
            // A packet value above current hp is a heal: hp 40 and packet 55 show "+15" in style
            // 11. A lower value shows current minus new, for example 55 and 40 give "15", in style
            // 4 when critical and style 3 otherwise.
            if (hpBefore > player.hp) {
                FloatingText.addPopup("+" + (hpBefore - player.hp), player, player.topY + 10, 11);
            } else if (hpBefore == player.hp) {
                FloatingText.addPopup("", player, player.topY + 10, 5);
            } else if (critical) {
                FloatingText.addPopup("" + (player.hp - hpBefore), player, player.topY + 10, 4);
            } else {
                FloatingText.addPopup("" + (player.hp - hpBefore), player, player.topY + 10, 3);
            }
            player.hp = hpBefore;
            // Spawn coordinates and the status text are present only when the new hp is at or
            // below zero, so they are read only on this branch. Negative hp is clamped to 0 first.
            if (player.hp <= 0) {
                player.hp = 0;
                player.spawnX = packet.readShort();
                player.spawnY = packet.readShort();
                player.setStatusMessage(packet.readString());
            } else {
                player.resetState();
            }
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleDialogOpen(Packet packet) {
        try {
            final short slotIndex = packet.readShort();
            final String optionsString = packet.readString();
            final String[] options = GameUtil.splitString(optionsString, ";");
            // The menu title is chosen by the local player's gender, which indexes
            // Strings.menuTitles.
            this.pushScreen(new SubMenuScreen(this, Strings.menuTitles[Player.getInstance().gender], options, slotIndex));

            // Only the first pending start flag that is set gets checked, in the order A, C, B. If
            // the slot's kind does not match (99 for A and C, 28 for B), that flag is cleared.
            // Otherwise a transaction request goes out with mode 1, or mode 0 for B.
            if (ShopMenu.startRequestedA) {
                if (((AnimatedSprite) this.updateCurrent().cardSlots.get(slotIndex)).kind != 99) {
                    ShopMenu.startRequestedA = false;
                } else {
                    sendTransactionRequest(slotIndex, 0x01);
                }
            } else if (ShopMenu.startRequestedC) {
                if (((AnimatedSprite) this.updateCurrent().cardSlots.get(slotIndex)).kind != 99) {
                    ShopMenu.startRequestedC = false;
                } else {
                    sendTransactionRequest(slotIndex, 0x01);
                }
            } else if (ShopMenu.startRequestedB) {
                if (((AnimatedSprite) this.updateCurrent().cardSlots.get(slotIndex)).kind != 28) {
                    ShopMenu.startRequestedB = false;
                } else {
                    sendTransactionRequest(slotIndex, 0x00);
                }
            }
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handlePromptOpen(Packet packet) {
        try {
            // An open submenu is dismissed first, so the new one replaces it instead of stacking.
            Screen2 screen = this.updateCurrent().getCurrent();
            if (screen instanceof SubMenuScreen) {
                final SubMenuScreen menuScreen = (SubMenuScreen) screen;
                menuScreen.dismiss();
            }
            final String title = packet.readString();
            final String optionsString = packet.readString();
            String[] options;
            // An empty options string produces a zero-length array, so no empty option is created.
            if (optionsString.length() > 0) {
                options = GameUtil.splitString(optionsString, ";");
            } else {
                options = new String[0];
            }
            this.pushScreen(new SubMenuScreen(this, title, options, -4));
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleMenuOpen(Packet packet) {
        try {
            Screen2 screen = this.updateCurrent().getCurrent();
            if (screen instanceof SubMenuScreen) {
                final SubMenuScreen menuScreen = (SubMenuScreen) screen;
                menuScreen.dismiss();
            }
            final String title = packet.readString();
            final String optionsString = packet.readString();
            final String[] options = GameUtil.splitString(optionsString, ";");
            this.pushScreen(new SubMenuScreen(this, title, options, -2));
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleEquipItem(Packet packet) {
        try {
            final Player player = this.findCharacter(packet.readInt());

            final short missionId = packet.readShort();
            final ImageInfo missionInfo = GameData.getInstance().missions[missionId];
            // an effect of the same type is replaced
            for (int i = 0; i < player.effects.size(); i++) {
                final TimedBar buff = (TimedBar) player.effects.elementAt(i);
                // Only the first effect whose type matches is removed, because the loop stops
                // after one removal.
                if (buff.getInfo().type == missionInfo.type) {
                    player.effects.remove(i);
                    break;
                }
            }
            // The wire order for the bar is int, long, int, read left to right in argument order.
            final TimedBar buff = new TimedBar(missionId, packet.readInt(), packet.readLong(), packet.readInt(), player);
            player.effects.add(buff);
            // Adding a bar of type 6, 7 or 0 resets the matching counter: bufferA, bufferB or
            // count.
            if (buff.getInfo().type == 6) {
                this.bufferA = 0;
            }
            if (buff.getInfo().type == 7) {
                this.bufferB = 0;
            }
            if (buff.getInfo().type == 0) {
                this.count = 0;
            }
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleUnequipItem(Packet packet) {
        try {
            final Player player = this.findCharacter(packet.readInt());
            final short buffId = packet.readShort();
            // Removal matches on the bar's slot rather than its type, and stops at the first
            // match.
            for (int i = 0; i < player.effects.size(); i++) {
                final TimedBar buff = (TimedBar) player.effects.elementAt(i);
                if (buff.slot == buffId) {
                    player.effects.remove(i);
                    break;
                }
            }
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleEntityEquip(Packet packet) {
        try {
            final Enemy mapEntity = this.findBuildingById(packet.readShort());
            final short missionId = packet.readShort();
            final ImageInfo missionInfo = GameData.getInstance().missions[missionId];
            // Entity bars are replaced by type in the same way as player bars.
            for (int i = 0; i < mapEntity.buffList.size(); i++) {
                final TimedBar buff = (TimedBar) mapEntity.buffList.elementAt(i);
                if (buff.getInfo().type == missionInfo.type) {
                    mapEntity.buffList.remove(i);
                    break;
                }
            }
            final TimedBar buff = new TimedBar(missionId, packet.readInt(), packet.readLong(), packet.readInt(), mapEntity);
            mapEntity.buffList.add(buff);

        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleSkillSet(Packet packet) {
        try {
            final Enemy mapEntity = this.findBuildingById(packet.readShort());
            // Stats are read only while a stats dialog is open. The number of shorts read equals
            // the dialog's stats array length.
            if ((this.updateCurrent().activeDialog != null) && (this.updateCurrent().activeDialog instanceof StatsScreen)) {
                final StatsScreen statsScreen = (StatsScreen) this.updateCurrent().activeDialog;
                for (int i = 0; i < statsScreen.stats.length; i++) {
                    statsScreen.stats[i] = packet.readShort();
                }
                statsScreen.buildLines(mapEntity);
            }
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleEntityState(Packet packet) {
        try {
            final Enemy mapEntity = this.findBuildingById(packet.readShort());

            mapEntity.state = 4;
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }
}
