/*
 * Shows a ranked table of players: a strip of category tabs, a filter dropdown and a scrolling
 * list of RecordEntry rows. Picking a tab clears the rows and sends a -22 packet carrying the
 * category and the filter, and changing the filter resends it. Whoever fills entries must call
 * createList afterwards, because the list takes its row count from entries.length when it is
 * built. Tapping a row opens a popup with trade request, info and whisper options, and their
 * events come back to handleEvent with the row index. On maps whose tile kind is 10, another tab
 * set is used, the filter is disabled and requests always carry category 7.
 */
package com.game.menu;

import com.app.login.PacketHandler;
import com.game.screens.BufferCursor;
import com.game.bubble.ChoiceWidget;
import com.game.bubble.GameUtil;
import com.game.bubble.Hitbox2;
import com.game.bubble.IdLabel;
import com.game.bubble.MessageData;
import com.game.bubble.RecordEntry;
import com.game.bubble.ScrollView;
import com.game.bubble.Strings;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.Packet;
import com.ui.ListBox;
import com.ui.screen.PlainScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;
import app.graphics.GameCanvas;

import java.util.Vector;

public final class TradeWindow extends PlainScreen {


	/**
	 * Table rows; createList replaces it, and its row count is fixed when it is built.
	 */
	private ScrollView itemList;
	/**
	 * paint indexes this by list row, so it must be at least as long as itemList's row count.
	 */
	public RecordEntry[] entries = new RecordEntry[0];

	/**
	 * Category tabs; the selected index is sent as the category and decides which columns paint
	 * draws.
	 */
	private ChoiceWidget modeBox;

	/**
	 * Filter dropdown; its model's selected index is the second byte of each request.
	 */
	private ListBox actionButton;

	/**
	 * Last category the player tapped, kept static so a new window reopens on it; the kind-10 path
	 * of the constructor ignores it and opens on 0.
	 */
	private static int selectedState;

	public TradeWindow(ScreenManager screenManager) {
		this.navigator = screenManager;
		// The window is 316 by 213 pixels, centred.
		resizeAndCenter(316, 203 + 10);
		this.showFooter = false;

		// Tile kind 10 switches to the alternate tab labels and always starts on tab 0.
		if (PacketHandler.updateCurrent().getMapTile().kind == 10) {
			this.modeBox = new ChoiceWidget(new MessageData(1001, Strings.altModeOptions), 3, this.getRowHeight(), this.width - 6, 23, 51, this);

			this.actionButton = this.addPanel(173, this.modeBox.getBottom() + 4, 80, 6, new MessageData(1002, Strings.filterOptions), this, 0);
			this.createList();
			setMode(0);
		} else {
			this.modeBox = new ChoiceWidget(new MessageData(1001, Strings.modeOptions), 3, this.getRowHeight(), this.width - 6, 23, 51, this);

			this.actionButton = this.addPanel(173, this.modeBox.getBottom() + 4, 80, 6, new MessageData(1002, Strings.filterOptions), this, 0);
			this.createList();
			setMode(selectedState);
		}
		// The filter sits in the title bar, between the title and the close button: in the header band (x 173) it covered the column header under it.
		this.actionButton.set(182, 4);
	}

	private void setMode(int mode) {
		// Old rows are dropped and the list is rebuilt empty before the request goes out, so rows
		// from the previous category never show under the new one.
		entries = new RecordEntry[0];
		this.createList();
		this.modeBox.selectTab(mode);
		// The filter is usable only in category 0, and never on kind-10 maps.
		switch (mode) {
		case 0: {
			this.actionButton.disabled = false;
			break;
		}
		default: {
			this.actionButton.disabled = true;
			break;
		}
		}
		if (PacketHandler.updateCurrent().getMapTile().kind == 10) {
			this.actionButton.disabled = true;
		}

		sendSelection();

		// For modes above 3 the tab strip is scrolled to its end; for the others it is scrolled to
		// its start.
		if (mode > 3) {
			this.modeBox.scroll.setPosition(this.modeBox.data.labels.length);
		} else {
			this.modeBox.scroll.setPosition(0);
		}

	}

	/**
	 * True when the remembered category is 8.
	 */
	public static boolean isSpecialMode() {
		return selectedState == 8;
	}

	/**
	 * Packet -22 holds two bytes, category then filter; kind-10 maps always send 7 as the
	 * category, and send errors are dropped.
	 */
	private void sendSelection() {
		try {
			if (PacketHandler.updateCurrent().getMapTile().kind == 10) {
				final Packet packet = new Packet((byte) -22);
				packet.writeByte(7);
				packet.writeByte(this.actionButton.model.selected);
				packet.send();
			} else {
				final Packet packet = new Packet((byte) -22);
				packet.writeByte(this.modeBox.data.selected);
				packet.writeByte(this.actionButton.model.selected);
				packet.send();
			}
		} catch (Exception ex) {

			GameUtil.noOp4();
		}
	}

	@Override
	public final void handleKey(int code) {}

	@Override
	public final void handleEvent(int id, Object data, Widget widget) {
		switch (id) {
		// Filter changed: the request is resent with the same category, but unlike setMode the
		// current rows are not cleared.
		case 1002: {
			this.sendSelection();

			break;
		}
		// 2002 to 2004 come from the row popup built in drawItem; messageData.id is the row, and
		// that entry's title is the player name used. Any exception, including a row outside a
		// replaced entries array, is ignored.
		case 2002: {
			final MessageData messageData = (MessageData) data;
			try {
				PacketHandler.updateCurrent();
				PacketHandler.sendTradeRequest(this.entries[messageData.id].title);
			} catch (Exception ex2) {
			}
			break;
		}
		case 2003: {
			final MessageData messageData = (MessageData) data;
			try {
				PacketHandler.updateCurrent();
				PacketHandler.showPlayerInfo(this.entries[messageData.id].title);
			} catch (Exception ex3) {
			}
			break;
		}
		// Sets the whisper target first, then builds a DefaultGameScreen with 6 and starts the
		// whisper into it.
		case 2004: {
			final MessageData messageData = (MessageData) data;
			try {
				BufferCursor.whisperTarget = this.entries[messageData.id].title;
				final DefaultGameScreen gameScreen = new DefaultGameScreen(PacketHandler.updateCurrent(), 6);
				PacketHandler.updateCurrent().startWhisper(this.entries[messageData.id].title, gameScreen);
			} catch (Exception ex4) {
			}
			break;
		}
		}
	}

	@Override
	public final void paint(GameCanvas canvas) {

		final int left = this.posX;
		final int top = this.posY;
		final int w = this.width;
		final int h = this.height;

		super.drawPanel(canvas, left, top, w, h, Strings.rankingTitle, (byte) 2, this.showFooter);
		// While pending, only the panel frame is drawn.
		if (this.isPending()) {
			return;
		}
		this.modeBox.paint(canvas);
		this.paintScrollBarOverlay(canvas, this.itemList);

		// Header strip above the list; headers are drawn at y -15 in the same coordinates as the
		// rows.
		this.drawBorderedBox(canvas, 0, 242 - 270, this.itemList.width, 28, 4, 55, 56);

		FontStyle.drawAligned(FontStyle.boldStyle, canvas, Strings.rankHeader, 20, -15, 2, -10831436, -16777216);

		// Three layouts: category 5 shows note, level, a slash pair and title; 6 shows note,
		// level, value and title; all other categories show name, a per-category value, the slot's
		// level text and note.
		if (this.modeBox.data.selected == 5) {
			FontStyle.drawAligned(FontStyle.boldStyle, canvas, Strings.noteHeader, 70, -15, 2, -10831436, -16777216);
			FontStyle.drawAligned(FontStyle.boldStyle, canvas, Strings.levelHeader, 135, -15, 2, -10831436, -16777216);
			FontStyle.drawAligned(FontStyle.boldStyle, canvas, Strings.progressHeader, 204, -15, 2, -10831436, -16777216);
			FontStyle.drawAligned(FontStyle.boldStyle, canvas, Strings.titleHeader, 274, -15, 2, -10831436, -16777216);

			this.paintScrollBar(canvas, this.itemList);
			// Only rows near the visible window are drawn; row i's text sits at itemSize * i + 8
			// (row 3 at 62), and the selected row is filled before its text is drawn.
			for (int i = 0; i < this.itemList.itemCount; ++i) {
				if (this.itemList.isNearVisible(i)) {
					if (i == this.itemList.selectedIndex) {
						canvas.setTint(3302510);
						canvas.fillRect(0, this.itemList.itemSize * i, this.itemList.width, this.itemList.itemSize);
					}
					RecordEntry entry = this.entries[i];
					// The rank is the 1-based list position, not a value from the entry.
					FontStyle.drawAligned(FontStyle.defaultStyle, canvas, "" + (i + 1), 20, this.itemList.itemSize * i + 8, 2, -3604601, -16777216);
					FontStyle.drawAligned(FontStyle.defaultStyle, canvas, entry.note, 70, this.itemList.itemSize * i + 8, 2, -3604601, -16777216);
					FontStyle.drawAligned(FontStyle.defaultStyle, canvas, "" + entry.level, 135, this.itemList.itemSize * i + 8, 2, -3604601, -16777216);
					// timestamp and slot are joined with a slash in one cell.
					FontStyle.drawAligned(FontStyle.defaultStyle, canvas, "" + entry.timestamp + "/" + entry.slot, 135 + 73, this.itemList.itemSize * i + 8, 2, -3604601, -16777216);
					FontStyle.drawAligned(FontStyle.defaultStyle, canvas, entry.title, 274, this.itemList.itemSize * i + 8, 2, -3604601, -16777216);
				}
			}
			this.paintFrame(canvas);
		} else if (this.modeBox.data.selected == 6) {
			FontStyle.drawAligned(FontStyle.boldStyle, canvas, Strings.noteHeader, 70, -15, 2, -10831436, -16777216);
			FontStyle.drawAligned(FontStyle.boldStyle, canvas, Strings.levelHeader, 135, -15, 2, -10831436, -16777216);
			FontStyle.drawAligned(FontStyle.boldStyle, canvas, Strings.valueHeader, 204, -15, 2, -10831436, -16777216);
			FontStyle.drawAligned(FontStyle.boldStyle, canvas, Strings.titleHeader, 274, -15, 2, -10831436, -16777216);

			this.paintScrollBar(canvas, this.itemList);
			for (int i = 0; i < this.itemList.itemCount; ++i) {
				if (this.itemList.isNearVisible(i)) {
					if (i == this.itemList.selectedIndex) {
						canvas.setTint(3302510);
						canvas.fillRect(0, this.itemList.itemSize * i, this.itemList.width, this.itemList.itemSize);
					}
					RecordEntry entry = this.entries[i];
					FontStyle.drawAligned(FontStyle.defaultStyle, canvas, "" + (i + 1), 20, this.itemList.itemSize * i + 8, 2, -3604601, -16777216);
					FontStyle.drawAligned(FontStyle.defaultStyle, canvas, entry.note, 70, this.itemList.itemSize * i + 8, 2, -3604601, -16777216);
					FontStyle.drawAligned(FontStyle.defaultStyle, canvas, "" + entry.level, 135, this.itemList.itemSize * i + 8, 2, -3604601, -16777216);
					FontStyle.drawAligned(FontStyle.defaultStyle, canvas, "" + entry.timestamp, 204 + 4, this.itemList.itemSize * i + 8, 2, -3604601, -16777216);
					FontStyle.drawAligned(FontStyle.defaultStyle, canvas, entry.title, 274, this.itemList.itemSize * i + 8, 2, -3604601, -16777216);
				}
			}
			this.paintFrame(canvas);

		} else {
			FontStyle.drawAligned(FontStyle.boldStyle, canvas, Strings.nameHeader, 70, -15, 2, -10831436, -16777216);
			// On kind-10 maps this header replaces the per-category header of the second column.
			if (PacketHandler.updateCurrent().getMapTile().kind == 10) {
				FontStyle.drawAligned(FontStyle.boldStyle, canvas, Strings.altScoreHeader, 135, -15, 2, -10831436, -16777216);
			} else if (this.modeBox.data.selected == 0 || this.modeBox.data.selected == 1) {
				FontStyle.drawAligned(FontStyle.boldStyle, canvas, Strings.levelHeader, 135, -15, 2, -10831436, -16777216);
			} else if (this.modeBox.data.selected == 2) {
				FontStyle.drawAligned(FontStyle.boldStyle, canvas, Strings.mode2Header, 135, -15, 2, -10831436, -16777216);
			} else if (this.modeBox.data.selected == 3) {
				FontStyle.drawAligned(FontStyle.boldStyle, canvas, Strings.mode3Header, 135, -15, 2, -10831436, -16777216);
			} else if (this.modeBox.data.selected == 4) {
				FontStyle.drawAligned(FontStyle.boldStyle, canvas, Strings.mode4Header, 135, -15, 2, -10831436, -16777216);
			} else if (this.modeBox.data.selected == 6) {
				FontStyle.drawAligned(FontStyle.boldStyle, canvas, Strings.valueHeader, 135, -15, 2, -10831436, -16777216);
			} else if (this.modeBox.data.selected == 7) {
				FontStyle.drawAligned(FontStyle.boldStyle, canvas, Strings.mode7Header, 135, -15, 2, -10831436, -16777216);
			} else if (this.modeBox.data.selected == 8) {
				FontStyle.drawAligned(FontStyle.boldStyle, canvas, Strings.modeOptions[8], 135, -15, 2, -10831436, -16777216);
			}
			FontStyle.drawAligned(FontStyle.boldStyle, canvas, Strings.slotHeader, 204, -15, 2, -10831436, -16777216);
			FontStyle.drawAligned(FontStyle.boldStyle, canvas, Strings.commentHeader, 274, -15, 2, -10831436, -16777216);

			this.paintScrollBar(canvas, this.itemList);
			for (int i = 0; i < this.itemList.itemCount; ++i) {
				if (this.itemList.isNearVisible(i)) {
					if (i == this.itemList.selectedIndex) {
						canvas.setTint(3302510);
						canvas.fillRect(0, this.itemList.itemSize * i, this.itemList.width, this.itemList.itemSize);
					}
					RecordEntry entry = this.entries[i];
					FontStyle.drawAligned(FontStyle.defaultStyle, canvas, "" + (i + 1), 20, this.itemList.itemSize * i + 8, 2, -3604601, -16777216);
					FontStyle.drawAligned(FontStyle.defaultStyle, canvas, entry.title, 70, this.itemList.itemSize * i + 8, 2, -3604601, -16777216);
					// Level for categories 0 and 1 off kind-10 maps; in every other case the
					// timestamp field is formatted as a long.
					if (PacketHandler.updateCurrent().getMapTile().kind != 10 && (this.modeBox.data.selected == 0 || this.modeBox.data.selected == 1)) {
						FontStyle.drawAligned(FontStyle.defaultStyle, canvas, "" + entry.level, 135, this.itemList.itemSize * i + 8, 2, -3604601, -16777216);
					} else {
						FontStyle.drawAligned(FontStyle.defaultStyle, canvas, GameUtil.formatLong(entry.timestamp), 135, this.itemList.itemSize * i + 8, 2, -3604601, -16777216);
					}
					// entry.slot indexes GameData's level table, so it must be a valid index into
					// it.
					FontStyle.drawAligned(FontStyle.defaultStyle, canvas, GameData.getInstance().levels[entry.slot].text, 208, this.itemList.itemSize * i + 8, 2, -3604601, -16777216);
					FontStyle.drawAligned(FontStyle.defaultStyle, canvas, entry.note, 274, this.itemList.itemSize * i + 8, 2, -3604601, -16777216);
				}
			}
			this.paintFrame(canvas);
		}
	}

	@Override
	public final void drawItem(Hitbox2 hitbox, int x, int y) {
		switch (hitbox.type) {
		case 1001: {
			// A negative index means the tap hit no tab.
			if (hitbox.owner.selectedIndex < 0) {
				break;
			}
			// Remembered for the next window, then applied.
			selectedState = hitbox.owner.selectedIndex;
			setMode(hitbox.owner.selectedIndex);
			break;
		}
		case 1003: {
			if (hitbox.owner.selectedIndex < 0) {
				break;
			}
			int row = hitbox.owner.selectedIndex;

			// Popup options as event id and label pairs; handleEvent receives the ids.
			final Vector<IdLabel> list = new Vector<IdLabel>();
			list.addElement(new IdLabel(2002, Strings.friendOption));
			list.addElement(new IdLabel(2003, Strings.infoOption));

			list.addElement(new IdLabel(2004, Strings.whisperOption));

			if (list.size() > 0) {
				final String[] array = new String[list.size()];
				final short[] array2 = new short[list.size()];
				for (int i = 0; i < list.size(); ++i) {
					final IdLabel mapEntry = list.elementAt(i);
					array[i] = mapEntry.text;
					array2[i] = (short) mapEntry.code;
				}
				// The row index travels as the MessageData id, and the popup opens 25 pixels right
				// of the tap.
				focusedItem = createCardWindow(this, 13 + 12 + x, y, new MessageData(row, array2, array));
				break;
			}
			break;
		}
		}
	}

	public final void createList() {
		// Sits 28 pixels below the tab strip and is 126 pixels tall with 18-pixel rows, so seven
		// rows fit; the row count is taken from entries.length at this moment.
		this.itemList = new ScrollView((byte) 1, 4, 25 + this.modeBox.getBottom() + 3, this.width - 8, 126, 18, this.entries.length);
	}

	@Override
	public final void update() {
		// Both widgets animate every frame, and unlike paint this is not skipped while pending.
		this.modeBox.update();
		this.itemList.animate();
	}

	@Override
	public final Vector getHitBoxes() {
		final Vector v = super.getHitBoxes();
		// The tab strip's hitboxes go in as one nested Vector element; the list hitbox is typed
		// 1003 for drawItem.
		v.addElement(this.modeBox.getHitBoxes());
		v.addElement(this.itemList.createHitbox(1003, this));
		return v;
	}

}
