/*
 * Builds and runs a multi-page character window for one player: an equipment layout, a storage
 * layout, a stat page with four point inputs, a skill page and a shop-mode page, all chosen
 * through the `tabs` menu. The constructor lays out per-page grids (slots7, tabSlots) and buttons.
 * applyServerState then fills the stat arrays and the point inputs from a server packet and sets
 * `loaded`. paint and update draw and enable widgets from that state, and getHitBoxes produces
 * typed hit boxes that drawItem turns into selections, item windows or outgoing packets. Until
 * `loaded` is true, each drawItem call requests the data again by player name.
 */
package com.game.menu;

import app.graphics.GameCanvas;
import com.appsflyer.a_2;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.Packet;
import com.e.network.SpriteCache;
import com.game.bubble.ChoiceWidget;
import com.game.bubble.GameUtil;
import com.game.bubble.GridScrollView;
import com.game.bubble.Hitbox2;
import com.game.bubble.IdLabel;
import com.game.bubble.Item;
import com.game.bubble.ListMenu;
import com.game.bubble.MessageData;
import com.game.bubble.Player;
import com.game.bubble.Portal;
import com.game.bubble.ScrollView;
import com.game.bubble.Spell;
import com.game.bubble.StatRef;
import com.game.bubble.Strings;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;
import com.ui.ActionButton;
import com.ui.CheckBox;
import com.ui.EventQueue;
import com.ui.ListBox;
import com.app.login.PacketHandler;
import com.game.screens.ItemTooltip;
import com.game.screens.MessageBox;
import com.app.screen.FocusListener;

import java.util.Vector;

/**
 * Shows either the viewer's own character or another player's; isOwnPlayer compares names and
 * decides the panel frame, which buttons are live and which hit boxes exist. The class implements
 * FocusListener so the four point inputs report focus changes back to it.
 */
public final class MenuScreen extends ItemShopPanel implements FocusListener
{
	/**
	 * Sub-page labels for the stat page, handed to inventoryList (id 2000), whose data.selected
	 * (0..3) picks what paintTab draws.
	 */
	private String[] tabLabels = Strings.statTabNames;
	private ListMenu tabs;
	/**
	 * Grids per menu page, indexed [page][grid]. Pages 0 and 1 get five grids each (two five-cell
	 * columns, a four-cell row and two single cells); page 3 gets the skill list and the
	 * description list. Other pages stay null, so loops over this array skip null entries.
	 */
	private GridScrollView[][] slots7;
	/**
	 * Scroll lists per menu page: page 0 has one info list, and page 2 has four lists indexed by
	 * the stat sub-page. getHitBoxes uses tabSlots[2][inventoryList.data.selected] as the hit
	 * area.
	 */
	private ScrollView[][] tabSlots;
	/**
	 * Pixel size of one item cell. Page 0/1 offsets derive from it, e.g. cellSize<<2 = 128 for the
	 * bottom row's y offset and width.
	 */
	private int cellSize = 32;
	private ActionButton backButton;
	/**
	 * Four numeric inputs on stat sub-page 0. Input 0 pairs with savedStatA, 1 with savedStatB, 2
	 * with savedStatD and 3 with savedStatC; this pairing is used everywhere the saved values are
	 * read, compared or restored.
	 */
	private EventQueue[] plusButtons;
	/**
	 * Holds the button that fires event 2010, which sends the four input values; upButtonB holds
	 * the event-2009 button that restores the saved values.
	 */
	private ActionButton upButtonA;
	/**
	 * Skill-page buttons firing events 3000 and 3001; each sends the selected skill's dataIndex,
	 * with packet id 126 or 14.
	 */
	private ActionButton buyButton;
	private ActionButton sellButton;
	private ActionButton upButtonB;
	/**
	 * The two buttons next to input 0 (events 2001 and 2002); update highlights both for the own
	 * player outside basic mode.
	 */
	private ActionButton minusButtonA;
	private ActionButton minusButtonB;
	/**
	 * Unspent points. The invariant kept by the +/- events and onFocusLost is pointsLeft =
	 * pointsTotal - Σ(input - saved value); pointsTotal is the unspent count last received from
	 * the server.
	 */
	private int pointsLeft;
	private int pointsTotal;
	/**
	 * Read as a short from the server; shown on the skill page, and a value of 0 or less keeps the
	 * sell button disabled.
	 */
	private int gold;
	/**
	 * Stat values as last saved on the server. They act as the inputs' minimums, the baseline for
	 * reset (2009) and the reference that update compares against to enable save and reset.
	 */
	private int savedStatA;
	private int savedStatB;
	private int savedStatC;
	private int savedStatD;
	/**
	 * Check box whose state is sent with action 147 on event 1234 and restored from each server
	 * packet. When it is checked, a non-local player's skill page shows only hiddenText.
	 */
	public CheckBox confirmButton;
	/**
	 * Sub-page chooser on menu page 2; the widgets in `vec` are registered to its sub-page 0 only.
	 */
	private ChoiceWidget inventoryList;
	/**
	 * Filled by applyServerState: entries 0-1 come from ints and 2-16 from shorts. Drawn on stat
	 * sub-page 1, where row 0 is shown as a 90%–100% range.
	 */
	private int[] statValues = new int[17];
	/**
	 * Twelve shorts from the server, drawn on stat sub-page 2. Entry 6 also sets player.moveSpeed.
	 */
	private int[] levelValues = new int[12];
	/**
	 * Ten shorts, then eight bytes from the server; entries 16 and 17 keep their previous values
	 * when the packet ends early.
	 */
	private int[] extraValues = new int[18];
	/**
	 * Wrapped description lines of the selected skill, rebuilt by selectSkill. Code 0 marks title
	 * lines drawn bold; code 1 marks the rest.
	 */
	private IdLabel[] shopItems;
	/**
	 * Shop-mode list on menu page 4. It is empty until loadItemList fills it after server data
	 * arrives.
	 */
	private ListBox itemList;
	/**
	 * Skills shown on page 3, one grid row per element. selectedIndex and event 1030 index into
	 * it.
	 */
	public Spell[] items9;
	private Player player;
	/**
	 * Layout scratch value reused by several methods: the constructor sets 34 and then 16, while
	 * selectSkill and update set 15. paintItems reads it for the description box height.
	 */
	private int rowHeight = 15;
	/**
	 * Index into items9 of the skill whose details are in shopItems. Events 3000/3001 send that
	 * skill's dataIndex.
	 */
	private int selectedIndex;
	/**
	 * Becomes true after the first packet is applied without error. Until then drawItem keeps
	 * requesting data, and update keeps save and reset disabled.
	 */
	public boolean loaded;
	
	public MenuScreen(ScreenManager m, Player player, Spell[] items)
	{
		// Builds the panel with a single title. The rest of setup runs inside one try block: an
		// exception is printed and the remaining layout steps are skipped.
		super(m, new String[]{Strings.characterTitle});
		
		try
		{
			this.navigator = m;
			this.player = player;
			this.items9 = items;
			showFooter = false;
			// Fixed window size. The pixel offsets below (for example width-8-131 and height-36)
			// are measured from this size.
			setSize(299, 212);
			MessageData tabData = new MessageData(1001);
			tabData.labels = Strings.menuTabNames;
			// Vertical page menu (event id 1001) built from menuTabNames. Its right edge,
			// tabs.getRight(), anchors every grid and button below.
			tabs = new ListMenu(tabData, width, 1, getRowHeight()-3, 87, getContentBottom()+6, 33, this, false);
			slots7 = new GridScrollView[Strings.menuTabNames.length][];
			// With cellSize 32 and R = tabs.getRight(): left column at x R+8, right column at
			// R+168 (five rows each), bottom row of four cells at x R+40 and y +128, and single
			// cells at y +96, x R+40 and R+136.
			slots7[0] = new GridScrollView[5];
			slots7[0][0] = new GridScrollView((byte)1, tabs.getRight()+8, getRowHeight()+11, cellSize, cellSize*5, cellSize, 5, 1);
			slots7[0][1] = new GridScrollView((byte)1, tabs.getRight()+8+160, getRowHeight()+11, cellSize, cellSize*5, cellSize, 5, 1);
			slots7[0][2] = new GridScrollView((byte)1, tabs.getRight()+8+cellSize, getRowHeight()+11+(cellSize<<2), (cellSize<<2), cellSize, cellSize, 1, 4);
			slots7[0][3] = new GridScrollView((byte)1, tabs.getRight()+8+cellSize, getRowHeight()+11+(cellSize*3), cellSize, cellSize, cellSize, 1, 1);
			slots7[0][4] = new GridScrollView((byte)1, tabs.getRight()+8+(cellSize<<2), getRowHeight()+11+(cellSize*3), cellSize, cellSize, cellSize, 1, 1);
			tabSlots = new ScrollView[Strings.menuTabNames.length][];
			tabSlots[0] = new ScrollView[1];
			// Info list with 13-pixel rows, one row per infoRowLabels entry; paint case 0 writes
			// its lines at 7 + itemSize·k.
			tabSlots[0][0] = new ScrollView((byte)1, tabs.getRight()+40, getRowHeight()+11, 128, 91, 13, Strings.infoRowLabels.length);
			// Page 1 repeats page 0's geometry exactly, so storage cells appear where equipped
			// cells do and share the same hit-box layout.
			slots7[1] = new GridScrollView[5];
			slots7[1][0] = new GridScrollView((byte)1, tabs.getRight()+8, getRowHeight()+11, cellSize, cellSize*5, cellSize, 5, 1);
			slots7[1][1] = new GridScrollView((byte)1, tabs.getRight()+8+160, getRowHeight()+11, cellSize, cellSize*5, cellSize, 5, 1);
			slots7[1][2] = new GridScrollView((byte)1, tabs.getRight()+8+cellSize, getRowHeight()+11+(cellSize<<2), (cellSize<<2), cellSize, cellSize, 1, 4);
			slots7[1][3] = new GridScrollView((byte)1, tabs.getRight()+8+cellSize, getRowHeight()+11+(cellSize*3), cellSize, cellSize, cellSize, 1, 1);
			slots7[1][4] = new GridScrollView((byte)1, tabs.getRight()+8+(cellSize<<2), getRowHeight()+11+(cellSize*3), cellSize, cellSize, cellSize, 1, 1);
			
			tabSlots[2] = new ScrollView[4];
			// Index 0 of page 2 is a small 40×12 view with four 24-pixel items; it is the hit area
			// while sub-page 0 is shown.
			tabSlots[2][0] = new ScrollView((byte)1, tabs.getRight()+5+156, getRowHeight()+159, 40, 12, 24, 4);
			tabSlots[2][1] = new ScrollView((byte)1, tabs.getRight()+5, getRowHeight()+34, width-8-96, 135, 15, Strings.attackStatNames.length);
			// Holds levelStatNames.length + 2 rows for job class > 0, or exactly
			// levelStatNames.length rows otherwise. For 10 names that is 12 or 10; paintTab draws
			// HP and MP in the two rows after the names.
			tabSlots[2][2] = new ScrollView((byte)1, tabs.getRight()+5, getRowHeight()+34, width-8-96, 135, 15, Strings.levelStatNames.length+2-(player.jobClass>0?0:2));
			tabSlots[2][3] = new ScrollView((byte)1, tabs.getRight()+5, getRowHeight()+34, width-8-96, 135, 15, Strings.extraStatNames.length);
			// Event 1100 sends packet 35. update enables this button only while some storage slot
			// is non-null; it is placed on menu page 1.
			backButton = new ActionButton(width-8-131, getRowHeight()+cellSize+84, Strings.clearLabel, this, 1100, 15);
			backButton.setSize(61, 20);
			tabs.addItem(backButton, 1);
			slots7[3] = new GridScrollView[2];
			// Skill grid with 34-pixel rows: width 44, viewport 34·4+4 = 140, one row per items9
			// entry.
			rowHeight = 34;
			slots7[3][0] = new GridScrollView((byte)1, tabs.getRight()+8, ((tabs.posY+7)+(26)), rowHeight+10, (rowHeight<<2)+4, rowHeight, items9.length, 1);
			// Description grid: 16-pixel rows, 6·16 = 96 tall, starting with zero items.
			// selectSkill replaces it with a sized grid.
			rowHeight = 16;
			slots7[3][1] = new GridScrollView((byte)1, tabs.getRight()+62, ((tabs.posY+7)+(32)), 125, rowHeight*6, rowHeight, 0, 1);
			// Collects the stat-page widgets. They are added both to menu page 2 and to
			// inventoryList's sub-page 0, so they appear only on that sub-page.
			Vector vec = new Vector();
			ActionButton saveButton = addButton(width-8-43, getRowHeight()+cellSize+5, Strings.saveLabel, this, 2010, 15);
			saveButton.setSize(saveButton.width-30, saveButton.height);
			upButtonA = saveButton;
			vec.addElement(upButtonA);
			ActionButton resetButton = addButton(width-8-85, getRowHeight()+cellSize+5, Strings.resetLabel, this, 2009, 15);
			resetButton.setSize(resetButton.width-30, resetButton.height);
			upButtonB = resetButton;
			// Check box (event 1234) placed near the bottom of the content area. It goes into the
			// same stat-page group as the save and reset buttons.
			confirmButton = addButtonAt(tabs.getRight()+9, getRowHeight()+getContentBottom()-22, Strings.hideLabel, 1234);
			vec.addElement(upButtonB);
			vec.addElement(confirmButton);
			// Sub-page chooser (id 2000) across the top of the stat page.
			inventoryList = new ChoiceWidget(new MessageData(2000, tabLabels), tabs.getRight()+5, getRowHeight()+7, 196, 23, 48, this, false);
			vec.addElement(upButtonB);
			// Four rows, 25 pixels apart, starting at rowHeight + 64. Each row has an input 90
			// wide and two buttons at R+160 and R+180. The event pairs are (2001,2002),
			// (2003,2004), (2005,2006), (2007,2008): the odd id lowers the value and the even id
			// raises it.
			plusButtons = new EventQueue[4];
			plusButtons[0] = addTextInput(tabs.getRight()+62, (cellSize<<1)+getRowHeight(), 90, "", this, 2);
			vec.addElement(plusButtons[0]);
			vec.addElement(minusButtonA = addButton(tabs.getRight()+145+15, getRowHeight()+(cellSize<<1)+3, "", this, 2001, 58));
			vec.addElement(minusButtonB = addButton(tabs.getRight()+145+35, getRowHeight()+(cellSize<<1)+3, "", this, 2002, 57));
			plusButtons[1] = addTextInput(tabs.getRight()+62, getRowHeight()+(cellSize<<1)+(25), 90, "", this, 2);
			vec.addElement(plusButtons[1]);
			vec.addElement(addButton(tabs.getRight()+145+35, getRowHeight()+(cellSize<<1)+25+3, "", this, 2004, 57));
			vec.addElement(addButton(tabs.getRight()+145+15, getRowHeight()+(cellSize<<1)+25+3, "", this, 2003, 58));
			plusButtons[2] = addTextInput(tabs.getRight()+62, getRowHeight()+(cellSize<<1)+50, 90, "", this, 2);
			vec.addElement(plusButtons[2]);
			vec.addElement(addButton(tabs.getRight()+145+15, getRowHeight()+(cellSize<<1)+50+3, "", this, 2005, 58));
			vec.addElement(addButton(tabs.getRight()+145+35, getRowHeight()+(cellSize<<1)+50+3, "", this, 2006, 57));
			plusButtons[3] = addTextInput(tabs.getRight()+62, getRowHeight()+(cellSize<<1)+75, 90, "", this, 2);
			vec.addElement(plusButtons[3]);
			vec.addElement(addButton(tabs.getRight()+145+15, getRowHeight()+(cellSize<<1)+75+3, "", this, 2007, 58));
			vec.addElement(addButton(tabs.getRight()+145+35, getRowHeight()+(cellSize<<1)+75+3, "", this, 2008, 57));
			tabs.addItems(vec, 2);
			inventoryList.addToTab(vec, 0);
			Vector vec2 = new Vector();
			// Skill-page buttons share one baseline, 36 pixels above the bottom, 70 pixels apart
			// and 60×20 each.
			buyButton = addButton(width-8-143, height-36, Strings.skillButtonLabels[0], this, 3000, 15);
			buyButton.setSize(60, 20);
			vec2.addElement(buyButton);
			sellButton = addButton(width-8-73, height-36, Strings.skillButtonLabels[1], this, 3001, 15);
			sellButton.setSize(60, 20);
			vec2.addElement(sellButton);
			tabs.addItems(vec2, 3);
			Vector vec3 = new Vector();
			String[] noItems = new String[0];
			(itemList = addPanel(tabs.getRight()+30, 80, 120, 0, new MessageData(100000, noItems), this, 0)).iconIndex = -7;
			vec3.addElement(itemList);
			// Event 200 stores the chosen mode in player.shopMode and sends it.
			vec3.addElement(addButton(tabs.getRight()+128, height-36, Strings.applyLabel, this, 200, 15));
			tabs.addItems(vec3, 4);
			
			// Both widgets receive the negation of isOwnPlayer: false for the viewer's own
			// character and true for anyone else.
			tabs.setEnabled(!isOwnPlayer());
			inventoryList.setReadOnly(!isOwnPlayer());
			// Builds shopItems for skill 0 before the first paint. An empty items9 makes items9[0]
			// throw, which the outer catch prints.
			tabs.selectItem(0);
			selectSkill(0);
			// The local player reopens on the panel tab that onBack stored in actionCount; other
			// players always open on tab 0.
			if(player.isLocalPlayer())
			{
				selectTab(PacketHandler.getInstance().actionCount);
			}
			else
			{
				selectTab(0);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Linear search over the shop entries for the first one matching both dataIndex and kind, or
	 * null if none matches. Callers pass kind+1 to fetch the next level's entry of a skill.
	 */
	private static Spell findItem(int dataIndex, int kind)
	{
		for(int index = 0;index < GameData.getInstance().shops.length;index++)
		{
			if(GameData.getInstance().shops[index].dataIndex == dataIndex && GameData.getInstance().shops[index].kind == kind)
				return GameData.getInstance().shops[index];
		}
		return null;
	}
	
	/**
	 * Clears the selection of every grid on every page, then selects i in v. Afterwards at most
	 * one slots7 grid holds a selection, so only the clicked cell is highlighted.
	 */
	private void selectSlot(ScrollView v, int i)
	{
		for(int tab = 0;tab < slots7.length;tab++)
		{
			if(slots7[tab] != null)
			{
				for(int slot = 0;slot < slots7[tab].length;slot++)
				{
					if(slots7[tab][slot] != null)
						slots7[tab][slot].selectedIndex = -1;
				}
			}
		}
		v.selectedIndex = i;
	}
	
	private void addItemDetails(Vector vec, Spell item)
	{
		// The required-level line is prefixed by a_2.n() when the player's level is at least
		// item.category and by a_2.m() otherwise.
		if(player.getLevel() >= item.category)
			vec.addElement(a_2.n()+Strings.skillInfoLabels[3]+(int)item.category);
		else
			vec.addElement(a_2.m()+Strings.skillInfoLabels[3]+(int)item.category);
		// Tier line only for dataIndex 15 through 17.
		if(item.dataIndex >= 15 && item.dataIndex <= 17)
			vec.addElement(Strings.tierLabel+(int)item.tier);
		// Entries with type below 5 list a minimum level and a duration in seconds
		// (duration/1000.0F, e.g. 2500 → "2.5"); non-active ones add tier and flags. Type 5 or
		// higher shows a duration only for dataIndex 29.
		if(item.getData().type < 5)
		{
			vec.addElement(Strings.skillInfoLabels[7]+(int)(item.minLevel));
			vec.addElement(Strings.skillInfoLabels[8]+item.duration/1000.0F+Strings.secondsSuffix);
			if(!item.isActive())
			{
				vec.addElement(Strings.skillInfoLabels[9]+(int)item.tier);
				vec.addElement(Strings.skillInfoLabels[10]+(int)item.flags);
			}
		}
		else if(item.dataIndex == 29)
		{
			vec.addElement(Strings.skillInfoLabels[8]+item.duration/1000.0F+Strings.secondsSuffix);
		}
		// One line per target parsed from the entry, worded according to the viewer's job class.
		StatRef[] targets = item.parseTargets();
		for(int index = 0;index < targets.length;index++)
		{
			StatRef target = targets[index];
			vec.addElement(target.getText(player.jobClass));
		}
	}
	
	/**
	 * Draws menu page 2 according to the sub-page chosen in inventoryList. The content starts 10
	 * pixels below the chooser.
	 */
	private void paintTab(GameCanvas c)
	{
		int x = tabs.getRight()+2;
		int y = inventoryList.posY+inventoryList.height+10;
		inventoryList.paint(c);
		switch(inventoryList.data.selected)
		{
			case 0:
				// Sub-page 0: the unspent-points line and four labels at y+36, 60, 85 and 110, one
				// beside each input row.
				FontStyle.drawStyledAt(FontStyle.defaultStyle, c, Strings.pointLabels[0]+"      "+a_2.q()+pointsLeft+Strings.pointsSuffix, x+7, y+8, 0, -10831436, -16777216);
				FontStyle.drawAligned(FontStyle.defaultStyle, c, Strings.pointLabels[1], x+7, y+36, 0, -10831436, -16777216);
				FontStyle.drawAligned(FontStyle.defaultStyle, c, Strings.pointLabels[2], x+7, y+60, 0, -10831436, -16777216);
				FontStyle.drawAligned(FontStyle.defaultStyle, c, Strings.pointLabels[3], x+7, y+85, 0, -10831436, -16777216);
				FontStyle.drawAligned(FontStyle.defaultStyle, c, Strings.pointLabels[4], x+7, y+110, 0, -10831436, -16777216);
				// Only the own player with a job class draws the link label. Its underline runs
				// from x+163 for the length returned by countTextLines, 4 pixels below the text.
				if(isOwnPlayer() && player.jobClass > 0)
				{
					FontStyle.drawStyledAt(FontStyle.emptyStyle, c, Strings.linkLabel, x+163, y+125, 0, -1, -16777216);
					c.setTint(-1);
					c.drawLine(x+163, y+125+4, x+163+FontStyle.countTextLines(FontStyle.emptyStyle, Strings.linkLabel), y+125+4);
				}
				// Sub-page 0 returns here without calling paintFrame, because it draws no scroll
				// list.
				return;
			case 1:
				{
					// Sub-page 1 draws only the rows inside the viewport and fills the selected
					// row. Row 0 shows 90% of the value as a lower bound with integer division:
					// 250 gives "225 - 250".
					paintScrollBar(c, tabSlots[tabs.getSelectedIndex()][1]);
					for(int row = 0;row < Strings.attackStatNames.length;row++)
					{
						int rowY = (row)*tabSlots[tabs.getSelectedIndex()][1].itemSize;
						if(tabSlots[tabs.getSelectedIndex()][1].isInView(rowY))
						{
							if(tabSlots[tabs.getSelectedIndex()][1].selectedIndex == row)
							{
								c.setTint(3896448);
								c.fillRect(3, rowY, tabSlots[tabs.getSelectedIndex()][1].width-9, tabSlots[tabs.getSelectedIndex()][1].itemSize);
							}
							if(row == 0)
								FontStyle.drawAligned(FontStyle.defaultStyle, c, Strings.attackStatNames[row]+": "+(statValues[row]*90/100)+" - "+statValues[row], 10, rowY+tabSlots[tabs.getSelectedIndex()][1].itemSize/2, 0, -10831436, -16777216);
							else
								FontStyle.drawAligned(FontStyle.defaultStyle, c, Strings.attackStatNames[row]+": "+statValues[row]+((row==5||row==11||row==12||row==13||row==14||row==15||row==16)?"%":""), 10, rowY+tabSlots[tabs.getSelectedIndex()][1].itemSize/2, 0, -10831436, -16777216);
						}
					}
					paintFrame(c);
					return;
				}
			case 2:
				{
					paintScrollBar(c, tabSlots[tabs.getSelectedIndex()][2]);
					for(int row = 0;row < Strings.levelStatNames.length;row++)
					{
						int rowY = (row)*tabSlots[tabs.getSelectedIndex()][2].itemSize;
						if(tabSlots[tabs.getSelectedIndex()][2].isInView(rowY))
						{
							if(tabSlots[tabs.getSelectedIndex()][2].selectedIndex == row)
							{
								c.setTint(3896448);
								c.fillRect(3, rowY, tabSlots[tabs.getSelectedIndex()][2].width-9, tabSlots[tabs.getSelectedIndex()][2].itemSize);
							}
							// The last two level rows name an element picked by subClass through
							// two different maps. For subClass 1 the picks are 2 and 4, which
							// become elementNames[1] and elementNames[3] after the decrement.
							// Without a subclass, fixed labels are used instead.
							if(row == Strings.levelStatNames.length-2)
							{
								if(player.subClass > 0)
								{
									// element name shown for this row, chosen by the sub class
									int element;
									switch(player.subClass)
									{
										case 1:
											element = 2;
											break;
										case 2:
											element = 5;
											break;
										case 3:
											element = 4;
											break;
										case 4:
											element = 1;
											break;
										case 5:
											element = 3;
											break;
										default:
											element = 0;
											break;
									}
									// Converts the 1-based pick into an index into elementNames.
									element--;
									FontStyle.drawAligned(FontStyle.defaultStyle, c, Strings.levelStatNames[row]+Strings.elementNames[element]+": "+levelValues[row], 10, rowY+tabSlots[tabs.getSelectedIndex()][2].itemSize/2, 0, -10831436, -16777216);
								}
								else
									FontStyle.drawAligned(FontStyle.defaultStyle, c, Strings.firstElementLabel+": "+levelValues[row], 10, rowY+tabSlots[tabs.getSelectedIndex()][2].itemSize/2, 0, -10831436, -16777216);
							}
							else if(row == Strings.levelStatNames.length-1)
							{
								if(player.subClass > 0)
								{
									// element name shown for this row, chosen by the sub class
									int element;
									switch(player.subClass)
									{
										case 1:
											element = 4;
											break;
										case 2:
											element = 1;
											break;
										case 3:
											element = 5;
											break;
										case 4:
											element = 3;
											break;
										case 5:
											element = 2;
											break;
										default:
											element = 0;
											break;
									}
									element--;
									FontStyle.drawAligned(FontStyle.defaultStyle, c, Strings.levelStatNames[row]+Strings.elementNames[element]+": "+levelValues[row], 10, rowY+tabSlots[tabs.getSelectedIndex()][2].itemSize/2, 0, -10831436, -16777216);
								}
								else
									FontStyle.drawAligned(FontStyle.defaultStyle, c, Strings.secondElementLabel+": "+levelValues[row], 10, rowY+tabSlots[tabs.getSelectedIndex()][2].itemSize/2, 0, -10831436, -16777216);
							}
							else
								FontStyle.drawAligned(FontStyle.defaultStyle, c, Strings.levelStatNames[row]+": "+levelValues[row]+((row==8||row==9)?"%":""), 10, rowY+tabSlots[tabs.getSelectedIndex()][2].itemSize/2, 0, -10831436, -16777216);
						}
					}
					// HP and MP go in the two rows directly after the named rows, at
					// rowIndex·itemSize. They are drawn for every job class and without the
					// isInView check.
					int rowIndex = Strings.levelStatNames.length;
					int rowY = (rowIndex)*tabSlots[tabs.getSelectedIndex()][2].itemSize;
					FontStyle.drawAligned(FontStyle.defaultStyle, c, Strings.hpLabel+player.hp+"/"+player.maxHp, 10, rowY+tabSlots[tabs.getSelectedIndex()][2].itemSize/2, 0, -10831436, -16777216);
					rowIndex = Strings.levelStatNames.length+1;
					rowY = (rowIndex)*tabSlots[tabs.getSelectedIndex()][2].itemSize;
					FontStyle.drawAligned(FontStyle.defaultStyle, c, Strings.mpLabel+player.mp+"/"+player.maxMp, 10, rowY+tabSlots[tabs.getSelectedIndex()][2].itemSize/2, 0, -10831436, -16777216);
					break;
				}
			// Sub-page 3 lists extraValues, one row per extraStatNames entry.
			case 3:
				paintScrollBar(c, tabSlots[tabs.getSelectedIndex()][3]);
				for(int row = 0;row < Strings.extraStatNames.length;row++)
				{
					int rowY = (row)*tabSlots[tabs.getSelectedIndex()][3].itemSize;
					if(tabSlots[tabs.getSelectedIndex()][3].isInView(rowY))
					{
						if(tabSlots[tabs.getSelectedIndex()][3].selectedIndex == row)
						{
							c.setTint(3896448);
							c.fillRect(3, rowY, tabSlots[tabs.getSelectedIndex()][3].width-9, tabSlots[tabs.getSelectedIndex()][3].itemSize);
						}
						FontStyle.drawAligned(FontStyle.defaultStyle, c, Strings.extraStatNames[row]+": "+extraValues[row], 10, tabSlots[tabs.getSelectedIndex()][3].itemSize/2+rowY, 0, -10831436, -16777216);
					}
				}
				break;
			default:
				return;
		}
		// Reached only by sub-pages 2 and 3; sub-page 1 frames itself before returning, and any
		// other sub-page returns unframed.
		paintFrame(c);
	}
	
	/**
	 * Draws menu page 3: gold, the scrolling skill list and a bordered description box.
	 */
	private void paintItems(GameCanvas c)
	{
		int x = tabs.getRight()+15;
		int y = tabs.posY+7+18;
		// Uses isLocalPlayer rather than isOwnPlayer. When the check box is on, a non-local
		// player's page shows only hiddenText.
		if(!player.isLocalPlayer() && confirmButton.isChecked())
		{
			FontStyle.drawAligned(FontStyle.defaultStyle, c, Strings.hiddenText, x, y, 0, -10831436, -16777216);
			return;
		}
		FontStyle.drawAligned(FontStyle.defaultStyle, c, Strings.skillInfoLabels[0], x, y, 0, -10831436, -16777216);
		FontStyle.drawAligned(FontStyle.defaultStyle, c, gold+" "+Strings.skillInfoLabels[1], x+50, y, 0, -7812062, -16777216);
		paintScrollBar(c, slots7[3][0]);
		for(int row = 0;row < items9.length;row++)
		{
			// Each row sits 3 pixels lower than its grid slot, e.g. row 2 with 34-pixel rows is at
			// y 71.
			int rowY = (row)*slots7[3][0].itemSize+3;
			if(slots7[3][0].isInView(rowY))
			{
				// The selection marker is drawn only when the row's centre lies strictly inside
				// the viewport. It cycles three sprites on tick%6: values 0–1, 2–4 and 5.
				if(row == selectedIndex && rowY+slots7[3][0].itemSize/2 > slots7[3][0].offset && rowY+slots7[3][0].itemSize/2 < slots7[3][0].offset+slots7[3][0].height)
				{
					if(GameData.getInstance().tick%6 < 2)
						SpriteCache.drawClient(c, 755, 0, slots7[3][0].itemSize/2+4, rowY-(1)+slots7[3][0].itemSize/2, 3);
					else if(GameData.getInstance().tick%6 < 5)
						SpriteCache.drawClient(c, 754, 0, slots7[3][0].itemSize/2+4, rowY-(1)+slots7[3][0].itemSize/2, 3);
					else
						SpriteCache.drawClient(c, 753, 0, slots7[3][0].itemSize/2+4, rowY-(1)+slots7[3][0].itemSize/2, 3);
				}
				// Row icon from the skill data's targetId. A kind-0 row gets overlay 371, and the
				// own player's row whose priority equals currentSkill's gets 372 instead.
				SpriteCache.drawClient(c, items9[row].getData().targetId, 0, (6), rowY+(1), 20);
				if(items9[row].kind == 0)
					SpriteCache.drawClient(c, 371, 0, (6), rowY+(1), 20);
				else if(isOwnPlayer() && items9[row].priority == player.currentSkill.priority)
					SpriteCache.drawClient(c, 372, 0, (6), rowY+(1), 20);
			}
		}
		paintFrame(c);
		// Box height: 106 for the own player with a job class, otherwise 2·rowHeight+106, which is
		// 136 once rowHeight is 15. This matches the 6- and 8-row description grids that
		// selectSkill builds.
		drawBorderedBox(c, x + (40), y + (13), (140), (player.jobClass != 0 && isOwnPlayer() ? 0 : (rowHeight<<1)) + (53 * 2), -9, 55, 56);
		if(shopItems != null && shopItems.length > 0)
		{
			paintScrollBar(c, slots7[3][1]);
			for(int row = 0;row < shopItems.length;row++)
			{
				int rowY = (row)*slots7[3][1].itemSize-(1);
				if(slots7[3][1].isInView(rowY))
				{
					// Code-0 lines (the wrapped title) are bold; all other lines use the default
					// style.
					if(shopItems[row].code == 0)
						FontStyle.drawStyledAt(FontStyle.boldStyle, c, shopItems[row].text, (2), rowY+1+slots7[3][1].itemSize/2, 0, -1, -16777216);
					else
						FontStyle.drawStyledAt(FontStyle.defaultStyle, c, shopItems[row].text, (2), rowY+1+slots7[3][1].itemSize/2, 0, -1, -16777216);
				}
			}
			// Zeroes the grid's item count after drawing; only selectSkill, by building a new
			// grid, sets it again.
			slots7[3][1].itemCount = 0;
			paintFrame(c);
		}
	}
	
	/**
	 * Builds shopItems for items9[index]. `item` is the next level's entry, found with kind+1. The
	 * text is made of a title, description, level count and passive/buff marker, then either the
	 * level-1 entry (kind 0), the current entry alone (max level), or the current and the next
	 * entries.
	 */
	private void selectSkill(int index)
	{
		this.selectedIndex = index;
		Spell itemMenu = items9[index];
		Spell item = findItem(itemMenu.dataIndex, itemMenu.kind+1);
		Vector lines = new Vector();
		lines.addElement(a_2.z()+itemMenu.getData().title);
		lines.addElement(itemMenu.getData().description);
		lines.addElement(Strings.skillInfoLabels[4]+(int)itemMenu.getData().count);
		if(itemMenu.getData().type >= 5)
		{
			lines.addElement(a_2.q()+Strings.passiveText);
		}
		else if(itemMenu.isActive())
		{
			lines.addElement(a_2.q()+Strings.buffSkillText);
		}
		if(itemMenu.kind == 0)
		{
			// For kind 0 the text relies on findItem returning an entry, because item.kind is read
			// directly.
			lines.addElement(a_2.m()+Strings.learnPrefix+(int)item.kind+Strings.learnSuffix);
			addItemDetails(lines, item);
		}
		else if(itemMenu.kind == itemMenu.getData().count)
		{
			lines.addElement(a_2.p()+Strings.maxLevelText);
			addItemDetails(lines, itemMenu);
		}
		else
		{
			lines.addElement(a_2.p()+Strings.currentLevelLabel+(int)itemMenu.kind);
			addItemDetails(lines, itemMenu);
			lines.addElement(a_2.m()+Strings.nextLevelLabel+(int)item.kind);
			addItemDetails(lines, item);
		}
		Vector vec = new Vector();
		// Wraps each line to the description grid width minus 4. The first logical line becomes
		// code-0 rows and may span several of them; every later line becomes code-1 rows.
		for(int lineIndex = 0;lineIndex < lines.size();lineIndex++)
		{
			String line = String.valueOf(lines.elementAt(lineIndex));
			if(lineIndex == 0)
			{
				Vector lines2 = FontStyle.wrapText(FontStyle.boldStyle, line, slots7[3][1].width-4);
				for(int part = 0;part < lines2.size();part++)
					vec.add(new IdLabel(0, (String)lines2.elementAt(part)));
			}
			else
			{
				Vector lines3 = FontStyle.wrapText(FontStyle.defaultStyle, line, slots7[3][1].width-4);
				for(int part = 0;part < lines3.size();part++)
					vec.add(new IdLabel(1, (String)lines3.elementAt(part)));
			}
		}
		shopItems = new IdLabel[vec.size()];
		for(int labelIndex = 0;labelIndex < vec.size();labelIndex++)
			shopItems[labelIndex] = (IdLabel)vec.elementAt(labelIndex);
		// Rebuilds the description grid with 15-pixel rows and one item per wrapped line. It is 6
		// rows (90 px) for the own player with a job class and 8 rows (120 px) otherwise.
		rowHeight = 15;
		if(!(player.jobClass == 0 || !isOwnPlayer()))
			slots7[3][1] = new GridScrollView((byte)1, tabs.getRight()+62, ((tabs.posY+7)+(18+19)), 125, rowHeight*6, rowHeight, shopItems.length, 1);
		else
			slots7[3][1] = new GridScrollView((byte)1, tabs.getRight()+62, ((tabs.posY+7)+(18+19)), 125, (rowHeight)<<3, rowHeight, shopItems.length, 1);
	}
	
	/**
	 * Draws menu page 1 from player.storage with the same index pattern paint uses for equipment.
	 * The left column takes even indices 0–8, the right column odd indices 1–9, the bottom row
	 * 10–13 and the single cells 14 and 15.
	 */
	private void paintSlots(GameCanvas c)
	{
		SpriteCache.drawClient(c, 61, 0, 130, 30, 0);
		// The animation frame alternates between 0 and 1 every 8 ticks (tick/8%2).
		Player.drawSortedList(c, 190, 130, player.buildAnimationList(), GameData.getInstance().tick/8%2, false);
		Item slot = null;
		// `slot` is reused across rows; each switch covers rows 0–4, which equals the five rows
		// built for these grids.
		for(int row = 0;row < slots7[tabs.getSelectedIndex()][0].itemCount;row++)
		{
			switch(row)
			{
				case 0:
					slot = player.storage[0];
					break;
				case 1:
					slot = player.storage[2];
					break;
				case 2:
					slot = player.storage[4];
					break;
				case 3:
					slot = player.storage[6];
					break;
				case 4:
					slot = player.storage[8];
					break;
			}
			drawItemSlotWithText(c, slots7[tabs.getSelectedIndex()][0].posX, (slots7[tabs.getSelectedIndex()][0].posY+slots7[tabs.getSelectedIndex()][0].itemSize*row), slot, row == slots7[tabs.getSelectedIndex()][0].selectedIndex, Strings.leftSlotNames[row]);
		}
		for(int row = 0;row < slots7[tabs.getSelectedIndex()][1].itemCount;row++)
		{
			switch(row)
			{
				case 0:
					slot = player.storage[1];
					break;
				case 1:
					slot = player.storage[3];
					break;
				case 2:
					slot = player.storage[5];
					break;
				case 3:
					slot = player.storage[7];
					break;
				case 4:
					slot = player.storage[9];
					break;
			}
			drawItemSlotWithText(c, slots7[tabs.getSelectedIndex()][1].posX, (slots7[tabs.getSelectedIndex()][1].posY+slots7[tabs.getSelectedIndex()][1].itemSize*row), slot, row == slots7[tabs.getSelectedIndex()][1].selectedIndex, Strings.rightSlotNames[row]);
		}
		for(int column = 0;column < slots7[tabs.getSelectedIndex()][2].columns;column++)
		{
			switch(column)
			{
				case 0:
					slot = player.storage[10];
					break;
				case 1:
					slot = player.storage[11];
					break;
				case 2:
					slot = player.storage[12];
					break;
				case 3:
					slot = player.storage[13];
					break;
			}
			drawItemSlotWithText(c, slots7[tabs.getSelectedIndex()][2].posX+(column)*cellSize, slots7[tabs.getSelectedIndex()][2].posY, slot, column == slots7[tabs.getSelectedIndex()][2].selectedIndex, Strings.bottomSlotNames[column]);
		}
		drawItemSlotWithText(c, slots7[tabs.getSelectedIndex()][3].posX, slots7[tabs.getSelectedIndex()][3].posY, player.storage[14], slots7[tabs.getSelectedIndex()][3].selectedIndex == 0, Strings.extraSlotNames[0]);
		drawItemSlotWithText(c, slots7[tabs.getSelectedIndex()][4].posX, slots7[tabs.getSelectedIndex()][4].posY, player.storage[15], slots7[tabs.getSelectedIndex()][4].selectedIndex == 0, Strings.extraSlotNames[1]);
	}
	
	/**
	 * Job classes 0, 1 and 5. The result picks the stat hint text and decides whether update
	 * highlights input 0's buttons.
	 */
	private boolean isBasicMode()
	{
		return (player.jobClass == 0) || (player.jobClass == 1) || (player.jobClass == 5);
	}
	
	/**
	 * Compares names with the singleton Player. This differs from player.isLocalPlayer, which
	 * paintItems and the constructor use.
	 */
	private boolean isOwnPlayer()
	{
		return player.name.equals(Player.getInstance().name);
	}
	
	/**
	 * Keys are ignored; all input goes through hit boxes and events.
	 */
	@Override
	public void handleKey(int i)
	{
	}
	
	@Override
	public void handleEvent(int i, Object obj, Widget source)
	{
		// Base handling runs first. Event 1234 then sends action 147 with the check box state, and
		// send failures are swallowed.
		super.handleEvent(i, obj, source);
		if(i == 1234)
		{
			try
			{
				Packet packet = Packet.createAction((byte)147);
				packet.writeBoolean(confirmButton.isChecked());
				packet.send();
			}
			catch(Exception e)
			{
			}
		}
	}
	
	@Override
	public void paint(GameCanvas c)
	{
		try
		{
			// The own player gets the base panel; others get a plain panel with otherPlayerTitle.
			if(isOwnPlayer())
				super.paint(c);
			else
				drawPanel(c, posX, posY, width, height, Strings.otherPlayerTitle, (byte)2, showFooter);
			// Nothing page-specific is drawn while the panel is pending or another panel tab is
			// shown.
			if(isPending() || getSelectedTab() != 0)
				return;
			tabs.paint(c);
			tabs.drawOffset(c, posX, posY);
			switch (tabs.getSelectedIndex())
			{
				case 1:
					paintSlots(c);
					break;
				case 2:
					paintTab(c);
					break;
				case 3:
					paintItems(c);
					break;
				case 4:
					// Shop level is shopLevel/100+1 and progress is shopLevel%100. For example 347
					// shows level 4 and 47/100, the same level formula loadItemList uses.
					FontStyle.drawAligned(FontStyle.defaultStyle, c, Strings.shopLevelLabel+(player.shopLevel/100+1), 110, 50, 0, -2560, -16777216);
					FontStyle.drawAligned(FontStyle.defaultStyle, c, Strings.shopExpLabel+(player.shopLevel % 100)+"/100", 110, 65, 0, -2560, -16777216);
					if(isOwnPlayer())
					{
						FontStyle.drawAligned(FontStyle.defaultStyle, c, Strings.shopBonusTitle, 100, (height-44), 0, -1, -16777216);
						FontStyle.drawAligned(FontStyle.defaultStyle, c, "- "+player.weight+Strings.weightSuffix, 100, (height-32), 0, -1, -16777216);
						FontStyle.drawAligned(FontStyle.defaultStyle, c, "- "+player.countUnboundSpecialItems(160, false)+Strings.bonusSuffix, 100, (height-20), 0, -1, -16777216);
						// The hint is indexed by the selected shop mode, so shopModeHints needs an
						// entry for every mode loadItemList can list.
						FontStyle.drawAligned(FontStyle.defaultStyle, c, Strings.shopModeHints[itemList.model.selected], 100, 150, 0, -7812062, -11184811);
					}
					break;
				case 5:
					paintSubScreen(c);
					break;
				// Page 0 mirrors paintSlots but reads player.equipped, then writes the info lines
				// at 7 + itemSize·k for k = 0–6.
				case 0:
					try
					{
						SpriteCache.drawClient(c, 61, 0, 130, 30, 0);
						Item slot = null;
						for(int row = 0;row < slots7[tabs.getSelectedIndex()][0].itemCount;row++)
						{
							switch (row)
							{
								case 0:
									slot = player.equipped[0];
									break;
								case 1:
									slot = player.equipped[2];
									break;
								case 2:
									slot = player.equipped[4];
									break;
								case 3:
									slot = player.equipped[6];
									break;
								case 4:
									slot = player.equipped[8];
									break;
							}
							drawItemSlotWithText(c, slots7[tabs.getSelectedIndex()][0].posX, (slots7[tabs.getSelectedIndex()][0].posY+slots7[tabs.getSelectedIndex()][0].itemSize*row), slot, row == slots7[tabs.getSelectedIndex()][0].selectedIndex, Strings.leftSlotNames[row]);
						}
						for(int row = 0;row < slots7[tabs.getSelectedIndex()][1].itemCount;row++)
						{
							switch (row)
							{
								case 0:
									slot = player.equipped[1];
									break;
								case 1:
									slot = player.equipped[3];
									break;
								case 2:
									slot = player.equipped[5];
									break;
								case 3:
									slot = player.equipped[7];
									break;
								case 4:
									slot = player.equipped[9];
									break;
							}
							drawItemSlotWithText(c, slots7[tabs.getSelectedIndex()][1].posX, (slots7[tabs.getSelectedIndex()][1].posY+slots7[tabs.getSelectedIndex()][1].itemSize*row), slot, row == slots7[tabs.getSelectedIndex()][1].selectedIndex, Strings.rightSlotNames[row]);
						}
						for(int column = 0;column < slots7[tabs.getSelectedIndex()][2].columns;column++)
						{
							switch(column)
							{
								case 0:
									slot = player.equipped[10];
									break;
								case 1:
									slot = player.equipped[11];
									break;
								case 2:
									slot = player.equipped[12];
									break;
								case 3:
									slot = player.equipped[13];
									break;
							}
							drawItemSlotWithText(c, slots7[tabs.getSelectedIndex()][2].posX+cellSize*column, slots7[tabs.getSelectedIndex()][2].posY, slot, column == slots7[tabs.getSelectedIndex()][2].selectedIndex, Strings.bottomSlotNames[column]);
						}
						drawItemSlotWithText(c, slots7[tabs.getSelectedIndex()][3].posX, slots7[tabs.getSelectedIndex()][3].posY, player.equipped[14], slots7[tabs.getSelectedIndex()][3].selectedIndex == 0, Strings.extraSlotNames[0]);
						drawItemSlotWithText(c, slots7[tabs.getSelectedIndex()][4].posX, slots7[tabs.getSelectedIndex()][4].posY, player.equipped[15], slots7[tabs.getSelectedIndex()][4].selectedIndex == 0, Strings.extraSlotNames[1]);
						paintScrollBar(c, tabSlots[tabs.getSelectedIndex()][0]);
						FontStyle.drawStyledAt(FontStyle.defaultStyle, c, Strings.playerInfoLabels[3]+" "+a_2.v()+player.name, 7, 7, 0, -10831436, -16777216);
						FontStyle.drawAligned(FontStyle.defaultStyle, c, Strings.levelLabel+player.getLevel()+Strings.hairStyleLabel+(int)(player.hairStyle), 7, 7+tabSlots[tabs.getSelectedIndex()][0].itemSize, 0, -10831436, -16777216);
						String subClassText = "";
						if(player.subClass > 0)
							subClassText = GameUtil.getAppsFlyerString(player.subClass)+" ("+GameData.getInstance().buffs[player.subClass].name+")";
						FontStyle.drawStyledAt(FontStyle.defaultStyle, c, Strings.jobLabel+": "+GameData.getInstance().levels[player.jobClass].text+subClassText, 7, 7+tabSlots[tabs.getSelectedIndex()][0].itemSize*2, 0, -10831436, -16777216);
						FontStyle.drawStyledAt(FontStyle.defaultStyle, c, Strings.rangeLabel+(int)(player.weaponRange), 7, 7+tabSlots[tabs.getSelectedIndex()][0].itemSize*3, 0, -10831436, -16777216);
						FontStyle.drawStyledAt(FontStyle.defaultStyle, c, Strings.skillPointsLabel+GameUtil.formatInt(player.skillPoints), 7, 7+tabSlots[tabs.getSelectedIndex()][0].itemSize*4, 0, -10831436, -16777216);
						if(player.activeMission != null)
						{
							FontStyle.drawStyledAt(FontStyle.defaultStyle, c, Strings.missionLabel+player.activeMission.key+" ("+player.activeMission.text+")", 7, 7+tabSlots[tabs.getSelectedIndex()][0].itemSize*5, 0, -10831436, -16777216);
							// Mission state from priority: 5, 4 and 3 map to complete, failed and
							// ready; anything else is active.
							String s = Strings.missionActiveText;
							if(player.activeMission.priority == 5)
								s = Strings.missionCompleteText;
							else if(player.activeMission.priority == 4)
								s = Strings.missionFailedText;
							else if(player.activeMission.priority == 3)
								s = Strings.missionReadyText;
							FontStyle.drawStyledAt(FontStyle.defaultStyle, c, Strings.missionStateLabel+s, 7, 7+tabSlots[tabs.getSelectedIndex()][0].itemSize*6, 0, -10831436, -16777216);
						}
						else
						{
							FontStyle.drawStyledAt(FontStyle.defaultStyle, c, Strings.noMissionText, 7, 7+tabSlots[tabs.getSelectedIndex()][0].itemSize*5, 0, -10831436, -16777216);
						}
						paintFrame(c);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onFocusGained(EventQueue widget)
	{
		// Lets the focused input grow by the points still unspent: value 12 with pointsLeft 5 sets
		// its max to 17.
		if(widget.equals(plusButtons[0]))
			plusButtons[0].setMax(plusButtons[0].getValue()+pointsLeft);
		else if(widget.equals(plusButtons[1]))
			plusButtons[1].setMax(plusButtons[1].getValue()+pointsLeft);
		else if(widget.equals(plusButtons[2]))
			plusButtons[2].setMax(plusButtons[2].getValue()+pointsLeft);
		else if(widget.equals(plusButtons[3]))
			plusButtons[3].setMax(plusButtons[3].getValue()+pointsLeft);
	}
	
	/**
	 * Reads fields in a fixed wire order that must match the server: six ints (shop level, weight,
	 * max/current HP, max/current MP), two shorts, a boolean, four saved shorts in A, B, D, C
	 * order, then the stat arrays.
	 */
	public void applyServerState(Packet packet)
	{
		try
		{
			player.shopLevel = packet.readInt();
			player.weight = packet.readInt();
			player.maxHp = packet.readInt();
			player.hp = packet.readInt();
			player.maxMp = packet.readInt();
			player.mp = packet.readInt();
			gold = packet.readShort();
			// Resetting both counters discards any unsaved point edits.
			pointsLeft = pointsTotal = packet.readShort();
			confirmButton.setChecked(packet.readBoolean());
			savedStatA = packet.readShort();
			savedStatB = packet.readShort();
			savedStatD = packet.readShort();
			savedStatC = packet.readShort();
			statValues[0] = packet.readInt();
			statValues[1] = packet.readInt();
			statValues[2] = packet.readShort();
			statValues[3] = packet.readShort();
			statValues[4] = packet.readShort();
			statValues[5] = packet.readShort();
			statValues[6] = packet.readShort();
			statValues[7] = packet.readShort();
			statValues[8] = packet.readShort();
			statValues[9] = packet.readShort();
			statValues[10] = packet.readShort();
			statValues[11] = packet.readShort();
			statValues[12] = packet.readShort();
			statValues[13] = packet.readShort();
			statValues[14] = packet.readShort();
			statValues[15] = packet.readShort();
			statValues[16] = packet.readShort();
			levelValues[0] = packet.readShort();
			levelValues[1] = packet.readShort();
			levelValues[2] = packet.readShort();
			levelValues[3] = packet.readShort();
			levelValues[4] = packet.readShort();
			levelValues[5] = packet.readShort();
			levelValues[6] = packet.readShort();
			// Derived speed: a value of 250 gives moveSpeed 2 (integer division).
			player.moveSpeed = (short) (levelValues[6]/100);
			levelValues[7] = packet.readShort();
			levelValues[8] = packet.readShort();
			levelValues[9] = packet.readShort();
			levelValues[10] = packet.readShort();
			levelValues[11] = packet.readShort();
			
			extraValues[0] = packet.readShort();
			extraValues[1] = packet.readShort();
			extraValues[2] = packet.readShort();
			extraValues[3] = packet.readShort();
			extraValues[4] = packet.readShort();
			extraValues[5] = packet.readShort();
			extraValues[6] = packet.readShort();
			extraValues[7] = packet.readShort();
			extraValues[8] = packet.readShort();
			extraValues[9] = packet.readShort();
			extraValues[10] = packet.readByte();
			extraValues[11] = packet.readByte();
			extraValues[12] = packet.readByte();
			extraValues[13] = packet.readByte();
			extraValues[14] = packet.readByte();
			extraValues[15] = packet.readByte();
			
			// the last two values may be missing from the packet
			try
			{
				extraValues[16] = packet.readByte();
				extraValues[17] = packet.readByte();
			}
			catch(Exception e) {}
			// Puts the saved values back into the inputs and makes them the minimums, so the
			// points can't go below the server's values.
			plusButtons[0].setText(""+savedStatA);
			plusButtons[1].setText(""+savedStatB);
			plusButtons[2].setText(""+savedStatD);
			plusButtons[3].setText(""+savedStatC);
			plusButtons[0].setMin(savedStatA);
			plusButtons[1].setMin(savedStatB);
			plusButtons[2].setMin(savedStatD);
			plusButtons[3].setMin(savedStatC);
			// Marks the data as present, then rebuilds the skill text and the mode list from the
			// new values. An exception earlier in this method leaves `loaded` unchanged.
			loaded = true;
			selectSkill(selectedIndex);
			loadItemList();
		}
		catch (Exception e)
		{
			GameUtil.noOp4();
		}
	}
	
	/**
	 * Hit-box handler. component.type carries the code assigned in getHitBoxes, and
	 * component.owner is the grid or list that was hit.
	 */
	@Override
	public void drawItem(Hitbox2 component, int i, int j)
	{
		try
		{
			// Keeps requesting the packet (id 63, player name) on every hit until applyServerState
			// succeeds.
			if(!loaded)
			{
				try
				{
					Packet request = new Packet((byte)63);
					request.writeString(player.name);
					request.send();
				}
				catch (Exception ex)
				{
					GameUtil.noOp4();
				}
			}
			super.drawItem(component, i, j);
			// All handling below applies only while panel tab 0 is shown.
			if(getSelectedTab() == 0)
			{
				// Codes 1010–1014 are page 0's grids (1010 + grid index). Each picks the equipped
				// entry at the same index used to draw that cell.
				if(component.type == 1010)
				{
					selectSlot(component.owner, component.owner.selectedIndex);
					switch(component.owner.selectedIndex)
					{
						case 0:
							focusedItem = createItemWindowFromGrid(component, this, player.equipped[0]);
							break;
						case 1:
							focusedItem = createItemWindowFromGrid(component, this, player.equipped[2]);
							break;
						case 2:
							focusedItem = createItemWindowFromGrid(component, this, player.equipped[4]);
							break;
						case 3:
							focusedItem = createItemWindowFromGrid(component, this, player.equipped[6]);
							break;
						case 4:
							focusedItem = createItemWindowFromGrid(component, this, player.equipped[8]);
							break;
					}
				}
				else if(component.type == 1011)
				{
					selectSlot(component.owner, component.owner.selectedIndex);
					switch (component.owner.selectedIndex)
					{
						case 0:
							focusedItem = createItemWindowFromGrid(component, this, player.equipped[1]);
							break;
						case 1:
							focusedItem = createItemWindowFromGrid(component, this, player.equipped[3]);
							break;
						case 2:
							focusedItem = createItemWindowFromGrid(component, this, player.equipped[5]);
							break;
						case 3:
							focusedItem = createItemWindowFromGrid(component, this, player.equipped[7]);
							break;
						case 4:
							focusedItem = createItemWindowFromGrid(component, this, player.equipped[9]);
							break;
					}
				}
				else if(component.type == 1012)
				{
					selectSlot(component.owner, component.owner.selectedIndex);
					switch(component.owner.selectedIndex)
					{
						case 0:
							focusedItem = createItemWindowFromGrid(component, this, player.equipped[10]);
							break;
						case 1:
							focusedItem = createItemWindowFromGrid(component, this, player.equipped[11]);
							break;
						case 2:
							focusedItem = createItemWindowFromGrid(component, this, player.equipped[12]);
							break;
						case 3:
							focusedItem = createItemWindowFromGrid(component, this, player.equipped[13]);
							break;
					}
				}
				else if(component.type == 1013)
				{
					selectSlot(component.owner, component.owner.selectedIndex);
					focusedItem = createItemWindowFromGrid(component, this, player.equipped[14]);
				}
				else if(component.type == 1014)
				{
					selectSlot(component.owner, component.owner.selectedIndex);
					focusedItem = createItemWindowFromGrid(component, this, player.equipped[15]);
				}
				else if(component.type == 1200)
				{
					// The hint opens only on sub-page 0 with a row selected. It is placed 185
					// pixels left of the list, at the selected row's bottom less a third of a row:
					// posY 50, row 1 and itemSize 24 give y 50+48−8 = 90.
					if(inventoryList.data.selected != 0)
						;
					else
					{
						if(component.owner.selectedIndex >= 0)
						{
							String description;
							if(isBasicMode())
								description = Strings.statHints[0];
							else
								description = Strings.statHints[1];
							MessageBox hintBox = createTextWindow(description, this, component.owner.posX-185, component.owner.posY+(component.owner.selectedIndex+1)*component.owner.itemSize-component.owner.itemSize/3, 0);
							hintBox.setText(185, description, 18);
							focusedItem = hintBox;
						}
					}
				}
				else if(component.type == 1020)
				{
					// Codes 1020–1024 are page 1's grids, mapped to storage indices like
					// paintSlots.
					selectSlot(component.owner, component.owner.selectedIndex);
					switch(component.owner.selectedIndex)
					{
						case 0:
							focusedItem = createItemWindowFromGrid(component, this, player.storage[0]);
							break;
						case 1:
							focusedItem = createItemWindowFromGrid(component, this, player.storage[2]);
							break;
						case 2:
							focusedItem = createItemWindowFromGrid(component, this, player.storage[4]);
							break;
						case 3:
							focusedItem = createItemWindowFromGrid(component, this, player.storage[6]);
							break;
						case 4:
							focusedItem = createItemWindowFromGrid(component, this, player.storage[8]);
							break;
					}
				}
				else if(component.type == 1021)
				{
					selectSlot(component.owner, component.owner.selectedIndex);
					switch(component.owner.selectedIndex)
					{
						case 0:
							focusedItem = createItemWindowFromGrid(component, this, player.storage[1]);
							break;
						case 1:
							focusedItem = createItemWindowFromGrid(component, this, player.storage[3]);
							break;
						case 2:
							focusedItem = createItemWindowFromGrid(component, this, player.storage[5]);
							break;
						case 3:
							focusedItem = createItemWindowFromGrid(component, this, player.storage[7]);
							break;
						case 4:
							focusedItem = createItemWindowFromGrid(component, this, player.storage[9]);
							break;
					}
				}
				else if(component.type == 1022)
				{
					selectSlot(component.owner, component.owner.selectedIndex);
					switch(component.owner.selectedIndex)
					{
						case 0:
							focusedItem = createItemWindowFromGrid(component, this, player.storage[10]);
							break;
						case 1:
							focusedItem = createItemWindowFromGrid(component, this, player.storage[11]);
							break;
						case 2:
							focusedItem = createItemWindowFromGrid(component, this, player.storage[12]);
							break;
						case 3:
							focusedItem = createItemWindowFromGrid(component, this, player.storage[13]);
							break;
					}
				}
				else if(component.type == 1023)
				{
					selectSlot(component.owner, component.owner.selectedIndex);
					focusedItem = createItemWindowFromGrid(component, this, player.storage[14]);
				}
				else if(component.type == 1024)
				{
					selectSlot(component.owner, component.owner.selectedIndex);
					focusedItem = createItemWindowFromGrid(component, this, player.storage[15]);
				}
				// Runs after the branch above for every type, handling buttons and list codes.
				switch(component.type)
				{
					case 200:
						try
						{
							Packet request = new Packet((byte) -24);
							player.shopMode = itemList.model.selected;
							request.writeByte(itemList.model.selected);
							request.send();
						}
						catch (Exception ex)
						{
							GameUtil.noOp4();
						}
						break;
					// Menu click: page 2 re-selects the current sub-page, and pages 0 and 1
					// recompute item effects for the shown items.
					case 1001:
						if(component.owner.selectedIndex >= 0)
						{
							tabs.selectItem(component.owner.selectedIndex);
							if(component.owner.selectedIndex == 2)
								inventoryList.selectTab(inventoryList.data.selected);
							if(tabs.getSelectedIndex() <= 1)
								refreshTabState(tabs.getSelectedIndex());
						}
						break;
					case 1030:
						if(component.owner.selectedIndex >= 0)
						{
							// Ignores indices past the end of items9.
							if(component.owner.selectedIndex < items9.length)
							{
								selectSkill(component.owner.selectedIndex);
							}
						}
						break;
					case 1040:
					case 1041:
					case 1042:
						// Codes 1040–1042 open an item window with no item.
						selectSlot(component.owner, component.owner.selectedIndex);
						focusedItem = createItemWindowFromGrid(component, this, null);
						break;
					case 1100:
						try
						{
							new Packet((byte)35).send();
						}
						catch (Exception ex)
						{
							GameUtil.noOp4();
						}
						break;
					case 2000:
						// Switches the stat sub-page and resets list scrolling.
						if(component.owner.selectedIndex >= 0)
						{
							inventoryList.selectTab(component.owner.selectedIndex);
							refreshSelection();
						}
						break;
					case 2001:
						// A decrement is allowed while the value stays at or above the input's
						// minimum, and it returns one point: 5 with min 3 becomes 4, and
						// pointsLeft rises by 1.
						if(plusButtons[0].getValue()-1 >= plusButtons[0].getMin())
						{
							plusButtons[0].setValue(plusButtons[0].getValue()-1);
							pointsLeft++;
						}
						break;
					case 2009:
						// Gives back the difference between the inputs and the saved values, then
						// restores the saved values: inputs summing to 30 against saved 26 add 4
						// points.
						pointsLeft += (plusButtons[0].getValue()+plusButtons[1].getValue()+plusButtons[2].getValue()+plusButtons[3].getValue())-(savedStatA+savedStatB+savedStatD+savedStatC);
						plusButtons[0].setText(""+savedStatA);
						plusButtons[1].setText(""+savedStatB);
						plusButtons[2].setText(""+savedStatD);
						plusButtons[3].setText(""+savedStatC);
						break;
					case 2002:
						// An increment spends a point only while one is left.
						if(pointsLeft > 0)
						{
							plusButtons[0].setValue(plusButtons[0].getValue()+1);
							pointsLeft--;
						}
						break;
					case 2003:
						if(plusButtons[1].getValue()-1 >= plusButtons[1].getMin())
						{
							plusButtons[1].setValue(plusButtons[1].getValue()-1);
							pointsLeft++;
						}
						break;
					case 2004:
						if(pointsLeft > 0)
						{
							plusButtons[1].setValue(plusButtons[1].getValue()+1);
							pointsLeft--;
						}
						break;
					case 2005:
						if(plusButtons[2].getValue()-1 >= plusButtons[2].getMin())
						{
							plusButtons[2].setValue(plusButtons[2].getValue()-1);
							pointsLeft++;
						}
						break;
					case 2006:
						if(pointsLeft > 0)
						{
							plusButtons[2].setValue(plusButtons[2].getValue()+1);
							pointsLeft--;
						}
						break;
					case 2007:
						if(plusButtons[3].getValue()-1 >= plusButtons[3].getMin())
						{
							plusButtons[3].setValue(plusButtons[3].getValue()-1);
							pointsLeft++;
						}
						break;
					case 2010:
						try
						{
							Packet request = new Packet((byte) 62);
							// Values are sent in input order, which pairs them with the A, B, D, C
							// order read in applyServerState.
							request.writeShort(plusButtons[0].getValue());
							request.writeShort(plusButtons[1].getValue());
							request.writeShort(plusButtons[2].getValue());
							request.writeShort(plusButtons[3].getValue());
							request.send();
						}
						catch (Exception ex)
						{
							GameUtil.noOp4();
						}
						break;
					case 2008:
						if(pointsLeft > 0)
						{
							plusButtons[3].setValue(plusButtons[3].getValue()+1);
							pointsLeft--;
						}
						break;
					case 3000:
						{
							// Sends the selected skill's dataIndex. selectedIndex comes from
							// selectSkill, which only accepts indices inside items9.
							short skillId = items9[selectedIndex].dataIndex;
							try
							{
								Packet request = new Packet((byte) 126);
								request.writeShort(skillId);
								request.send();
							}
							catch (Exception ex)
							{
								GameUtil.noOp4();
							}
						}
						break;
					case 3001:
						{
							short skillId = items9[selectedIndex].dataIndex;
							try
							{
								Packet request = new Packet((byte) 14);
								request.writeShort(skillId);
								request.send();
							}
							catch (Exception ex)
							{
								GameUtil.noOp4();
							}
						}
						break;
				}
			}
		}
		catch(Exception ex)
		{
			GameUtil.noOp4();
		}
		finally
		{
			// After any outcome, a tooltip opened for another player's item is expanded.
			if(!isOwnPlayer())
				if(focusedItem != null && focusedItem instanceof ItemTooltip)
					((ItemTooltip)focusedItem).expand();
		}
	}
	
	@Override
	public void onFocusLost(EventQueue widget)
	{
		int value = widget.getValue();
		// Clamps through setText, comparing the value read before clamping.
		if(value > widget.getMax())
			widget.setText(""+widget.getMax());
		if(value < widget.getMin())
			widget.setText(""+widget.getMin());
		// Recomputes the points from scratch: total 10 with inputs raised by 3 and 2 above saved
		// leaves 5.
		pointsLeft = (pointsTotal-((plusButtons[0].getValue()-savedStatA)+(plusButtons[1].getValue()-savedStatB)+(plusButtons[2].getValue()-savedStatD)+(plusButtons[3].getValue()-savedStatC)));
	}
	
	@Override
	public void update()
	{
		super.update();
		// The check box is highlighted only when viewing another player.
		if(isOwnPlayer())
			confirmButton.highlighted = false;
		else
			confirmButton.highlighted = true;
		// For the own player outside basic mode, input 0's two buttons are highlighted and input 0
		// is disabled.
		if(isOwnPlayer() && !isBasicMode())
		{
			minusButtonB.highlighted = true;
			minusButtonA.highlighted = true;
			plusButtons[0].disabled = true;
		}
		if(getSelectedTab() == 0)
		{
			// The button stays disabled unless some storage slot is non-null.
			backButton.setDisabled(true);
			for(int i = 0;i < player.storage.length;i++)
			{
				if(player.storage[i] != null)
				{
					backButton.setDisabled(false);
					break;
				}
			}
			tabs.tick();
			// Animates every grid and list on every page, not only the visible ones.
			for(int i = 0;i < slots7.length;i++)
			{
				if(slots7[i] == null)
					continue;
				for(int j = 0;j < slots7[i].length;j++)
				{
					if(slots7[i][j] != null)
						slots7[i][j].animate();
				}
			}
			for(int i = 0;i < tabSlots.length;i++)
			{
				if(tabSlots[i] == null)
					continue;
				for(int j = 0;j < tabSlots[i].length;j++)
				{
					if(tabSlots[i][j] != null)
						tabSlots[i][j].animate();
				}
			}
			switch (tabs.getSelectedIndex())
			{
				case 2:
					inventoryList.update();
					// Save and reset are enabled only after data has loaded and when at least one
					// input differs from its saved value.
					upButtonA.disabled = true;
					upButtonB.disabled = true;
					if(loaded && (plusButtons[0].getValue() != savedStatA
						|| plusButtons[1].getValue() != savedStatB
						|| plusButtons[2].getValue() != savedStatD
						|| plusButtons[3].getValue() != savedStatC))
					{
						upButtonA.disabled = false;
						upButtonB.disabled = false;
					}
					break;
				case 3:
					rowHeight = 15;
					// Job class 0 or another player's view highlights both skill buttons and skips
					// the enable logic.
					if(player.jobClass == 0 || !isOwnPlayer())
					{
						buyButton.setHighlighted(true);
						sellButton.setHighlighted(true);
					}
					else
					{
						buyButton.setHighlighted(false);
						sellButton.setHighlighted(false);
						if(selectedIndex >= 0 && selectedIndex < PacketHandler.getInstance().skills.length)
						{
							// Looks the skill up in PacketHandler's skills by the same index as
							// items9.
							Spell selectedSkill = PacketHandler.getInstance().skills[selectedIndex];
							if(selectedSkill != null)
							{
								// The first button is disabled for kind 0, for non-passive skills
								// and for the skill already equal to currentSkill.
								if(selectedSkill.kind == 0 || !selectedSkill.isPassive())
									buyButton.setDisabled(true);
								else
								{
									buyButton.setDisabled(false);
									if(player.currentSkill.dataIndex == selectedSkill.dataIndex)
										buyButton.setDisabled(true);
									else
										buyButton.setDisabled(false);
								}
								// The second button is enabled only with gold above 0, the skill
								// below its level count and the next entry's required level within
								// the player's level.
								if(!(gold <= 0 || selectedSkill.kind >= selectedSkill.getData().count || findItem(selectedSkill.dataIndex, selectedSkill.kind+1).category > player.getLevel()))
									sellButton.setDisabled(false);
								else
									sellButton.setDisabled(true);
							}
						}
						else
						{
							buyButton.setDisabled(true);
							sellButton.setDisabled(true);
						}
					}
			}
		}
		// Positions and enables the session widget according to PacketHandler's
		// activeIndex/subState pair: at (135, 10) on tab 0, or over an item cell (+15, +25+15) on
		// the last tab when nothing is focused.
		if(PacketHandler.getInstance().activeIndex == 0 && PacketHandler.getInstance().subState == 0)
		{
			if(getSelectedTab() == 0)
			{
				GameData.getInstance().session.setPosition(posX+(135), posY+(10));
				GameData.getInstance().session.enable();
			}
			else if(getSelectedTab() == getTabCount() && focusedItem == null)
			{
				// Cell of item 28, falling back to 188 when findItemCell returns null.
				int[] boxOffsets = player.findItemCell(28);
				if(boxOffsets == null)
					boxOffsets = player.findItemCell(188);
				if(!(focusedItem != null || player.equipped[1] != null))
				{
					GameData.getInstance().session.setPosition(posX+(boxOffsets[0])+(15), posY+25+(boxOffsets[1])+(15));
					GameData.getInstance().session.enable();
				}
			}
		}
		else if(PacketHandler.getInstance().activeIndex == 5)
		{
			if(PacketHandler.getInstance().subState == 3)
			{
				Portal mapHead = PacketHandler.getInstance().currentSlot();
				if(getSelectedTab() == 0)
				{
					GameData.getInstance().session.setPosition(posX+(135), posY+(10));
					GameData.getInstance().session.enable();
				}
				else if(getSelectedTab() == getTabCount() && focusedItem == null && mapHead != null)
				{
					int[] boxOffsets = player.findItemCell(mapHead.getTemplateId());
					GameData.getInstance().session.setPosition(posX+(boxOffsets[0])+(15), posY+25+(boxOffsets[1])+(15));
					GameData.getInstance().session.enable();
				}
			}
		}
		else if(PacketHandler.getInstance().activeIndex == 9)
		{
			if(PacketHandler.getInstance().subState == 1)
			{
				Portal mapHead = PacketHandler.getInstance().currentSlot();
				if(mapHead != null)
				{
					// Only when the player stands exactly on the current slot's target
					// coordinates.
					if(!(player.posX != mapHead.targetX || player.posY != mapHead.targetY))
					{
						if(getSelectedTab() == 0)
						{
							GameData.getInstance().session.setPosition(posX+(135), posY+(10));
							GameData.getInstance().session.enable();
						}
						else if(getSelectedTab() == getTabCount() && focusedItem == null)
						{
							int[] boxOffsets = player.findItemCell(mapHead.getTemplateId());
							GameData.getInstance().session.setPosition(posX+(boxOffsets[0])+(15), posY+25+(boxOffsets[1])+(15));
							GameData.getInstance().session.enable();
						}
					}
				}
			}
			else if(PacketHandler.getInstance().subState == 2)
			{
				Portal mapHead = PacketHandler.getInstance().currentSlot();
				if(mapHead != null)
				{
					if(!(player.posX != mapHead.targetX || player.posY != mapHead.targetY))
					{
						if(getSelectedTab() == 0)
						{
							GameData.getInstance().session.setPosition(posX+(135), posY+(10));
							GameData.getInstance().session.enable();
						}
						else if(getSelectedTab() == getTabCount() && focusedItem == null)
						{
							int[] boxOffsets = player.findItemCell(mapHead.getTemplateId());
							GameData.getInstance().session.setPosition(posX+(boxOffsets[0])+(15), posY+25+(boxOffsets[1])+(15));
							GameData.getInstance().session.enable();
						}
					}
				}
			}
		}
	}
	
	@Override
	public void selectTab(int i)
	{
		// The superclass switches first; this method returns early while tabs hasn't been built
		// yet.
		super.selectTab(i);
		if (tabs == null)
			return;
		tabs.clearItems();
		if (i == 0)
		{
			// On panel tab 0, re-selects the current menu page and refreshes its state, as a click
			// on it would.
			tabs.selectItem(tabs.getSelectedIndex());
			if (tabs.getSelectedIndex() <= 1)
				refreshTabState(tabs.getSelectedIndex());
			else if (tabs.getSelectedIndex() == 2)
			{
				inventoryList.reset();
				refreshSelection();
			}
		}
	}
	
	@Override
	public Vector getHitBoxes()
	{
		Vector vec = super.getHitBoxes();
		// Drops the first hit box from the base list for other players.
		if(!isOwnPlayer())
			vec.removeElementAt(0);
		if(getSelectedTab() == 0)
		{
			vec.addElement(tabs.getFocus());
			switch(tabs.getSelectedIndex())
			{
				case 0:
					// Grid hit boxes get codes base + grid index: 1010 for page 0, 1020 for page 1
					// and 1030 for page 3. drawItem relies on these codes.
					for(int i2 = 0;i2 < slots7[tabs.getSelectedIndex()].length;i2++)
						vec.addElement(slots7[tabs.getSelectedIndex()][i2].createHitbox(i2+1010, this));
					vec.addElement(tabSlots[tabs.getSelectedIndex()][0].createHitbox(1000, this));
					break;
				case 1:
					for(int i0 = 0;i0 < slots7[tabs.getSelectedIndex()].length;i0++)
						vec.addElement(slots7[tabs.getSelectedIndex()][i0].createHitbox(i0+1020, this));
					break;
				case 2:
					vec.addElement(inventoryList.getHitBoxes());
					// Page 2 adds the chooser's hit boxes and the list for the current sub-page
					// under code 1200.
					vec.addElement(tabSlots[tabs.getSelectedIndex()][inventoryList.data.selected].createHitbox(1200, this));
					break;
				case 3:
					for(int i4 = 0;i4 < slots7[tabs.getSelectedIndex()].length;i4++)
						vec.addElement(slots7[tabs.getSelectedIndex()][i4].createHitbox(i4+1030, this));
					break;
			}
		}
		return vec;
	}
	
	/**
	 * Content of the sixth tab. The class builds nothing for it (no grid in slots7 or tabSlots, no
	 * widget added to tab 5, no hit box), so there is nothing to draw.
	 */
	private void paintSubScreen(GameCanvas c)
	{
	}
	
	/**
	 * Page 0 checks equipped items and any other value checks storage. By operator precedence, an
	 * item gets updateEffect when it is armour, an accessory or a weapon with countSetBonus(i) ≥
	 * 2, or when its template subtype is 15 regardless of kind. All other items have their effect
	 * cleared.
	 */
	public void refreshTabState(int i)
	{
		if (i == 0)
		{
			for (int i2 = 0;i2 < player.equipped.length;i2++)
			{
				Item slot = player.equipped[i2];
				if (slot == null)
					continue;
				if ((slot.isArmorSlot() || slot.isAccessory() || slot.isWeapon()) && slot.countSetBonus(i) >= 2 || slot.getTemplate().subtype == 15)
				{
					slot.updateEffect();
				}
				else
					slot.effect = null;
			}
		}
		else
		{
			for (int i2 = 0;i2 < player.storage.length;i2++)
			{
				Item slot = player.storage[i2];
				if (slot == null)
					continue;
				if ((slot.isArmorSlot() || slot.isAccessory() || slot.isWeapon()) && slot.countSetBonus(i) >= 2 || slot.getTemplate().subtype == 15)
				{
					slot.updateEffect();
				}
				else
					slot.effect = null;
			}
		}
	}
	
	public void loadItemList()
	{
		Vector lines = new Vector();
		lines.add(Strings.shopModeFirst);
		lines.add(Strings.shopModeSecond);
		lines.add(Strings.shopModeThird);
		lines.add(Strings.shopModeFourth);
		lines.add(Strings.shopModeFifth);
		lines.add(Strings.shopModeSixth);
		lines.add(Strings.shopModeSeventh);
		// Shop level from shopLevel (level 1 below 100). Removing from the end keeps the lower
		// indices valid: level 1 keeps 3 modes, level 2 keeps 4, level 3 keeps 5, level 4 keeps 6
		// and level 5 or more keeps all 7.
		int level = player.shopLevel/100 + 1;
		if(level < 5)
			lines.remove(6);
		if(level < 4)
			lines.remove(5);
		if(level < 3)
			lines.remove(4);
		if(level < 2)
			lines.remove(3);
		String[] varStringArray = new String[lines.size()];
		for(int i = 0;i < lines.size();i++)
			varStringArray[i] = (String) lines.get(i);
		// At most five rows are visible at once.
		int max = (varStringArray.length);
		if(max > 5)
			max = 5;
		itemList.setItems(new MessageData(100000, varStringArray), max);
		if (player.shopMode >= 0 && player.shopMode < varStringArray.length)
			itemList.setSelectedIndex(player.shopMode); // the mode applied, as the window opens again
	}
	
	public int currentTab()
	{
		return tabs.getSelectedIndex();
	}
	
	private void refreshSelection()
	{
		// Re-selects the current sub-page. For sub-pages 1–3 it scrolls the page's list at index
		// sub-page − 1 back to position 0.
		inventoryList.selectTab(inventoryList.data.selected);
		switch(inventoryList.data.selected)
		{
			case 1:
				tabSlots[tabs.getSelectedIndex()][0].setPosition(0);
				break;
			case 2:
				tabSlots[tabs.getSelectedIndex()][1].setPosition(0);
				break;
			case 3:
				tabSlots[tabs.getSelectedIndex()][2].setPosition(0);
				break;
		}
	}
	
	@Override
	public void onBack()
	{
		super.onBack();
		// Remembers the panel tab so the constructor reopens it for the local player.
		PacketHandler.getInstance().actionCount = getSelectedTab();
	}
}
