/*
 * Tabbed item panel whose last tab, the one where getSelectedTab() equals getTabCount(), shows a
 * 9-column inventory grid, a one-row quick-slot strip and four stat boxes. getHitBoxes registers
 * those views as hit types 5001 to 5006. drawItem turns taps on them into item or hint windows,
 * and selectSlot keeps the selection to one view. A context menu from showItemMenu carries codes
 * from 30000 up, which handleEvent sends back as packet -25; hit type 0 sends packet 117.
 */
package com.game.menu;

import com.e.network.FontStyle;
import com.e.network.Packet;
import com.e.network.SpriteCache;
import com.app.screen.PixmapUtil;
import com.game.bubble.GameUtil;
import com.game.bubble.GridScrollView;
import com.game.bubble.Hitbox2;
import com.game.bubble.Item;
import com.game.bubble.MessageData;
import com.game.bubble.Player;
import com.game.bubble.ScrollView;
import com.game.bubble.Strings;
import com.ui.ActionButton;
import com.ui.screen.ScreenManager;
import com.ui.screen.TabbedScreen;
import com.ui.screen.Widget;
import app.graphics.GameCanvas;

import java.util.Vector;

public class ItemShopPanel extends TabbedScreen
{
	/**
	 * 0 after the last inventory-grid tap, 1 after a quick-slot tap; read through getMode.
	 */
	private int mode;
	/**
	 * The four stat boxes, in two columns at x 103 and 199 and two rows 24 px apart; index i
	 * becomes hit type 5003 + i.
	 */
	private ScrollView[] slots = new ScrollView[4];
	/**
	 * Index 0 is the inventory grid and 1 the quick-slot strip; both are built in initGrids.
	 */
	private GridScrollView[] grids = new GridScrollView[2];
	public ActionButton closeButton2;

	public ItemShopPanel(ScreenManager manager, String[] tabNames)
	{
		super(manager);
		showFooter = false;
		resizeAndCenter(299, 212);
		// Tab labels are the given names with the inventory title appended last, so names {A, B}
		// give {A, B, inventory title}; null gives the inventory tab alone.
		MessageData data = new MessageData(-1000);
		if (tabNames == null)
		{
			data.labels = new String[] { Strings.inventoryTitle };
		}
		else
		{
			data.labels = new String[tabNames.length + 1];

			int i;
			for (i = 0; i < tabNames.length; ++i)
			{
				data.labels[i] = tabNames[i];
			}

			data.labels[tabNames.length] = Strings.inventoryTitle;
		}

		setTabs(data, 170, 85);
		closeButton2 = addButton(width - 70, height - 33, Strings.closeCaption, this, 0, -8);
		// The close button belongs to the inventory tab.
		addToTab(closeButton2, getTabCount());
		// The grids must exist before the tab is selected and before paint or getHitBoxes reads
		// them.
		initGrids();
		slots[0] = new ScrollView((byte) 0, 103, getRowHeight() + 99, 92, 20, 92, 1);
		slots[1] = new ScrollView((byte) 0, 103, getRowHeight() + 123, 92, 20, 92, 1);
		slots[2] = new ScrollView((byte) 0, 199, getRowHeight() + 99, 92, 20, 92, 1);
		slots[3] = new ScrollView((byte) 0, 199, getRowHeight() + 123, 92, 20, 92, 1);
		selectTab(data.level);
	}

	/**
	 * Clears the selection in both grids first, so at most one grid highlight shows, then selects
	 * index in slot, which may be a grid or a stat box.
	 */
	private void selectSlot(ScrollView slot, int index)
	{
		for (int i = 0; i < grids.length; ++i)
		{
			grids[i].selectedIndex = -1;
		}

		slot.selectedIndex = index;
	}

	/**
	 * Sends packet 117 carrying value as one byte; failures go to GameUtil.noOp4.
	 */
	public static void requestSpin(int value)
	{
		try
		{
			Packet packet = new Packet((byte) 117);
			packet.writeByte(value);
			packet.send();
		}
		catch (Exception ex)
		{
			GameUtil.noOp4();
		}

	}

	@Override
	public void handleKey(int keyCode)
	{
	}

	@Override
	public void handleEvent(int eventId, Object source, Widget widget)
	{
		// Ids from 30000 up are the menu codes set in showItemMenu; 30002, for example, sends
		// option 2 with the menu id (the item's sortIndex) and its selected value.
		if (eventId >= 30000)
		{
			try
			{
				MessageData data = (MessageData) source;
				Packet packet = new Packet((byte) -25);
				packet.writeShort(data.id);
				packet.writeByte(eventId - 30000);
				packet.writeByte(data.selected);
				packet.send();
			}
			catch (Exception ex)
			{
				GameUtil.noOp4();
			}
		}

	}

	@Override
	public void paint(GameCanvas g)
	{
		// With no extra tabs, a plain titled frame replaces the tab strip.
		if (getTabCount() <= 0)
		{
			drawPanel(g, posX, posY, width, height, Strings.inventoryTitle, (byte) 2, showFooter);
		}
		else
		{
			super.paint(g);
		}

		if (!isPending())
		{
			if (getSelectedTab() == getTabCount())
			{
				paintScrollBar(g, grids[0]);

				int col;
				int row;
				// Cells are laid out row by row, index = columns * row + col, and cells past the
				// inventory end are drawn empty; 40 items make 5 rows, and cells 40 to 44 get
				// null.
				for (row = 0; row < grids[0].itemCount; ++row)
				{
					for (col = 0; col < grids[0].columns; ++col)
					{
						if (grids[0].isNearVisible(row))
						{
							drawItemSlotPlain(g, col * grids[0].itemSize, row * grids[0].itemSize, grids[0].columns * row + col < Player.getInstance().inventory.length ? Player.getInstance().inventory[grids[0].columns * row + col] : null, grids[0].columns * row + col == grids[0].selectedIndex);
						}
					}
				}

				paintScrollBar(g, grids[1]);

				// The strip has one row (columns is 1), so row stays 0 and col runs over all quick
				// slots.
				for (row = 0; row < grids[1].columns; ++row)
				{
					for (col = 0; col < grids[1].itemCount; ++col)
					{
						if (grids[1].isNearVisible(col))
						{
							drawItemSlotWithLevel(g, col * grids[1].itemSize, row * grids[1].itemSize, Player.getInstance().quickSlots[grids[1].itemCount * row + col], grids[1].itemCount * row + col == grids[1].selectedIndex, 54);
						}
					}
				}

				paintFrame(g);
				drawOffset(g, posX + 4, posY + getRowHeight());
				g.setTint(5014425);

				// row is reused here to count non-null inventory entries for the used/total label.
				for (row = 0, col = 0; col < Player.getInstance().inventory.length; ++col)
				{
					if (Player.getInstance().inventory[col] != null)
					{
						++row;
					}
				}

				FontStyle.drawAligned(FontStyle.defaultStyle, g, Strings.inventoryCountLabel + " " + row + "/" + Player.getInstance().inventory.length, 5, 105, 0, -1, -16777216);
				// Frames for the four stat boxes, at the same positions as the slots views.
				PixmapUtil.drawIfVisible(g, 27, 0, 103, 99, 85, 21);
				PixmapUtil.drawIfVisible(g, 27, 0, 103, 123, 85, 21);
				PixmapUtil.drawIfVisible(g, 27, 0, 199, 99, 85, 21);
				PixmapUtil.drawIfVisible(g, 27, 0, 199, 123, 85, 21);
				SpriteCache.drawClient(g, 26, 0, 99, 99, 0);
				SpriteCache.drawClient(g, 26, 0, 99, 123, 0);
				SpriteCache.drawClient(g, 26, 0, 195, 99, 0);
				SpriteCache.drawClient(g, 26, 0, 195, 123, 0);
				SpriteCache.drawClient(g, 26, -360, 192, 99, 24);
				SpriteCache.drawClient(g, 26, -360, 192, 123, 24);
				SpriteCache.drawClient(g, 26, -360, 288, 99, 24);
				SpriteCache.drawClient(g, 26, -360, 288, 123, 24);
				drawItemLabel(g, 99, 109, "", (byte) 0);
				drawItemLabel(g, 99, 133, "", (byte) 2);
				drawItemLabel(g, 195, 109, "", (byte) 1);
				drawItemLabel(g, 195, 134, "", (byte) 3);
				FontStyle.drawAligned(FontStyle.defaultStyle, g, GameUtil.formatInt(Player.getInstance().strength), 129, 109, 20, -3089954, -16777216);
				FontStyle.drawAligned(FontStyle.defaultStyle, g, GameUtil.formatInt(Player.getInstance().vitality), 225, 109, 20, -3089954, -16777216);
				FontStyle.drawAligned(FontStyle.defaultStyle, g, GameUtil.formatInt(Player.getInstance().dexterity), 129, 133, 20, -2560, -16777216);
				FontStyle.drawAligned(FontStyle.defaultStyle, g, GameUtil.formatInt(Player.getInstance().wisdom), 225, 133, 20, -2560, -16777216);
			}

		}
	}

	/**
	 * Splits actions on ';' into menu labels, each coded 30000 + its position, then selects the
	 * item's sortIndex in the inventory grid. The menu only opens when that index lies inside the
	 * grid. Its column and visible row, with the scroll index subtracted, place it one cell right
	 * of the item: sortIndex 20 with 9 columns and scroll index 1 gives col 2 and row 1, so x = 2
	 * * 32 + 32 + posX.
	 */
	public final void showItemMenu(Item item, String actions)
	{
		int col = 0;
		MessageData menu = new MessageData(item.sortIndex);
		String[] options = GameUtil.splitString(actions, ";");
		menu.labels = new String[options.length];
		menu.codes = new short[options.length];

		for (col = 0; col < options.length; ++col)
		{
			menu.labels[col] = options[col];
			menu.codes[col] = (short) (30000 + col);
		}

		GridScrollView grid = grids[0];
		grid.selectedIndex = item.sortIndex;
		if (grid.selectedIndex >= 0 && grid.selectedIndex < grid.itemCount * grid.columns)
		{
			// clamp() runs before the scroll index is read, so the position uses the value it
			// leaves.
			grid.clamp();
			col = grid.selectedIndex % grid.columns;
			int row = grid.selectedIndex / grid.columns - (grid.index >= 0 ? grid.index : 0);
			// For orientation 0 the roles swap: the column scrolls and the row is fixed.
			if (grid.orientation == 0)
			{
				col = grid.selectedIndex % grid.itemCount - (grid.index >= 0 ? grid.index : 0);
				row = grid.selectedIndex / grid.itemCount;
			}

			focusedItem = createCardWindow(this, col * grid.itemSize + grid.itemSize + grid.posX, row * grid.itemSize + grid.posY, menu);
		}
	}

	@Override
	public void drawItem(Hitbox2 hit, int x, int y)
	{
		// super handles the tap first; grid and stat taps only count on the inventory tab.
		super.drawItem(hit, x, y);
		if (getSelectedTab() == getTabCount())
		{
			switch (hit.type)
			{
			case 0:
				requestSpin(0);
				break;
			case 5001:
				mode = 0;
				selectSlot(hit.owner, hit.owner.selectedIndex);
				// Only indices inside the inventory open an item window; a grid cell past its end
				// is selected but shows nothing.
				if (hit.owner.selectedIndex >= 0 && hit.owner.selectedIndex < Player.getInstance().inventory.length)
				{
					focusedItem = createItemWindowFromGrid(hit, this, Player.getInstance().inventory[hit.owner.selectedIndex]);
				}
				break;
			case 5002:
				mode = 1;
				selectSlot(hit.owner, hit.owner.selectedIndex);
				if (hit.owner.selectedIndex >= 0)
				{
					focusedItem = createItemWindowFromGrid(hit, this, Player.getInstance().quickSlots[hit.owner.selectedIndex]);
				}
				break;
			case 5003:
				selectSlot(hit.owner, hit.owner.selectedIndex);
				if (hit.owner.selectedIndex >= 0)
				{
					// Stat hints open 30 px right of the box in a window 60 px wide.
					focusedItem = createTextWindow(Strings.upperStatHints[0], this, hit.owner.posX + 30, hit.owner.posY, 30);
					focusedItem.width = 60;
				}

				break;
			case 5004:
				selectSlot(hit.owner, hit.owner.selectedIndex);
				focusedItem = createTextWindow(Strings.lowerStatHints[0], this, hit.owner.posX + 30, hit.owner.posY, 30);
				focusedItem.width = 60;
				break;
			case 5005:
				selectSlot(hit.owner, hit.owner.selectedIndex);
				focusedItem = createTextWindow(Strings.upperStatHints[1], this, hit.owner.posX + 30, hit.owner.posY, 30);
				focusedItem.width = 60;
				break;
			case 5006:
				selectSlot(hit.owner, hit.owner.selectedIndex);
				focusedItem = createTextWindow(Strings.lowerStatHints[1], this, hit.owner.posX + 30, hit.owner.posY, 30);
				focusedItem.width = 60;
			}
		}

	}

	public final int getMode()
	{
		return this.mode;
	}

	/**
	 * Selects index in the inventory grid and clears both grids' selection first.
	 */
	public final void selectItem(int index)
	{
		selectSlot(grids[0], index);
	}

	@Override
	public void update()
	{
		// Grid animation only runs while the inventory tab is shown.
		super.update();
		if (getSelectedTab() == getTabCount())
		{
			for (int i = 0; i < grids.length; ++i)
			{
				grids[i].animate();
			}
		}

	}

	@Override
	public Vector getHitBoxes()
	{
		Vector hitBoxes = super.getHitBoxes();
		// Without extra tabs, the first box super returned is removed.
		if (getTabCount() <= 0)
		{
			hitBoxes.removeElementAt(0);
		}

		if (getSelectedTab() == getTabCount())
		{
			// These are the types drawItem handles: 5001 for the inventory, 5002 for quick slots,
			// and 5003 to 5006 for the stat boxes in slots order.
			hitBoxes.addElement(grids[0].createHitbox(5001, this));
			hitBoxes.addElement(grids[1].createHitbox(5002, this));

			for (int i = 0; i < slots.length; ++i)
			{
				hitBoxes.addElement(slots[i].createHitbox(i + 5003, this));
			}
		}

		return hitBoxes;
	}

	/**
	 * Builds both grids from the current inventory and quick-slot lengths. The inventory grid
	 * shows a 288 x 96 window of 32 px cells, 9 across and 3 down, over ceil(length / 9) rows, so
	 * 40 slots give 5 rows. Calling it again replaces both views.
	 */
	public final void initGrids()
	{
		grids[0] = new GridScrollView((byte) 1, 7, getRowHeight() + 3, 288, 96, 32, GameUtil.ceilDivide(Player.getInstance().inventory.length, 9), 9);
		grids[1] = new GridScrollView((byte) 0, 7, getRowHeight() + 115, 96, 32, 32, GameUtil.ceilDivide(Player.getInstance().quickSlots.length, 1), 1);
	}
}
