/*
 * Shows a server-sent list of names in a list panel, with two text inputs, a confirm button and
 * three underlined link texts drawn in paint. The constructor reads the names from a packet and
 * builds the widgets. getHitBoxes lays click areas over the link texts, and drawItem acts on
 * whichever area or button was hit. Confirm sends the list's current level and both input texts
 * back in one action packet. The links open a panel window, open a LoginScreen2 built from the
 * same names, or send a slot request.
 */
package com.game.menu;

import app.graphics.GameCanvas;
import com.app.login.PacketHandler;
import com.game.bubble.Hitbox2;
import com.game.bubble.MessageData;
import com.game.bubble.Strings;
import com.e.network.FontStyle;
import com.e.network.Packet;
import com.ui.screen.PlainScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;
import com.ui.EventQueue;
import com.ui.ListBox;

import java.util.Vector;

public final class MainMenuScreen extends PlainScreen {
	/**
	 * Scratch drawing cursor, reset before each use in paint; no other method reads it.
	 */
	private int posX2, posY2;
	/**
	 * Names read from the constructor's packet; they fill the list and are handed on to
	 * LoginScreen2 by the 1003 link.
	 */
	private String[] itemNames;
	private MessageData menuList;
	private ListBox listView;
	/**
	 * First text input built by the constructor; its text is the first string the confirm packet
	 * carries, and the second input's text follows it.
	 */
	private EventQueue leftButton;
	private EventQueue rightButton;

	public MainMenuScreen(ScreenManager navigator, Packet packet) {
		int index = 0;
		try {
			this.navigator = navigator;
			// The packet starts with a count byte, followed by that many strings read in order.
			this.itemNames = new String[packet.readByte()];
			while (index < this.itemNames.length) {
				this.itemNames[index] = packet.readString();
				index++;
			}
			resizeAndCenter(210, 190);
			this.menuList = new MessageData(2000, this.itemNames);
			// The list shows one row per label of menuList; its model's level is the byte confirm
			// sends.
			this.listView = addPanel(68, 65, 130, this.menuList.labels.length, this.menuList, this, 0);
			this.leftButton = addTextInput(68, 90, 130, "", this, 0);
			this.rightButton = addTextInput(68, 115, 130, "", this, 0);
			// Both inputs start empty, the same state refreshLabels restores.
			this.leftButton.setText("");
			this.rightButton.setText("");
			// Hitbox type 1002 ties this button to the confirm branch of drawItem.
			addButton((this.width / 2) - 35, this.height - 28, Strings.confirmLabel, this, 1002, 15);
		} catch (Exception e) {
		}
	}

	@Override
	public final void handleKey(int i) {
	}

	@Override
	public final void paint(GameCanvas canvas) {
		drawPanel(canvas, this.posX, this.posY, this.width, this.height, Strings.mainMenuTitle, (byte) 2, false);
		if (!isPending()) {
			this.posX2 = 68;
			this.posY2 = 35;
			FontStyle.drawStyled(FontStyle.defaultStyle, canvas, Strings.mainMenuLabels[0], 15, this.posY2 + 10, 0, -1);
			FontStyle.drawStyled(FontStyle.defaultStyle, canvas, Strings.mainMenuLabels[4], 15, this.posY2 + 40, 0, -1);
			FontStyle.drawStyled(FontStyle.defaultStyle, canvas, Strings.mainMenuLabels[1], 15, this.posY2 + 65, 0, -1);
			FontStyle.drawStyled(FontStyle.defaultStyle, canvas, Strings.mainMenuLabels[2], 15, this.posY2 + 90, 0, -1);
			this.posX2 = 10;
			this.posY2 = 130;
			// The pre-increment leaves posY2 at 144 for the rest of this block, so this link is
			// drawn at y 144 and the next, at posY2 + 14 without assigning, at 158; the underlines
			// sit 4 px lower, at 148 and 162.
			FontStyle.drawStyledAt(FontStyle.emptyStyle, canvas, Strings.mainMenuLabels[3], this.posX2 + 7, this.posY2 += 14, 0, -2560, -16777216);
			FontStyle.drawStyledAt(FontStyle.emptyStyle, canvas, Strings.mainMenuLinkText, this.posX2 + 7, this.posY2 + 14, 0, -2560, -16777216);
			// underline the clickable link texts
			canvas.setTint(-2560);
			// The underline starts at the text's x of 17 and is as long as
			// FontStyle.countTextLines returns for the same string.
			canvas.drawLine(this.posX2 + 7, this.posY2 + 4, (this.posX2 + 7) + FontStyle.countTextLines(FontStyle.emptyStyle, Strings.mainMenuLabels[3]), this.posY2 + 4);
			canvas.drawLine(this.posX2 + 7, (this.posY2 + 14) + 4, (this.posX2 + 7) + FontStyle.countTextLines(FontStyle.emptyStyle, Strings.mainMenuLinkText), (this.posY2 + 14) + 4);
			// The side link uses the same 144 row as the first link, at x width - 31.
			this.posX2 = this.width - 38;
			this.posY2 = 130;
			FontStyle.drawStyledAt(FontStyle.emptyStyle, canvas, Strings.mainMenuSideLinkText, this.posX2 + 7, this.posY2 += 14, 0, -2560, -16777216);
			canvas.setTint(-2560);
			canvas.drawLine(this.posX2 + 7, this.posY2 + 4, (this.posX2 + 7) + FontStyle.countTextLines(FontStyle.emptyStyle, Strings.mainMenuSideLinkText), this.posY2 + 4);
		}
	}

	@Override
	public final void drawItem(Hitbox2 hitbox, int i, int i2) {
		Packet packet = null;
		switch (hitbox.type) {
			case 1001:
				// Reached from the first link's hitbox; the x argument works out to 0, and y to 50
				// above the vertical centre.
				createPanelWindow(this, (this.width / 2) - (this.width / 2), (this.height / 2) - 50, 240);
				return;
			case 1002:
				// openMenu runs before the packet is built, so it happens even if building or
				// sending then throws.
				this.navigator.openMenu();
				try {
					packet = Packet.createAction((byte) -114);
					// Field order is the list level byte, then the first input's text, then the
					// second input's text.
					packet.writeByte(this.listView.model.level);
					packet.writeString(this.leftButton.getText());
					packet.writeString(this.rightButton.getText());
					packet.send();
					return;
				} catch (Exception e) {
					return;
				} finally {
					// Runs on both return paths, including after a successful send; the packet is
					// null only when createAction itself failed.
					if (packet != null) {
						packet.close();
					}
				}
			case 1003:
				// The names read by the constructor are passed on unchanged.
				this.navigator.pushScreen(new LoginScreen2(this.navigator, this.itemNames));
				return;
			case 1004:
				PacketHandler.updateCurrent();
				PacketHandler.sendSlotSelect(58);
				return;
			default:
				return;
		}
	}

	/**
	 * Empties both text inputs, restoring the state the constructor leaves them in.
	 */
	public final void refreshLabels() {
		this.leftButton.setText("");
		this.rightButton.setText("");
	}

	@Override
	public final Vector getHitBoxes() {
		Vector hitBoxes = super.getHitBoxes();
		// Drops the final entry of the inherited list before the link areas are added, so one base
		// hitbox is replaced.
		hitBoxes.remove(hitBoxes.size() - 1);
		// Each box spans 10 px around a link's drawn y: 140–150 covers the first link at 144,
		// 154–164 the second at 158, and the side box runs from width - 38 to width - 10 over the
		// side link at width - 31.
		hitBoxes.addElement(new Hitbox2(1001, 10, 140, 60, 150, null, this));
		hitBoxes.addElement(new Hitbox2(1004, 10, 154, 60, 164, null, this));
		hitBoxes.addElement(new Hitbox2(1003, this.width - 38, 140, this.width - 10, 150, null, this));
		return hitBoxes;
	}

	@Override
	public final void update() {
	}

	@Override
	public final void handleEvent(int i, Object obj, Widget widget) {
	}
}
