package com.app.login;

import com.game.menu.BonusWheelPanel;
import com.game.menu.ChannelSettingsScreen;
import com.game.menu.DefaultGameScreen;
import com.game.menu.DefaultShopPanel;
import com.game.menu.GameScreen;
import com.game.menu.InventoryScreen;
import com.game.menu.InventoryScreen2;
import com.game.menu.InventoryScreen3;
import com.game.menu.MailboxScreen;
import com.game.menu.MapScreen;
import com.app.screens.MenuScreen;
import com.game.menu.NamePanel;
import com.game.menu.ShopMenu;
import com.game.menu.ShopScreen;
import com.game.menu.SubMenuScreen;
import com.game.menu.TradeWindow;
import com.game.menu.TrainingPanel;
import com.game.screens.BoardScreen;
import com.game.screens.BufferCursor;
import com.game.screens.IconPickerScreen;
import com.game.screens.ItemScreen;
import com.ui.screen.MapObject;
import com.ui.screen.Screen2;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;
import com.game.bubble.Config;
import com.game.bubble.ConfigStore;
import com.game.bubble.Cursor2;
import com.game.bubble.Enemy;
import com.engine.model.GameUtil;
import com.game.bubble.Hero;
import com.game.bubble.Item;
import com.game.bubble.Player;
import com.game.bubble.SortEntry;
import com.game.bubble.Spawner;
import com.game.bubble.Spell;
import com.game.bubble.SpriteInfo;
import com.game.bubble.Strings;
import com.e.network.GameData;
import com.e.network.Packet;
import com.ui.ActionButton;
import com.ui.EventQueue;
import com.ui.PanelItem;
import com.ui.RingMenu;
import java.util.Collections;
import java.util.Vector;

public final class PacketHandler extends ScreenManager
{

	/**
	 * Used by splitRoutes as the index of the node to drop after each route is found.
	 */
	private static int removeIndex;

	private RingMenu sidePanel;

	private RingMenu friendButton;

	private RingMenu toolPanel;

	private RingMenu leftButton;

	private PanelItem playerState;

	private EventQueue chatInput;

	private BoardScreen buffers;

	private Vector buffs;

	public SpriteInfo[] slots;

	public Vector children;
	public Vector effects;
	private Vector bullets;
	public Vector chatHistory;

	private RingMenu rightPanel;

	private Vector blocks;

	public static boolean busy2;

	public static int level;

	public static boolean interactive;

	public final void handleSortAdd(final Packet packet)
	{
		try
		{
			final SortEntry arrayData = new SortEntry();
			arrayData.label = packet.readString();
			arrayData.priority = packet.readByte();
			arrayData.highlight = packet.readBoolean();
			// The entry is stored before the screen refresh, so it stays even if the refresh
			// throws.
			updateCurrent().attachments.add(arrayData);

			final Screen2 panel = getCurrent();
			if (panel instanceof NamePanel)
			{
				final NamePanel panel1 = (NamePanel) panel;
				panel1.rebuild();
				panel1.owner.redraw();
			}
			else if (panel instanceof InventoryScreen)
			{
				((InventoryScreen) panel).syncState();
			}
		}
		catch (final Exception ex)
		{
			// Any failure while parsing drops the packet without rethrowing.
			GameUtil.noOp4();
		}
	}

	public final void updateFriendRecord(final Packet packet)
	{
		try
		{
			final String name = packet.readString();
			for (int i = 0; i < updateCurrent().attachments.size(); i++)
			{
				final SortEntry arrayData = (SortEntry) updateCurrent().attachments.get(i);
				// Only the first matching label is updated. With no match, priority and highlight
				// are left unread in the packet.
				if (arrayData.label.equals(name))
				{
					arrayData.priority = packet.readByte();
					arrayData.highlight = packet.readBoolean();
					break;
				}
			}

			final Screen2 panel = getCurrent();
			if (panel instanceof NamePanel)
			{
				final NamePanel attachPanel = (NamePanel) panel;
				attachPanel.rebuild();
				attachPanel.owner.redraw();
			}
			else if (panel instanceof InventoryScreen)
			{
				((InventoryScreen) panel).syncState();
			}
		}
		catch (final Exception ex)
		{
			GameUtil.noOp4();
		}
	}

	public final void readWorldState(final Packet packet)
	{
		try
		{
			config.flagA = packet.readByte();
			config.valueB = packet.readByte();
			config.valueC = packet.readByte();
			config.flagD = packet.readBoolean();

			final short count = packet.readShort();
			for (int i = 0; i < count; i++)
			{
				final Item item = new Item();
				item.readFrom(packet);
				// An obtainedTime of 0 clears the slot at sortIndex. An out-of-range sortIndex
				// throws, and the catch drops the remaining items while keeping the config bytes
				// already read.
				if (item.obtainedTime == 0L)
				{
					Player.getInstance().inventory[item.sortIndex] = null;
				}
				else
				{
					Player.getInstance().inventory[item.sortIndex] = item;
				}
			}

			final Screen2 panel = updateCurrent().getCurrent();
			if (panel instanceof BonusWheelPanel)
			{
				((BonusWheelPanel) panel).selectItem(config.valueB);
			}
		}
		catch (final Exception ex)
		{
			GameUtil.noOp4();
		}
	}

	/**
	 * Same four header fields as readWorldState, but with no item list following.
	 */
	public final void readWorldHeader(final Packet packet)
	{
		try
		{
			config.flagA = packet.readByte();
			config.valueB = packet.readByte();
			config.valueC = packet.readByte();
			config.flagD = packet.readBoolean();

			final Screen2 panel = updateCurrent().getCurrent();
			if (panel instanceof BonusWheelPanel)
			{
				((BonusWheelPanel) panel).selectItem(config.valueB);
			}
		}
		catch (final Exception ex)
		{
			GameUtil.noOp4();
		}
	}

	public final void applyCharacterAction(final Packet packet)
	{
		try
		{
			// Fields are read in wire order: character id, mp, shop index, then building id.
			// Reordering these reads desyncs the rest of the packet. A null character throws, and
			// the catch drops the whole packet.
			final Player target = findCharacter(packet.readInt());
			target.mp = packet.readInt();

			// The copy keeps changes made by useSkill off the shared GameData table entry.
			final Spell skillData = GameData.getInstance().shops[packet.readShort()].copy();
			// Spell type 28 clears waypoints before queuedTarget is chosen below. For that spell
			// the queued target is always target.target.
			if (skillData.dataIndex == 28)
			{
				target.waypoints.clear();
			}
			final Enemy area = findBuildingById(packet.readShort());
			if (area != null)
			{
				area.owner = target;
			}

			// The skill is replayed only for characters outside the local player's area. Their mp
			// and building owner are updated either way.
			if (target.area != Player.getInstance().area)
			{
				if (target.waypoints.size() > 0)
				{
					target.queuedTarget = (Spawner) target.waypoints.lastElement();
				}
				else
				{
					target.queuedTarget = target.target;
				}
				target.useSkill(skillData, area);
			}
		}
		catch (final Exception ex)
		{
			GameUtil.noOp4();
		}
	}

	public final void applyCharacterMove(final Packet packet)
	{
		try
		{
			final Player target = findCharacter(packet.readInt());
			target.mp = packet.readInt();

			final Spell skillData = GameData.getInstance().shops[packet.readShort()].copy();
			// Wire order here is character id, mp, shop index, then the source character id.
			final Player source = findCharacter(packet.readInt());

			if (target.area != Player.getInstance().area)
			{
				target.useSkill(skillData, source);
			}
		}
		catch (final Exception ex)
		{
			GameUtil.noOp4();
		}
	}

	public final Player findNpcByName(final String name)
	{
		for (int i = 0; i < characters.size(); i++)
		{
			final Player character = (Player) characters.elementAt(i);
			// Returns the first character whose name matches, or null when none does.
			if (character.name.equals(name))
			{
				return character;
			}
		}
		return null;
	}

	public final Vector splitRoutes(final Vector nodes, final int startId, final int goalId, boolean extend)
	{
		Vector shortest;
		final Vector allNodes = new Vector();

		allNodes.addAll(nodes);
		final Vector routes = new Vector();

		Vector route;
		while (true)
		{
			route = new Vector();
			if (!findRoute(startId, goalId, nodes, route))
			{
				break;
			}
			routes.add(route);
			// Each found route drops the node at removeIndex from the caller's own list, so the
			// loop ends once no route remains. The caller's Vector comes back shorter, and
			// allNodes keeps the full set for extendRoutes.
			nodes.remove(removeIndex);
		}

		shortest = new Vector();
		for (int i = 0; i < routes.size(); i++)
		{
			route = (Vector) routes.elementAt(i);
			if (extend)
			{
				extendRoutes(route, allNodes, goalId);
			}
			// The comparison is strict, so on equal lengths the earlier route wins. Extension runs
			// first, so lengths are compared after extending. With no route found, an empty Vector
			// is returned.
			if (shortest.size() == 0 || route.size() < shortest.size())
			{
				shortest = route;
			}
		}

		return shortest;
	}

	@Override
	public final void handleKey(final int key)
	{
		// Set false on every rejected move so the press ends with input.refresh.
		boolean accepted = true;
		if (isReady())
		{
			switch (key)
			{
				case 1011:
				{
					cutsceneActive = true;
					ShopMenu.resetFlags();

					// An activeIndex of 6 or more shifts the player state frame by -2 before
					// moving.
					if (activeIndex >= 6)
					{
						playerState.frameOffset = -2;
					}

					if (Player.getInstance().target == null)
					{
						// The icon angle picks the direction; a diagonal move first turns the player, then steps.
						if (playerState.icon.angle >= 15 && playerState.icon.angle <= 345)
						{
							if (playerState.icon.angle > 75 && playerState.icon.angle < 115)
							{
								if (!Player.getInstance().moveUp())
								{
									input.refresh();
								}
							}
							else if (playerState.icon.angle > 165 && playerState.icon.angle < 195)
							{
								if (!Player.getInstance().moveLeft())
								{
									input.refresh();
								}
							}
							else if (playerState.icon.angle > 255 && playerState.icon.angle < 285)
							{
								if (!Player.getInstance().moveDown())
								{
									input.refresh();
								}
							}
							else if (playerState.icon.angle >= 15 && playerState.icon.angle <= 75)
							{
								final Player character = Player.getInstance();
								updateCurrent().pendingAction = null;
								updateCurrent().autoMode = false;

								// State 4 asks the server to sync instead of moving, and the press
								// counts as rejected.
								if (Player.getInstance().state4 == 4)
								{
									Player.getInstance().requestServerSync();
									accepted = false;
								}
								else if (character.action != null || character.isImmobilized())
								{
									accepted = false;
								}
								else
								{
									Player.getInstance().tick();
									// A diagonal press only turns the player if the facing
									// differs. Direction 2 serves both right diagonals and 3 both
									// left ones. The next press in the same band moves.
									if (character.direction != 2)
									{
										character.direction = 2;
									}
									else
									{
										character.state4 = 2;
										updateCurrent().input.setEnabled(true);
										// The waypoint sits one attackRange away on both axes.
										// With posX 100, posY 50 and range 8, up-right gives (108,
										// 42). The short cast wraps sums beyond the short range.
										final Spawner waypoint = new Spawner((short) (character.posX + character.attackRange), (short) (character.posY - character.attackRange), character.attackRange, character.attackRange);
										// The waypoint becomes the target only when moveWithin
										// returns false. Otherwise the press is rejected and input
										// is refreshed.
										if (!character.moveWithin(waypoint.posX, waypoint.posY, character.attackRange))
										{
											character.target = waypoint;
										}
										else
										{
											accepted = false;
										}
									}
								}

								if (!accepted)
								{
									input.refresh();
								}
							}
							else if (playerState.icon.angle >= 115 && playerState.icon.angle <= 165)
							{
								final Player character = Player.getInstance();
								updateCurrent().pendingAction = null;
								updateCurrent().autoMode = false;

								if (Player.getInstance().state4 == 4)
								{
									Player.getInstance().requestServerSync();
									accepted = false;
								}
								else if (character.action != null || character.isImmobilized())
								{
									accepted = false;
								}
								else
								{
									Player.getInstance().tick();
									if (character.direction != 3)
									{
										character.direction = 3;
									}
									else
									{
										character.state4 = 2;
										updateCurrent().input.setEnabled(true);
										final Spawner waypoint = new Spawner((short) (character.posX - character.attackRange), (short) (character.posY - character.attackRange), character.attackRange, character.attackRange);
										if (!character.moveWithin(waypoint.posX, waypoint.posY, character.attackRange))
										{
											character.target = waypoint;
										}
										else
										{
											accepted = false;
										}
									}
								}

								if (!accepted)
								{
									input.refresh();
								}
							}
							else if (playerState.icon.angle >= 195 && playerState.icon.angle <= 255)
							{
								final Player character = Player.getInstance();
								updateCurrent().pendingAction = null;
								updateCurrent().autoMode = false;

								if (Player.getInstance().state4 == 4)
								{
									Player.getInstance().requestServerSync();
									accepted = false;
								}
								else if (character.action != null || character.isImmobilized())
								{
									accepted = false;
								}
								else
								{
									Player.getInstance().tick();
									if (character.direction != 3)
									{
										character.direction = 3;
									}
									else
									{
										character.state4 = 2;
										updateCurrent().input.setEnabled(true);
										final Spawner waypoint = new Spawner((short) (character.posX - character.attackRange), (short) (character.posY + character.attackRange), character.attackRange, character.attackRange);
										if (!character.moveWithin(waypoint.posX, waypoint.posY, character.attackRange))
										{
											character.target = waypoint;
										}
										else
										{
											accepted = false;
										}
									}
								}

								if (!accepted)
								{
									input.refresh();
								}
							}
							else if (playerState.icon.angle >= 285 && playerState.icon.angle <= 345)
							{
								final Player character = Player.getInstance();
								updateCurrent().pendingAction = null;
								updateCurrent().autoMode = false;

								if (Player.getInstance().state4 == 4)
								{
									Player.getInstance().requestServerSync();
									accepted = false;
								}
								else if (character.action != null || character.isImmobilized())
								{
									accepted = false;
								}
								else
								{
									Player.getInstance().tick();
									if (character.direction != 2)
									{
										character.direction = 2;
									}
									else
									{
										character.state4 = 2;
										updateCurrent().input.setEnabled(true);
										final Spawner waypoint = new Spawner((short) (character.posX + character.attackRange), (short) (character.posY + character.attackRange), character.attackRange, character.attackRange);
										if (!character.moveWithin(waypoint.posX, waypoint.posY, character.attackRange))
										{
											character.target = waypoint;
										}
										else
										{
											accepted = false;
										}
									}
								}

								if (!accepted)
								{
									input.refresh();
								}
							}
						}
						else if (!Player.getInstance().moveRight())
						{
							input.refresh();
						}
					}
					break;
				}
				default:
					break;
			}
		}
	}

	@Override
	public final void handleEvent(final int eventId, final Object value, final Widget source)
	{
		if (isReady())
		{
			// Events 1021 to 1028 map to sellables indices 0 to 7, so 1023 uses index 2. The early
			// return skips the input.refresh at the end of the method.
			if (eventId >= 1021 && eventId < 1029)
			{
				pendingAction = null;
				final Spell spell = (Spell) updateCurrent().sellables.elementAt(eventId - 1021);
				// An inactive spell aimed at a non-Enemy target is cast only if that target is a
				// Player that can be attacked. Any other such target does nothing. An active
				// spell, no target, or an Enemy target casts right away.
				if (!spell.isActive() && target != null && !(target instanceof Enemy))
				{
					if (target instanceof Player && canAttack((Player) target))
					{
						changeNpcTarget(spell, false);
					}
				}
				else
				{
					changeNpcTarget(spell, false);
				}

				return;
			}

			switch (eventId)
			{
			case 1010:
			{
				if (friendButton.isIdle())
				{
					friendButton.collapse();
					((ActionButton) friendButton.getLastItem()).angle = 270;
					selectButton(leftButton.getLastItem());
				}
				else
				{
					friendButton.expand();
					((ActionButton) friendButton.getLastItem()).angle = 90;
				}
				break;
			}
			case 1030:
			{
				sidePanel.setExpanded(!sidePanel.isExpanded());
				// The new expanded state is saved under flag 5 so it persists.
				ConfigStore.getInstance().setFlag(5, sidePanel.isExpanded());
				break;
			}

			case 1082:
			{
				if (!isSelectingTarget())
				{
					busy3 = true;
					Collections.sort(bullets, MapObject.distanceOrder);

					if (bullets.size() > 0)
					{
						final int length = bullets.size();
						int currentTarget;
						if (target != null)
						{
							// indexOf gives -1 when the current target is not in the sorted list,
							// so the search starts at index 0.
							currentTarget = bullets.indexOf(target);
						}
						else
						{
							currentTarget = -1;
						}

						// At most one full lap, wrapping past the end. With four entries and the
						// current target at 3, it tries 0, 1, 2 and then 3. If every entry is an
						// untargetable Enemy, target stays unchanged.
						for (int i = 0; i < length; i++)
						{
							currentTarget++;
							if (currentTarget >= bullets.size())
							{
								currentTarget = 0;
							}
							final MapObject creature = (MapObject) bullets.elementAt(currentTarget);
							if (!(creature instanceof Enemy))
							{
								target = creature;
								break;
							}
							if (((Enemy) creature).isTargetable())
							{
								target = creature;
								break;
							}
						}
					}
					else
					{
						target = null;
					}
					break;
				}
				break;
			}

			case 6007:
			{
				cancelCommand(BufferCursor.current.name);
				break;
			}

			case 6006:
			{
				BufferCursor.activeName = BufferCursor.current.name;
				pushScreenFor(BufferCursor.current.name, new DefaultGameScreen(updateCurrent(), 6));
				break;
			}

			case 6005:
			{
				releaseCommand(BufferCursor.current.name);
				break;
			}

			case 6004:
			{
				pressCommand(BufferCursor.current.name);
				break;
			}

			case 6008:
			{
				finishCommand(BufferCursor.current.name);
				break;
			}

			case 1020:
			{
				// The session flag is cleared once instead of disabling the shop menu. Either way
				// the current skill is then targeted.
				if (ShopMenu.sessionFlag)
				{
					ShopMenu.sessionFlag = false;
				}
				else
				{
					ShopMenu.getInstance().setEnabled(false);
				}
				changeNpcTarget(Player.getInstance().currentSkill, false);
				break;
			}

			case 1084:
			{
				final Item bagItem = Player.getInstance().findItemById(activeTurn);
				// Nothing is sent when no bag item has the activeTurn id.
				if (bagItem != null)
				{
					sendPacket(bagItem);
				}
				break;
			}

			case 1047:
			{
				openChatInput(chatInput);
				break;
			}

			case 1042:
			{
				submitChatInput(chatInput);
				break;
			}

			case 1043:
			{
				// The picker opens 44 left and 88 above the pressed widget and reports back
				// through event 1044.
				iconPicker = new IconPickerScreen(source.posX - 44, source.posY - 88, 1044, this);
				pushScreen(iconPicker);
				break;
			}

			case 1044:
			{
				// The picked value is put into the chat input before it is reopened.
				chatInput.setText(value.toString());
				openChatInput(chatInput);
				break;
			}

			case 1036:
			{
				// Tile kind 6 opens InventoryScreen2 and every other kind opens TradeWindow. Event
				// 1064 repeats this choice.
				if (getMapTile().kind == 6)
				{
					pushScreen(new InventoryScreen2(this));
				}
				else
				{
					pushScreen(new TradeWindow(this));
				}
				break;
			}

			case 1045:
			{
				pushScreen(new ChannelSettingsScreen(this));
				break;
			}

			case 1070:
			{
				// Byte.valueOf throws NumberFormatException for text that is not a number in -128
				// to 127. Nothing here catches it.
				Player.getInstance().mapLayer = Byte.valueOf(value.toString());
				break;
			}

			case 1049:
			{
				if (mode == 0)
				{
					pushScreen(new ShopScreen(this));
				}
				else
				{
					pushScreen(new DefaultGameScreen(this, buffers.getPageIndex()));
				}
				break;
			}

			case 1046:
			{
				GameUtil.noOp3();
				break;
			}

			case 1048:
			{
				GameUtil.noOp3();
				break;
			}

			case 1050:
			{
				if (mode == 0)
				{
					layoutDialog(1);
					dialogBox.reset();
				}
				else
				{
					layoutDialog(0);
					menuHandler.markDirty();
				}
				// The frame texture is disposed and nulled after the layout change. The panel is
				// left locked.
				toolPanel.locked = true;
				toolPanel.frameTexture.dispose();
				toolPanel.frameTexture = null;
				// The mode saved under key 4 is the value after layoutDialog has run.
				ConfigStore.getInstance().setValue(4, mode);
				break;
			}

			case 1065:
			{
				pushScreen(new InventoryScreen3(this));
				break;
			}

			case 1083:
			{
				pushScreen(new InventoryScreen3(this));
				break;
			}

			case 1069:
			{
				sendSlotSelect(54);
				break;
			}

			case 1060:
			{
				pushScreen(new DefaultShopPanel(this));
				break;
			}

			case 1061:
			{
				pushScreen(new MenuScreen(this, Player.getInstance(), updateCurrent().npcs));
				break;
			}

			case 1033:
			{
				pushScreen(new MailboxScreen(this));
				break;
			}

			case 1062:
			{
				pushScreen(new InventoryScreen(this, 0));
				break;
			}

			case 1067:
			{
				final ShopMenu npcPage = ShopMenu.getInstance();
				npcPage.state = 0;
				pushScreen(npcPage);
				break;
			}

			case 1034:
			{
				sendSlotSelect(6);
				break;
			}

			case 1035:
			{
				pushScreen(new TrainingPanel(this));
				break;
			}

			case 1080:
			{
				useBestItem();
				break;
			}

			case 1081:
			{
				useBestCharm();
				break;
			}

			case 1031:
			{
				pushScreen(new MapScreen(this));
				break;
			}

			case 1064:
			{
				if (getMapTile().kind == 6)
				{
					pushScreen(new InventoryScreen2(this));
				}
				else
				{
					pushScreen(new TradeWindow(this));
				}
				break;
			}

			case 1032:
			{
				pushScreen(new DefaultGameScreen(this, buffers.getPageIndex()));
				break;
			}

			case 1040:
			{
				if (toolPanel.isIdle())
				{
					hideMenuPanel();
				}
				else
				{
					showMenuPanel();
				}
				break;
			}

			case 1068:
			{
				String[] array = Strings.menuLabels;
				if (interactive)
				{
					// Same labels without the entry at index 2
					final String[] reduced = new String[Strings.menuLabels.length - 1];
					int next = 0;
					for (int i = 0; i < Strings.menuLabels.length; i++)
					{
						if (i != 2)
						{
							reduced[next] = Strings.menuLabels[i];
							next++;
						}
					}
					array = reduced;
					pushScreen(new SubMenuScreen(this, "", array, new int[]
					{
							903, 900, 901, 905, 902
					}));
				}
				else
				{
					pushScreen(new SubMenuScreen(this, "", array, new int[]
					{
							903, 900, 904, 901, 905, 902
					}));
				}
				break;
			}

			default:
				break;
			}
			input.refresh();
		}
	}

	public MapObject target;
	public int activeIndex;
	public Cursor2 pendingAction;
	public int currentName;
	public static String statusText = "";
	public int selectedCount;
	public Hero cursorY;
	public boolean paused;
	public GameScreen dialogPanel;
	public ItemScreen menuHandler;
	private boolean busy3;
	public long counter;
	public int level2;
	public short mapWidth;
	public short mapHeight;
	public short agility;
	public int mode;
	public Vector characters;
	public Vector cardSlots;
	public Vector actionList;
	public Config config;
	private BufferCursor dialogBox;
	public int kind;
	public int activeTurn;
	private boolean cutsceneActive;

}
