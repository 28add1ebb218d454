/*
 * Lets the player pick one mode from radio buttons and toggle flag 8 with a check box; how many
 * buttons there are, their order and their labels depend on GameData's saveVersion. The chosen
 * mode is stored under ConfigStore key 2, and a button's index in radioButtons is the stored
 * value. Picking a different mode does not save it at once: handleEvent parks the choice in
 * savedOption, keeps the stored button selected and opens a confirm dialog whose buttons come back
 * through drawItem. Confirming writes the value and sets pendingReconnect, which the next paint
 * call acts on by resetting game state and reconnecting.
 */
package com.game.menu;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.game.bubble.ConfigStore;
import com.game.bubble.GameUtil;
import com.game.bubble.Hitbox2;
import com.game.bubble.SelectionGroup;
import com.game.bubble.Strings;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.ui.CheckBox;
import com.ui.MessageDialog;
import com.ui.RadioButton;
import com.ui.screen.PlainScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;
import app.graphics.GameCanvas;

public final class OptionSelectPanel extends PlainScreen
{
	/**
	 * Indexed by stored mode value, not by screen position: for saveVersion 2, index 2 is drawn
	 * topmost at y 75.
	 */
	private RadioButton[] radioButtons;
	private CheckBox checkBox;
	/**
	 * Holds the value last stored under key 2, except while a confirm dialog is open, when it
	 * holds the choice waiting for confirmation.
	 */
	private int savedOption;
	/**
	 * Set by the confirm case in drawItem and consumed by paint.
	 */
	private boolean pendingReconnect;
	private SelectionGroup selectionGroup;

	public OptionSelectPanel(ScreenManager manager)
	{
		navigator = manager;
		// Version 3 has four options, so its panel is 17 pixels taller than the others.
		if(GameData.getInstance().saveVersion == 3)
			resizeAndCenter(230, 227);
		else
			resizeAndCenter(230, 210);

		selectionGroup = new SelectionGroup(100);

		savedOption = ConfigStore.getInstance().getValue(2);
		selectionGroup.state = savedOption;

		if(GameData.getInstance().saveVersion == 1)
		{
			radioButtons = new RadioButton[1];
			radioButtons[0] = addIconButton(25, 75, Strings.modeLabelBasic, this, selectionGroup);
		}
		else if(GameData.getInstance().saveVersion == 2)
		{
			radioButtons = new RadioButton[3];
			radioButtons[0] = addIconButton(25, 110, Strings.modeLabelExtended, this, selectionGroup);
			radioButtons[1] = addIconButton(25, 145, Strings.modeLabelBasic, this, selectionGroup);
			radioButtons[2] = addIconButton(25, 75, Strings.modeLabelPreferred, this, selectionGroup);
		}
		else if(GameData.getInstance().saveVersion == 3)
		{
			radioButtons = new RadioButton[4];
			radioButtons[0] = addIconButton(25, 105, Strings.modeLabelPreferred, this, selectionGroup);
			radioButtons[1] = addIconButton(25, 135, Strings.modeLabelExtended, this, selectionGroup);
			radioButtons[2] = addIconButton(25, 165, Strings.modeLabelBasic, this, selectionGroup);
			radioButtons[3] = addIconButton(25, 75, Strings.modeLabelSpecial, this, selectionGroup);
		}
		else if(GameData.getInstance().saveVersion == 4)
		{
			// On iOS, version 4 leaves out the extended option and has two buttons; paint skips
			// the third description to match.
			if((Gdx.app.getType() == ApplicationType.iOS))
			{
				radioButtons = new RadioButton[2];
				radioButtons[0] = addIconButton(25, 75, Strings.modeLabelPreferred, this, selectionGroup);
				radioButtons[1] = addIconButton(25, 110, Strings.modeLabelBasic, this, selectionGroup);
			}
			else
			{
				radioButtons = new RadioButton[3];
				radioButtons[0] = addIconButton(25, 75, Strings.modeLabelPreferred, this, selectionGroup);
				radioButtons[1] = addIconButton(25, 110, Strings.modeLabelExtended, this, selectionGroup);
				radioButtons[2] = addIconButton(25, 145, Strings.modeLabelBasic, this, selectionGroup);
			}
		}

		// Stored option out of range: fall back to the first one
		if(selectionGroup.state <= 0 || selectionGroup.state >= radioButtons.length)
		{
			selectionGroup.state = 0;
			savedOption = 0;
			ConfigStore.getInstance().setValue(2, savedOption);
			for(int v = 0; v < radioButtons.length; ++v)
				radioButtons[v].setSelected(false);
			radioButtons[selectionGroup.state].setSelected(true);
		}

		// The check box mirrors flag 8 and reports changes as event 101.
		checkBox = addButtonAt(35, height - 31, Strings.flagCheckBoxLabel, 101);
		checkBox.setChecked(ConfigStore.getInstance().isFlagSet(8));

	}

	@Override
	public final void handleKey(int keyCode)
	{
	}

	@Override
	public final void handleEvent(int eventId, Object data, Widget source)
	{
		if(eventId == 100)
		{
			// Example: stored 0, user clicks option 2. savedOption becomes 2, button 0 is
			// reselected, the group state goes back to 0, and the dialog asks for confirmation.
			if(selectionGroup.state != savedOption)
			{
				// Keep showing the stored option until the change is confirmed
				int x = savedOption;
				savedOption = selectionGroup.state;
				for(int q = 0; q < radioButtons.length; ++q)
					radioButtons[q].setSelected(false);
				radioButtons[ConfigStore.getInstance().getValue(2)].setSelected(true);
				selectionGroup.state = x;

				ScreenManager screen = GameData.getInstance().getScreen();
				MessageDialog md = new MessageDialog(Strings.modeChangeConfirmText, screen, 0);
				// Ids 2002 and 10003 are the confirm and cancel cases handled in drawItem, which
				// this panel receives because innerHandler points at it.
				md.innerHandler = this;
				md.items.clear();
				md.addLeftButton(Strings.confirmLabel, 2002);
				md.addRightButton(Strings.cancelLabel, 10003);
				screen.pushScreen(md);
			}
		}
		else if(eventId == 101)
		{
			ConfigStore.getInstance().setFlag(8, checkBox.isChecked());
		}
	}

	@Override
	public final void update()
	{
	}

	@Override
	public final void paint(GameCanvas g)
	{
		drawNamedPanel(g, posX, posY, width, height, Strings.optionsTitle, (byte) 2);

		// Both hint lines align with the first radio button's x.
		FontStyle.drawAligned(FontStyle.defaultStyle, g, Strings.optionsHintTop, radioButtons[0].posX, 48, 0, 0xFFFFF600, 0xFF000000);
		FontStyle.drawAligned(FontStyle.defaultStyle, g, Strings.optionsHintBottom, radioButtons[0].posX, 63, 0, 0xFFFFF600, 0xFF000000);

		// Each description sits 18 pixels right of and 23 below its button. The string index for
		// each button differs by version, so keep this switch in step with the constructor.
		switch(GameData.getInstance().saveVersion)
		{
			case 1:
				FontStyle.drawAligned(FontStyle.defaultStyle, g, Strings.modeDescriptions[0], radioButtons[0].posX + 18, radioButtons[0].posY + 23, 0, 0xFF88CC22, 0xFF000000);
				break;
			case 2:
				FontStyle.drawAligned(FontStyle.defaultStyle, g, Strings.modeDescriptions[2], radioButtons[0].posX + 18, radioButtons[0].posY + 23, 0, 0xFF88CC22, 0xFF000000);
				FontStyle.drawAligned(FontStyle.defaultStyle, g, Strings.modeDescriptions[3], radioButtons[1].posX + 18, radioButtons[1].posY + 23, 0, 0xFF88CC22, 0xFF000000);
				FontStyle.drawAligned(FontStyle.defaultStyle, g, Strings.modeDescriptions[1], radioButtons[2].posX + 18, radioButtons[2].posY + 23, 0, 0xFF88CC22, 0xFF000000);
				break;
			case 3:
				FontStyle.drawAligned(FontStyle.defaultStyle, g, Strings.modeDescriptions[3], radioButtons[0].posX + 18, radioButtons[0].posY + 23, 0, 0xFF88CC22, 0xFF000000);
				FontStyle.drawAligned(FontStyle.defaultStyle, g, Strings.modeDescriptions[4], radioButtons[1].posX + 18, radioButtons[1].posY + 23, 0, 0xFF88CC22, 0xFF000000);
				FontStyle.drawAligned(FontStyle.defaultStyle, g, Strings.modeDescriptions[5], radioButtons[2].posX + 18, radioButtons[2].posY + 23, 0, 0xFF88CC22, 0xFF000000);
				FontStyle.drawAligned(FontStyle.defaultStyle, g, Strings.modeDescriptions[1], radioButtons[3].posX + 18, radioButtons[3].posY + 23, 0, 0xFF88CC22, 0xFF000000);
				break;
			case 4:
				FontStyle.drawAligned(FontStyle.defaultStyle, g, Strings.modeDescriptions[5], radioButtons[0].posX + 18, radioButtons[0].posY + 23, 0, 0xFF88CC22, 0xFF000000);
				FontStyle.drawAligned(FontStyle.defaultStyle, g, Strings.modeDescriptions[6], radioButtons[1].posX + 18, radioButtons[1].posY + 23, 0, 0xFF88CC22, 0xFF000000);
				if(Gdx.app.getType() != ApplicationType.iOS)
					FontStyle.drawAligned(FontStyle.defaultStyle, g, Strings.modeDescriptions[7], radioButtons[2].posX + 18, radioButtons[2].posY + 23, 0, 0xFF88CC22, 0xFF000000);
				break;
		}

		// A confirmed change restarts the connection on the next frame
		if(pendingReconnect)
		{
			// The flag is cleared before the reset so the reconnect runs once per confirmation.
			pendingReconnect = false;
			GameUtil.resetGameState();
			GameData.getInstance().connect();
		}
	}

	@Override
	public final void drawItem(Hitbox2 item, int x, int y)
	{
		try
		{
			switch(item.type)
			{
				case 2002:
					// Confirm saves the parked choice under key 2, selects the button read back
					// from the store and flags the reconnect for paint; the group state is left as
					// handleEvent set it.
					for(int q = 0; q < radioButtons.length; ++q)
						radioButtons[q].setSelected(false);
					ConfigStore.getInstance().setValue(2, savedOption);
					radioButtons[ConfigStore.getInstance().getValue(2)].setSelected(true);
					pendingReconnect = true;
					break;
				// Cancel sets savedOption back to the group state, which handleEvent had restored
				// to the previous value.
				case 10003:
					savedOption = selectionGroup.state;
					break;
			}
		}
		catch(Exception ex)
		{
			GameUtil.noOp4();
		}
	}
}
