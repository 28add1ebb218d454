package com.app.login;
import com.game.menu.LoadingTipPanel;
import com.game.menu.MainMenuScreen;
import com.game.menu.DialogScreen;
import com.game.menu.InventoryScreen3;
import com.game.menu.TradeWindow;
import com.game.screens.BufferCursor;
import com.ui.ActionButton;
import com.ui.RingMenu;
import com.ui.screen.MapObject;
import com.ui.screen.ScreenManager;
import com.game.screen.Screen2;
import com.game.bubble.Item;
import com.game.bubble.FloatingItem;
import com.game.bubble.SelectionBox;
import com.game.bubble.Enemy;
import com.game.bubble.AnimatedSprite;
import com.game.bubble.SkillEffect;
import com.game.bubble.TextPanel;
import com.game.bubble.DragMover;
import com.game.bubble.Portal;
import com.game.bubble.ItemData;
import com.game.bubble.PartyRoster;
import com.game.bubble.RecordEntry;
import com.game.bubble.SpriteInfo;
import com.game.bubble.GameUtils;
import com.game.bubble.Player;
import com.game.bubble.PositionSync;
import com.game.bubble.TimedBar;
import com.game.bubble.ObjectInfo;

import java.io.IOException;
import java.util.Vector;

public final class PacketHandler extends ScreenManager {

    public Vector characters;
    private Vector blocks;
    public Vector actionList;
    private boolean flagT;
    private Vector effectList;
    public Vector cardSlots;
    private Vector dropped;
    public Vector effects;
    public Vector effects3;
    public PartyRoster store;
    private Vector buffs;
    public Vector particles;
    public String title;
    private RingMenu rightPanel;

    public short mapId;
    public int mode;
    public short agility;
    public Vector children;
    public int damage;
    public int armor;
    public int ammo;
    public int offsetX;
    public int currentName;
    public MapObject target;
    public SpriteInfo[] slots;
    public boolean isLoading;
    public boolean paused;
    public long elapsedTime;
    public long elapsed;
    public long counter;
    private short saveVersion;
    public short mapWidth;
    public short mapHeight;
    public static boolean busy2;
    public int level2;
    public long elapsed2;
    public short itemCount;
    public LoadingTipPanel activeScene;
    private boolean busy3;
    private int borderTop;
    private ActionButton infoButton;
    private ActionButton backButton;
    public static Vector allInstances = new Vector<>();
    public boolean busy;

    public final void showText(com.e.network.Packet packet) {
        try {
            byte byte0 = packet.readByte();
            ItemData iconId = currentSlotGroup();
            Vector message = new Vector();
            String[] s;
            if (byte0 == -1) {
                s = GameUtils.splitString(iconId.description, "\\n");
            } else if (byte0 == -2) {
                s = GameUtils.splitString(iconId.iconName, "\\n");
            } else {
                s = GameUtils.splitString(((Portal) iconId.extras.elementAt(byte0)).text, "\\n");
            }
            for (int i = 0; i < s.length; i++) {
                String[] s1 = s[i].split("@");
                if (s1.length == 1) {
                    String s2 = s[i].replaceAll("#", Player.getInstance().currentName).replaceAll("\\$", com.e.network.GameData.getInstance().levels[Player.getInstance().jobClass].name);
                    if (Player.getInstance().gender == 0) {
                        s2 = s2.replaceAll("\\^", com.game.bubble.Strings.maleCaret).replaceAll("\\*", com.game.bubble.Strings.maleStar).replaceAll("\\~", com.game.bubble.Strings.maleTilde).replaceAll("\\&", com.game.bubble.Strings.maleAmp);
                    } else {
                        s2 = s2.replaceAll("\\^", com.game.bubble.Strings.femaleCaret).replaceAll("\\*", com.game.bubble.Strings.femaleStar).replaceAll("\\~", com.game.bubble.Strings.femaleTilde).replaceAll("\\&", com.game.bubble.Strings.femaleAmp);
                    }
                    message.addElement(new TextPanel(Player.getInstance().drawables, s2, (byte) 1));
                } else {
                    String s3 = s1[1].replaceAll("#", Player.getInstance().currentName).replaceAll("\\$", com.e.network.GameData.getInstance().levels[Player.getInstance().jobClass].name);
                    if (Player.getInstance().gender == 0) {
                        s3 = s3.replaceAll("\\^", com.game.bubble.Strings.maleCaret).replaceAll("\\*", com.game.bubble.Strings.maleStar).replaceAll("\\~", com.game.bubble.Strings.maleTilde).replaceAll("\\&", com.game.bubble.Strings.maleAmp);
                    } else {
                        s3 = s3.replaceAll("\\^", com.game.bubble.Strings.femaleCaret).replaceAll("\\*", com.game.bubble.Strings.femaleStar).replaceAll("\\~", com.game.bubble.Strings.femaleTilde).replaceAll("\\&", com.game.bubble.Strings.femaleAmp);
                    }
                    // "%" picks the speaker that belongs to the player's job class
                    final int targetId;
                    if (s1[0].equals("%")) {
                        switch (Player.getInstance().jobClass) {
                            case 1:
                                targetId = 5;
                                break;
                            case 2:
                                targetId = 7;
                                break;
                            case 3:
                                targetId = 6;
                                break;
                            case 4:
                                targetId = 8;
                                break;
                            case 5:
                                targetId = 4;
                                break;
                            default:
                                targetId = -1;
                                break;
                        }
                    } else {
                        targetId = Integer.parseInt(s1[0]);
                    }
                    AnimatedSprite entityObj2 = findEntityById(targetId);
                    message.addElement(new TextPanel(entityObj2.getData().iconIds[0], s3, (byte) 0));
                }
            }
            showDialog(new DialogScreen(this, message, byte0));
        } catch (Exception e) {
            GameUtils.onError();
        }
    }

    public final void removeItem(com.e.network.Packet packet) {
        try {
            Enemy matArray =
                    findBuildingById(packet.readShort());
            short size = packet.readShort();
            for (int idx = 0; idx < matArray.timedBars.size(); idx++) {
                if (((TimedBar) matArray.timedBars.elementAt(idx)).slot == size) {
                    matArray.timedBars.remove(idx);
                    break;
                }
            }
        } catch (Exception e) {
            GameUtils.onError();
        }
    }

    public final void resetPosition(com.e.network.Packet packet) {
        try {
            Player character =
                    findCharacter(packet.readInt());
            character.hp = character.maxHp = packet.readInt();
            character.mp = character.maxMp = packet.readInt();
            character.state4 = 0;
            character.commands.addElement(new SkillEffect(91, character.getCenterX(), character.getCenterY(), 4));
            Screen2 screen = updateCurrent().getCurrent();
            if (screen instanceof MainMenuScreen) {
                ((MainMenuScreen) screen).refresh();
            }
        } catch (Exception e) {
            GameUtils.onError();
        }
    }

    public final void readEffects(com.e.network.Packet packet) {
        try {
            Player character = findUnit(packet.readInt());
            Item item1 = new Item();
            item1.readFrom(packet);
            if (item1.templateId >= 0) {
                character.equipped[1] = item1;
            } else {
                character.equipped[1] = null;
            }
            item1 = new Item();
            item1.readFrom(packet);
            if (item1.templateId >= 0) {
                character.equipped[10] = item1;
            } else {
                character.equipped[10] = null;
            }
            item1 = new Item();
            item1.readFrom(packet);
            if (item1.templateId >= 0) {
                character.equipped[12] = item1;
            } else {
                character.equipped[12] = null;
            }
            item1 = new Item();
            item1.readFrom(packet);
            if (item1.templateId >= 0) {
                character.equipped[14] = item1;
            } else {
                character.equipped[14] = null;
            }
        } catch (Exception e) {
            GameUtils.onError();
        }
    }

    public final void readInventory(com.e.network.Packet packet) {
        try {
            store.members.clear();
            store.locked = packet.readBoolean();
            byte byte0 = packet.readByte();
            for (int i = 0; i < byte0; i++) {
                ObjectInfo objectInfo = new ObjectInfo();
                objectInfo.kind = packet.readByte();
                objectInfo.setIndex(packet.readByte());
                objectInfo.width = packet.readShort();
                objectInfo.label = packet.readString();
                store.members.addElement(objectInfo);
            }

            Screen2 currentScreen = getCurrent();
            if (currentScreen instanceof InventoryScreen3) {
                ((InventoryScreen3) currentScreen).syncState();
            }
            infoButton.setEnabled(store.isEmpty());
        } catch (Exception e) {
            GameUtils.onError();
        }
    }

    public final void readLabel(com.e.network.Packet packet) {
        Player playerObj;
        try {
            playerObj = findCharacter(packet.readInt());
            if (playerObj == null) {
                return;
            }
        } catch (Exception e1) {
            GameUtils.onError();
            return;
        }
        try {
            String s = packet.readString();
            if (s.length() > 0) {
                playerObj.activeMission = new com.game.bubble.KeyValue();
                playerObj.activeMission.key = s;
                playerObj.activeMission.text = packet.readString();
                playerObj.activeMission.priority = packet.readByte();
            } else {
                playerObj.activeMission = null;
            }
        } catch (Exception e) {
        }
    }

    public final void linkPair(com.e.network.Packet packet) {
        try {
            Player player1 = findCharacter(packet.readInt());
            player1.faceStyle = packet.readByte();
            Player player2 = findCharacter(packet.readInt());
            player2.faceStyle = packet.readByte();
            if (player1.id == Player.getInstance().id) {
                player1.lastMapId = player2.id;
                com.e.network.GameData.getInstance().getScreen().showStatus((new StringBuilder()).append(player2.currentName).append(com.game.bubble.Strings.joinedSuffix).toString(), 0xfffff600);
                target = player2;
                busy3 = true;
            } else if (player2.id == Player.getInstance().id) {
                player2.lastMapId = player1.id;
                com.e.network.GameData.getInstance().getScreen().showStatus((new StringBuilder()).append(player1.currentName).append(com.game.bubble.Strings.joinedSuffix).toString(), 0xfffff600);
                target = player1;
                busy3 = true;
            }
        } catch (Exception e) {
            GameUtils.onError();
        }
    }

    public final void linkUnits(com.e.network.Packet packet) {
        try {
            Player player1 = findCharacter(packet.readInt());
            Player player2 = findCharacter(packet.readInt());
            String s;
            if (player1.id == Player.getInstance().id) {
                player1.lastMapId = player2.id;
                s = (new StringBuilder()).append(com.game.bubble.Strings.whisperPrefix).append(player2.currentName).append(".").toString();
                BufferCursor.addMessage(7, com.game.bubble.Strings.titleText, s);
                com.e.network.GameData.getInstance().getScreen().showStatus(s, 0xfffff600);
                target = player2;
                busy3 = true;
            } else if (player2.id == Player.getInstance().id) {
                player1.isGuest = true;
                s = (new StringBuilder()).append(player1.currentName).append(com.game.bubble.Strings.requestSuffix).toString();
                BufferCursor.addMessage(7, com.game.bubble.Strings.titleText, s);
                com.e.network.GameData.getInstance().getScreen().showStatus(s, 0xfffff600);
                target = player1;
                busy3 = true;
            }
        } catch (Exception e) {
            GameUtils.onError();
        }
    }

    public final void loadState(com.e.network.Packet packet) throws IOException {
        Player.getInstance().resetTarget();
        Player.getInstance().lastMapId = -1;
        saveVersion = packet.readShort();
        mapId = packet.readShort();
        Player.getInstance().posX = PositionSync.lastX = packet.readShort();
        Player.getInstance().posY = PositionSync.lastY = packet.readShort();
        actionList.clear();
        characters.clear();
        effectList.clear();
        cardSlots.clear();
        dropped.clear();
        blocks.clear();
        AnimatedSprite animObj;
        short short1;
        short short0 = packet.readShort();
        for (short1 = 0; short1 < short0; ++short1) {
            FloatingItem floatItem = new FloatingItem();
            floatItem.spawnDelay = packet.readInt();
            floatItem.priority = packet.readShort();
            floatItem.posX
                    = floatItem.targetX = packet.readShort();
            floatItem.posY
                    = floatItem.targetY = packet.readShort();
            floatItem.item = new Item();
            floatItem.item.readFrom(packet);
            actionList.addElement(floatItem);
        }

        short short11 = packet.readUnsignedByte();
        for (short1 = 0; short1 < short11; ++short1) {
            readEntry(packet);
        }

        short short12 = packet.readShort();
        for (short1 = 0; short1 < short12; ++short1) {
            Enemy captionObj = new Enemy();
            captionObj.readFrom(packet);
            effectList.addElement(captionObj);
        }

        short short13 = packet.readShort();
        for (short1 = 0; short1 < short13; ++short1) {
            animObj = new AnimatedSprite(packet.readByte(), packet.readShort(), packet.readShort(), packet.readShort());
            animObj.priority = short1;
            cardSlots.addElement(animObj);
        }

        // each combo row holds two endpoints of five values; keep the one on this map
        for (int idx = 0; idx < com.e.network.GameData.getInstance().comboTable.length; ++idx) {
            if (com.e.network.GameData.getInstance().comboTable[idx][0] == mapId) {
                SelectionBox box = new SelectionBox(0, 0);
                box.setFrame(com.e.network.GameData.getInstance().comboTable[idx][0], com.e.network.GameData.getInstance().comboTable[idx][1], com.e.network.GameData.getInstance().comboTable[idx][2], com.e.network.GameData.getInstance().comboTable[idx][3], com.e.network.GameData.getInstance().comboTable[idx][4]);
                dropped.addElement(box);
            } else if (com.e.network.GameData.getInstance().comboTable[idx][5] == mapId) {
                SelectionBox box = new SelectionBox(0, 0);
                box.setFrame(com.e.network.GameData.getInstance().comboTable[idx][5], com.e.network.GameData.getInstance().comboTable[idx][6], com.e.network.GameData.getInstance().comboTable[idx][7], com.e.network.GameData.getInstance().comboTable[idx][8], com.e.network.GameData.getInstance().comboTable[idx][9]);
                dropped.addElement(box);
            }
        }

        loadMap();
        refreshSlots();
        busy2 = false;
        Player.getInstance().faceStyle = packet.readByte();
        elapsedTime = packet.readLong();
        offsetX = packet.readInt();
        isLoading = packet.readBoolean();
        paused = packet.readBoolean();
    }

    public final void handleCursorAction(com.game.bubble.Cursor cursorObj) {
        Player.getInstance().resetTarget();
        Portal portalObj = updateCurrent().currentSlot();
        final int actionId;
        if (cursorObj.current >= 0) {
            actionId = cursorObj.current;
        } else {
            ItemData currentItem = currentSlotGroup();
            if (portalObj != null) {
                actionId = portalObj.targetId;
            } else if (currentItem != null) {
                actionId = currentItem.slot;
            } else {
                actionId = -1;
            }
        }
        if (actionId >= 0) {
            if ((getMapTile().isKindTwo() || getMapTile().isKindThree())) {
                if (com.e.network.GameData.getInstance().texts[actionId].isBlocking() && actionId != mapId) {
                    cursorObj.anchor = 45;
                    sendCursorAction(cursorObj);

                } else if (com.e.network.GameData.getInstance().texts[actionId].isFriendly() && actionId != mapId) {
                    if (updateCurrent().findEntityById(cursorObj.anchor) != null) {
                        cursorObj.current = updateCurrent().mapId;
                    } else {
                        cursorObj.anchor = 101;
                        sendCursorAction(cursorObj);
                    }
                }
            }
        }
        if (portalObj != null) {
            if (portalObj.type == 17) {
                showStatus(com.game.bubble.Strings.enterMessageA, 0xfffff600);
            } else if (portalObj.type == 21) {
                showStatus(com.game.bubble.Strings.enterMessageB, 0xfffff600);
            } else if (portalObj.type == 22) {
                showStatus(com.game.bubble.Strings.enterMessageC, 0xfffff600);
            } else if (portalObj.type == 10) {
                if (portalObj.targetId != mapId) {
                    showStatus(com.game.bubble.Strings.enterMessageOther, 0xffffffff);
                } else {
                    showStatus(com.game.bubble.Strings.enterMessageSelf, 0xffffffff);
                }
            } else {
                updateCurrent().pendingAction = cursorObj;
            }
        } else {
            updateCurrent().pendingAction = cursorObj;
        }
    }

    @Override
    public final void enter() {
        if (!isIdle()) {
            if (pressedButton != null) {
                pressedButton.index = -1;
            }
        } else if (dpad.isConfirm()) {
            com.game.menu.ShopMenu.getInstance().setEnabled(false);
            changeNpcTarget(Player.getInstance().currentSkill, false);
            dpad.reset();
        } else if (dpad.isUp()) {
            Player.getInstance().moveUp();
            DragMover.heading = 90;
            flagT = true;
        } else if (dpad.isDown()) {
            Player.getInstance().moveDown();
            DragMover.heading = 270;
            flagT = true;
        } else if (dpad.isLeft()) {
            Player.getInstance().moveLeft();
            DragMover.heading = 180;
            flagT = true;
        } else if (dpad.isRight()) {
            Player.getInstance().moveRight();
            DragMover.heading = 0;
            flagT = true;
        } else if (flagT) {
            flagT = false;
            Player.getInstance().cancelMovement();
        }
    }

    public final void readSlots(com.e.network.Packet packet) {
        try {
            Screen2 screenObj = getCurrent();
            if (screenObj instanceof TradeWindow) {
                TradeWindow tradeInvWindow = (TradeWindow) screenObj;
                final RecordEntry[] donations = new RecordEntry[packet.readUnsignedByte()];
                for (int idx = 0; idx < donations.length; ++idx) {
                    donations[idx] = new RecordEntry();
                    donations[idx].title = packet.readString();
                    donations[idx].level = packet.readShort();
                    donations[idx].timestamp = packet.readInt();
                    donations[idx].slot = packet.readInt();
                    donations[idx].note = packet.readString();
                }
                tradeInvWindow.entries = donations;
                tradeInvWindow.createList();
            }
        } catch (Exception e) {
            GameUtils.onError();
        }
    }

    public final void readCounters(com.e.network.Packet packet) {
        try {
            Player.getInstance().shopLevel = packet.readInt();
            Player.getInstance().weight = packet.readInt();
            short short0 = packet.readShort();
            for (int i = 0; i < short0; ++i) {
                Item invItem = new Item();
                invItem.readFrom(packet);
                if (invItem.obtainedTime == 0L) {
                    Player.getInstance().inventory[invItem.sortIndex] = null;
                } else {
                    Player.getInstance().inventory[invItem.sortIndex] = invItem;
                }
            }

            for (int idx = 0; idx < screenStack.size(); ++idx) {
                Screen2 screenObj = (Screen2) screenStack.get(idx);
                if (screenObj instanceof com.app.menu.MenuScreen) {
                    ((com.app.menu.MenuScreen) screenObj).loadItemList();
                    break;
                }
            }
        } catch (Exception e) {
            GameUtils.onError();
        }
    }

    public final Player findUnit(int targetId) {
        Player player;
        for (int i = 0; i < characters.size(); i++) {
            player = (Player) characters.elementAt(i);
            if (player.id == targetId) {
                return player;
            }
        }
        player = null;
        return player;
    }
}
