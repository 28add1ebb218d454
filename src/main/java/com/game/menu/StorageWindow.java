/*
 * Shows a two-sided trade: the local player's offered items and money on the left and the other
 * party's on the right, each as a 4-column grid of 12 slots with a money box and three progress
 * pips. progress and rightProgress hold each side's stage: 0 before offering, 1 once the offer is
 * sent and 2 once it is accepted. drawItem advances progress and sends the packets, update drives
 * the confirm button's countdown from deadline, and paint reads both stages to draw lock marks and
 * pips. Tab 0 holds the trade view, and the last tab only opens the amount panel. Going back
 * returns the left items to the player's inventory and sends a close packet.
 */
package com.game.menu;

import com.game.bubble.GameUtil;
import com.game.bubble.GridScrollView;
import com.game.bubble.Hitbox2;
import com.game.bubble.Item;
import com.game.bubble.Player;
import com.game.bubble.Strings;
import com.e.network.FontStyle;
import com.e.network.Packet;
import com.e.network.SpriteCache;
import com.app.screen.PixmapUtil;
import com.ui.ActionButton;
import com.ui.screen.ScreenManager;
import app.graphics.GameCanvas;

import java.util.Vector;

public final class StorageWindow extends ItemShopPanel {


	/**
	 * Local side's stage (0 nothing offered, 1 offer sent, 2 accepted); within this class only
	 * drawItem writes it, moving it from 0 to 1 and then from 1 to 2.
	 */
	public int progress = 0;
	/**
	 * Other party's stage on the same scale; this class never writes it, so its value has to come
	 * from outside the class.
	 */
	public int rightProgress = 0;
	/**
	 * Money offered by the local side; it goes into the offer packet and, before offering, a 1002
	 * press hands it back to the player's strength.
	 */
	public int leftMoney = 0;
	public int rightMoney = 0;

	/**
	 * Records which grid the item window was opened from: 1 for left, 2 for right.
	 */
	public int selectedIndex;

	/**
	 * One slot is 32 pixels, so each grid is 128 square, and the right grid starts at 5 * 32 + 7 =
	 * 167, one cell past the left grid's edge at 135.
	 */
	private int cellSize = 8 + 24;

	public Item[] leftItems = new Item[12];
	public Item[] rightItems = new Item[12];

	private String title = "";

	private GridScrollView leftGrid;
	private GridScrollView rightGrid;

	private ActionButton confirmButton;

	private ActionButton cancelButton;
	private ActionButton infoButton;
	/**
	 * Confirm stays disabled until this time once both sides have offered; it starts six seconds
	 * after construction and is pushed six seconds past the local offer when the other side
	 * offered first.
	 */
	public long deadline = GameUtil.now() + 6000L;

	public StorageWindow(ScreenManager screenManager, String title) {
		super(screenManager, new String[] { Strings.tradeTitle });
		this.title = title;
		// Confirm raises 1001 and the gold button 1002; drawItem dispatches both.
		this.confirmButton = this.addButton(this.width / 2 - 29, this.height - 31, Strings.confirmLabel, this, 1001, -8);
		this.cancelButton = this.addButton(this.width - 70, this.height - 33, Strings.tradeGoldLabel, this, 1002, -8);

		int top = this.getRowHeight();
		int y = cellSize / 2 + top;

		// 12 slots in rows of 4 gives 3 rows.
		int rowCount = GameUtil.ceilDivide(leftItems.length, 4);
		this.leftGrid = new GridScrollView((byte) 1, 7, y, cellSize << 2, cellSize << 2, cellSize, rowCount, 4);

		top = this.getRowHeight();
		y = cellSize / 2 + top;
		rowCount = GameUtil.ceilDivide(rightItems.length, 4);
		this.rightGrid = new GridScrollView((byte) 1, cellSize * 5 + 7, y, cellSize << 2, cellSize << 2, cellSize, rowCount, 4);

		// Also raises 1002, so in tab 0 it triggers the same money refund as the gold button.
		this.infoButton = this.addButton(112, 145, "", this, 1002, 288);

		this.addToTab(this.infoButton, 0);
		this.addToTab(this.confirmButton, 0);

		// The gold button belongs to the last tab; selectTab decides whether it is shown there.
		this.addToTab(this.cancelButton, this.getTabCount());

		this.selectTab(0);
	}

	@Override
	public final void handleKey(int code) {

	}

	@Override
	public final void paint(GameCanvas canvas) {
		super.paint(canvas);

		// Only the trade tab draws anything beyond the base panel.
		if (this.getSelectedTab() == 0) {
			this.paintScrollBarOverlay(canvas, this.leftGrid);

			// Row i, column j maps to slot columns * i + j, so the last cell of 3 rows of 4 (row
			// 2, column 3) is slot 11.
			for (int i = 0; i < this.leftGrid.itemCount; ++i) {
				for (int j = 0; j < this.leftGrid.columns; ++j) {
					this.drawItemSlot(canvas, j * this.leftGrid.itemSize, i * this.leftGrid.itemSize, this.leftItems[this.leftGrid.columns * i + j], this.leftGrid.columns * i + j == this.leftGrid.selectedIndex);
					// Once the local offer is sent, each slot gets a 25-pixel mark over it.
					if (this.progress > 0) {
						PixmapUtil.drawScaled(canvas, 3, 0, this.leftGrid.itemSize * j + 2, this.leftGrid.itemSize * i + 2, 25, 25);
					}
				}
			}

			this.paintScrollBarOverlay(canvas, this.rightGrid);

			for (int i = 0; i < this.rightGrid.itemCount; ++i) {
				for (int j = 0; j < this.rightGrid.columns; ++j) {
					this.drawItemSlot(canvas, j * this.rightGrid.itemSize, i * this.rightGrid.itemSize, this.rightItems[this.rightGrid.columns * i + j], this.rightGrid.columns * i + j == this.rightGrid.selectedIndex);
					if (this.rightProgress > 0) {
						PixmapUtil.drawScaled(canvas, 3, 0, this.rightGrid.itemSize * j + 2, this.rightGrid.itemSize * i + 2, 25, 25);
					}
				}
			}

			this.drawOffset(canvas, posX + 4, posY + getRowHeight());

			// Three pips per side, 30 pixels apart; pip i is filled when that side's progress is
			// at least i, so pip 0 is always filled, an offer adds pip 1 and acceptance fills all
			// three.
			for (int i = 0; i < 3; ++i) {
				SpriteCache.drawClient(canvas, 10, 0, 20 + 7 + i * 30, this.getRowHeight() + this.getContentBottom() - 64, 6);
				SpriteCache.drawClient(canvas, 10, 0, 188 + i * 30, this.getRowHeight() + this.getContentBottom() - 64, 6);

				if (this.progress >= i) {
					SpriteCache.drawClient(canvas, 11, 0, 31 + i * 30, this.getRowHeight() + this.getContentBottom() - 64, 6);
				}
				if (this.rightProgress >= i) {
					SpriteCache.drawClient(canvas, 11, 0, 192 + i * 30, this.getRowHeight() + this.getContentBottom() - 64, 6);
				}
			}

			// Left money box at x 7 with its amount at x 30; the right box repeats the layout 160
			// pixels across.
			PixmapUtil.drawIfVisible(canvas, 27, 0, 3 + 4, 112, 117, 21);
			SpriteCache.drawClient(canvas, 26, 0, 163 - 160, 112, 0);
			SpriteCache.drawClient(canvas, 26, 0 - 360, 128, 112, 24);

			this.drawItemLabel(canvas, 3, 122, "", (byte) 0);
			FontStyle.drawAligned(FontStyle.defaultStyle, canvas, GameUtil.formatInt(this.leftMoney), 30, 122, 20, -3089954, -16777216);

			PixmapUtil.drawIfVisible(canvas, 27, 0, 167, 112, 117, 21);
			SpriteCache.drawClient(canvas, 26, 0, 163, 112, 0);
			SpriteCache.drawClient(canvas, 26, 0 - 360, 128 + 160, 112, 24);

			this.drawItemLabel(canvas, 163, 122, "", (byte) 0);
			FontStyle.drawAligned(FontStyle.defaultStyle, canvas, GameUtil.formatInt(this.rightMoney), 190, 122, 20, -3089954, -16777216);

			// The player's own name is centred over the left half and the constructor's title over
			// the right.
			FontStyle.drawAligned(FontStyle.defaultStyle, canvas, Player.getInstance().name, (width - 8)  / 4 - 5, 7, 2, -1, -16777216);
			FontStyle.drawAligned(FontStyle.defaultStyle, canvas, this.title, (width - 8) * 3 / 4 - 10 + cellSize / 2, 7, 2, -1, -16777216);
		}
	}

	@Override
	public final void drawItem(Hitbox2 hitbox, int x, int y) {
		super.drawItem(hitbox, x, y);

		if (this.getSelectedTab() == 0) {
			switch (hitbox.type) {
			case 1001: {
				try {
					// First press sends the offer; a later press accepts once the countdown has run out.
					if (this.progress == 0) {
						this.progress = 1;
						// Only occupied slots are sent, packed in order: the money, the item count
						// as a byte, then each item's sortIndex as a short.
						final Vector<Item> items = new Vector<Item>();
						for (int i = 0; i < this.leftItems.length; ++i) {
							if (this.leftItems[i] != null) {
								items.add(this.leftItems[i]);
							}
						}
						Packet packet = new Packet((byte) 82);
						packet.writeInt(this.leftMoney);
						packet.writeByte(items.size());
						for (int i = 0; i < items.size(); ++i) {
							packet.writeShort(items.elementAt(i).sortIndex);
						}
						packet.send();

						// Equal only when rightProgress is 1, meaning the other side offered
						// first, so the countdown restarts from now; otherwise the existing
						// deadline stands.
						if (this.progress == this.rightProgress) {
							this.deadline = GameUtil.now() + 5999L;
						}
					} else if (this.progress == 1 && this.rightProgress > 0 && this.deadline < GameUtil.now() + 999L) {
						this.progress = 2;
						Packet packet = new Packet((byte) 81);
						packet.send();
					}
				} catch (Exception ex) {
					GameUtil.noOp4();
				}
				break;
			}
			case 1002: {
				// Money can only be taken back before offering; it is added to the player's
				// strength and the box is cleared.
				if (this.progress == 0 && this.leftMoney > 0) {
					Player.getInstance().strength += this.leftMoney;
					this.leftMoney = 0;
				}
				break;
			}
			case 5001: {
				// 5001 and 5002 come from the grid hitboxes in getHitBoxes; a negative selection
				// means no slot was hit.
				this.selectedIndex = 1;
				if (hitbox.owner.selectedIndex >= 0)
					this.focusedItem = createItemWindowFromGrid(hitbox, this, this.leftItems[hitbox.owner.selectedIndex]);
				break;
			}
			case 5002: {
				this.selectedIndex = 2;
				if (hitbox.owner.selectedIndex >= 0)
					this.focusedItem = createItemWindowFromGrid(hitbox, this, this.rightItems[hitbox.owner.selectedIndex]);
				break;
			}
			}
		} else if (this.getSelectedTab() == this.getTabCount()) {
			switch (hitbox.type) {
			case 1002: {
				// In the last tab, 1002 comes from the gold button and opens the amount panel over
				// this window.
				this.navigator.pushScreen(new BuyAmountPanel(this.navigator, this));
				break;
			}
			}
		}
	}

	@Override
	public final void update() {
		super.update();
		if (this.getSelectedTab() == 0) {
			// After offering, both buttons that raise the money refund are removed.
			if (this.progress > 0) {
				this.removeItem(this.infoButton);
				this.removeItem(this.cancelButton);
			}

			this.leftGrid.animate();
			this.rightGrid.animate();
		}
		// Both sides confirmed: the button shows the remaining seconds until it can be pressed again.
		if (this.progress > 0 && this.rightProgress > 0) {
			final long now = GameUtil.now();
			if (this.deadline > now + 1000L) {
				// Whole seconds left are shown, e.g. 4500 ms left shows 4; the button is enabled
				// again once 1000 ms or less remain.
				this.confirmButton.text = GameUtil.replaceHash(Strings.countdownFormat, "" + (this.deadline - now) / 1000L);
				this.confirmButton.setDisabled(true);
			} else {
				this.confirmButton.text = Strings.readyLabel;
				this.confirmButton.setDisabled(false);
			}
		} else if (this.progress > 0) {
			this.confirmButton.setDisabled(true);
		}
		// After accepting there is nothing left to press.
		if (this.progress >= 2) {
			this.confirmButton.hidden = true;
		}
	}

	@Override
	public final void selectTab(int index) {
		super.selectTab(index);
		// The gold button is removed on every tab change and re-added only on the last tab while
		// nothing has been offered; that tab also loses the close button.
		this.removeItem(this.cancelButton);
		if (index == this.getTabCount()) {
			if (this.progress == 0) {
				this.addItem(this.cancelButton);
			}
			this.removeItem(this.closeButton2);
		}
	}

	@Override
	public final Vector getHitBoxes() {
		final Vector v = super.getHitBoxes();
		// Grid hitboxes exist only in the trade tab, typed 5001 and 5002 for drawItem.
		if (this.getSelectedTab() == 0) {
			v.addElement(this.leftGrid.createHitbox(5001, this));
			v.addElement(this.rightGrid.createHitbox(5002, this));
		}
		return v;
	}

	@Override
	public final void onBack() {
		super.onBack();
		this.navigator.removeScreensOfType(2); // the amount and split dialogs opened over the window
		// Offered items go back to the inventory index given by their sortIndex and the left slots
		// are emptied; then packet 83, which has no data, is sent, and any send failure is
		// ignored.
		for (int i = 0; i < this.leftItems.length; ++i) {
			if (this.leftItems[i] != null) {
				Player.getInstance().inventory[this.leftItems[i].sortIndex] = this.leftItems[i];
				this.leftItems[i] = null;
			}
		}
		try {
			new Packet((byte) 83).send();
		} catch (Exception ex) {
			GameUtil.noOp4();
		}
	}

}
