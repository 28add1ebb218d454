/*
 * Shows a tabbed panel: tab 0 is a scrolling list of shop items that starts a purchase when
 * tapped, and tab 1 is a form with options read from the incoming packet, two text inputs, a
 * submit button and three drawn links. The constructor picks the tab labels from
 * PacketHandler.interactive and calls initContent before selecting a tab. update, paint and
 * getHitBoxes all branch on tabs.data.level, so drawing and hit areas follow the current tab, and
 * drawItem acts on each hit-box or widget id.
 */
package com.game.menu;

import com.app.login.PacketHandler;
import com.app.screen.PurchaseManager;
import com.game.bubble.ChoiceWidget;
import com.game.bubble.Hitbox2;
import com.game.bubble.MessageData;
import com.game.bubble.ScrollView;
import com.game.bubble.Strings;
import com.e.network.FontStyle;
import com.e.network.Packet;
import com.e.network.SpriteCache;
import com.ui.ActionButton;
import com.ui.EventQueue;
import com.ui.ListBox;
import com.ui.screen.PlainScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;
import app.graphics.GameCanvas;

import java.util.Vector;

public final class PlayerChoicePanel extends PlainScreen
{
	private ChoiceWidget tabs;

	private ScrollView productList;

	private ListBox optionList;
	private String[] optionNames;
	private EventQueue firstInput;
	private EventQueue secondInput;
	private int textX;
	private int textY;
	private MessageData optionData;
	private String[] tabLabels = Strings.playerTabLabels;

	public PlayerChoicePanel(ScreenManager manager, Packet data)
	{
		navigator = manager;
		showFooter = false;

		resizeAndCenter(210, 250);

		// In interactive mode the tab bar holds only the first label and opens on tab 0; otherwise
		// it holds all labels and opens on tab 1.
		if(PacketHandler.interactive)
		{
			tabLabels = new String[]{Strings.playerTabLabels[0]};
			tabs = new ChoiceWidget(new MessageData(2001, tabLabels), 4, getRowHeight(), width - 8, 23, 84, this);
			initContent(data);
			tabs.selectTab(0);
		}
		else
		{
			tabLabels = Strings.playerTabLabels;
			tabs = new ChoiceWidget(new MessageData(2001, tabLabels), 4, getRowHeight(), width - 8, 23, 84, this);
			initContent(data);
			tabs.selectTab(1);
		}
	}

	/**
	 * The packet must hold an int count followed by that many strings, which become the option
	 * list. If a read fails, the catch skips every later step, so the panel keeps its 250 height
	 * and the form widgets stay null.
	 */
	private void initContent(Packet p)
	{
		productList = new ScrollView((byte) 1, 8, getRowHeight() + 48, width - 18, 96, 32, Strings.shopItemNames.length);

		try
		{
			optionNames = new String[p.readInt()];
			for(int q = 0; q < optionNames.length; ++q)
			{
				optionNames[q] = p.readString();
			}

			// The panel shrinks before the submit button is placed, so height - 28 is measured
			// from 190: the button lands at x 70, y 162.
			resizeAndCenter(210, 190);

			optionData = new MessageData(2000, optionNames);
			optionList = new ListBox(68, 75, 130, optionData.labels.length, optionData, this, 0, true);
			// All form widgets go into tab 1.
			tabs.addToTab(optionList, 1);

			firstInput = new EventQueue(68, 100, 130, "", this, 5001, 0);
			tabs.addToTab(firstInput, 1);
			secondInput = new EventQueue(68, 125, 130, "", this, 5002, 0);
			tabs.addToTab(secondInput, 1);
			firstInput.setText("");
			secondInput.setText("");

			ActionButton btn = new ActionButton(width / 2 - 35, height - 28, Strings.submitLabel, this, 1002, 15);
			tabs.addToTab(btn, 1);

		}
		catch(Exception ex)
		{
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
	public final void update()
	{
		tabs.update();
		// The product list animates only while its tab is shown.
		if(tabs.data.level == 0)
		{
			productList.animate();
		}
	}

	@Override
	public final void paint(GameCanvas g)
	{
		drawPanel(g, posX, posY, width, height, Strings.formTitle, (byte) 2, showFooter);

		if(!isPending())
		{
			tabs.paint(g);

			switch(tabs.data.level)
			{
				case 0:
					textX = 68;
					textY = 55;

					FontStyle.drawStyled(FontStyle.defaultStyle, g, Strings.shopHeaderText, 15, textY + 10, 0, -1);
					// Shifts the drawing origin to the list so that row q starts at q times
					// itemSize in list space; the origin is set back after paintFrame.
					drawOffset(g, posX + 4, posY + getRowHeight() + 22);
					paintScrollBar(g, productList);
					for(int q = 0; q < productList.itemCount; ++q)
					{
						drawBorderedBox(g, 0, q * productList.itemSize, productList.width, productList.itemSize, 4, 55, 56);
						SpriteCache.drawClient(g, 25, 0, 10, q * productList.itemSize + 10, 0);
						int col = q == productList.selectedIndex ? 0xFFFFF600 : 0xFFFFFFFF;
						int dx = 40;
						int dy = q * productList.itemSize + 10;
						// The pressed row's text moves one pixel right and down, so row 2 is drawn
						// at 2 * itemSize + 17 instead of + 16.
						if(q == productList.pendingIndex)
						{
							dx += 1;
							dy += 1;
						}
						FontStyle.drawStyled(FontStyle.defaultStyle, g, Strings.shopItemNames[q], dx, dy + 6, 0, col);
					}

					paintFrame(g);

					drawOffset(g, posX + 4, posY + getRowHeight());

					break;
				case 1:
					textX = 68;
					textY = 55;

					FontStyle.drawStyled(FontStyle.defaultStyle, g, Strings.formLabels[0], 15, textY + 10, 0, -1);
					FontStyle.drawStyled(FontStyle.defaultStyle, g, Strings.formLabels[4], 15, textY + 30, 0, -1);
					FontStyle.drawStyled(FontStyle.defaultStyle, g, Strings.formLabels[1], 15, textY + 55, 0, -1);
					FontStyle.drawStyled(FontStyle.defaultStyle, g, Strings.formLabels[2], 15, textY + 80, 0, -1);

					// Link labels start at x 17, at y 159 and 173; the hit boxes in getHitBoxes
					// cover y 150 to 165 and 168 to 180, so move both together.
					textX = 10;
					textY = 145;
					textY += 14;
					FontStyle.drawStyledAt(FontStyle.emptyStyle, g, Strings.formLabels[3], textX + 7, textY, 0, 0xFFFFF600, 0xFF000000);
					FontStyle.drawStyledAt(FontStyle.emptyStyle, g, Strings.lowerLinkText, textX + 7, textY + 14, 0, 0xFFFFF600, 0xFF000000);
					// Underline the clickable labels
					g.setTint(0xFFFFF600);
					// The underline's length is the value FontStyle.countTextLines returns for the
					// same label and style.
					g.drawLine(textX + 7, textY + 4, (textX + 7) + FontStyle.countTextLines(FontStyle.emptyStyle, Strings.formLabels[3]), textY + 4);
					g.drawLine(textX + 7, textY + 18, (textX + 7) + FontStyle.countTextLines(FontStyle.emptyStyle, Strings.lowerLinkText), textY + 18);

					textX = width - 38;
					textY = 145;
					textY += 14;
					FontStyle.drawStyledAt(FontStyle.emptyStyle, g, Strings.sideLinkText, textX + 7, textY, 0, 0xFFFFF600, 0xFF000000);
					g.setTint(0xFFFFF600);
					g.drawLine(textX + 7, textY + 4, (textX + 7) + FontStyle.countTextLines(FontStyle.emptyStyle, Strings.sideLinkText), textY + 4);

					break;
			}
		}
	}

	@Override
	public final void drawItem(Hitbox2 item, int x, int y)
	{
		switch(item.type)
		{
			case 1001:
				// The x argument is width / 2 - width / 2, which is 0 for any width; with height
				// 190 the y argument is 45.
				createPanelWindow(this, width / 2 - width / 2, height / 2 - 50, 240);
				break;
			case 1003:
				navigator.pushScreen(new LoginScreen2(navigator, optionNames));
				break;
			case 1004:
				PacketHandler.updateCurrent();
				PacketHandler.sendSlotSelect(58);
				break;
			case 2001:
				// Negative indices are ignored.
				if(item.owner.selectedIndex >= 0)
				{
					tabs.selectTab(item.owner.selectedIndex);
				}
				break;
			case 1002:
				// openMenu runs before the packet is built, so it runs even if building or sending
				// fails.
				navigator.openMenu();
				Packet p = null;
				try
				{
					p = Packet.createAction((byte) -114);

					// Payload order is the option list's level as a byte, then the two input
					// texts. Failures are swallowed, and the finally block closes any packet that
					// was created.
					p.writeByte(optionList.model.level);
					p.writeString(firstInput.getText());
					p.writeString(secondInput.getText());

					p.send();
				}
				catch(Exception ex2)
				{
				}
				finally
				{
					if(p != null)
					{
						p.close();
					}
				}

				break;
			case 3000:
				if(item.owner.selectedIndex >= 0)
				{
					// The list's selected row index is turned into a product id through
					// PurchaseManager.
					PurchaseManager.getInstance().requestPurchase(PurchaseManager.getInstance().getProductId(item.owner.selectedIndex));
				}
				break;
		}
	}

	@Override
	public final Vector getHitBoxes()
	{
		var items = super.getHitBoxes();
		if(tabs.data.level == 0)
		{
			items.addElement(new Hitbox2(3000, productList.posX, productList.posY, productList.posX + productList.width, productList.posY + productList.height, productList, this));
		}
		else if(tabs.data.level == 1)
		{
			items.addElement(new Hitbox2(1001, 10, 150, 60, 165, null, this));
			items.addElement(new Hitbox2(1004, 10, 168, 60, 180, null, this));

			items.addElement(new Hitbox2(1003, width - 38, 150, width - 10, 165, null, this));
		}
		// addElement stores the tab bar's whole Vector as a single element, after the boxes for
		// the current tab.
		items.addElement(tabs.getHitBoxes());
		return items;
	}
}
