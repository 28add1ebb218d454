/*
 * Shows a tabbed profile panel built from one server packet. loadState reads, in order, profile
 * fields, member entries, text lines and item cards, and takes rank from the entry whose label
 * matches the local player's name. On tab 0 a side ListMenu picks a page: profile, entries, item
 * grid or lines. Each page is drawn inside a scroll view rebuilt at the end of loadState.
 * getHitBoxes exposes the current page, drawItem turns clicks into popup menus or prompts, and the
 * option codes come back through handleEvent as packets or pushed screens, gated by rank.
 */
package com.game.menu;

import app.graphics.GameCanvas;
import com.app.login.PacketHandler;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.Packet;
import com.e.network.SpriteCache;
import com.game.bubble.GameUtil;
import com.game.bubble.GridScrollView;
import com.game.bubble.Hitbox2;
import com.game.bubble.IdLabel;
import com.game.bubble.Item;
import com.game.bubble.ListMenu;
import com.game.bubble.MessageData;
import com.game.bubble.ObjectInfo;
import com.game.bubble.Player;
import com.game.bubble.ScrollView;
import com.game.bubble.Strings;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;

import java.util.Vector;

public final class PlayerInfoScreen extends GameScreen {
	/**
	 * Local player's rank, copied in loadState from the matching entry; it keeps its old value, 0
	 * at first, when no entry matches.
	 */
	public int rank;

	private Vector entries = new Vector();

	private int charisma;

	private Vector lines = new Vector();

	private GridScrollView slotGrid;

	private String title;

	private int mode;

	/**
	 * Scratch value reused in loadState to size each scroll view's rows, not a lasting setting.
	 */
	private int rowHeight;

	private String name;

	private int maxHealth;

	private int gold;

	private int health;

	private String[] descriptions;

	private long timeLeft;

	private String pendingTarget;

	private ListMenu list;

	/**
	 * Indexed like the side list's pages, except page 3 draws through rows[2]; any slot loadState
	 * leaves unset stays null, which update checks for.
	 */
	private ScrollView[] rows;

	public Vector cards = new Vector();

	private int level;

	/**
	 * The list must exist before loadState runs, because loadState places every view relative to
	 * it and fills rows, whose length follows the list labels.
	 */
	public PlayerInfoScreen(ScreenManager screenManager, Packet packet) {
		super(screenManager, 4, Strings.screenTitle);
		this.navigator = screenManager;
		showFooter = false;
		setSize(300, 220);
		MessageData schedule = new MessageData(1001);
		schedule.labels = Strings.listLabels;
		list = new ListMenu(schedule, width, 1, getRowHeight() - 3, 87, getContentBottom() + 6, 33, this, false);
		rows = new ScrollView[schedule.labels.length];
		loadState(packet);
		list.selectItem(0);
	}

	/**
	 * Builds the popup for one member entry; for the local player nothing is added, so no popup
	 * opens. Rank 5 gets 55 (or 56 and 57 when the entry's rank is 0) plus 58 and 59; rank 4 gets
	 * the same split only for entries ranked 3 or lower, plus 58. Example: viewer rank 4, entry
	 * rank 0 and visible gives 57, 58, 64, then 51 if hasStatus is false, then 52, 53, 54.
	 */
	private void showItemMenu(int index, int x, int y) {
		Vector options = new Vector();
		ObjectInfo entry = getEntry(index);
		if (!entry.label.equals(Player.getInstance().name)) {
			if (rank == 5) {
				if (entry.rank > 0) {
					options.addElement(new IdLabel(55, Strings.labelA));
				} else {
					options.addElement(new IdLabel(56, Strings.labelB));
					options.addElement(new IdLabel(57, Strings.labelC));
				}

				options.addElement(new IdLabel(58, Strings.labelD));
				options.addElement(new IdLabel(59, Strings.labelE));
			} else if ((rank == 4) && (entry.rank <= 3)) {
				if (entry.rank > 0) {
					options.addElement(new IdLabel(55, Strings.labelA));
				} else {
					options.addElement(new IdLabel(57, Strings.labelC));
				}

				options.addElement(new IdLabel(58, Strings.labelD));
			}

			if (rank > 0) {
				if (rank > entry.rank) {
					if (entry.visible) {
						options.addElement(new IdLabel(64, Strings.labelF));
					} else {
						options.addElement(new IdLabel(64, Strings.labelG));
					}
				}
			}

			if (!PacketHandler.updateCurrent().hasStatus(entry.label)) {
				options.addElement(new IdLabel(51, Strings.labelH));
			}

			options.addElement(new IdLabel(52, Strings.labelI));
			options.addElement(new IdLabel(53, Strings.labelJ));
			options.addElement(new IdLabel(54, Strings.labelK));
		}

		// Texts and codes go into parallel arrays, and the MessageData id is the entry index, so
		// handleEvent can fetch the same entry through getEntry(packet.id).
		if (options.size() > 0) {
			String[] texts = new String[options.size()];

			short[] codes = new short[options.size()];

			for (int i = 0; i < options.size(); i++) {
				IdLabel idLabel = (IdLabel) options.elementAt(i);
				texts[i] = idLabel.text;
				codes[i] = (short) idLabel.code;
			}

			focusedItem = createCardWindow(this, x + 25, y, new MessageData(index, codes, texts));
		}
	}

	/**
	 * Sends the entry label plus an option byte: code 55 sends 0, 56 sends 4, 57 sends 3.
	 */
	private void sendItemCommand(MessageData packet, int option) {
		try {
			ObjectInfo entry = getEntry(packet.id);
			Packet request = Packet.createAction((byte) -99);
			request.writeString(entry.label);
			request.writeByte(option);
			request.send();
		} catch (Exception exception) {
		}
	}

	/**
	 * Two-step flow: true shows a prompt tagged 2002, and when that prompt is confirmed drawItem
	 * calls this again with false to send the action.
	 */
	private void requestOrConfirm(boolean isRequest) {
		try {
			if (isRequest) {
				GameData.getInstance().getScreen().showPrompt(Strings.leaveGuildPrompt, 2002, this);
			} else {
				Packet request = Packet.createAction((byte) -96);
				request.send();
			}
		} catch (Exception exception) {
		}
	}

	/**
	 * A negative index gives null. Callers read .label inside try blocks, so that case ends in
	 * their catch.
	 */
	private ObjectInfo getEntry(int index) {
		return index >= 0 ? (ObjectInfo) entries.elementAt(index) : null;
	}

	private void drawEntries(GameCanvas canvas) {
		paintScrollBar(canvas, rows[1]);
		for (int i = 0; i < entries.size(); i++) {
			ObjectInfo entry = (ObjectInfo) entries.get(i);
			// Each entry takes one row of the selected page's itemSize, with a bordered box 52
			// high at the top of that row.
			drawBorderedBox(canvas, 0, (i * rows[list.getSelectedIndex()].itemSize), rows[list.getSelectedIndex()].width, 52, 4, 55, 56);
			SpriteCache.drawClient(canvas, SpriteCache.toIconId(entry.getSpriteId()), 0, 10,
					(i * rows[list.getSelectedIndex()].itemSize) + 6, 0);
			if (entry.enabled) {
				SpriteCache.drawClient(canvas, 302, 0, 21, (i * rows[list.getSelectedIndex()].itemSize) + 38, 20);
			} else {
				SpriteCache.drawClient(canvas, 304, 0, 21, (i * rows[list.getSelectedIndex()].itemSize) + 38, 20);
			}

			if (entry.visible) {
				SpriteCache.drawClient(canvas, 584, 0, 4, (i * rows[list.getSelectedIndex()].itemSize) + 34, 20);
			}

			int x = 46, y = i * rows[list.getSelectedIndex()].itemSize + 10;
			// The row at pendingIndex shifts its text one pixel right and down, except when the
			// entry is the local player.
			if (i == rows[list.getSelectedIndex()].pendingIndex && !entry.label.equals(Player.getInstance().name)) {
				x = 47;
				y++;
			}

			String rankLabel = "";
			if (entry.rank == 5) {
				rankLabel = " (" + Strings.tagLabel5 + ")";
			} else if (entry.rank == 4) {
				rankLabel = " (" + Strings.tagLabel4 + ")";
			} else if (entry.rank == 3) {
				rankLabel = " (" + Strings.tagLabel3 + ")";
			}

			FontStyle.drawStyled(FontStyle.defaultStyle, canvas, Strings.itemLabels[3] + " " + entry.label + rankLabel, x, y, 0, -1);
			y += 10;
			FontStyle.drawStyled(FontStyle.defaultStyle, canvas, Strings.itemLabels[4] + " " + GameData.getInstance().levels[entry.kind].text
					+ ", " + Strings.itemLabels[5] + " " + entry.width, x, y, 0, -1);
			y += 10;
			FontStyle.drawStyled(FontStyle.defaultStyle, canvas, Strings.statLabel + " " + GameUtil.formatInt(entry.cost), x, y, 0, -1);
			y += 10;
			FontStyle.drawStyled(FontStyle.defaultStyle, canvas, Strings.valueLabel + " " + GameUtil.formatInt(entry.value), x, y, 0, -1);
		}

		paintFrame(canvas);
	}

	/**
	 * The outer loop named y walks slotGrid.columns and the inner x walks itemCount. The cell
	 * number itemCount*y+x matches the running index: with itemCount 6, y 1 and x 2 it is 8. Cells
	 * beyond cards.size() are drawn empty.
	 */
	private void drawSlots(GameCanvas canvas) {
		paintScrollBar(canvas, slotGrid);
		int index = 0;
		for (int y = 0; y < slotGrid.columns; y++) {
			for (int x = 0; x < slotGrid.itemCount; x++) {
				if (index < cards.size()) {
					drawItemSlotWithLevel(canvas, x * slotGrid.itemSize, y * slotGrid.itemSize, (Item) cards.get(index),
							(slotGrid.itemCount * y) + x == slotGrid.selectedIndex, 0);
				} else {
					drawItemSlotWithLevel(canvas, x * slotGrid.itemSize, y * slotGrid.itemSize, null, (slotGrid.itemCount * y)
							+ x == slotGrid.selectedIndex, 0);
				}

				index++;
			}
		}

		paintFrame(canvas);
	}

	private void drawLines(GameCanvas canvas) {
		paintScrollBar(canvas, rows[2]);
		for (int i = 0; i < lines.size(); i++) {
			FontStyle.drawStyled(FontStyle.defaultStyle, canvas, (String) lines.get(i), 6, rows[2].itemSize * i + 5, 0, -1);
		}

		paintFrame(canvas);
	}

	// Gold threshold for the current level, compared against gold on the info tab.
	private int syncState() {
		// Example: level 3 gives 450 + 150 = 600.
		return 450 + (level * 50);
	}

	@Override
	public final void handleKey(int key) {
	}

	/**
	 * Only tab 0 handles these codes. 51 to 59 and 64 come from showItemMenu's popup, with
	 * MessageData id as the entry index; 60 to 63 come from the rank menu opened in drawItem for
	 * hitbox 1004.
	 */
	@Override
	public final void handleEvent(int code, Object data, Widget sender) {
		super.handleEvent(code, data, sender);
		if (getSelectedTab() == 0) {
			switch (code) {
			case 51: {
				MessageData packet = (MessageData) data;
				try {
					ObjectInfo entry = getEntry(packet.id);
					PacketHandler current = PacketHandler.updateCurrent();
					current.sendTradeRequest(entry.label);
				} catch (Exception exception) {
					GameUtil.noOp4();
				}
			}
				break;

			case 52: {
				MessageData packet = (MessageData) data;
				try {
					ObjectInfo entry = getEntry(packet.id);
					PacketHandler current = PacketHandler.updateCurrent();
					current.sendSpeech(entry.label);
				} catch (Exception exception) {
					GameUtil.noOp4();
				}
			}
				break;

			case 53: {
				MessageData packet = (MessageData) data;
				try {
					// The screen resets and moves to the tab past the last one before the whisper
					// starts, which through selectTab makes the chooser switch to its tab 2.
					reset();
					selectTab(getTabCount());
					ObjectInfo entry = getEntry(packet.id);
					PacketHandler current = PacketHandler.updateCurrent();
					current.startWhisper(entry.label, this);
				} catch (Exception exception) {
					GameUtil.noOp4();
				}
			}
				break;

			case 54: {
				MessageData packet = (MessageData) data;
				try {
					ObjectInfo entry = getEntry(packet.id);
					PacketHandler current = PacketHandler.updateCurrent();
					current.sendCommandString(entry.label);
				} catch (Exception exception) {
					GameUtil.noOp4();
				}
			}
				break;

			case 64: {
				MessageData packet = (MessageData) data;
				try {
					ObjectInfo entry = getEntry(packet.id);
					Packet request = Packet.createAction((byte) -91);
					request.writeString(entry.label);
					request.send();
				} catch (Exception exception) {
				}
			}
				break;

			case 55:
				sendItemCommand((MessageData) data, 0);
				break;

			case 58: {
				MessageData packet = (MessageData) data;
				try {
					// The target is stored so the prompt's confirm, which comes back as hitbox
					// 2001 in drawItem, knows whom to send to.
					pendingTarget = getEntry(packet.id).label;
					GameData.getInstance().getScreen().showPrompt(Strings.chatPrefix + pendingTarget + Strings.chatSuffix, 2001, this);
				} catch (Exception e) {
				}
			}
				break;

			case 59: {
				MessageData packet = (MessageData) data;
				try {
					ObjectInfo entry = getEntry(packet.id);
					PacketHandler.updateCurrent().pushScreen(new NicknamePanel(navigator, entry.label));
				} catch (Exception e) {
				}
			}
				break;

			case 56:
				sendItemCommand((MessageData) data, 4);
				break;

			case 57:
				sendItemCommand((MessageData) data, 3);
				break;

			case 60:
				PacketHandler.updateCurrent().pushScreen(new NameInputScreen(navigator));
				break;

			case 61:
				PacketHandler.updateCurrent().pushScreen(new AmountDialog(navigator, mode));
				break;

			case 62:
				PacketHandler.updateCurrent().pushScreen(new DepositPanel(navigator));
				break;

			case 63:
				requestOrConfirm(true);
				break;
			}
		}
	}

	@Override
	public final void paint(GameCanvas canvas) {
		super.paint(canvas);
		if (getSelectedTab() == 0) {
			list.paint(canvas);
			drawOffset(canvas, posX, posY);
			int y;
			// Page index 3 draws lines from rows[2], and page 2 draws the item grid.
			switch (list.getSelectedIndex()) {
			case 0:
				paintScrollBar(canvas, rows[0]);
				FontStyle.drawStyled(FontStyle.defaultStyle, canvas, Strings.nameLine + name, 6,
						rows[0].itemSize * 0 + 7, 0, -1);
				FontStyle.drawStyled(FontStyle.defaultStyle, canvas, Strings.titleLine + title, 6,
						rows[0].itemSize * 1 + 7, 0, -1);
				FontStyle.drawStyled(FontStyle.defaultStyle, canvas, Strings.levelLine + level, 6,
						rows[0].itemSize * 2 + 7, 0, -1);
				FontStyle.drawStyled(FontStyle.defaultStyle, canvas,
						Strings.healthLine + GameUtil.formatInt(health) + "/" + GameUtil.formatInt(maxHealth), 6,
						rows[0].itemSize * 3 + 7, 0, -1);

				String text = Strings.statLabel + GameUtil.formatInt(gold) + "/"
						+ GameUtil.formatInt(syncState());
				FontStyle.drawStyled(FontStyle.defaultStyle, canvas, text, 6, rows[0].itemSize * 4 + 7, 0, -1);
				String status = Strings.notEnoughText;
				int statusColor = -23296; // orange
				// Example at level 2: the threshold is 550, so gold 600 shows enoughText in yellow
				// and gold 500 shows notEnoughText in orange.
				if (gold >= syncState()) {
					status = Strings.enoughText;
					statusColor = -256; // yellow
				}

				FontStyle.drawMeasured(FontStyle.defaultStyle, canvas, status,
						FontStyle.countTextLines(FontStyle.defaultStyle, text) + 5, rows[0].itemSize * 4 + 6, 0,
						statusColor, -16777216);
				// Member capacity is 15 + level*5, so 25 at level 2.
				FontStyle.drawStyled(FontStyle.defaultStyle, canvas,
						Strings.rankLine + entries.size() + "/" + (15 + (level * 5)), 6, rows[0].itemSize * 5 + 7,
						0, -1);
				FontStyle.drawStyled(FontStyle.defaultStyle, canvas,
						Strings.staminaLine + GameUtil.formatInt(mode) + Strings.staminaSuffix, 6,
						rows[0].itemSize * 6 + 7, 0, -1);
				FontStyle.drawStyled(FontStyle.defaultStyle, canvas, Strings.charismaLine + charisma, 6,
						rows[0].itemSize * 7 + 7, 0, -1);
				FontStyle.drawStyled(FontStyle.defaultStyle, canvas,
						Strings.timeLine + GameUtil.formatDateTime(timeLeft), 6, rows[0].itemSize * 8 + 7, 0, -1);
				// Descriptions start at row 9, after the nine fixed lines, which is why rows[0] is
				// built with descriptions.length + 9 items.
				for (int i = 0; i < descriptions.length; i++) {
					FontStyle.drawStyled(FontStyle.defaultStyle, canvas, descriptions[i], 6,
							rows[0].itemSize * (i + 9) + 7, 0, -2560);
				}

				paintFrame(canvas);
				break;

			case 1:
				drawEntries(canvas);
				break;

			case 3:
				drawLines(canvas);
				break;

			case 2:
				drawSlots(canvas);
				break;
			}

			// The rank label is drawn under the side list, and the third drawLine argument, set
			// per rank, changes the underline's length.
			String rankText = Strings.tagLabelNone;
			int color = -7812062;
			if (rank == 5) {
				rankText = Strings.tagLabel5;
				color = -2560;
				y = 55;
			} else if (rank == 4) {
				rankText = Strings.tagLabel4;
				color = -3407617;
				y = 57;
			} else if (rank == 3) {
				rankText = Strings.tagLabel3;
				color = -48128;
				y = 62;
			} else {
				y = 62;
			}

			FontStyle.drawStyled(FontStyle.defaultStyle, canvas, rankText, 18, (getRowHeight() + getContentBottom()) - 15, 0,
					color);
			canvas.setTint(color);
			canvas.drawLine(18, (getRowHeight() + getContentBottom()) - 10, y, (getRowHeight() + getContentBottom()) - 9);
		}
	}

	/**
	 * The reads must follow the packet's field order exactly. The three collections are cleared
	 * first, so a reload replaces the old data. If a read throws, whatever was read so far is kept
	 * and the views below are still rebuilt.
	 */
	public final void loadState(Packet packet) {
		try {
			entries.clear();
			lines.clear();
			cards.clear();
			name = packet.readString();
			title = packet.readString();
			timeLeft = packet.readLong();
			level = packet.readShort();
			health = packet.readInt();
			maxHealth = packet.readInt();
			gold = packet.readInt();
			mode = packet.readInt();
			descriptions = FontStyle.splitToArray(FontStyle.defaultStyle, packet.readString(), 190);
			charisma = packet.readByte();

			short segmentCount = packet.readShort();
			for (int i = 0; i < segmentCount; i++) {
				ObjectInfo entry = new ObjectInfo();
				entry.rank = packet.readByte();
				entry.kind = packet.readByte();
				entry.setIndex(packet.readByte());
				entry.width = packet.readShort();
				entry.label = packet.readString();
				entry.value = packet.readInt();
				entry.cost = packet.readInt();
				entry.enabled = packet.readBoolean();
				entry.visible = packet.readBoolean();
				entries.addElement(entry);
				// The match ignores case, while showItemMenu compares names exactly.
				if (entry.label.toLowerCase().equals(Player.getInstance().name.toLowerCase())) {
					rank = entry.rank;
				}
			}

			segmentCount = packet.readShort();
			for (int i = 0; i < segmentCount; i++) {
				String lineText = "- " + packet.readString();
				// Each line gets a dash prefix and is wrapped to width - 118 pixels; one packet
				// line can add several entries to lines.
				lines.addAll(FontStyle.splitText(FontStyle.defaultStyle, lineText, width - 8 - 110));
			}

			segmentCount = packet.readShort();
			for (int i = 0; i < segmentCount; i++) {
				Item item = new Item();
				item.readFrom(packet);
				cards.add(item);
			}
		} catch (Exception exception) {
		}

		// rows[0] and rows[2] use 15-pixel rows and rows[1] uses 55-pixel rows. Each view is 165
		// pixels tall, and its item count comes from the data just read.
		rowHeight = 15;
		rows[0] = new ScrollView((byte) 1, list.getRight() + 7, list.posY + 7 + 10, width - 8
				- 100, rowHeight * 11, rowHeight, descriptions.length + 9);
		rowHeight = 55;
		rows[1] = new ScrollView((byte) 1, list.getRight() + 7, list.posY + 7 + 7, width - 8
				- 100, rowHeight * 3, rowHeight, entries.size());
		rowHeight = 15;
		rows[2] = new ScrollView((byte) 1, list.getRight() + 7, list.posY + 7 + 10, width - 8
				- 100, rowHeight * 11, rowHeight, lines.size());
		slotGrid = new GridScrollView((byte) 1, list.getRight() + 9, getRowHeight() + 15, 192, 160, 32, 6, 5);
	}

	@Override
	public final void drawItem(Hitbox2 hitbox, int x, int y) {
		super.drawItem(hitbox, x, y);
		if (getSelectedTab() == 0) {
			switch (hitbox.type) {
			case 1001:
				if (hitbox.owner.selectedIndex >= 0) {
					list.selectItem(hitbox.owner.selectedIndex);
				}
				break;

			// The menu is placed 72 pixels above the click, and moved 15 pixels back down when it
			// has only two options. Rank 5 gets 60, 61, 62; rank 4 gets 60, 62, 63; every other
			// rank gets 62 and 63.
			case 1004: {
				y -= 72;
				Vector options = new Vector();
				if (rank == 5) {
					options.addElement(new IdLabel(60, Strings.menuA));
					options.addElement(new IdLabel(61, Strings.menuB));
					options.addElement(new IdLabel(62, Strings.menuC));
				} else if (rank == 4) {
					options.addElement(new IdLabel(60, Strings.menuA));
					options.addElement(new IdLabel(62, Strings.menuC));
					options.addElement(new IdLabel(63, Strings.menuD));
				} else {
					options.addElement(new IdLabel(62, Strings.menuC));
					options.addElement(new IdLabel(63, Strings.menuD));
				}

				if (options.size() > 0) {
					String[] texts = new String[options.size()];

					short[] codes = new short[options.size()];

					for (int i = 0; i < options.size(); i++) {
						IdLabel idLabel = (IdLabel) options.elementAt(i);
						texts[i] = idLabel.text;
						codes[i] = (short) idLabel.code;
					}

					focusedItem = createCardWindow(this, x + 5, options.size() == 2 ? y + 15 : y, new MessageData(0,
							codes, texts));
				}
			}
				break;

			case 1010:
				if (hitbox.owner.selectedIndex >= 0) {
					showItemMenu(hitbox.owner.selectedIndex, x, y);
				}
				break;

			case 2001:
				try {
					if (pendingTarget != null) {
						Packet request = Packet.createAction((byte) -97);
						request.writeString(pendingTarget);
						request.send();
					}
				} catch (Exception e) {
				}
				break;

			case 2002:
				requestOrConfirm(false);
				break;

			// The grid selection is cleared first and the tapped index is then written back to the
			// hitbox's owner, so the new index wins even when the owner is slotGrid. An item
			// window opens only for an index inside cards.
			case 5001: {
				ScrollView selectedIndex = hitbox.owner;
				int index = hitbox.owner.selectedIndex;
				slotGrid.selectedIndex = -1;
				selectedIndex.selectedIndex = index;
				if (hitbox.owner.selectedIndex >= 0 && hitbox.owner.selectedIndex < cards.size()) {
					focusedItem = createItemWindowFromGrid(hitbox, this, (Item) cards.get(hitbox.owner.selectedIndex));
				}
			}
				break;
			}
		}
	}

	@Override
	public final void update() {
		super.update();
		if (getSelectedTab() == 0) {
			list.tick();
			for (int i = 0; i < rows.length; i++) {
				if (rows[i] != null) {
					rows[i].animate();
				}
			}
		}
	}

	@Override
	public final void selectTab(int phase) {
		super.selectTab(phase);
		// Runs only on the tab past the last one, which handleEvent code 53 selects, and only when
		// a chooser exists.
		if (chooser != null && getSelectedTab() == getTabCount()) {
			chooser.selectTab(2);
			applyChoice();
		}
	}

	/**
	 * Page 1 uses hitbox 1010 so clicks open showItemMenu, page 2 uses the grid's 5001, and pages
	 * 0 and 3 use 1003 on rows[0] and rows[2]. The extra 1004 box covers the rank label and opens
	 * the rank menu.
	 */
	@Override
	public final Vector getHitBoxes() {
		Vector list = super.getHitBoxes();
		if (getSelectedTab() == 0) {
			list.addElement(this.list.getFocus());
			if (this.list.getSelectedIndex() == 1) {
				list.addElement(rows[this.list.getSelectedIndex()].createHitbox(1010, this));
			} else if (this.list.getSelectedIndex() == 3) {
				list.addElement(rows[2].createHitbox(1003, this));
			} else if (this.list.getSelectedIndex() == 2) {
				list.addElement(slotGrid.createHitbox(5001, this));
			} else {
				list.addElement(rows[this.list.getSelectedIndex()].createHitbox(1003, this));
			}

			list.addElement(new Hitbox2(1004, 16, (getRowHeight() + getContentBottom()) - 22, 60, (getRowHeight()
					+ getContentBottom()) - 5, null, this));
		}

		return list;
	}
}
