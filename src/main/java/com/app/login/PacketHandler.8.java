package com.app.login;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.game.screens.BoardScreen;
import com.game.menu.AmuletItem;
import com.game.menu.AndroidStoreScreen;
import com.game.menu.ArmySelectScreen;
import com.game.menu.BagPage;
import com.game.menu.BagScreen;
import com.game.menu.ComposePage;
import com.game.menu.CraftPage;
import com.game.menu.FriendScreen;
import com.game.menu.GiftScreen;
import com.game.menu.HighScorePanel;
import com.game.menu.IosStoreScreen;
import com.game.menu.ItemCategoryPanel;
import com.game.menu.ItemListPage;
import com.game.menu.ItemSetScreen;
import com.game.menu.ItemShowcaseScreen;
import com.game.menu.LoadingTipPanel;
import com.game.menu.MailScreen;
import com.game.menu.MainMenuScreen;
import com.game.menu.MessageListPanel;
import com.game.menu.MessageScreen;
import com.game.menu.NoticeScreen;
import com.game.menu.OptionsScreen;
import com.game.menu.PlayerInfoScreen;
import com.game.menu.PromptDialog;
import com.game.menu.SettingsScreen;
import com.game.menu.ShopMenu;
import com.game.menu.ShopScreen;
import com.game.menu.StorageWindow;
import com.ui.ActionButton;
import com.ui.EventQueue;
import com.ui.RingMenu;
import com.ui.screen.PlainScreen;
import com.ui.screen.Screen;
import com.ui.screen.ScreenManager;
import com.ui.net.AppController;
import com.e.network.Packet;
import com.game.bubble.AnimatedSprite;
import com.game.bubble.Config;
import com.ui.bubble.GameUtil;
import com.game.bubble.Item;
import com.game.bubble.Player;
import com.game.bubble.SpriteInfo;
import com.game.bubble.Strings;
import java.util.Vector;

// Handles incoming server packets: it switches screens, refreshes item lists
// and applies item updates.
public final class PacketHandler extends ScreenManager
{
	
	public static boolean busy2 = false;
	public Vector children;
	private RingMenu friendButton;
	private RingMenu bottomPanel;
	private RingMenu exitWidget;
	private ActionButton infoButton;
	private ActionButton backButton;
	private EventQueue chatInput;
	private int respawnTimer;
	private ActionButton extraButton;
	private BoardScreen buffers;
	public LoadingTipPanel activeScene;
	private Vector bullets;
	public int level2;
	public short agility;
	public Vector effects;
	public Vector cardSlots;
	
	public static Vector allInstances = new Vector<>();
	
	// Rotates the bottom panel when a diagonal swipe is detected.
	@Override
	public final void onHide()
	{
		int dx = dragPoints.end.posX - dragPoints.start.posX;
		int dy = dragPoints.end.posY - dragPoints.start.posY;
		// Only two of the four diagonals act: a drag of dx -40, dy 50 rotates one way, dx 40, dy
		// -50 the other, and shorter drags do nothing.
		if (dx <= -30 && dy >= 45)
		{
			bottomPanel.rotate(true);
		}
		else if (dx >= 30 && dy <= -45)
		{
			bottomPanel.rotate(false);
		}
	}
	
	/**
	 * Reads a type byte and dispatches on it; any uncaught read or screen error ends in
	 * GameUtil.onError.
	 */
	public final void handlePacket(Packet packet)
	{
		byte type;
		try
		{
			type = packet.readByte();
			switch (type)
			{
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 18:
				case 19:
				case 30:
					try
					{
						// The list is cleared before reading, so a read that fails partway leaves
						// only the items read so far.
						effects.clear();
						// A count of zero or less leaves the list empty but still opens or
						// refreshes the screen.
						short us = packet.readShort();
						for (int v29 = 0; v29 < us; ++v29)
						{
							Item item = new Item();
							item.count = packet.readShort();
							item.templateId = packet.readShort();
							item.equipped = packet.readBoolean();
							item.obtainedTime = packet.readLong();
							item.bonusText = packet.readString();
							// Only one extra int follows each item, and the type decides its
							// field: 1, 3 and 5 holy, 6 fire, 7 ice, 18, 19 and 30 dark, and 0, 2
							// and 4 poison.
							switch (type)
							{
								case 1:
								case 3:
								case 5:
									item.bonusHoly = packet.readInt();
									break;
								case 6:
									item.bonusFire = packet.readInt();
									break;
								case 7:
									item.bonusIce = packet.readInt();
									break;
								case 18:
								case 19:
								case 30:
									item.bonusDark = packet.readInt();
									break;
								default:
									item.bonusPoison = packet.readInt();
									break;
							}
							effects.add(item);
						}
						
						String ds = "";
						int i;
						// Type 6 falls to the default; type 7 leaves the title empty and uses page
						// 1.
						switch (type)
						{
							case 0:
								ds = Strings.rankTitles[0];
								i = 0;
								break;
							case 1:
								ds = Strings.rankTitles[0];
								i = 1;
								break;
							case 2:
								ds = Strings.rankLabels[0];
								i = 0;
								break;
							case 3:
								ds = Strings.rankLabels[0];
								i = 1;
								break;
							case 4:
								ds = Strings.rankNames[0];
								i = 0;
								break;
							case 5:
								ds = Strings.rankNames[0];
								i = 1;
								break;
							case 7:
								i = 1;
								break;
							case 18:
								ds = Strings.tierLabel;
								i = 0;
								break;
							case 19:
								ds = Strings.tierLabel;
								i = 1;
								break;
							case 30:
								ds = Strings.tierLabel;
								i = 2;
								break;
							default:
								ds = "";
								i = 0;
								break;
						}
						
						Screen current = getCurrent();
						// Types 6 and 7 open the item list page; every other type in this group
						// uses the category panel, which is rebuilt in place when already on top,
						// keeping its old title.
						if (type != 6 && type != 7)
						{
							if (current instanceof ItemCategoryPanel)
							{
								((ItemCategoryPanel) current).buildPage(i);
							}
							else
							{
								pushScreen(new ItemCategoryPanel(this, type, ds, i));
							}
							
							if (ShopMenu.startRequestedA)
							{
								// The flag is cleared before use so it fires once; the return
								// below means startRequestedC is not checked for the same packet.
								ShopMenu.startRequestedA = false;
								Player v86 = Player.getInstance();
								int emptySlots = 0;
								for (int j = 0; j < v86.inventory.length; ++j)
								{
									if (v86.inventory[j] == null)
									{
										++emptySlots;
									}
								}
								
								// At most three uses; at least one even with a full inventory.
								int useCount = 3;
								// With 2 empty slots the count is 2; with 7 it is still 3.
								if (emptySlots <= 3)
								{
									useCount = emptySlots <= 0 ? 1 : emptySlots;
								}
								
								// Rounds the level down to a multiple of five, so level 23 looks
								// for templates of level 20.
								int level = Player.getInstance().getLevel() / 5 * 5;
								for (int j = 0; j < effects.size(); ++j)
								{
									Item item = (Item) effects.get(j);
									// Only the first matching template sends packet 121, with the
									// item count and use count; if nothing matches, nothing is
									// sent.
									if (item.getTemplate().type == 24 && item.getTemplate().level == level)
									{
										Packet v90 = new Packet((byte) 121);
										v90.writeShort(item.count);
										v90.writeShort(useCount);
										v90.send();
										return;
									}
								}
								return;
							}
							
							if (ShopMenu.startRequestedC)
							{
								ShopMenu.startRequestedC = false;
								for (int j = 0; j < Player.getInstance().inventory.length; ++j)
								{
									Item item = Player.getInstance().inventory[j];
									// Only plain items qualify: template type 0 to 9, no upgrade,
									// no bonus points, and either the wrong gender or a filled
									// storage slot at the index of that type.
									if (item != null && item.getTemplate().type >= 0 && item.getTemplate().type <= 9 && item.upgradeLevel == 0 && item.computeBonusPoints() == 0 && (item.getTemplate().gender != Player.getInstance().gender || Player.getInstance().storage[item.getTemplate().type] != null))
									{
										sendItemRemove(item);
									}
								}
								
								// Packet 117 goes out and the timer is set even when no item was
								// removed.
								Packet request = new Packet((byte) 117);
								request.writeByte(0);
								request.send();
								respawnTimer = 10;
							}
							return;
						}
						
						if (current instanceof ItemListPage)
						{
							((ItemListPage) current).loadTab(i);
							return;
						}
						pushScreen(new ItemListPage(this));
						return;
					}
					catch (Exception v96)
					{
						GameUtil.onError();
						return;
					}
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
				case 15:
				case 16:
				case 17:
				case 20:
				case 21:
				case 22:
				case 23:
				case 24:
				case 25:
				case 26:
				case 27:
				case 28:
				case 29:
				case 32:
				case 33:
				case 34:
				case 59:
				case 61:
					try
					{
						effects.clear();
						byte rankType = packet.readByte();
						// The rank type is one-based on the wire, so rank type 1 opens tab 0; a
						// rank type of 0 gives tab -1.
						int tab = rankType - 1;
						short us = packet.readShort();
						for (int v29 = 0; v29 < us; ++v29)
						{
							Item item = new Item();
							item.rankType = rankType;
							item.count = packet.readShort();
							item.templateId = packet.readShort();
							// This layout has no equipped flag and adds a rank value after the
							// bonus int, so the field order differs from types 0 to 7; it must
							// match the sender byte for byte.
							item.obtainedTime = packet.readLong();
							item.bonusText = packet.readString();
							switch (type)
							{
								case 32:
								case 33:
								case 34:
								case 59:
									item.bonusFire = packet.readInt();
									break;
								case 61:
									item.bonusDark = packet.readInt();
									break;
								default:
									item.bonusPoison = packet.readInt();
									break;
							}
							item.rankValue = packet.readInt();
							// Equipped is not read from the packet in this group: it is forced
							// true for types 20 to 29, 32, 59 and 61, and left at the Item default
							// for 8 to 17, 33 and 34.
							switch (type)
							{
								case 20:
								case 21:
								case 22:
								case 23:
								case 24:
								case 25:
								case 26:
								case 27:
								case 28:
								case 29:
								case 32:
								case 59:
								case 61:
									item.equipped = true;
									break;
								default:
									break;
							}
							effects.add(item);
						}
						
						String title;
						// Types 8 to 17 share a title with the type twelve higher; 33 and 34 get
						// an empty title.
						switch (type)
						{
							case 8:
							case 20:
								title = Strings.rankListTitle8;
								break;
							case 9:
							case 21:
								title = Strings.rankListTitle9;
								break;
							case 10:
							case 22:
								title = Strings.rankListTitle10;
								break;
							case 11:
							case 23:
								title = Strings.rankListTitle11;
								break;
							case 12:
							case 24:
								title = Strings.rankListTitle12;
								break;
							case 13:
							case 25:
								title = Strings.rankListTitle13;
								break;
							case 14:
							case 26:
								title = Strings.rankListTitle14;
								break;
							case 15:
							case 27:
								title = Strings.rankListTitle15;
								break;
							case 16:
							case 28:
								title = Strings.rankListTitle16;
								break;
							case 17:
							case 29:
								title = Strings.rankListTitle17;
								break;
							case 32:
								title = Strings.rankListTitle32;
								break;
							case 59:
								title = Strings.rankListTitle59;
								break;
							case 61:
								title = Strings.rankListTitle61;
								break;
							default:
								title = "";
								break;
						}
						
						Screen current = getCurrent();
						if (current instanceof ItemCategoryPanel)
						{
							((ItemCategoryPanel) current).buildPage(tab);
						}
						else
						{
							pushScreen(new ItemCategoryPanel(this, type, title, tab));
						}
					}
					catch (Exception e)
					{
					}
					// A failed read in this group is dropped without calling GameUtil.onError.
					return;
				case 35:
					try
					{
						// Uses the application-wide manager and clears every screen first, so the
						// dialog is left alone on the stack.
						ScreenManager manager = AppController.getInstance().getScreenManager();
						manager.clearScreens();
						PromptDialog dialog = new PromptDialog(manager, packet.readString(), 0, 300);
						// The target id follows the message string in the packet, so these reads
						// must stay in this order.
						dialog.targetId = packet.readShort();
						manager.pushScreen(dialog);
					}
					catch (Exception e)
					{
					}
					return;
				case 36:
					pushScreen(new NoticeScreen(this, packet));
					return;
				case 37:
					pushScreen(new BagScreen(this));
					return;
				case 38:
					pushScreen(new AmuletItem(this));
					return;
				case 39:
					// iOS always gets its own store; Android gets the Android store unless the
					// store id is 5; anything else falls back to the main menu screen.
					if (Gdx.app.getType() == ApplicationType.iOS)
					{
						pushScreen(new IosStoreScreen(this, packet));
						return;
					}
					if (Gdx.app.getType() == ApplicationType.Android && AppController.getInstance().storeId != 5)
					{
						pushScreen(new AndroidStoreScreen(this, packet));
						return;
					}
					pushScreen(new MainMenuScreen(this, packet));
					return;
				case 40:
					pushScreen(new ItemSetScreen(this, Strings.helpTexts, type));
					return;
				case 41:
					pushScreen(new OptionsScreen(this));
					return;
				case 42:
					try
					{
						pushScreen(new BagPage(this));
						return;
					}
					catch (Exception e)
					{
						GameUtil.onError();
						return;
					}
				case 43:
					pushScreen(new ArmySelectScreen(this));
					return;
				case 44:
					pushScreen(new ShopScreen(this));
					return;
				case 45:
					pushScreen(new CraftPage(this));
					return;
				case 46:
					pushScreen(new GiftScreen(this));
					return;
				case 47:
					pushScreen(new MailScreen(this));
					return;
				case 48:
					try
					{
						int mode = 0;
						// When the flag is set the existing config is changed in place, so it must
						// already exist; when it is clear the config is reset and the mode stays
						// 0.
						if (packet.readBoolean())
						{
							mode = packet.readByte();
							config.firstSetting = packet.readByte();
							config.secondSetting = packet.readByte();
							config.thirdSetting = packet.readByte();
							config.enabled = packet.readBoolean();
						}
						else
						{
							config = new Config();
						}
						SettingsScreen settings = new SettingsScreen(this);
						settings.setMode(mode);
						pushScreen(settings);
						return;
					}
					catch (Exception e)
					{
						GameUtil.onError();
						return;
					}
				case 49:
					try
					{
						String text = packet.readString();
						pushScreen(new StorageWindow(this, text));
					}
					catch (Exception e)
					{
					}
					return;
				case 50:
					try
					{
						Player.getInstance().listedItems = new Item[packet.readShort()];
						Player.getInstance();
						Player.readItems(packet, Player.getInstance().listedItems);
						pushScreen(new ItemShowcaseScreen(this));
						return;
					}
					catch (Exception e)
					{
						GameUtil.onError();
						return;
					}
				case 51:
					pushScreen(new PromptDialog(this, Strings.dialogText100, 0, 100));
					return;
				case 52:
					pushScreen(new PromptDialog(this, Strings.dialogText101, 2, 101));
					return;
				case 53:
					pushScreen(new FriendScreen(this));
					return;
				case 54:
				{
					// Reuse an open player info screen instead of stacking a new one.
					PlayerInfoScreen existing = null;
					for (int j = 0; j < screenStack.size(); ++j)
					{
						if (screenStack.get(j) instanceof PlayerInfoScreen)
						{
							existing = (PlayerInfoScreen) screenStack.get(j);
							break;
						}
					}
					if (existing != null)
					{
						// Walks backwards so removing a screen does not shift the indices still to
						// be visited.
						for (int j = screenStack.size() - 1; j >= 0; --j)
						{
							if (screenStack.get(j) instanceof PlainScreen)
							{
								screenStack.remove(j);
							}
						}
						// The found screen is refreshed from the packet and pushed again rather
						// than built anew.
						existing.refresh(packet);
						pushScreen(existing);
						return;
					}
					pushScreen(new PlayerInfoScreen(this, packet));
					return;
				}
				case 55:
					pushScreen(new PromptDialog(this, Strings.dialogText102, 0, 102));
					return;
				case 56:
					pushScreen(new MessageListPanel(this, packet));
					return;
				case 57:
				{
					// Reuse an open high score panel instead of stacking a new one.
					HighScorePanel existing = null;
					for (int j = 0; j < screenStack.size(); ++j)
					{
						if (screenStack.get(j) instanceof HighScorePanel)
						{
							existing = (HighScorePanel) screenStack.get(j);
							break;
						}
					}
					if (existing != null)
					{
						for (int j = screenStack.size() - 1; j >= 0; --j)
						{
							if (screenStack.get(j) instanceof PlainScreen)
							{
								screenStack.remove(j);
							}
						}
						existing.refresh(packet);
						pushScreen(existing);
						return;
					}
					pushScreen(new HighScorePanel(this, packet));
					return;
				}
				case 58:
					try
					{
						// Like type 35, this clears the whole application stack before showing the
						// message screen.
						ScreenManager manager = AppController.getInstance().getScreenManager();
						manager.clearScreens();
						manager.pushScreen(new MessageScreen(manager, packet));
					}
					catch (Exception e)
					{
					}
					return;
				case 60:
					pushScreen(new ItemSetScreen(this, new String[]{Strings.noticeTexts[0]}, type));
					return;
				case 62:
					pushScreen(new ComposePage(this));
					return;
				case 63:
					pushScreen(new ItemSetScreen(this, new String[]{Strings.noticeTexts[1]}, type));
					return;
				case 64:
					pushScreen(new ItemSetScreen(this, new String[]{Strings.noticeTexts[2]}, type));
					return;
				case 65:
					pushScreen(new ItemSetScreen(this, new String[]{Strings.noticeTexts[3]}, type));
					return;
				case 66:
					pushScreen(new ItemSetScreen(this, new String[]{Strings.tipTexts[1]}, type));
					return;
				case 67:
					pushScreen(new ItemSetScreen(this, new String[]{Strings.tipTexts[0]}, type));
					return;
				// Types not listed, such as 31, are ignored after the type byte is read.
				default:
					return;
			}
		}
		catch (Exception v96)
		{
			GameUtil.onError();
			return;
		}
	}
	
	private ActionButton[] slotButtons;
	public SpriteInfo[] slots;
	public int offsetX;
	public Config config;
	
	/**
	 * Linear search that returns the first card slot whose kind matches, or null when none does;
	 * every element must be an AnimatedSprite.
	 */
	public final AnimatedSprite findEntityById(int kind)
	{
		int i = 0;
		while (i < cardSlots.size())
		{
			Object v0 = cardSlots.elementAt(i);
			if (((AnimatedSprite) v0).kind == kind)
			{
				return (AnimatedSprite) v0;
			}
			
			++i;
		}
		
		return null;
	}
	
}
