/*
 * Holds one shared game state: screen and output geometry, connection settings, and the static
 * game tables decoded from a single packed data stream. setScreenSize sets the platform and size,
 * then runs loadCaches, which totals the sizes of stored chunks and calls loadData to decode every
 * table. createSaveState later reports those totals and versions in a packet. loadData reads its
 * sections in one fixed order, so each section must use exactly its own bytes. Parsing also fills
 * the static pendingIds list, and setScreen pushes each replaced screen onto screenStack and
 * notifies one thread waiting on lock.
 */
package com.e.network;

import com.badlogic.gdx.Application;
import com.game.bubble.Strings;
import com.badlogic.gdx.Gdx;
import com.app.login.ParticleScene;
import com.app.login.VersionScreen;
import com.app.screen.PixmapUtil;
import com.game.GameApp;
import com.game.bubble.ActorData;
import com.game.bubble.Animation;
import com.game.bubble.AnimationData;
import com.game.bubble.AnimationSet;
import com.game.bubble.BuffDef;
import com.game.bubble.ConfigStore;
import com.game.bubble.Cursor;
import com.game.bubble.FrameEntry;
import com.game.bubble.FrameSet;
import com.game.bubble.FramePart;
import com.game.bubble.GameUtil;
import com.game.bubble.Hitbox;
import com.game.bubble.IdRef;
import com.game.bubble.ImageInfo;
import com.game.bubble.ItemData;
import com.game.bubble.ItemGroup;
import com.game.bubble.ItemInfo;
import com.game.bubble.ItemTemplate;
import com.game.bubble.LabelInfo;
import com.game.bubble.MapData;
import com.game.bubble.MenuEntry;
import com.game.bubble.MeshData;
import com.game.bubble.ObjectTemplate;
import com.game.bubble.Portal;
import com.game.bubble.QuestDef;
import com.game.bubble.RecordDef;
import com.game.bubble.Score;
import com.game.bubble.ShortTriple;
import com.game.bubble.SpriteDef;
import com.game.bubble.SpriteDef2;
import com.game.bubble.SpriteFrame;
import com.game.bubble.Spell;
import com.game.bubble.TileInfo;
import com.game.bubble.Vertex;
import com.ui.screen.ScreenManager;
import com.ui.screen.StateListener;
import app.graphics.ImageBuffer;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.Vector;

public final class GameData
{
	public static boolean debugMode;
	public int frame;
	public int tick;
	public int phase;
	public int timer;
	public int offsetX;
	public int offsetY;
	public int layer;
	public int viewWidth;
	public int viewHeight;
	public int state;
	public int screenWidth;
	public int screenHeight;
	/**
	 * Multiplier applied to outWidth, outHeight and the mainCache size in setScreenSize.
	 */
	public int scale = 1;
	/**
	 * Joined with port into the key that connect passes on.
	 */
	public String host = "localhost";
	public int port = 6868;
	/**
	 * Sent as a byte by createSaveState; no shown code assigns it.
	 */
	public int loginVersion;
	/**
	 * Holds the last byte of the data stream once loadData finishes, and is sent as a byte in the
	 * save state.
	 */
	public int protocolVersion;
	public String seedKey = "abcdefg";
	/**
	 * Set by setScreenSize: 0 on Android, 1 on iOS, 2 on any other application type.
	 */
	public int platformId = 0;
	/**
	 * minSize and maxSize are written as shorts into the save state packet.
	 */
	public int minSize = 16;
	public int maxSize = 143;
	/**
	 * Read only by isReady.
	 */
	private boolean hasAudio = true;
	public boolean ready;
	public boolean started;
	public boolean flagC3;
	public float scaleValue = 1.0F;
	/** Device pixels per logical unit (1-4), chosen by BaseScreen.updateScale. */
	public int densityScale;
	/** The resolution-based density before the stored setting lowers it; touches are divided by it. */
	public int saveVersion;
	/** Logical size of the game area. */
	public int gameWidth;
	public int gameHeight;
	/** Frame counter, raised once per frame. */
	public int scaleX;
	/** Device size that covers the screen with the 640x360 backgrounds. */
	public int outWidth;
	public int outHeight;
	/** Frames counted in the current second, and the count of the last second. */
	public int frameCount;
	public int fps;
	/** Set once the char sprite cache is built. */
	public boolean loaded;
	/** Version of the current map's data (PacketHandler.loadState); names the cached small-map render. */
	public short saveFlag;
	/**
	 * Units whose speed equals a group index in onGameEvent receive that group's frame size, parts
	 * and animations.
	 */
	public ActorData[] units;
	/**
	 * Rebuilt by onGameEvent as distinct vertex ids, in first-seen order, from every group except
	 * 0, 1, 5, 6, 7, 12 and 13.
	 */
	public Vector messages = new Vector();
	public IdRef[] cards;
	/**
	 * MapData entries keyed by their boxed version short; a later map with the same version
	 * replaces an earlier one.
	 */
	public Hashtable monsters;
	/**
	 * Indexed by each entry's priority value, not by read order.
	 */
	public Spell[] shops;
	public BuffDef[] buffs;
	public LabelInfo[] levels;
	public ItemData[] heroes;
	public MenuEntry[] texts;
	public ImageInfo[] missions;
	public Score[] scores;
	public SpriteDef2[] triggers;
	public ItemTemplate[] items;
	public SpriteDef[] sprites;
	public ItemGroup[] sets;
	public QuestDef[] quests;
	public ShortTriple[] zones;
	public AnimationData[] npcs;
	public FrameSet[] areas;
	public ObjectTemplate[] skills;
	public AnimationSet[] animationSets;
	public Hitbox[] tileSets;
	public byte[][] tileData;
	public Animation[] rows;
	/**
	 * One row of ten shorts per record, filled by readShortMatrix.
	 */
	public short[][] comboTable;
	public int[][] paths;
	/**
	 * stringsById and stringsByKey map a boxed short key to a RecordDef through readTable;
	 * loadData adds to them without clearing first.
	 */
	public Hashtable stringsById = new Hashtable();
	public Hashtable stringsByKey = new Hashtable();
	public Hashtable dictionary = new Hashtable();
	/**
	 * Two string lists, both read near the end of loadData.
	 */
	public String[][] stringLists = new String[2][];
	/**
	 * Ids whose "tree_" chunks loadCaches totals into cacheSizeE.
	 */
	private int[] treeIds;
	public int[] intTableA;
	public int[] intTableB;
	public int[] intTableC;
	public int[] intTableD;
	public long[] longTableA;
	public long[] longTableB;
	public long[] longTableC;
	public long[] longTableD;
	public long[] longTableE;
	/**
	 * Sized to the screen times scale; setScreenSize replaces it on each call and hands the old
	 * buffer back first.
	 */
	public ImageBuffer mainCache;
	public ImageBuffer thumbCache;
	/**
	 * Chunk totals: A for "font_", B for "mapmini_", C for "client_", D for "char_", E for the
	 * tree ids. createSaveState writes them in the order A, B, D, C, E.
	 */
	private int cacheSizeA;
	private int cacheSizeB;
	private int cacheSizeC;
	private int cacheSizeD;
	private int cacheSizeE;
	private ScreenManager screen;
	public Cursor session;
	/**
	 * setScreen notifies one thread waiting on this monitor after each screen push.
	 */
	static Object lock = new Object();
	/**
	 * Every screen replaced by setScreen is pushed here; on the first call it may be null.
	 */
	static Vector screenStack = new Vector();
	/**
	 * Distinct ids collected while parsing frames, parts and vertices; it only grows and is shared
	 * by all instances.
	 */
	private static Vector pendingIds;
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static GameData instance;

	static
	{
		Thread worker = new Thread(new RenderQueueWorker());
		worker.setDaemon(true); // it never ends, so it must not keep the program alive after the exit
		worker.start();
		// The list is created after the worker has started.
		GameData.pendingIds = new Vector();
	}

	/**
	 * Calls the lookup with prefix plus 0, 1, 2 and so on, adding each returned array's length,
	 * until a call throws. A null result throws at data.length and ends the sum too. Example: if
	 * "font_0" gives 100 bytes, "font_1" gives 50 and "font_2" fails, the result is 150. If the
	 * first call fails, the result is 0.
	 */
	private static int sumChunkLengths(String prefix)
	{
		int index = 0;
		int total = 0;
		while (index < Integer.MAX_VALUE)
		{
			try
			{
				byte[] data = com.appsflyer.a_2.f(prefix + index);
				total += data.length;
				++index;
				continue;
			}
			catch (Exception e)
			{
			}
			break;
		}
		return total;
	}

	/**
	 * Reads groupCount groups, each with a frame size, a jagged byte table of animations and mesh
	 * parts of vertices. Each group's index is matched against units[].speed and sprites[].kind,
	 * and every match shares the same parts and animations arrays by reference. units and sprites
	 * must therefore be loaded first; loadData reads both earlier in the stream.
	 */
	private void onGameEvent(PacketReader reader) throws IOException
	{
		short groupCount = reader.readShort();
		// The list is rebuilt on each call, so ids from an earlier load do not remain.
		messages.clear();
		for (int group = 0; group < groupCount; ++group)
		{
			short frameWidth = reader.readShort();
			short frameHeight = reader.readShort();
			byte[][] animations = new byte[reader.readByte()][];
			for (int idx = 0; idx < animations.length; ++idx)
			{
				animations[idx] = new byte[reader.readByte()];
				for (int sub = 0; sub < animations[idx].length; ++sub)
				{
					animations[idx][sub] = reader.readByte();
				}
			}

			MeshData[] parts = new MeshData[reader.readByte()];
			for (int idx = 0; idx < parts.length; ++idx)
			{
				parts[idx] = new MeshData();
				parts[idx].triangles = new Vertex[reader.readByte()];
				for (int sub = 0; sub < parts[idx].triangles.length; ++sub)
				{
					parts[idx].triangles[sub] = new Vertex();
					parts[idx].triangles[sub].coordX = reader.readShort();
					addPendingId(parts[idx].triangles[sub].coordX);
					// Vertices from these group indices still go to pendingIds but are kept out of
					// messages.
					if (group != 0 && group != 1 && group != 5 && group != 6 && group != 7 && group != 12 && group != 13)
					{
						if (!messages.contains(parts[idx].triangles[sub].coordX))
						{
							messages.addElement(parts[idx].triangles[sub].coordX);
						}
					}
					// The kind byte carries which optional coordinates follow: +30 both, +20 Z only, +10 Y only.
					parts[idx].triangles[sub].kind = reader.readByte();
					// Example: kind 34 is reduced to 4 and is followed by both Y and Z; kind 25
					// becomes 5 and reads only Z; kind 7 reads neither.
					if (parts[idx].triangles[sub].kind >= 30)
					{
						parts[idx].triangles[sub].kind -= 30;
						parts[idx].triangles[sub].coordY = reader.readShort();
						parts[idx].triangles[sub].coordZ = reader.readShort();
					}
					else if (parts[idx].triangles[sub].kind >= 20)
					{
						parts[idx].triangles[sub].kind -= 20;
						parts[idx].triangles[sub].coordZ = reader.readShort();
					}
					else if (parts[idx].triangles[sub].kind >= 10)
					{
						parts[idx].triangles[sub].kind -= 10;
						parts[idx].triangles[sub].coordY = reader.readShort();
					}
				}
			}

			// Applies every group to all units with that speed, not just the first one.
			for (int idx = 0; idx < units.length; ++idx)
			{
				if (units[idx].speed == group)
				{
					units[idx].frameWidth = frameWidth;
					units[idx].frameHeight = frameHeight;
					units[idx].parts = parts;
					units[idx].animations = animations;
					switch (units[idx].speed)
					{
						case 3:
						{
							// Group 3 units keep a frame height 4 less than the group's stored
							// value.
							units[idx].frameHeight -= 4;
							break;
						}
					}
				}
			}

			// After the group's size is copied, some sprite kinds have their height reduced or
			// replaced with a fixed value. Example: a kind 41 sprite in a group of height 80 ends
			// with 60, while kind 127 always gets 70.
			for (int idx = 0; idx < sprites.length; ++idx)
			{
				if (sprites[idx].kind == group)
				{
					sprites[idx].frameWidth = frameWidth;
					sprites[idx].frameHeight = frameHeight;
					switch (sprites[idx].kind)
					{
						case 41:
						{
							sprites[idx].frameHeight -= 20;
							break;
						}
						case 77:
						{
							sprites[idx].frameHeight -= 14;
							break;
						}
						case 108:
						case 109:
						{
							sprites[idx].frameHeight = 42;
							break;
						}
						case 111:
						{
							sprites[idx].frameHeight = 52;
							break;
						}
						case 127:
						{
							sprites[idx].frameHeight = 70;
							break;
						}
						case 135:
						{
							sprites[idx].frameHeight = 54;
							break;
						}
						case 137:
						case 149:
						{
							sprites[idx].frameHeight = 56;
							break;
						}
						case 145:
						case 148:
						{
							sprites[idx].frameHeight -= 2;
							break;
						}
						case 146:
						{
							sprites[idx].frameHeight = 54;
							break;
						}
						case 147:
						{
							sprites[idx].frameHeight = 59;
							break;
						}
						case 158:
						{
							sprites[idx].frameHeight = 65;
							break;
						}
						case 168:
						{
							sprites[idx].frameHeight -= 4;
							break;
						}
						case 171:
						{
							sprites[idx].frameHeight -= 8;
							break;
						}
						case 172:
						{
							sprites[idx].frameHeight -= 6;
							break;
						}
						case 173:
						{
							sprites[idx].frameHeight -= 14;
							break;
						}
						case 174:
						{
							sprites[idx].frameHeight -= 14;
							break;
						}
						case 175:
						{
							sprites[idx].frameHeight -= 16;
							break;
						}
						case 176:
						{
							sprites[idx].frameHeight -= 4;
							break;
						}
						case 178:
						{
							sprites[idx].frameHeight -= 17;
							break;
						}
					}

					sprites[idx].parts = parts;
					sprites[idx].animations = animations;
				}
			}
		}
	}

	/**
	 * Each entry is a key short followed by two unsigned bytes and two shorts. Java evaluates
	 * put's arguments left to right, so the key is read first and the record fields follow in
	 * stream order. The outer group index is stored in each RecordDef, and a repeated key replaces
	 * the earlier record.
	 */
	private static void readTable(PacketReader reader, Hashtable hashtable) throws IOException
	{
		short groupCount = reader.readShort();
		for (short group = 0; group < groupCount; ++group)
		{
			short entryCount = reader.readShort();
			for (int i = 0; i < entryCount; ++i)
			{
				hashtable.put(new Short(reader.readShort()), new RecordDef(group, reader.readUnsignedByte(), reader.readUnsignedByte(), reader.readShort(), reader.readShort()));
			}
		}
	}

	/**
	 * The short is boxed, and contains compares with equals, so repeated ids are added once. Each
	 * call scans the whole list.
	 */
	private static void addPendingId(short id)
	{
		if (!GameData.pendingIds.contains(id))
		{
			GameData.pendingIds.addElement(id);
		}
	}

	public static GameData getInstance()
	{
		if (GameData.instance == null)
		{
			GameData.instance = new GameData();
		}
		return GameData.instance;
	}

	/**
	 * Reads a short row count, then 14 shorts per row. Two shorts are dropped after the fifth
	 * value and two at the end, so ten are kept per row. Array.newInstance with dimensions {count,
	 * 10} builds a short[count][10].
	 */
	private void readShortMatrix(PacketReader reader) throws IOException
	{
		int[] dims =
		{ reader.readShort(), 10 };
		short[][] matrix = (short[][]) Array.newInstance(short.class, dims);
		for (int i = 0; i < matrix.length; ++i)
		{
			matrix[i][0] = reader.readShort();
			matrix[i][1] = reader.readShort();
			matrix[i][2] = reader.readShort();
			matrix[i][3] = reader.readShort();
			matrix[i][4] = reader.readShort();
			reader.readShort();
			reader.readShort();
			matrix[i][5] = reader.readShort();
			matrix[i][6] = reader.readShort();
			matrix[i][7] = reader.readShort();
			matrix[i][8] = reader.readShort();
			matrix[i][9] = reader.readShort();
			reader.readShort();
			reader.readShort();
		}
		comboTable = matrix;
	}

	/**
	 * Each group has a title and a byte count of items; each item begins with one byte that is
	 * read and discarded.
	 */
	private void readCells(PacketReader reader) throws IOException
	{
		sets = new ItemGroup[reader.readByte()];
		for (int i = 0; i < sets.length; ++i)
		{
			sets[i] = new ItemGroup();
			sets[i].title = reader.readString();
			sets[i].items = new ItemInfo[reader.readByte()];
			for (int idx = 0; idx < sets[i].items.length; ++idx)
			{
				sets[i].items[idx] = new ItemInfo();
				reader.readByte();
				sets[i].items[idx].name = reader.readString();
				sets[i].items[idx].description = reader.readString();
				sets[i].items[idx].cost = reader.readShort();
			}
		}
	}

	/**
	 * The count is an int, but each element is read as a short and widened to int.
	 */
	private static int[] readIntArray(PacketReader reader) throws IOException
	{
		int[] values = new int[reader.readInt()];
		for (int i = 0; i < values.length; ++i)
		{
			values[i] = reader.readShort();
		}
		return values;
	}

	/**
	 * Like readIntArray, but each element is a full int.
	 */
	private static int[] readVarIntArray(PacketReader reader) throws IOException
	{
		int[] values = new int[reader.readInt()];
		for (int i = 0; i < values.length; ++i)
		{
			values[i] = reader.readInt();
		}
		return values;
	}

	private static long[] readLongArray(PacketReader reader) throws IOException
	{
		long[] values = new long[reader.readInt()];
		for (int i = 0; i < values.length; ++i)
		{
			values[i] = reader.readLong();
		}
		return values;
	}

	private static String[] readStringArray(PacketReader reader) throws IOException
	{
		String[] values = new String[reader.readInt()];
		for (int i = 0; i < values.length; ++i)
		{
			values[i] = reader.readString();
		}
		return values;
	}

	/**
	 * Adds each row of comboTable by reference, so changes made through the vector change the
	 * table. It requires loadData to have filled comboTable.
	 */
	public static Vector collectShorts()
	{
		Vector result = new Vector();
		for (int i = 0; i < getInstance().comboTable.length; ++i)
		{
			result.add(getInstance().comboTable[i]);
		}
		return result;
	}

	/**
	 * Order matters here: loadCaches, through loadData, must run before the caches are built and
	 * the save state is sent. outWidth and outHeight come from the larger of the width/640 and
	 * height/360 ratios. Example: a 1920x1200 screen gives ratios 3.0 and 3.33, so the output is
	 * 2133x1200 at scale 1.
	 */
	public final void setScreenSize(int mode, int width, int height)
	{
		state = 0;
		if (Gdx.app.getType() == Application.ApplicationType.Android)
		{
			platformId = 0;
		}
		else if (Gdx.app.getType() == Application.ApplicationType.iOS)
		{
			platformId = 1;
		}
		else
		{
			platformId = 2;
		}
		screenWidth = width;
		screenHeight = height;
		Strings.init();
		loadCaches();
		screen = new VersionScreen();
		float ratio = getInstance().screenWidth / 640.0F;
		float ratioH = getInstance().screenHeight / 360.0F;
		// Use the larger of the two ratios against the 640x360 base resolution.
		if (!(ratio > ratioH))
		{
			ratio = ratioH;
		}
		getInstance().outWidth = (int) (640.0F * ratio * getInstance().scale);
		getInstance().outHeight = (int) (ratio * 360.0F * getInstance().scale);
		// Reset on every resize; no shown code sets it back to true.
		ready = false;
		// Existing buffers are passed back to the helper before new ones are created.
		if (mainCache != null)
		{
			com.appsflyer.a_2.b(mainCache);
		}
		if (thumbCache != null)
		{
			com.appsflyer.a_2.b(thumbCache);
		}
		mainCache = com.appsflyer.a_2.a(getInstance().scale * width, getInstance().scale * height);
		// the quest panel's text cache (ItemScreen, ClearTask) holds 120x87 units in pixels
		thumbCache = com.appsflyer.a_2.a(getInstance().densityScale * 120, getInstance().densityScale * 87);
		// The session survives repeated calls to setScreenSize.
		if (session == null)
		{
			session = new Cursor();
		}
		GameApp.init();
	}

	/**
	 * Before switching, a ParticleScene gets its updateCurrent call. The old screen is pushed, one
	 * waiter on lock is woken, and all tables are reloaded. The new screen becomes current only
	 * after loadData returns, so anything that reads getScreen during the reload still sees the
	 * old one.
	 */
	public final void setScreen(ScreenManager newScreen)
	{
		if (screen != null && screen instanceof ParticleScene)
		{
			((ParticleScene) screen).updateCurrent();
		}

		ScreenManager old = screen;
		GameData.screenStack.add(old);

		synchronized (GameData.lock)
		{
			GameData.lock.notify();
		}

		loadData();
		screen = newScreen;
	}

	/**
	 * Reloads every table from the data stream.
	 */
	public final void onStateChange(StateListener listener)
	{
		loadData();
	}

	public final boolean isReady()
	{
		return hasAudio || Gdx.app.getType() == Application.ApplicationType.iOS;
	}

	/**
	 * The chunk totals are summed first. loadData must then run, because it sets treeIds. Missing
	 * tree chunks (a null result) add nothing. Any exception stops the remaining sums and is
	 * ignored; for example, if loadData never reached treeIds, reading its length throws and
	 * cacheSizeE keeps 0.
	 */
	public final void loadCaches()
	{
		try
		{
			int i = 0;
			cacheSizeA = sumChunkLengths("font_");
			cacheSizeB = sumChunkLengths("mapmini_");
			cacheSizeD = sumChunkLengths("char_");
			cacheSizeC = sumChunkLengths("client_");
			getInstance().loadData();
			cacheSizeE = 0;
			for (; i < treeIds.length; ++i)
			{
				byte[] treeData = com.appsflyer.a_2.f("tree_" + treeIds[i]);
				if (treeData != null)
				{
					cacheSizeE += treeData.length;
				}
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Decodes the "arr_data_game" stream into the public tables in one fixed order; a null reader
	 * leaves everything unchanged. Any Exception closes the reader and returns quietly, so tables
	 * read before the failure are already replaced and later ones keep their old values. Any other
	 * Throwable closes the reader and is rethrown, and success closes it as well.
	 */
	public final void loadData()
	{
		int idx;
		PacketReader reader = null;
		try
		{
			reader = com.appsflyer.a_2.c("arr_data_game");
			if (reader != null)
			{
				cards = new IdRef[reader.readByte()];
				for (idx = 0; idx < cards.length; ++idx)
				{
					cards[idx] = new IdRef(idx);
					cards[idx].id = reader.readShort();
				}
				buffs = new BuffDef[reader.readByte()];
				for (idx = 0; idx < buffs.length; ++idx)
				{
					buffs[idx] = new BuffDef(idx);
					buffs[idx].name = reader.readString();
				}
				levels = new LabelInfo[reader.readByte()];
				for (idx = 0; idx < levels.length; ++idx)
				{
					levels[idx] = new LabelInfo(idx);
					levels[idx].text = reader.readString();
					reader.readByte();
					reader.readShort();
				}
				// Each hero record ends with a byte count of Portal entries, which are appended to
				// that hero's extras.
				heroes = new ItemData[reader.readShort()];
				for (idx = 0; idx < heroes.length; ++idx)
				{
					heroes[idx] = new ItemData();
					heroes[idx].title = reader.readString();
					heroes[idx].level = reader.readShort();
					heroes[idx].count = reader.readShort();
					heroes[idx].slot = reader.readShort();
					heroes[idx].kind = reader.readShort();
					heroes[idx].rarity = reader.readShort();
					heroes[idx].description = reader.readString();
					heroes[idx].iconName = reader.readString();
					heroes[idx].tooltip = reader.readString();
					heroes[idx].price = reader.readInt();
					heroes[idx].weight = reader.readInt();
					heroes[idx].quality = reader.readInt();
					heroes[idx].stack = reader.readInt();
					heroes[idx].rawData = reader.readString();
					byte count = reader.readByte();
					int j = 0;
					while (j < count)
					{
						Portal portal = new Portal();
						portal.kind = reader.readByte();
						portal.name = reader.readString();
						portal.setId(reader.readShort());
						portal.x = reader.readShort();
						portal.y = reader.readShort();
						portal.width = reader.readShort();
						portal.height = reader.readShort();
						portal.targetX = reader.readShort();
						portal.targetY = reader.readShort();
						portal.label = reader.readString();
						portal.tooltip = reader.readString();
						heroes[idx].extras.addElement(portal);
						++j;
					}
				}
				MenuEntry[] menuEntries = new MenuEntry[reader.readShort()];
				for (idx = 0; idx < menuEntries.length; ++idx)
				{
					menuEntries[idx] = new MenuEntry(idx);
					menuEntries[idx].label = reader.readString();
					reader.readUnsignedByte();
					menuEntries[idx].kind = reader.readByte();
				}
				texts = menuEntries;
				skills = new ObjectTemplate[reader.readShort()];
				for (idx = 0; idx < skills.length; ++idx)
				{
					skills[idx] = new ObjectTemplate(idx);
					skills[idx].format = reader.readString();
					skills[idx].type = reader.readByte();
					skills[idx].category = reader.readByte();
					skills[idx].indexList = reader.readString();
				}
				missions = new ImageInfo[reader.readByte()];
				for (idx = 0; idx < missions.length; ++idx)
				{
					missions[idx] = new ImageInfo(idx);
					missions[idx].name = reader.readString();
					missions[idx].path = reader.readString();
					missions[idx].type = reader.readByte();
					missions[idx].width = reader.readShort();
					missions[idx].height = reader.readShort();
				}
				items = new ItemTemplate[reader.readShort()];
				for (idx = 0; idx < items.length; ++idx)
				{
					items[idx] = new ItemTemplate(idx);
					items[idx].name = reader.readString();
					items[idx].info = reader.readString();
					items[idx].stackable = reader.readBoolean();
					items[idx].category = reader.readByte();
					items[idx].subtype = reader.readByte();
					items[idx].rarity = reader.readByte();
					items[idx].spriteId = reader.readShort();
					items[idx].levelRequirement = reader.readUnsignedByte();
					items[idx].strength = reader.readShort();
					items[idx].agility = reader.readShort();
				}
				// The first short of each sprite is read and dropped. Its two comma-separated
				// strings become idsA and idsB; a non-numeric element makes parseInt throw, and
				// the outer catch ends the load.
				sprites = new SpriteDef[reader.readShort()];
				for (idx = 0; idx < sprites.length; ++idx)
				{
					sprites[idx] = new SpriteDef(idx);
					reader.readShort();
					sprites[idx].texture = reader.readString();
					sprites[idx].sound = reader.readString();
					sprites[idx].priority = reader.readUnsignedByte();
					sprites[idx].layer = reader.readByte();
					sprites[idx].depth = reader.readByte();
					sprites[idx].alpha = reader.readByte();
					sprites[idx].kind = reader.readShort();
					sprites[idx].flags = reader.readShort();
					SpriteDef sprite = sprites[idx];
					String first = reader.readString();
					String second = reader.readString();
					String[] parts = GameUtil.splitString(first, ",");
					int i = 0;
					sprite.idsA = new int[parts.length];
					for (i = 0; i < parts.length; ++i)
					{
						sprite.idsA[i] = Integer.parseInt(parts[i]);
					}
					parts = GameUtil.splitString(second, ",");
					sprite.idsB = new int[parts.length];
					for (i = 0; i < parts.length; ++i)
					{
						sprite.idsB[i] = Integer.parseInt(parts[i]);
					}
				}
				units = new ActorData[reader.readShort()];
				for (idx = 0; idx < units.length; ++idx)
				{
					units[idx] = new ActorData(idx);
					units[idx].name = reader.readString();
					reader.readString();
					units[idx].speed = reader.readShort();
					units[idx].hp = reader.readInt();
					units[idx].mp = reader.readInt();
					reader.readShort();
				}
				quests = new QuestDef[reader.readShort()];
				for (idx = 0; idx < quests.length; ++idx)
				{
					quests[idx] = new QuestDef(idx);
					quests[idx].title = reader.readString();
					quests[idx].description = reader.readString();
					quests[idx].targetId = reader.readShort();
					quests[idx].type = reader.readByte();
					quests[idx].subtype = reader.readByte();
					quests[idx].count = reader.readByte();
					quests[idx].reward = reader.readShort();
				}
				shops = new Spell[reader.readShort()];
				for (idx = 0; idx < shops.length; ++idx)
				{
					Spell spell = new Spell();
					spell.priority = reader.readShort();
					spell.dataIndex = reader.readShort();
					spell.kind = reader.readByte();
					spell.category = reader.readUnsignedByte();
					spell.minLevel = reader.readShort();
					spell.duration = reader.readInt();
					spell.tier = reader.readShort();
					spell.level = reader.readShort();
					spell.flags = reader.readByte();
					spell.targetNames = reader.readString();
					// Each priority must lie in 0..count-1, or the store throws and ends the load.
					// A repeated priority overwrites the earlier entry and leaves some slots null.
					shops[spell.priority] = spell;
				}
				scores = new Score[reader.readByte()];
				for (idx = 0; idx < scores.length; ++idx)
				{
					scores[idx] = new Score();
					scores[idx].points = reader.readByte();
				}
				readTable(reader, stringsById);
				readTable(reader, stringsByKey);
				Hitbox[] hitboxes = new Hitbox[reader.readUnsignedByte()];
				for (idx = 0; idx < hitboxes.length; ++idx)
				{
					hitboxes[idx] = new Hitbox();
					hitboxes[idx].offsetX = reader.readShort();
					hitboxes[idx].offsetY = reader.readShort();
					hitboxes[idx].width = reader.readShort();
					hitboxes[idx].height = reader.readByte();
				}
				tileSets = hitboxes;
				byte[][] tileRows = new byte[reader.readByte()][];
				for (idx = 0; idx < tileRows.length; ++idx)
				{
					tileRows[idx] = new byte[reader.readByte()];
					for (int sub = 0; sub < tileRows[idx].length; ++sub)
					{
						tileRows[idx][sub] = reader.readByte();
					}
				}
				tileData = tileRows;
				// One frame count applies to every animation. Entries with id 0 carry no further
				// bytes; the others have four bytes, and their ids go to pendingIds.
				short frameCount = reader.readUnsignedByte();
				Animation[] animations = new Animation[reader.readShort()];
				for (idx = 0; idx < animations.length; ++idx)
				{
					animations[idx] = new Animation();
					animations[idx].frames = new FrameEntry[frameCount];
					for (int sub = 0; sub < frameCount; ++sub)
					{
						animations[idx].frames[sub] = new FrameEntry(reader.readShort());
						if (animations[idx].frames[sub].id != 0)
						{
							animations[idx].frames[sub].frame = reader.readByte();
							animations[idx].frames[sub].offsetX = reader.readByte();
							animations[idx].frames[sub].offsetY = reader.readByte();
							animations[idx].frames[sub].flag = reader.readByte();
							addPendingId(animations[idx].frames[sub].id);
						}
					}
				}
				rows = animations;
				AnimationSet[] animationSetArray = new AnimationSet[reader.readShort()];
				for (idx = 0; idx < animationSetArray.length; ++idx)
				{
					animationSetArray[idx] = new AnimationSet();
					byte count = reader.readByte();
					animationSetArray[idx].indices = new short[count];
					for (int j = 0; j < count; ++j)
					{
						animationSetArray[idx].indices[j] = reader.readShort();
					}
				}
				animationSets = animationSetArray;
				ShortTriple[] shortTriples = new ShortTriple[reader.readShort()];
				for (idx = 0; idx < shortTriples.length; ++idx)
				{
					shortTriples[idx] = new ShortTriple();
					shortTriples[idx].values[0] = reader.readShort();
					shortTriples[idx].values[1] = reader.readShort();
					shortTriples[idx].values[2] = reader.readShort();
				}
				zones = shortTriples;
				AnimationData[] animationData = new AnimationData[reader.readShort()];
				for (idx = 0; idx < animationData.length; ++idx)
				{
					animationData[idx] = new AnimationData();
					animationData[idx].kind = reader.readByte();
					animationData[idx].speed = reader.readByte();
					animationData[idx].delay = reader.readByte();
					animationData[idx].frames = new short[reader.readByte()];
					for (int sub = 0; sub < animationData[idx].frames.length; ++sub)
					{
						animationData[idx].frames[sub] = reader.readShort();
						addPendingId(animationData[idx].frames[sub]);
					}
					animationData[idx].offsets = new short[reader.readByte()];
					for (int sub = 0; sub < animationData[idx].offsets.length; ++sub)
					{
						animationData[idx].offsets[sub] = reader.readShort();
					}
				}
				npcs = animationData;
				// Part flags use the same marker as vertices. 30 or more means Y and size follow,
				// 20 or more means size only, and 10 or more means Y only. Example: 23 becomes 3
				// with size read.
				FrameSet[] frameSets = new FrameSet[reader.readShort()];
				for (idx = 0; idx < frameSets.length; ++idx)
				{
					frameSets[idx] = new FrameSet();
					frameSets[idx].id = reader.readByte();
					frameSets[idx].parts = new FramePart[reader.readUnsignedByte()];
					for (int sub = 0; sub < frameSets[idx].parts.length; ++sub)
					{
						frameSets[idx].parts[sub] = new FramePart();
						frameSets[idx].parts[sub].x = reader.readShort();
						addPendingId(frameSets[idx].parts[sub].x);
						frameSets[idx].parts[sub].flags = reader.readByte();
						if (frameSets[idx].parts[sub].flags >= 30)
						{
							frameSets[idx].parts[sub].flags -= 30;
							frameSets[idx].parts[sub].y = reader.readShort();
							frameSets[idx].parts[sub].size = reader.readShort();
						}
						else if (frameSets[idx].parts[sub].flags >= 20)
						{
							frameSets[idx].parts[sub].flags -= 20;
							frameSets[idx].parts[sub].size = reader.readShort();
						}
						else if (frameSets[idx].parts[sub].flags >= 10)
						{
							frameSets[idx].parts[sub].flags -= 10;
							frameSets[idx].parts[sub].y = reader.readShort();
						}
					}
				}
				areas = frameSets;
				SpriteDef2[] spriteDefs = new SpriteDef2[reader.readShort()];
				for (idx = 0; idx < spriteDefs.length; ++idx)
				{
					spriteDefs[idx] = new SpriteDef2();
					spriteDefs[idx].kind = reader.readByte();
					spriteDefs[idx].parts = new SpriteFrame[reader.readUnsignedByte()];
					for (int sub = 0; sub < spriteDefs[idx].parts.length; ++sub)
					{
						spriteDefs[idx].parts[sub] = new SpriteFrame();
						spriteDefs[idx].parts[sub].id = reader.readShort();
						spriteDefs[idx].parts[sub].frame = reader.readByte();
						// This marker is neither stored nor reduced. 30 or more reads both
						// offsets, 20 or more reads only offsetY, and 10 or more reads only
						// offsetX.
						byte count = reader.readByte();
						if (count >= 30)
						{
							spriteDefs[idx].parts[sub].offsetX = reader.readByte();
							spriteDefs[idx].parts[sub].offsetY = reader.readByte();
						}
						else if (count >= 20)
						{
							spriteDefs[idx].parts[sub].offsetY = reader.readByte();
						}
						else if (count >= 10)
						{
							spriteDefs[idx].parts[sub].offsetX = reader.readByte();
						}
					}
				}
				triggers = spriteDefs;
				Hashtable hashtable = new Hashtable();
				short mapCount = reader.readShort();
				// Tile subtypes use the marker too. 30 or more brings value, both flags, extra and
				// both levels; 20 or more brings extra and both levels; 10 or more brings value
				// and both flags. The marker is then subtracted.
				for (idx = 0; idx < mapCount; ++idx)
				{
					MapData mapData = new MapData();
					mapData.version = reader.readShort();
					mapData.size = reader.readShort();
					mapData.cells = new TileInfo[reader.readUnsignedByte()][];
					for (int sub = 0; sub < mapData.cells.length; ++sub)
					{
						mapData.cells[sub] = new TileInfo[reader.readUnsignedByte()];
						for (int inner = 0; inner < mapData.cells[sub].length; ++inner)
						{
							mapData.cells[sub][inner] = new TileInfo();
							mapData.cells[sub][inner].type = reader.readByte();
							mapData.cells[sub][inner].subtype = reader.readByte();
							if (mapData.cells[sub][inner].subtype >= 30)
							{
								mapData.cells[sub][inner].subtype -= 30;
								mapData.cells[sub][inner].value = reader.readShort();
								mapData.cells[sub][inner].flagA = reader.readByte();
								mapData.cells[sub][inner].flagB = reader.readByte();
								mapData.cells[sub][inner].extra = reader.readShort();
								mapData.cells[sub][inner].minLevel = reader.readByte();
								mapData.cells[sub][inner].maxLevel = reader.readByte();
							}
							else if (mapData.cells[sub][inner].subtype >= 20)
							{
								mapData.cells[sub][inner].subtype -= 20;
								mapData.cells[sub][inner].extra = reader.readShort();
								mapData.cells[sub][inner].minLevel = reader.readByte();
								mapData.cells[sub][inner].maxLevel = reader.readByte();
							}
							else if (mapData.cells[sub][inner].subtype >= 10)
							{
								mapData.cells[sub][inner].subtype -= 10;
								mapData.cells[sub][inner].value = reader.readShort();
								mapData.cells[sub][inner].flagA = reader.readByte();
								mapData.cells[sub][inner].flagB = reader.readByte();
							}
						}
					}
					hashtable.put(mapData.version, mapData);
				}
				monsters = hashtable;
				// The trailing sections follow in this order; onGameEvent relies on units and
				// sprites being read above.
				readShortMatrix(reader);
				onGameEvent(reader);
				readCells(reader);
				treeIds = readIntArray(reader);
				intTableA = readVarIntArray(reader);
				intTableB = readVarIntArray(reader);
				intTableC = readVarIntArray(reader);
				intTableD = readVarIntArray(reader);
				longTableA = readLongArray(reader);
				longTableB = readLongArray(reader);
				longTableC = readLongArray(reader);
				longTableD = readLongArray(reader);
				stringLists[0] = readStringArray(reader);
				stringLists[1] = readStringArray(reader);
				longTableE = readLongArray(reader);
				paths = new int[reader.readByte()][];
				for (idx = 0; idx < paths.length; ++idx)
				{
					paths[idx] = readVarIntArray(reader);
				}
				// The byte before the per-item intelligence values is later replaced by the byte
				// after them, so protocolVersion ends up holding the final byte.
				protocolVersion = reader.readByte();
				for (idx = 0; idx < items.length; ++idx)
				{
					items[idx].intelligence = reader.readShort();
				}
				protocolVersion = reader.readByte();
			}
		}
		catch (Exception error)
		{
			// The reader is closed on every path, so a partly read stream does not stay open.
			if (reader != null)
			{
				reader.close();
			}
			return;
		}
		catch (Throwable error)
		{
			if (reader != null)
			{
				reader.close();
			}
			throw error;
		}
		if (reader != null)
		{
			reader.close();
		}
	}

	/**
	 * Packet type -113 carries state, platform, screen size, versions, the stored setting at key 2
	 * narrowed to a byte, the size bounds and the five chunk totals. Its field order must match
	 * what the receiver reads.
	 */
	public final Packet createSaveState() throws IOException
	{
		Packet packet = new Packet((byte) -113);
		packet.writeByte(state);
		packet.writeByte(platformId);
		packet.writeShort(screenWidth);
		packet.writeShort(screenHeight);
		packet.writeByte(loginVersion);
		packet.writeByte((int) ConfigStore.getInstance().getValue(2));
		packet.writeShort(minSize);
		packet.writeShort(maxSize);
		packet.writeByte(protocolVersion);
		packet.writeInt(cacheSizeA);
		packet.writeInt(cacheSizeB);
		packet.writeInt(cacheSizeD);
		packet.writeInt(cacheSizeC);
		packet.writeInt(cacheSizeE);
		return packet;
	}

	public final ScreenManager getScreen()
	{
		return screen;
	}

	/**
	 * The host and port are combined into a single key for the connection.
	 */
	public final void connect()
	{
		Trig.getInstance().connect(PixmapUtil.makeKey(host, port));
	}

	/**
	 * Sends action -126 and opens the current screen's menu. Any exception there, including a null
	 * screen, is ignored, and the game state is always reset afterwards.
	 */
	public final void dispose()
	{
		try
		{
			Packet.createAction((byte) -126).send();
			screen.openMenu();
		} catch (Exception e)
		{
		}
		GameUtil.resetGameState();
	}
}
