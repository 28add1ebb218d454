/*
 * Builds a fixed 210 by 190 form with a choice selector, two text inputs and a centered confirm
 * button. The selector's labels are an empty choice followed by each caller option with a prefix.
 * When the confirm hitbox (type 1002) reaches drawItem, one action packet is sent with the
 * selector model's level and both inputs' text. paint draws the row labels only while nothing is
 * pending, and the middle label depends on the selector's level. Keys, events and updates are
 * ignored.
 */
package com.game.menu;

import app.graphics.GameCanvas;
import com.e.network.FontStyle;
import com.e.network.Packet;
import com.game.bubble.Hitbox2;
import com.game.bubble.MessageData;
import com.game.bubble.Strings;
import com.ui.EventQueue;
import com.ui.ListBox;
import com.ui.screen.PlainScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;

public final class LoginScreen2 extends PlainScreen {
	private int topY;

	private MessageData choices;

	private ListBox modeSelector;

	private EventQueue nameField;

	private EventQueue passwordField;

	public LoginScreen2(ScreenManager screenManager, String[] options) {
		this.navigator = screenManager;
		resizeAndCenter(210, 190);
		// One extra slot keeps index 0 for the empty choice, so every caller option moves up by
		// one: options {"a","b"} become {empty, prefix+"a", prefix+"b"}.
		String[] fullOptions = new String[options.length + 1];
		fullOptions[0] = Strings.emptyChoice;
		for (int i = 0; i < options.length; i++) {
			fullOptions[i + 1] = Strings.choicePrefix + options[i];
		}

		topY = 35;
		choices = new MessageData(2000, fullOptions);
		modeSelector = addPanel(66, 35, 130, choices.labels.length, choices, this, 0);
		nameField = addTextInput(66, 60, 130, "", this, 0);
		passwordField = addToggle(66, 85, 130, "", this, 4);
		nameField.setText("");
		passwordField.setText("");
		addCenterButton(Strings.confirmLabel, 1002);
	}

	@Override
	public final void handleKey(int key) {
	}

	@Override
	public final void handleEvent(int code, Object data, Widget sender) {
	}

	@Override
	public final void paint(GameCanvas canvas) {
		drawPanel(canvas, posX, posY, width, height, Strings.panelTitle, (byte) 2, true);
		if (!isPending()) {
			FontStyle.drawStyled(FontStyle.defaultStyle, canvas, Strings.nameLabel, 15, topY + 10, 0, -1);
			FontStyle.drawStyled(FontStyle.defaultStyle, canvas, Strings.passwordHint, 15, (topY + 35) + 20, 0, -1);
			if (modeSelector.model.level == 0) {
				FontStyle.drawStyled(FontStyle.defaultStyle, canvas, Strings.modeLabelA, 15, topY + 35, 0, -1);
			} else {
				FontStyle.drawStyled(FontStyle.defaultStyle, canvas, Strings.modeLabels[2], 15, topY + 35, 0, -1);
			}
		}
	}

	@Override
	public final void drawItem(Hitbox2 hitbox, int x, int y) {
		switch (hitbox.type) {
		case 1002:
			// Any exception while building or sending is dropped, so a failed send leaves the form
			// as it was and shows no message.
			try {
				Packet request = Packet.createAction((byte) -111);
				request.writeByte(modeSelector.model.level);
				request.writeString(nameField.getText());
				request.writeString(passwordField.getText());
				request.send();
			} catch (Exception exception) {
			}
			break;
		}
	}

	@Override
	public final void update() {
	}
}
