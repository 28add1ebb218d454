/*
 * Shows a fixed nickname next to an entry field and sends both in one action packet when drawItem
 * receives an item of type 100. The constructor builds the 220 by 125 panel, the entry widget and
 * the centred confirm button. paint draws only the labels and the nickname text; the entry widget
 * holds what the user types.
 */
package com.game.menu;

import com.game.bubble.Hitbox2;
import com.game.bubble.Strings;
import com.game.screens.StatusEntry;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.Packet;
import com.ui.screen.PlainScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;
import app.graphics.GameCanvas;

import java.util.Vector;

public final class NicknamePanel extends PlainScreen
{
	private String nickname;
	private StatusEntry valueEntry;

	public NicknamePanel(ScreenManager manager, String nickname)
	{
		this.nickname = nickname;
		screenType = 2;
		navigator = manager;
		showFooter = true;

		resizeAndCenter(220, 125);

		// The entry sits at x 85, in line with the nickname text drawn in paint, and accepts at
		// most 12 characters.
		valueEntry = new StatusEntry(85, 40, 100, "", this, 0, 2, 0);
		valueEntry.maxLength = 12;

		addItem(valueEntry);
		addCenterButton(Strings.confirmLabel, 100);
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
	public final void update()
	{
	}

	@Override
	public final void paint(GameCanvas g)
	{
		drawBorderedBox(g, 0, 0, width, height, 80, 55, 56);
		FontStyle.drawAligned(FontStyle.defaultStyle, g, Strings.nicknameLabel, 10, 28, 0, 0xFFFFFFFF, 0xFF000000);
		FontStyle.drawAligned(FontStyle.defaultStyle, g, nickname, 85, 28, 0, 0xFFFFFFFF, 0xFF000000);
		FontStyle.drawAligned(FontStyle.defaultStyle, g, Strings.valueLabel, 10, 50, 0, 0xFFFFFFFF, 0xFF000000);
	}

	@Override
	public final void drawItem(Hitbox2 item, int x, int y)
	{
		try
		{
			switch(item.type)
			{
				case 100:
					try
					{
						// The payload is the nickname string followed by the entry's int value, so
						// a reader must take them in that order. Any failure while building or
						// sending shows the send-failed status instead of propagating.
						Packet p = Packet.createAction((byte) 0x9E);
						p.writeString(nickname);
						p.writeInt(valueEntry.getValue());
						p.send();
					}
					catch(Exception ex)
					{
						GameData.getInstance().getScreen().showStatus(Strings.sendFailedText, -1);
					}
					break;
			}
		}
		catch(Exception ex)
		{
		}
	}

	@Override
	public final Vector getHitBoxes()
	{
		super.getHitBoxes();
		// The whole panel is a single hit area
		var items = new Vector<>();
		items.addElement(new Hitbox2(0, 0, 0, width, height, titleBar, this));
		return items;
	}
}
