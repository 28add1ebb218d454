/*
 * Popup list menu whose rows come from comma-separated strings: the part before the first comma is
 * shown, and the remaining parts become the rows of a nested menu. A click on the scroll list arms
 * pendingAction, and update counts it down and, on reaching zero, acts on the selected row
 * according to menuId. Server menus send the row back in a packet or open a nested menu that
 * remembers the parent row. Menus with ids -2 to -4 send fixed packets. Any other negative id
 * dispatches through itemIds to fixed sub-menus, other screens or PacketHandler requests. A Player
 * callback supplies the name used by player actions and the panel title.
 */
package com.game.menu;

import app.graphics.GameCanvas;
import com.game.screens.BufferCursor;
import com.app.login.PacketHandler;
import com.app.login.VersionScreen;
import com.game.GameApp;
import com.game.bubble.AnimatedSprite;
import com.game.bubble.GameUtil;
import com.game.bubble.Hitbox2;
import com.game.bubble.ItemData;
import com.game.bubble.Player;
import com.game.bubble.Portal;
import com.game.bubble.ScrollView;
import com.game.bubble.Strings;
import com.e.network.BitmapFont2;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.Packet;
import com.ui.screen.MapObject;
import com.ui.screen.PlainScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;

import java.util.Vector;

public final class SubMenuScreen extends PlainScreen {
	/**
	 * Non-empty items, each carrying a tag prefix; row i of the scroll list paints items4[i].
	 */
	private String[] items4;
	/**
	 * Caption wrapped to width - 18, one entry per 14-px line in paint.
	 */
	private Vector lines;
	private ScrollView scrollList;
	/**
	 * parentId stays -1 except in nested menus, where it holds the parent's selected row; menuId
	 * -1 routes update to the itemIds switch; pendingAction is the countdown a click sets.
	 */
	private int parentId = -1, menuId = -1, pendingAction;
	/**
	 * Per-row action codes for the itemIds switch, aligned with items4 rather than with the raw
	 * items array.
	 */
	private int[] itemIds;
	/**
	 * Only read as a Player: for its name in the title and in actions 50–61.
	 */
	private MapObject callback;

	/**
	 * Top-level menu with no parent; when activeIndex is at most 10 it looks up the entities for
	 * the current slot group and slot by id, without keeping the results.
	 */
	public SubMenuScreen(ScreenManager navigator, String caption, String[] items, int menuId) {
		this.initItems(navigator, caption, items);
		this.menuId = menuId;
		if (PacketHandler.updateCurrent().activeIndex <= 10) {
			ItemData selectedItem = PacketHandler.updateCurrent().currentSlotGroup();
			Portal playerCursor = PacketHandler.updateCurrent().currentSlot();
			if (selectedItem != null) {
				PacketHandler.updateCurrent().findEntityById(selectedItem.count);
			}
			if (playerCursor != null) {
				PacketHandler.updateCurrent().findEntityById(playerCursor.id);
			}
		}
	}

	/**
	 * Used by update for a row with comma sub-items: menuId is carried over from the parent and
	 * parentId is the parent's selected row, so a pick here sends both rows.
	 */
	private SubMenuScreen(ScreenManager navigator, String caption, String[] items, int menuId, int parentId) {
		this.initItems(navigator, caption, items);
		this.parentId = parentId;
		this.menuId = menuId;
	}

	/**
	 * menuId stays -1, so selections go through the itemIds switch. Only the first items4.length
	 * ids are copied, pairing id i with the i-th non-empty item; for example, {100, 101} with two
	 * items makes row 1 request slot 1.
	 */
	public SubMenuScreen(ScreenManager navigator, String caption, String[] items, int[] itemIds) {
		this.initItems(navigator, caption, items);
		this.itemIds = new int[this.items4.length];
		for (int i = 0; i < this.itemIds.length; i++) {
			this.itemIds[i] = itemIds[i];
		}
	}

	/**
	 * Same as the itemIds constructor, but also keeps callback for the player actions and the
	 * title.
	 */
	public SubMenuScreen(ScreenManager navigator, String caption, String[] items, int[] id, MapObject callback) {
		this.initItems(navigator, caption, items);
		this.callback = callback;
		this.itemIds = new int[this.items4.length];
		for (int i = 0; i < this.itemIds.length; i++) {
			this.itemIds[i] = id[i];
		}
	}

	/**
	 * Shared setup. Empty items are skipped, and itemIds starts as the row numbers. The itemIds
	 * constructors overwrite it afterwards; a menu the server opens with a negative menuId other
	 * than -2..-4 keeps them, so its row n is the fixed sub-menu n of update's switch.
	 */
	private void initItems(ScreenManager navigator, String caption, String[] items) {
		this.navigator = navigator;
		this.showFooter = false;
		Vector tempItems = new Vector();
		for (int i = 0; i < items.length; i++) {
			if (items[i].length() > 0) {
				// untagged entries get the chat prefix
				if (BitmapFont2.tagPrefixAt(items[i]) == null) {
					tempItems.addElement(":-chat" + items[i]);
				} else {
					tempItems.addElement(items[i]);
				}
			}
		}
		this.items4 = new String[tempItems.size()];
		for (int i = 0; i < tempItems.size(); i++) {
			this.items4[i] = (String) tempItems.elementAt(i);
		}
		this.itemIds = new int[this.items4.length];
		for (int i = 0; i < this.itemIds.length; i++) {
			this.itemIds[i] = i;
		}
		// Width starts at 160 and only grows: a label wider than the panel sets the width to its
		// measured size plus 50.
		setSize(160, 200);
		for (int i = 0; i < items.length; i++) {
			// Only the part before the first comma is measured, since that is the only part paint
			// shows.
			String[] itemParts = GameUtil.splitString(items[i], ",");
			int textWidth = FontStyle.countWrappedLines(FontStyle.defaultStyle, itemParts[0]) + 50;
			if (textWidth > this.width) {
				setSize(textWidth, this.height);
			}
		}
		if (caption.length() > 0) {
			this.lines = FontStyle.splitText(FontStyle.defaultStyle, caption, this.width - 18);
		} else {
			this.lines = new Vector();
		}
		// Allows 17 px per item and per caption line, plus 70; for example, 5 items and 2 caption
		// lines give 7 * 17 + 70 = 189.
		int height2 = (items.length + this.lines.size()) * 17 + 70;
		int rowCount = items.length;
		// limit the list to the rows that fit on screen
		if (height2 > GameData.getInstance().gameHeight - 14) {
			// For example, with gameHeight 240, 10 items (240 > 226) fall back to rowCount (156 /
			// 17) - 1 = 8 and a height of 9 * 17 + 70 = 223.
			rowCount = (GameData.getInstance().gameHeight - 84) / 17 - 1;
			height2 = (GameData.getInstance().gameHeight - 84) / 17 * 17 + 70;
		}
		// Height has a floor of 172, so 189 stays as it is but a one-item menu (1 * 17 + 70 = 87)
		// becomes 172.
		int height3 = height2 < 172 ? 172 : height2;
		setSize(this.width, height3);
		set(5, (GameData.getInstance().gameHeight - this.height) - 5);
		// The list starts below the header, 14 px per caption line and an 8-px gap; its visible
		// height is rowCount rows of 17, and it counts items.length rows.
		this.scrollList = new ScrollView((byte) 1, 15, getRowHeight() + (this.lines.size() * 14) + 8, this.width - 20, rowCount * 17, 17, items.length);
		// Type 1000 routes this button to goBack in drawItem.
		addButton(this.width - 67, this.height - 30, Strings.closeLabel, this, 1000, -8);
	}

	/**
	 * Without a reserve on the player, asks the server for slot 50 instead of opening
	 * InventoryScreen4; any exception goes to noOp4.
	 */
	private static void openInventory() {
		try {
			if (Player.getInstance().reserve == null) {
				PacketHandler.updateCurrent();
				PacketHandler.sendSlotSelect(50);
				return;
			}
			PacketHandler.updateCurrent().pushScreen(new InventoryScreen4(PacketHandler.updateCurrent()));
		} catch (Exception e) {
			GameUtil.noOp4();
		}
	}

	@Override
	public final void paint(GameCanvas canvas) {
		int i;
		// the player menu (buildActionMenu) is titled with the player it acts on, an NPC's menu (81 carries
		// its id, its place in the map's NPC list, as handleDialogOpen reads it) with that NPC
		Vector npcs = PacketHandler.updateCurrent().cardSlots;
		String title = this.callback instanceof Player ? ((Player) this.callback).name : this.menuId >= 0 && this.menuId < npcs.size() ? ((AnimatedSprite) npcs.elementAt(this.menuId)).getName() : "";
		drawPanel(canvas, this.posX, this.posY, this.width, this.height, title, (byte) 2, this.showFooter);
		if (!isPending()) {
			// Caption lines at 14-px spacing below the header, matching the 14 px per line that
			// the scroll list was offset by.
			for (i = 0; i < this.lines.size(); i++) {
				FontStyle.drawAligned(FontStyle.defaultStyle, canvas, (String) this.lines.elementAt(i), 10, (i * 14) + (getRowHeight() + 10), 0, -1, -16777216);
			}
			paintScrollBar(canvas, this.scrollList);
			for (i = 0; i < this.items4.length; i++) {
				// Only rows near the visible window are painted.
				if (this.scrollList.isNearVisible(i)) {
					if (i == this.scrollList.selectedIndex) {
						// The selected row gets a filled highlight behind its text.
						canvas.setTint(3302510);
						canvas.fillRect(20, i * this.scrollList.itemSize, this.scrollList.width - 25, this.scrollList.itemSize);
					}
					String[] line = GameUtil.splitString(this.items4[i], ",");
					// The pending row's text is drawn 1 px right of and 1 px below where the other
					// rows' text goes.
					if (i == this.scrollList.pendingIndex) {
						FontStyle.drawMeasured(FontStyle.defaultStyle, canvas, line[0], 1, (i * this.scrollList.itemSize) + 8, 0, -1, -16777216);
					} else {
						FontStyle.drawMeasured(FontStyle.defaultStyle, canvas, line[0], 0, (i * this.scrollList.itemSize) + 7, 0, -1, -16777216);
					}
				}
			}
			paintFrame(canvas);
		}
	}

	@Override
	public final void handleKey(int i) {
	}

	@Override
	public final void drawItem(Hitbox2 hitbox, int mx, int my) {
		switch (hitbox.type) {
			case 1000:
				goBack();
				return;
			case 1001:
				// Only a click that leaves a selection arms the action; update performs it on its
				// third call from now, as the count goes 3, 2, 1, 0.
				if (hitbox.owner.selectedIndex >= 0) {
					this.pendingAction = 3;
					return;
				}
				return;
			default:
				return;
		}
	}

	@Override
	public final void update() {
		try {
			int i;
			ItemData cursorItem;
			this.scrollList.animate();
			// This block runs only while this menu is the top screen and activeIndex is at most
			// 10.
			if (this.navigator.screenStack.lastElement().equals(this) && PacketHandler.updateCurrent().activeIndex <= 10) {
				int selectedId = -1;
				// selectedId prefers the current slot's id and falls back to the slot group's
				// count; it stays -1 if neither exists.
				Portal playerCursor = PacketHandler.updateCurrent().currentSlot();
				if (playerCursor != null) {
					selectedId = playerCursor.id;
				}
				if (selectedId == -1) {
					cursorItem = PacketHandler.updateCurrent().currentSlotGroup();
					if (cursorItem != null) {
						selectedId = cursorItem.count;
					}
				}
				// only on an NPC's own menu (81 carries its id): the system and server menus open beside the target too
				if (this.menuId >= 0 && PacketHandler.updateCurrent().target instanceof AnimatedSprite && ((AnimatedSprite) PacketHandler.updateCurrent().target).kind == selectedId) {
					// The session is placed 60 px right of and 65 px below the menu's corner.
					GameData.getInstance().session.setPosition(this.posX + 60, this.posY + 65);
					GameData.getInstance().session.enable();
				}
			}
			// a selection is acted on a few frames after the click
			if (this.pendingAction > 0) {
				this.pendingAction--;
				// Acts only when the count reaches zero, and only with a row index inside items4.
				if (this.pendingAction == 0 && this.scrollList.selectedIndex >= 0 && this.scrollList.selectedIndex < this.items4.length) {
					Packet packet;
					if (this.menuId >= 0) {
						// Server menus close before sending or opening a child, so the nested menu
						// replaces this one on the stack.
						goBack();
						String[] parts;
						if (this.parentId >= 0) {
							// Menu 30000 uses packet -25 and writes the shortcut value in place of
							// the menu id.
							if (this.menuId == 30000) {
								packet = new Packet((byte) -25);
								packet.writeShort(PacketHandler.updateCurrent().getShortcutValue());
								packet.writeByte(this.parentId);
								packet.writeByte(this.scrollList.selectedIndex);
								packet.send();
							} else {
								packet = new Packet((byte) 53);
								packet.writeShort(this.menuId);
								packet.writeByte(this.parentId);
								packet.writeByte(this.scrollList.selectedIndex);
								packet.send();
							}
						} else {
							// For example, a row "Buy,Sword,Shield" opens a child with the rows
							// "Sword" and "Shield" and parentId set to this row; a row without
							// sub-parts sends just its index.
							parts = GameUtil.splitString(this.items4[this.scrollList.selectedIndex], ",");
							if (parts.length >= 2) {
								String[] subItems = new String[parts.length - 1];
								for (i = 0; i < subItems.length; i++) {
									subItems[i] = parts[i + 1];
								}
								PacketHandler.updateCurrent().pushScreen(new SubMenuScreen(this.navigator, "", subItems, this.menuId, this.scrollList.selectedIndex));
							} else if (this.menuId == 30000) {
								packet = new Packet((byte) -25);
								packet.writeShort(PacketHandler.updateCurrent().getShortcutValue());
								packet.writeByte(this.scrollList.selectedIndex);
								packet.send();
							} else {
								packet = new Packet((byte) 53);
								packet.writeShort(this.menuId);
								packet.writeByte(this.scrollList.selectedIndex);
								packet.send();
							}
						}
					} else if (this.menuId == -2) {
						// This branch and the -3/-4 branch do not call goBack, so the menu stays
						// open after sending.
						packet = new Packet((byte) 5);
						packet.writeByte(this.scrollList.selectedIndex);
						packet.send();
					} else if (this.menuId == -3 || this.menuId == -4) {
						// The negative menuId itself is written as the short.
						packet = new Packet((byte) 53);
						packet.writeShort(this.menuId);
						packet.writeByte(this.scrollList.selectedIndex);
						packet.send();
					} else {
						AnimatedSprite enemyTarget;
						goBack();
						// Ids 0–6 and 10 open fixed sub-menus whose itemIds (100–126) come back to
						// this switch when picked; an id with no case does nothing beyond goBack.
						switch (this.itemIds[this.scrollList.selectedIndex]) {
							case 0:
								try {
									this.navigator.pushScreen(new SubMenuScreen(this.navigator, "", Strings.firstSlotMenuItems, new int[]{100, 101}));
									return;
								} catch (Exception e) {
									GameUtil.noOp4();
									return;
								}
							case 1:
								try {
									this.navigator.pushScreen(new SubMenuScreen(this.navigator, "", Strings.secondSlotMenuItems, new int[]{102, 103}));
									return;
								} catch (Exception e) {
									GameUtil.noOp4();
									return;
								}
							case 2:
								try {
									this.navigator.pushScreen(new SubMenuScreen(this.navigator, "", Strings.thirdSlotMenuItems, new int[]{104, 105}));
									return;
								} catch (Exception e) {
									GameUtil.noOp4();
									return;
								}
							case 3:
								try {
									this.navigator.pushScreen(new SubMenuScreen(this.navigator, "", Strings.fourthSlotMenuItems, new int[]{106, 107}));
									return;
								} catch (Exception e) {
									GameUtil.noOp4();
									return;
								}
							case 4:
								try {
									this.navigator.pushScreen(new SubMenuScreen(this.navigator, Strings.optionMenuCaption, Strings.optionMenuItems, new int[]{108, 109, 110, 111, 112}));
									return;
								} catch (Exception e) {
									GameUtil.noOp4();
									return;
								}
							case 5:
								try {
									this.navigator.pushScreen(new SubMenuScreen(this.navigator, Strings.classMenuCaption, Strings.classMenuItems, new int[]{113, 114, 115, 116, 117}));
									return;
								} catch (Exception e) {
									GameUtil.noOp4();
									return;
								}
							case 6:
								try {
									this.navigator.pushScreen(new SubMenuScreen(this.navigator, Strings.classExtraMenuCaption, Strings.classExtraMenuItems, new int[]{118, 119, 120, 121}));
									return;
								} catch (Exception e) {
									GameUtil.noOp4();
									return;
								}
							case 7:
							case 9:
								openInventory();
								return;
							case 8:
								PacketHandler.updateCurrent();
								PacketHandler.sendIntPair(8, 0);
								return;
							case 10:
								try {
									// The caption is chosen by the player's gender index.
									this.navigator.pushScreen(new SubMenuScreen(this.navigator, Strings.genderMenuCaptions[Player.getInstance().gender], Strings.craftMenuItems, new int[]{122, 123, 124, 125, 126}));
									return;
								} catch (Exception e) {
									GameUtil.noOp4();
									return;
								}
							case 11:
								try {
									PacketHandler.updateCurrent();
									PacketHandler.sendSlotSelect(48);
									return;
								} catch (Exception e) {
									GameUtil.noOp4();
									return;
								}
							case 13:
								try {
									this.navigator.pushScreen(new ItemSetScreen(this.navigator, Strings.itemSetTitle, (byte) 40));
									return;
								} catch (Exception e) {
									GameUtil.noOp4();
									return;
								}
							case 14:
								try {
									this.navigator.pushScreen(new SpinPanel(this.navigator));
									return;
								} catch (Exception e) {
									GameUtil.noOp4();
									return;
								}
							case 15:
								try {
									this.navigator.pushScreen(new TradeWindow(this.navigator));
									return;
								} catch (Exception e) {
									GameUtil.noOp4();
									return;
								}
							case 16:
								// Sends a unit command for the first card-slot sprite of kind 59;
								// if there is none, nothing is sent.
								for (i = 0; i < PacketHandler.updateCurrent().cardSlots.size(); i++) {
									enemyTarget = (AnimatedSprite) PacketHandler.updateCurrent().cardSlots.get(i);
									if (enemyTarget.kind == 59) {
										PacketHandler.updateCurrent();
										PacketHandler.sendUnitCommand(enemyTarget);
										return;
									}
								}
								return;
							case 50:
								try {
									// Cases 50–61 cast callback to Player; a missing or non-Player
									// callback throws, and each case's catch (or the outer one,
									// for 51) hands the exception to noOp4.
									Player player = (Player) this.callback;
									PacketHandler.updateCurrent();
									PacketHandler.sendPartyInvite(player.name);
									return;
								} catch (Exception e) {
									GameUtil.noOp4();
									return;
								}
							case 51: {
								Player player = (Player) this.callback;
								PacketHandler.updateCurrent();
								PacketHandler.sendTradeRequest(player.name);
								return;
							}
							case 52:
								try {
									Player player = (Player) this.callback;
									packet = new Packet((byte) 32);
									packet.writeString(player.name);
									packet.send();
									return;
								} catch (Exception e) {
									GameUtil.noOp4();
									return;
								}
							case 53:
								try {
									Player player = (Player) this.callback;
									BufferCursor.whisperTarget = player.name;
									// The whisper target is set before startWhisper receives the
									// new DefaultGameScreen.
									DefaultGameScreen defaultGameScreen = new DefaultGameScreen(PacketHandler.updateCurrent(), 6);
									PacketHandler.updateCurrent().startWhisper(player.name, defaultGameScreen);
									return;
								} catch (Exception e) {
									GameUtil.noOp4();
									return;
								}
							case 54:
								try {
									Player player = (Player) this.callback;
									PacketHandler.updateCurrent();
									PacketHandler.showPlayerInfo(player.name);
									return;
								} catch (Exception e) {
									GameUtil.noOp4();
									return;
								}
							case 55:
								try {
									Player player = (Player) this.callback;
									PacketHandler.updateCurrent();
									PacketHandler.sendCommandString(player.name);
									return;
								} catch (Exception e) {
									GameUtil.noOp4();
									return;
								}
							case 58:
								try {
									Player player = (Player) this.callback;
									packet = new Packet((byte) 19);
									packet.writeString(player.name);
									packet.send();
									return;
								} catch (Exception e) {
									GameUtil.noOp4();
									return;
								}
							case 59:
								try {
									Player player = (Player) this.callback;
									PacketHandler.updateCurrent();
									PacketHandler.sendSpeech(player.name);
									return;
								} catch (Exception e) {
									GameUtil.noOp4();
									return;
								}
							case 60:
								try {
									Player player = (Player) this.callback;
									packet = Packet.createAction((byte) -104);
									packet.writeString(player.name);
									packet.send();
									return;
								} catch (Exception e) {
									GameUtil.noOp4();
									return;
								}
							case 61:
								try {
									Player player = (Player) this.callback;
									packet = Packet.createAction((byte) -105);
									packet.writeString(player.name);
									packet.send();
									return;
								} catch (Exception e) {
									GameUtil.noOp4();
									return;
								}
							case 100:
								// Ids 100–107 request slots 0–5, 18 and 19 in turn.
								PacketHandler.updateCurrent();
								PacketHandler.sendSlotSelect(0);
								return;
							case 101:
								PacketHandler.updateCurrent();
								PacketHandler.sendSlotSelect(1);
								return;
							case 102:
								PacketHandler.updateCurrent();
								PacketHandler.sendSlotSelect(2);
								return;
							case 103:
								PacketHandler.updateCurrent();
								PacketHandler.sendSlotSelect(3);
								return;
							case 104:
								PacketHandler.updateCurrent();
								PacketHandler.sendSlotSelect(4);
								return;
							case 105:
								PacketHandler.updateCurrent();
								PacketHandler.sendSlotSelect(5);
								return;
							case 106:
								PacketHandler.updateCurrent();
								PacketHandler.sendSlotSelect(18);
								return;
							case 107:
								PacketHandler.updateCurrent();
								PacketHandler.sendSlotSelect(19);
								return;
							case 108:
								// Ids 108–112 send the pair (8, 1) to (8, 5); id 8 above sends (8,
								// 0).
								PacketHandler.updateCurrent();
								PacketHandler.sendIntPair(8, 1);
								return;
							case 109:
								PacketHandler.updateCurrent();
								PacketHandler.sendIntPair(8, 2);
								return;
							case 110:
								PacketHandler.updateCurrent();
								PacketHandler.sendIntPair(8, 3);
								return;
							case 111:
								PacketHandler.updateCurrent();
								PacketHandler.sendIntPair(8, 4);
								return;
							case 112:
								PacketHandler.updateCurrent();
								PacketHandler.sendIntPair(8, 5);
								return;
							case 113:
								PacketHandler.updateCurrent();
								// Ids 113–121 send first values 9 to 17, each with the player's
								// subClass as the second value.
								PacketHandler.sendIntPair(9, Player.getInstance().subClass);
								return;
							case 114:
								PacketHandler.updateCurrent();
								PacketHandler.sendIntPair(10, Player.getInstance().subClass);
								return;
							case 115:
								PacketHandler.updateCurrent();
								PacketHandler.sendIntPair(11, Player.getInstance().subClass);
								return;
							case 116:
								PacketHandler.updateCurrent();
								PacketHandler.sendIntPair(12, Player.getInstance().subClass);
								return;
							case 117:
								PacketHandler.updateCurrent();
								PacketHandler.sendIntPair(13, Player.getInstance().subClass);
								return;
							case 118:
								PacketHandler.updateCurrent();
								PacketHandler.sendIntPair(14, Player.getInstance().subClass);
								return;
							case 119:
								PacketHandler.updateCurrent();
								PacketHandler.sendIntPair(15, Player.getInstance().subClass);
								return;
							case 120:
								PacketHandler.updateCurrent();
								PacketHandler.sendIntPair(16, Player.getInstance().subClass);
								return;
							case 121:
								PacketHandler.updateCurrent();
								PacketHandler.sendIntPair(17, Player.getInstance().subClass);
								return;
							case 122:
								this.navigator.pushScreen(new ArmySelectScreen(this.navigator));
								return;
							case 123:
								this.navigator.pushScreen(new EnhancePage(this.navigator));
								return;
							case 124:
								this.navigator.pushScreen(new CraftPage(this.navigator));
								return;
							case 125:
								this.navigator.pushScreen(new EquipPage(this.navigator));
								return;
							case 126:
								this.navigator.pushScreen(new CombineScreen(this.navigator));
								return;
							case 900:
								this.navigator.pushScreen(new MenuPanel(this.navigator));
								return;
							case 901:
								// Shows the logout message with no buttons (as TeamEditScreen's exit), flags
								// VersionScreen for reset and starts the exit countdown of 100.
								PacketHandler.updateCurrent().createDialog(Strings.clearTargetName).items.clear();
								VersionScreen.needsReset = true;
								GameApp.getInstance().exitCountdown = 100;
								return;
							case 902:
								// The prompt is given id 2991 and the current screen as its
								// receiver.
								GameData.getInstance().getScreen().showPrompt(Strings.confirmMessage, 2991, GameData.getInstance().getScreen());
								return;
							case 903:
								PacketHandler.updateCurrent();
								PacketHandler.sendSlotSelect(56);
								return;
							case 904:
								this.navigator.pushScreen(new FeedbackPanel(this.navigator));
								return;
							case 905:
								this.navigator.pushScreen(new OptionsPanel(this.navigator));
								return;
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception in this frame's work goes to noOp4, so update itself never throws.
			GameUtil.noOp4();
		}
	}

	@Override
	public final Vector getHitBoxes() {
		Vector hitBoxes = super.getHitBoxes();
		// Scroll-list click area typed 1001, which drawItem turns into a pending selection.
		hitBoxes.addElement(this.scrollList.createHitbox(1001, this));
		return hitBoxes;
	}

	@Override
	public final void handleEvent(int i, Object obj, Widget widget) {
	}
}
