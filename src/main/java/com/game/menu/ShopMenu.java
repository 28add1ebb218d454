/*
 * Builds a tabbed settings screen whose check boxes, radio groups and list boxes mirror a 40-byte
 * settings array. That array is read and written under a key made from "auto" plus the player's
 * priority. getInstance keeps one shared screen and re-syncs its widgets from the array on every
 * call. handleEvent turns widget commands into array writes and persists them while tab 0 or 1 is
 * shown. The three start buttons go through drawItem instead. Public getters turn array bytes into
 * flags, percentages and counts for other code.
 */
package com.game.menu;

import app.graphics.GameCanvas;
import com.app.login.PacketHandler;
import com.game.bubble.ChoiceWidget;
import com.game.bubble.GameUtil;
import com.game.bubble.Hitbox2;
import com.game.bubble.MessageData;
import com.game.bubble.Player;
import com.game.bubble.SelectionGroup;
import com.game.bubble.Strings;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.Packet;
import com.ui.screen.PlainScreen;
import com.ui.screen.Widget;
import com.ui.ActionButton;
import com.ui.CheckBox;
import com.ui.ListBox;
import com.ui.RadioButton;

import java.util.Vector;

public final class ShopMenu extends PlainScreen {
	private static ShopMenu instance;
	private ChoiceWidget menuPanel;
	private CheckBox[][] itemButtons;
	private RadioButton[][] optionButtons;
	private int topY;
	private int leftX;
	private SelectionGroup[] optionSlots;
	private ListBox[] optionBars;
	public static boolean sessionFlag;
	private String[][] menuLines;
	public static boolean startRequestedA;
	public static boolean startRequestedB;
	public static boolean startRequestedC;
	private byte[] saveData;
	/**
	 * Index i of this table backs optionBars[i] and saveData[10 + i]. The HP, MP and range getters
	 * parse their labels to turn a stored index into a number.
	 */
	private static MessageData[] optionTables = new MessageData[5];
	public short savedValue;

	static {
		optionTables[0] = new MessageData(400, new String[] { "5%", "10%", "15%", "20%", "25%", "30%", "35%", "40%",
				"45%", "50%", "55%", "60%", "65%", "70%", "75%", "80%", "85%", "90%", "95%" });
		optionTables[1] = new MessageData(401, new String[] { "5%", "10%", "15%", "20%", "25%", "30%", "35%", "40%",
				"45%", "50%", "55%", "60%", "65%", "70%", "75%", "80%", "85%", "90%", "95%" });
		optionTables[2] = new MessageData(402, new String[] { "100", "150", "200", "250", "300" });
		optionTables[3] = new MessageData(403,
				new String[] { "Sử dụng bình HP cấp cao nhất", "Sử dụng bình HP cấp 45 trở xuống",
						"Sử dụng bình HP cấp 40 trở xuống", "Sử dụng bình HP cấp 30 trở xuống",
						"Sử dụng bình HP cấp 20 trở xuống", "Sử dụng bình HP cấp 10" });
		optionTables[4] = new MessageData(404,
				new String[] { "Sử dụng bình MP cấp cao nhất", "Sử dụng bình MP cấp 45 trở xuống",
						"Sử dụng bình MP cấp 40 trở xuống", "Sử dụng bình MP cấp 30 trở xuống",
						"Sử dụng bình MP cấp 20 trở xuống", "Sử dụng bình MP cấp 10" });
	}

	public ShopMenu() {
		menuLines = new String[3][];
		try {
			instance = this;
			saveData = com.appsflyer.a_2.f("auto" + Player.getInstance().priority);
			// Settings are stored per user as 40 bytes; -1 marks a disabled entry
			if (saveData == null || saveData.length < 40) {
				saveData = new byte[40];
				for (int i = 0; i < saveData.length; i++) {
					saveData[i] = -1;
					if (i == 12)
						saveData[i] = 2;
					else if (i >= 10 && i <= 16)
						saveData[i] = 0;
				}
			}
			navigator = PacketHandler.updateCurrent();
			resizeAndCenter(260, 210);
			showFooter = false;
			leftX = 16;
			// topY is the first content row under the title row and the tab strip, and rows below
			// it are 20 px apart.
			topY = 9 + getRowHeight() + 25;
			menuPanel = new ChoiceWidget(new MessageData(2000, Strings.choiceLabels),
					4, getRowHeight(), width - 8, 23, 60, this);
			itemButtons = new CheckBox[4][];
			optionButtons = new RadioButton[3][];
			optionSlots = new SelectionGroup[3];
			itemButtons[0] = new CheckBox[Strings.itemOptionLabels.length];
			for (int i = 0; i < itemButtons[0].length; i++) {
				// Items 3 and 4, whose values nothing reads (hasHpPotion, hasMpPotion), are placed
				// at (-100, -100), off screen, but they still join the panel and keep their command
				// i + 300; item 5 (isAutoReviveOn) takes the row of item 3.
				if (i == 3 || i == 4) {
					itemButtons[0][i] = addLabel(-100, -100, Strings.itemOptionLabels[i], this, i + 300);
				} else
					itemButtons[0][i] = addLabel(leftX, Math.min(i, 3) * 20 + topY, Strings.itemOptionLabels[i], this, i + 300);
				menuPanel.addToTab(itemButtons[0][i], 0);
			}
			itemButtons[1] = new CheckBox[1];
			itemButtons[1][0] = addLabel(leftX, topY, Strings.toggleLabels[0], this, 201);
			menuPanel.addToTab(itemButtons[1][0], 1);
			// Group 200 reports its state through command 200, which handleEvent stores as the
			// pickup mode in saveData[16].
			optionSlots[1] = new SelectionGroup(200, 0);
			optionButtons[1] = new RadioButton[4];
			for (int i = 0; i < optionButtons[1].length; i++) {
				optionButtons[1][i] = addIconButton(leftX + 30, i * 20 + (topY + 20),
						Strings.pickupFilterLabels[i], this, optionSlots[1]);
				menuPanel.addToTab(optionButtons[1][i], 1);
			}
			optionBars = new ListBox[5];
			for (int i = 0; i < optionBars.length; i++) {
				if (i == 0) {
					optionBars[i] = addPanel(width - 8 - 180, topY + i * 20 - 1, 55, 5, optionTables[i],
							this, 0);
				} else if (i == 1) {
					optionBars[i] = addPanel(width - 8 - 63, topY - 1, 55, 5, optionTables[i],
							this, 0);
					// Bar 1 is created at the right edge and then moved to the second row, under
					// bar 0.
					optionBars[i].set(width - 8 - 180, topY + 20 - 1);
				} else if (i == 2)
					optionBars[i] = addPanel(width - 8 - 130, topY + i * 20 - 1, 55, 5, optionTables[i],
							this, 0);
				else if (i == 3) {
					optionBars[i] = addPanel(129, topY - 1, 125, 5, optionTables[i], this, 0);
				} else if (i == 4)
					optionBars[i] = addPanel(129, topY + 20 - 1, 125, 5, optionTables[i], this, 0);
				menuPanel.addToTab(optionBars[i], 0);
			}
			// The three start buttons are stacked 21 px apart on the right. Their types 3000–3002
			// are handled in drawItem, not in handleEvent.
			ActionButton startButtonB = new ActionButton(width - 65, height / 2 + 19,
					Strings.startLabelB, this, 3001, 15);
			startButtonB.setSize(60, 20);
			menuPanel.addToTab(startButtonB, 0);
			ActionButton startButtonA = new ActionButton(width - 65, height / 2 + 40,
					Strings.startLabelA, this, 3000, 15);
			startButtonA.setSize(60, 20);
			menuPanel.addToTab(startButtonA, 0);
			ActionButton startButtonC = new ActionButton(width - 65, height / 2 + 61,
					Strings.startLabelC, this, 3002, 15);
			startButtonC.setSize(60, 20);
			menuPanel.addToTab(startButtonC, 0);
			// faceStyle 0 maps to radio 0, and any other value maps to faceStyle - 1. For example,
			// faceStyle 3 selects radio 2, and command 100 then sends 2 + 1 = 3.
			optionSlots[2] = new SelectionGroup(100, Player.getInstance().faceStyle == 0 ? 0
					: Player.getInstance().faceStyle - 1);
			optionButtons[2] = new RadioButton[3];
			optionButtons[2][0] = addIconButton(leftX, topY + 5, Strings.levelLabels[1],
					this, optionSlots[2]);
			menuPanel.addToTab(optionButtons[2][0], 2);
			optionButtons[2][1] = addIconButton(leftX, topY + 50, Strings.levelLabels[2],
					this, optionSlots[2]);
			menuPanel.addToTab(optionButtons[2][1], 2);
			optionButtons[2][2] = addIconButton(leftX, topY + 95, Strings.levelLabels[3],
					this, optionSlots[2]);
			menuPanel.addToTab(optionButtons[2][2], 2);
			// This restores the last tab, which update copies into PacketHandler.level on every
			// frame.
			menuPanel.selectTab(PacketHandler.level);
			// menuLines has three slots, so Strings.menuTexts must not hold more than three texts.
			// Each text is wrapped to width - 56 px.
			for (int i = 0; i < Strings.menuTexts.length; i++) {
				menuLines[i] = FontStyle.splitToArray(FontStyle.defaultStyle, Strings.menuTexts[i],
						width - 56);
			}
			refreshSelections();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The settings are re-applied on every call, so changes made through the setters show the next
	 * time the screen opens.
	 */
	public static ShopMenu getInstance() {
		if (instance == null)
			instance = new ShopMenu();
		instance.refreshSelections();
		return instance;
	}

	public static void resetFlags() {
		startRequestedC = false;
		startRequestedB = false;
		startRequestedA = false;
	}

	/**
	 * This copies saveData into the widgets only. A byte of 0 or more checks a box, and bytes
	 * 10–14 select the list entries.
	 */
	private void refreshSelections() {
		for (int i = 0; i < itemButtons[0].length; i++) {
			itemButtons[0][i].setChecked(saveData[i] != -1);
		}
		for (int i = 0; i < optionBars.length; i++) {
			optionBars[i].setSelectedIndex(saveData[i + 10]);
		}
		itemButtons[1][0].setChecked(saveData[15] != -1);
		for (int i = 0; i < optionButtons[1].length; i++) {
			optionButtons[1][i].setSelected(false);
		}
		int modeIndex;
		// An out-of-range mode byte falls back to 0, so a bad saved value cannot index past the
		// four pickup radios.
		if (saveData[16] >= 0 && saveData[16] <= 3) {
			modeIndex = saveData[16];
		} else
			modeIndex = 0;

		optionButtons[1][modeIndex].setSelected(true);
		for (int i = 0; i < optionButtons[2].length; i++) {
			optionButtons[2][i].setSelected(false);
		}
		int levelIndex = Player.getInstance().faceStyle == 0 ? 0
				: Player.getInstance().faceStyle - 1;
		optionButtons[2][levelIndex].setSelected(true);
	}

	private void saveState() {
		com.appsflyer.a_2.a("auto" + Player.getInstance().priority, saveData);
	}

	@Override
	public final void handleKey(int key) {
	}

	@Override
	public final void handleEvent(int command, Object data, Widget source) {
		// Command 100 comes from the level group. Its packet is sent best-effort: a send failure
		// is ignored and the screen still goes back.
		if (command == 100) {
			try {
				Packet packet = new Packet((byte) -15);
				packet.writeByte(
						optionSlots[2].getSelectedIndex() == 0 ? 0 : optionSlots[2].getSelectedIndex() + 1);
				packet.send();
			} catch (Exception e) {
			}
			try {
				goBack();
				return;
			} catch (Exception e) {
				return;
			}
		}
		try {
			if (command == 200) {
				SelectionGroup group = (SelectionGroup) data;
				saveData[16] = (byte) group.state;
			} else if (command == 201) {
				saveData[15] = (byte) (itemButtons[1][0].isChecked() ? 0 : -1);
			} else if (command >= 300 && command < 400) {
				int index = command - 300;
				// A checked box stores 0 and an unchecked one stores -1. Item 2 is also routed
				// through setEnabled, which records the current map when it is turned on.
				saveData[index] = (byte) (itemButtons[0][index].isChecked() ? 0 : -1);
				if (index == 2)
					setEnabled(itemButtons[0][index].isChecked());
			} else if (command >= 400 && command < 500) {
				int index = command - 400;
				saveData[index + 10] = (byte) optionBars[index].model.level;
			}
			// Changes are written to storage only while tab 0 or 1 is active. Tab 2 changes reach
			// the server only through command 100.
			if (menuPanel.data.level == 0 || menuPanel.data.level == 1) {
				saveState();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public final void paint(GameCanvas g) {
		drawPanel(g, posX, posY, width, height, Strings.panelTitle, (byte) 2, showFooter);
		if (!isPending()) {
			menuPanel.paint(g);
			if (menuPanel.data.level == 2) {
				for (int row = 0; row < menuLines.length; row++) {
					for (int col = 0; col < menuLines[row].length; col++) {
						// Each wrapped text block starts 46 px below the previous one, and its
						// lines are 12 px apart at x = 36.
						FontStyle.drawAligned(FontStyle.defaultStyle, g, menuLines[row][col], 36,
								col * 12 + (getRowHeight() + row * 46 + 60),
								0, -10108449, -16777216);
					}
				}
			}
		}
	}

	@Override
	public final void drawItem(Hitbox2 hitbox, int x, int y) {
		// Tab switches and start requests are driven by the hit box type, not by widget commands.
		int entryIndex = 0;
		switch (hitbox.type) {
		case 2000:
			entryIndex = hitbox.owner.selectedIndex;
			if (entryIndex >= 0)
				menuPanel.selectTab(entryIndex);
			break;
		case 3000:
			// Below level 10 only a notice is shown, and no flag is set.
			if (Player.getInstance().getLevel() < 10) {
				GameData.getInstance().getScreen().showNotice(Strings.levelTooLowMsg,
						-2560);
				return;
			}
			setEnabled(false);
			startRequestedA = true;
			PacketHandler.updateCurrent();
			PacketHandler.selectTarget(99);
			goBack();
			break;
		case 3001:
			if (Player.getInstance().getLevel() < 10) {
				GameData.getInstance().getScreen().showNotice(Strings.levelTooLowMsg,
						-2560);
				return;
			}
			setEnabled(false);
			startRequestedB = true;
			PacketHandler.updateCurrent();
			// Start B selects target 28, while A and C both select 99. They differ only in which
			// static flag they raise.
			PacketHandler.selectTarget(28);
			goBack();
			break;
		case 3002:
			if (Player.getInstance().getLevel() < 10) {
				GameData.getInstance().getScreen().showNotice(Strings.levelTooLowMsg,
						-2560);
				return;
			}
			setEnabled(false);
			startRequestedC = true;
			PacketHandler.updateCurrent();
			PacketHandler.selectTarget(99);
			goBack();
			break;
		}
	}

	/**
	 * Turning this off only clears byte 2 and does not persist it here. Turning it on also
	 * captures the current mapId and anchor before saving.
	 */
	public final void setEnabled(boolean enabled) {
		saveData[2] = (byte) (enabled ? 0 : -1);
		if (enabled) {
			savedValue = PacketHandler.updateCurrent().mapId;
			PacketHandler.updateCurrent().saveAnchor();
			com.appsflyer.a_2.a("auto" + Player.getInstance().priority, saveData);
		}
	}

	public final boolean isEnabled() {
		return saveData[2] != -1;
	}

	@Override
	public final void update() {
		menuPanel.update();
		// Publishing the tab index lets a new instance reopen on the same tab through the
		// constructor's selectTab.
		PacketHandler.level = menuPanel.data.level;
	}

	@Override
	public final Vector getHitBoxes() {
		Vector hitBoxes = super.getHitBoxes();
		// The panel's hit boxes are added as one nested vector element, not merged into the list.
		hitBoxes.addElement(menuPanel.getHitBoxes());
		return hitBoxes;
	}

	/**
	 * This returns 0 when MP is off. A bad index is reset to 0 and written back. For example,
	 * saveData[11] = 3 picks "20%" and returns 20.
	 */
	public final int getMpThreshold() {
		int percent = 0;
		if (saveData[1] != -1) {
			if (saveData[11] < 0 || saveData[11] >= optionTables[1].labels.length)
				saveData[11] = 0;
			percent = Integer.parseInt(
					optionTables[1].labels[saveData[11]].replaceAll("%", ""));
		}
		return percent;
	}

	/**
	 * With the default byte 12 = 2, this parses "200" and returns 200. Stripping "%" has no effect
	 * on these labels.
	 */
	public final int getRange() {
		int value = 0;
		if (saveData[2] != -1) {
			if (saveData[12] < 0 || saveData[12] >= optionTables[2].labels.length)
				saveData[12] = 0;
			value = Integer.parseInt(
					optionTables[2].labels[saveData[12]].replaceAll("%", ""));
		}
		return value;
	}

	public final boolean isStayInRange() {
		return saveData[2] != -1;
	}

	public final boolean isAutoSkill() {
		return saveData[8] != -1;
	}

	public final boolean isAutoScroll() {
		return saveData[9] != -1;
	}

	public final boolean hasHpPotion() {
		return saveData[3] != -1;
	}

	public final int getHpThreshold() {
		int percent = 0;
		if (saveData[0] != -1) {
			if (saveData[10] < 0 || saveData[10] >= optionTables[0].labels.length)
				saveData[10] = 0;
			percent = Integer.parseInt(
					optionTables[0].labels[saveData[10]].replaceAll("%", ""));
		}
		return percent;
	}

	public final boolean hasMpPotion() {
		return saveData[4] != -1;
	}

	public final boolean isAutoReviveOn() {
		return saveData[5] != -1;
	}

	/**
	 * Unlike the getters, this writes the change to storage right away.
	 */
	public final void disableAutoRevive() {
		saveData[5] = -1;
		saveState();
	}

	public final boolean isAutoBuffOn() {
		return saveData[6] != -1;
	}

	/**
	 * This returns whether entry 7 is on. Calling trace has no effect on the result.
	 */
	public final boolean isBlocked() {
		new StringBuilder(">>>>>>>isTuve: ").append(saveData[7] != -1);
		GameUtil.trace();
		return saveData[7] != -1;
	}

	/**
	 * A negative byte, including the off value -1, counts as 0. No upper bound is checked.
	 */
	public final int getCountA() {
		return saveData[13] >= 0 ? (int) saveData[13] : 0;
	}

	public final int getCountB() {
		return saveData[14] >= 0 ? (int) saveData[14] : 0;
	}

	/**
	 * This returns -1 while the pickup toggle in byte 15 is off. Otherwise it returns the mode
	 * from byte 16, with a negative value clamped to 0 and written back.
	 */
	public final int getSelectedIndex() {
		int index = -1;
		if (saveData[15] != -1) {
			if (saveData[16] < 0)
				saveData[16] = 0;
			index = saveData[16];
		}
		return index;
	}

	@Override
	public final void onBack() {
		super.onBack();
	}
}
