/*
 * Runs a 22-cell prize wheel screen. selectItem starts a spin toward a target cell, update moves
 * the cursor frame by frame and slows it level by level until it lands, and paint draws the ring,
 * the cursor with its trail, the result text and a triangle of sprites. While idle, update copies
 * the config from PacketHandler.updateCurrent() into the selection fields: its pending flag,
 * resultIndex and resultType. It also sets from that config which bet, claim and option buttons
 * are enabled. drawItem turns button taps into packets 72 or 74 and ignores every tap while
 * spinning.
 */
package com.game.menu;

import com.app.login.PacketHandler;
import com.app.screen.PixmapUtil;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.Packet;
import com.e.network.SpriteCache;
import com.game.bubble.GameUtil;
import com.game.bubble.Hitbox2;
import com.game.bubble.Item;
import com.game.bubble.Player;
import com.game.bubble.SelectionGroup;
import com.game.bubble.Strings;
import com.ui.ActionButton;
import com.ui.RadioButton;
import com.ui.screen.PlainScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;
import app.graphics.GameCanvas;

import java.util.Vector;

public final class BonusWheelPanel extends PlainScreen
{
	/**
	 * Side of a wheel cell in pixels; each cell's col and row are multiplied by it.
	 */
	private int cellSize = 32;
	/**
	 * Speed stage of a spin: the cursor moves once every level + 1 frames, so it slows as level
	 * rises; 7 is the final crawl.
	 */
	private int level = 0;
	/**
	 * Set once level passes 5; from then the spin stops on the first frame the cursor rests on
	 * targetPos.
	 */
	private boolean cycleDone;
	/**
	 * Index into cells of the highlighted cell; it wraps from 21 back to 0.
	 */
	private int cursorPos = 2;
	/**
	 * Counts down once per step from 4 to 0; while level < 2, the values 2, 1 and 0 grow the trail
	 * behind the cursor to one, two and three cells.
	 */
	private int hintCount = 4;
	// Cells run clockwise around the border of a 7x6 grid
	private WheelCell[] cells = new WheelCell[] { new WheelCell(this, 0, 0), new WheelCell(this, 1, 0), new WheelCell(this, 2, 0), new WheelCell(this, 3, 0), new WheelCell(this, 4, 0), new WheelCell(this, 5, 0), new WheelCell(this, 6, 0), new WheelCell(this, 6, 1), new WheelCell(this, 6, 2), new WheelCell(this, 6, 3), new WheelCell(this, 6, 4), new WheelCell(this, 6, 5), new WheelCell(this, 5, 5), new WheelCell(this, 4, 5), new WheelCell(this, 3, 5), new WheelCell(this, 2, 5), new WheelCell(this, 1, 5), new WheelCell(this, 0, 5), new WheelCell(this, 0, 4), new WheelCell(this, 0, 3), new WheelCell(this, 0, 2), new WheelCell(this, 0, 1) };
	/**
	 * Sprite id drawn in each cell, matched to cells by index.
	 */
	private int[] cellIcons = { 295, 294, 292, 220, 296, 292, 291, 289, 298, 295, 293, 289, 300, 298, 220, 290, 298, 297, 295, 292, 289, 299 };
	/**
	 * Frames since the last cursor step.
	 */
	private int stepTicks = 0;
	/**
	 * Steps taken in the current level.
	 */
	private int stepCount = 0;
	/**
	 * Cell index the spin must end on; only compared once cycleDone is set.
	 */
	private int targetPos = 10;
	private boolean spinning = false;
	/**
	 * Frames spent idle since the last spin, capped at 3; the result is not copied from the config
	 * until it reaches 3.
	 */
	private int idleTicks;
	private RadioButton[] betButtons = new RadioButton[3];
	/**
	 * Result row shown in the triangle: -1 means none, and -2 means the config had no result, so
	 * the empty text is shown.
	 */
	public int selectedIndex = -1;
	public int selectedType = -1;
	private int originX;
	private int originY;
	private ActionButton option0Button;
	private ActionButton option1Button;
	private ActionButton claimButton;
	private SelectionGroup betChoice;
	/**
	 * Keeps the steady cursor highlight drawn while not spinning.
	 */
	private boolean resultShown;

	public BonusWheelPanel(ScreenManager manager)
	{
		this.navigator = manager;
		resizeAndCenter(350, 230);
		showFooter = false;
		originX = 6;
		originY = getRowHeight() + 2;
		// The two option buttons sit side by side, 55 px apart at the bottom right; the claim
		// button sits 32 px above them.
		option0Button = addButton(width - 8 + 4 - 110, getRowHeight() + getContentBottom() - 28, Strings.wheelLabels[4], this, 1002, 15);
		option0Button.setSize(50, 20);
		option1Button = addButton(width - 8 + 4 - 55, getRowHeight() + getContentBottom() - 28, Strings.wheelLabels[5], this, 1003, 15);
		option1Button.setSize(50, 20);
		claimButton = addButton(width - 8 + 4 - 85, getRowHeight() + getContentBottom() - 60, Strings.wheelLabels[2], this, 1001, -8);
		betChoice = new SelectionGroup(0);
		// Bet radios share betChoice and are stacked 20 px apart just right of the 7-cell-wide
		// wheel, at x = 6 + 224 + 16 = 246.
		betButtons[0] = addIconButton(originX + cellSize * 7 + 16, getRowHeight() + 70, "2 " + Strings.wheelLabels[3], this, betChoice);
		betButtons[1] = addIconButton(originX + cellSize * 7 + 16, getRowHeight() + 90, "10 " + Strings.wheelLabels[3], this, betChoice);
		betButtons[2] = addIconButton(originX + cellSize * 7 + 16, getRowHeight() + 110, "50 " + Strings.wheelLabels[3], this, betChoice);
		// disabled greys a button out (ActionButton takes no tap then); update() recomputes every button state each frame from the config.
		betButtons[0].setDisabled(false);
		betButtons[1].setDisabled(false);
		betButtons[2].setDisabled(false);
		claimButton.setDisabled(false);
		option0Button.setDisabled(true);
		option1Button.setDisabled(true);

		// When the screen reopens mid-result, resultShown and the config's position restore the
		// resting highlight instead of the default cell 2.
		if (PacketHandler.updateCurrent().config.resultIndex >= 0 || PacketHandler.updateCurrent().config.pending)
		{
			resultShown = true;
			cursorPos = PacketHandler.updateCurrent().config.position;
		}

	}

	@Override
	public final void handleKey(int keyCode)
	{
	}

	@Override
	public final void handleEvent(int eventId, Object data, Widget source)
	{
	}

	@Override
	public final void paint(GameCanvas g)
	{
		drawPanel(g, posX, posY, width, height, Strings.wheelTitle, (byte) 2, showFooter);
		// Only the frame is drawn while isPending() is true.
		if (!isPending())
		{
			long timer = GameUtil.now();
			for (int i = 0; i < cells.length; i++)
			{
				WheelCell cell = cells[i];
				// Each cell gets an empty item slot as background before its icon.
				drawItemSlotPlain(g, originX + cell.col * cellSize, originY + cell.row * cellSize, new Item(-1), false);
				SpriteCache.drawClient(g, this.cellIcons[i], 0, cell.col * cellSize + cellSize / 2 + 5, originY + cell.row * cellSize + 15, 3);
				if (cursorPos == i)
				{
					if (spinning)
					{
						// Blinks between sprites 891 and 893: 891 when the timer mod 5 is 3 or 4,
						// 893 for the other three remainders.
						if (timer % 5L > 2L)
						{
							SpriteCache.drawChar(g, 891, 0, originX + cell.col * cellSize, originY + cell.row * cellSize, 20);
						}
						else
						{
							SpriteCache.drawChar(g, 893, 0, originX + cell.col * cellSize, originY + cell.row * cellSize, 20);
						}

						// The trail only shows in the two fastest levels, 0 and 1.
						if (level < 2)
						{
							// Trail cells lie behind the cursor and wrap around: with the cursor
							// on cell 1, i - 1 is 0, i - 2 is 21 and i - 3 is 20.
							int prev = i - 1;
							if (prev < 0)
							{
								prev = cells.length - 1;
							}

							if (hintCount < 3)
							{
								cell = cells[prev];
								SpriteCache.drawChar(g, 893, 0, originX + cell.col * cellSize, originY + cell.row * cellSize, 20);
							}

							if (hintCount < 2)
							{
								prev = i - 2;
								if (prev < 0)
								{
									prev += cells.length;
								}

								cell = cells[prev];
								SpriteCache.drawChar(g, 892, 0, originX + cell.col * cellSize, originY + cell.row * cellSize, 20);
							}

							if (hintCount <= 0)
							{
								prev = i - 3;
								if (prev < 0)
								{
									prev += cells.length;
								}

								cell = cells[prev];
								SpriteCache.drawChar(g, 891, 0, originX + cell.col * cellSize, originY + cell.row * cellSize, 20);
							}
						}
					}
					else if (resultShown)
					{
						SpriteCache.drawChar(g, 893, 0, originX + cell.col * cellSize, originY + cell.row * cellSize, 20);
					}
				}
			}

			// A pending claim replaces the result text with pending text; its tint alternates with
			// GameData's scaleX counter, one tint when the last digit is 6 to 9 and the other
			// otherwise.
			if (!spinning && PacketHandler.updateCurrent().config != null && PacketHandler.updateCurrent().config.pending)
			{
				if (GameData.getInstance().scaleX % 10 > 5)
				{
					FontStyle.drawAligned(FontStyle.defaultStyle, g, Strings.wheelPendingText, originX + 110, originY + 41, 2, -1, -16777216);
				}
				else
				{
					FontStyle.drawAligned(FontStyle.defaultStyle, g, Strings.wheelPendingText, originX + 110, originY + 41, 2, -2560, -16777216);
				}
			}
			else
			{
				String prefix;
				if (selectedIndex >= 0)
				{
					prefix = "";
					// The prefix text is only used for result rows 0 and 1, and never for type 3.
					if (selectedIndex < 2 && selectedType != 3)
					{
						prefix = Strings.wheelPrefixText;
					}

					String message;
					// selectedType picks the wording; paths[selectedType][selectedIndex] gives the
					// first number and paths[4][selectedIndex] the second.
					if (selectedType == 0)
					{
						message = prefix + " " + GameUtil.formatInt(GameData.getInstance().paths[selectedType][selectedIndex]) + Strings.wheelType0Text + GameUtil.formatInt(GameData.getInstance().paths[4][selectedIndex]) + Strings.wheelSuffixText;
					}
					else if (selectedType == 1)
					{
						message = prefix + " " + GameUtil.formatInt(GameData.getInstance().paths[selectedType][selectedIndex]) + Strings.wheelType1Text + GameUtil.formatInt(GameData.getInstance().paths[4][selectedIndex]) + Strings.wheelSuffixText;
					}
					else if (selectedType == 2)
					{
						message = prefix + " " + GameUtil.formatInt(GameData.getInstance().paths[selectedType][selectedIndex]) + Strings.wheelType2Text + GameUtil.formatInt(GameData.getInstance().paths[4][selectedIndex]) + Strings.wheelSuffixText;
					}
					else if (selectedType == 3)
					{
						// Type 3 shows its paths value plus one, unformatted, so a stored 2 prints
						// as 3.
						message = prefix + Strings.wheelType3Prefix + (GameData.getInstance().paths[selectedType][selectedIndex] + 1) + Strings.wheelType3Infix + GameUtil.formatInt(GameData.getInstance().paths[4][selectedIndex]) + Strings.wheelSuffixText;
					}
					else
					{
						message = prefix;
					}

					FontStyle.drawAligned(FontStyle.defaultStyle, g, message, originX + 110, originY + 41, 2, -1, -16777216);
					g.setTint(-2560);
					// The border frames triangle row selectedIndex + 1: for selectedIndex 2 it
					// starts at originY + 76, one pixel above row 3's sprites at originY + 77.
					g.drawBorder(originX + 35, originY + 46 + selectedIndex * 15, 150, 14);
				}
				else if (selectedIndex == -2)
				{
					prefix = Strings.wheelEmptyText;
					FontStyle.drawAligned(FontStyle.defaultStyle, g, prefix, originX + 110, originY + 41, 2, -1, -16777216);
				}
			}

			// A triangle of sprites, row r holding r of them, 28 in all, each row 15 px below the
			// last.
			for (int rows = 1; rows <= 7; ++rows)
			{
				for (int cols = 0; cols < rows; ++cols)
				{
					SpriteCache.drawClient(g, 51, 0, originX + 38 + cols * 15 - 2, rows * 15 + (originY + 32), 0);
				}
			}

			// Under the triangle (its row 7 ends at originY + 149, the bottom cells start at originY + 160): the result line holds originY + 41.
			FontStyle.drawAligned(FontStyle.defaultStyle, g, Strings.wheelLabels[8], originX + cellSize + 3, originY + cellSize * 5 - 5, 0, -1, -16777216);
			FontStyle.drawAligned(FontStyle.defaultStyle, g, Strings.wheelLabels[0], originX + cellSize * 7 + 13, originY + 5, 0, -1, -16777216);
			PixmapUtil.drawIfVisible(g, 27, 0, originX + cellSize * 7 + 13 + 4, originY + 35 - 21, 80, 21);
			SpriteCache.drawClient(g, 26, 0, originX + cellSize * 7 + 13, originY + 35 - 21, 0);
			SpriteCache.drawClient(g, 26, -360, originX + cellSize * 7 + 13 + 88, originY + 35 - 21, 24);
			PixmapUtil.drawText(g, 228, 0, originX + cellSize * 7 + 18, originY + 17, 80);
			// Shows how many of item 176 the player holds.
			FontStyle.drawAligned(FontStyle.defaultStyle, g, GameUtil.formatInt(Player.getInstance().countItem(176)), originX + cellSize * 7 + 43, originY + 24, 0, -1, -16777216);
			FontStyle.drawAligned(FontStyle.defaultStyle, g, Strings.wheelLabels[1], originX + cellSize * 7 + 13, originY + 55, 0, -1, -16777216);
		}

	}

	@Override
	public final void drawItem(Hitbox2 hit, int x, int y)
	{
		// Taps do nothing while the wheel turns. Each case sends one packet, and any exception
		// from building or sending it goes to GameUtil.noOp4 with no retry.
		if (!spinning)
		{
			switch (hit.type)
			{
			case 1001:
				try
				{
					// With a pending claim the claim button (id 1001) sends 74 with no payload;
					// otherwise 72 carries the chosen bet, 0 to 2.
					if (PacketHandler.updateCurrent().config.pending)
					{
						Packet packet = new Packet((byte) 74);
						packet.send();
					}
					else
					{
						Packet packet = new Packet((byte) 72);
						packet.writeByte(betChoice.state);
						packet.send();
					}
				}
				catch (Exception ex)
				{
					GameUtil.noOp4();
				}
				break;
			case 1002:
				try
				{
					// The option buttons (ids 1002 and 1003) send 74 with choice byte 0 or 1.
					Packet packet = new Packet((byte) 74);
					packet.writeByte(0);
					packet.send();
				}
				catch (Exception ex)
				{
					GameUtil.noOp4();
				}
				break;
			case 1003:
				try
				{
					Packet packet = new Packet((byte) 74);
					packet.writeByte(1);
					packet.send();
				}
				catch (Exception ex)
				{
					GameUtil.noOp4();
				}
			}
		}

	}

	/**
	 * Sets the chosen bet and ticks only its radio; bet must be 0, 1 or 2, the betButtons indices,
	 * or the array access throws.
	 */
	public final void requestSpin(int bet)
	{
		betChoice.state = bet;

		for (int i = 0; i < betButtons.length; ++i)
		{
			betButtons[i].setSelected(false);
		}

		betButtons[bet].setSelected(true);
	}

	/**
	 * Starts a spin that ends on target, which must be 0 to 21 because the spin stops only when
	 * cursorPos equals it. The cursor restarts at cell 2 only when the config's resultIndex is -1;
	 * otherwise it continues from where it rests. All speed counters reset and every button is
	 * disabled until update runs its idle branch again.
	 */
	public final void selectItem(int target)
	{
		if (PacketHandler.updateCurrent().config.resultIndex == -1)
		{
			cursorPos = 2;
		}

		spinning = true;
		cycleDone = false;
		resultShown = false;
		targetPos = target;
		stepTicks = 0;
		stepCount = 0;
		level = 0;
		hintCount = 4;
		claimButton.setDisabled(true);
		option0Button.setDisabled(true);
		option1Button.setDisabled(true);
		betButtons[0].setDisabled(true);
		betButtons[1].setDisabled(true);
		betButtons[2].setDisabled(true);
	}

	@Override
	public final void update()
	{
		// Radio ticks follow betChoice.state on every frame, so a change made elsewhere shows on
		// the next frame.
		for (int i = 0; i < betButtons.length; ++i)
		{
			betButtons[i].setSelected(false);
		}

		betButtons[betChoice.state].setSelected(true);
		if (!spinning)
		{
			// Waits three idle frames after a spin before reading the result from the config.
			if (idleTicks < 3)
			{
				++idleTicks;
			}
			else if (PacketHandler.updateCurrent().config != null && PacketHandler.updateCurrent().config.resultIndex >= 0)
			{
				selectedIndex = PacketHandler.updateCurrent().config.resultIndex;
				selectedType = PacketHandler.updateCurrent().config.resultType;
			}
			else if (selectedIndex >= 0)
			{
				selectedType = -2;
				selectedIndex = -2;
			}

			// Button states follow the config: pending allows only claim; resultIndex 6 or more
			// allows only the two options; no result allows claim and bets; rows 0 to 5 allow
			// claim and both options.
			if (PacketHandler.updateCurrent().config.pending)
			{
				claimButton.text = Strings.claimPendingCaption;
				claimButton.setDisabled(false);
				option0Button.setDisabled(true);
				option1Button.setDisabled(true);
				betButtons[0].setDisabled(true);
				betButtons[1].setDisabled(true);
				betButtons[2].setDisabled(true);
			}
			else if (PacketHandler.updateCurrent().config.resultIndex >= 6)
			{
				claimButton.text = Strings.claimReadyCaption;
				claimButton.setDisabled(true);
				option0Button.setDisabled(false);
				option1Button.setDisabled(false);
				betButtons[0].setDisabled(true);
				betButtons[1].setDisabled(true);
				betButtons[2].setDisabled(true);
			}
			else if (PacketHandler.updateCurrent().config.resultIndex < 0)
			{
				claimButton.text = Strings.claimIdleCaption;
				claimButton.setDisabled(false);
				option0Button.setDisabled(true);
				option1Button.setDisabled(true);
				betButtons[0].setDisabled(false);
				betButtons[1].setDisabled(false);
				betButtons[2].setDisabled(false);
			}
			else
			{
				claimButton.text = Strings.claimBusyCaption;
				claimButton.setDisabled(false);
				option0Button.setDisabled(false);
				option1Button.setDisabled(false);
				betButtons[0].setDisabled(true);
				betButtons[1].setDisabled(true);
				betButtons[2].setDisabled(true);
			}
		}
		else
		{
			// A -2 empty state is cleared to -1 so nothing shows while spinning.
			idleTicks = 0;
			if (selectedIndex == -2)
			{
				selectedType = -1;
				selectedIndex = -1;
			}

			// Checked before stepping: the arriving step reset stepTicks to 0 and level is 7 by
			// then, so the stop frame cannot move the cursor again.
			if (cycleDone && cursorPos == targetPos)
			{
				resultShown = true;
				spinning = false;
			}

			++stepTicks;
			// At level L the cursor steps once every L + 1 frames, for example every 3 frames at
			// level 2.
			if (stepTicks > level)
			{
				stepTicks = 0;
				++stepCount;
				// Steps taken at the current level before the wheel slows down
				int stepLimit = 2;
				// Levels 0 and 1 draw randomRange(30, 45) anew on every step, so they end at the
				// first step whose draw is at or below stepCount. Levels 2 and 3 take 5 steps, 4
				// takes 3 and 5 takes 2.
				if (level < 2)
				{
					stepLimit = GameUtil.randomRange(30, 45);
				}
				else if (level < 4)
				{
					stepLimit = 5;
				}
				else if (level < 5)
				{
					stepLimit = 3;
				}

				if (stepCount >= stepLimit)
				{
					stepCount = 0;
					++level;
					// Leaving level 5 jumps to 7, one step every 8 frames, and lets the stop check
					// in later frames end the spin on targetPos.
					if (level >= 6)
					{
						level = 7;
						cycleDone = true;
					}
				}

				++cursorPos;
				if (cursorPos >= cells.length)
				{
					cursorPos = 0;
				}

				// Held at 0 so the full three-cell trail stays until level 2 stops the trail.
				--hintCount;
				if (hintCount < 0)
				{
					hintCount = 0;
				}
			}
		}

	}

	@Override
	public final Vector getHitBoxes()
	{
		// Returns super's boxes unchanged.
		Vector hitBoxes = super.getHitBoxes();
		return hitBoxes;
	}
}
