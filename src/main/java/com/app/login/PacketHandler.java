package com.app.login;

import com.game.screens.ItemScreen;
import com.game.screens.ResultDialog;
import com.game.menu.LoadingTipPanel;
import com.game.menu.GameScreen;
import com.game.menu.InventoryScreen;
import com.game.menu.MenuScreen;
import com.ui.ActionButton;
import com.ui.EventQueue;
import com.ui.RingMenu;
import com.ui.screen.Widget;
import com.ui.screen.Screen2;
import com.ui.screen.ScreenManager;
import com.game.bubble.Config;
import com.game.bubble.Cursor2;
import com.game.bubble.Strings;
import com.game.bubble.SortEntry;
import com.game.bubble.ShapeGroup;
import com.game.bubble.ArrayHolder;
import com.game.bubble.Item;
import com.game.bubble.FloatingItem;
import com.game.bubble.LogEntry;
import com.game.bubble.Polygon;
import com.game.bubble.Enemy;
import com.game.bubble.AnimatedSprite;
import com.game.bubble.Spell;
import com.game.bubble.Hero;
import com.game.bubble.PartyRoster;
import com.game.bubble.ObjectSprite;
import com.game.bubble.SpriteInfo;
import com.game.bubble.GameUtil;
import com.game.bubble.Player;
import com.game.bubble.ConfigStore;
import com.game.bubble.AnimatedSprite2;
import com.game.bubble.SaveRecord;
import com.e.network.GameData;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;
import app.graphics.ImageBuffer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.game.bubble.ClosedShape;
import com.game.bubble.SelectionBox;
import com.game.bubble.Spawner;
import com.game.bubble.StateCommand;
import com.e.network.FontStyle;
import com.e.network.Packet;
import com.e.network.SpriteCache;
import com.ui.screen.MapObject;
import com.ui.screen.Position;
import com.game.menu.BagPage;
import com.game.menu.ItemSetScreen;
import com.game.menu.ProgressDialog;
import com.game.menu.ShopMenu;
import com.game.screens.BufferCursor;
import com.app.screen.PixmapUtil;
import java.util.Collections;
import com.game.menu.SubMenuScreen;
import com.game.menu.TradeWindow;
import com.game.screens.BoardScreen;
import com.game.bubble.SkillEffect;
import com.game.bubble.TimedBar;
import com.game.bubble.FloatingText;
import com.game.bubble.MenuEntry;
import com.ui.screen.DrawableElement;
import com.game.menu.BonusWheelPanel;
import com.game.menu.ChannelSettingsScreen;
import com.game.menu.DefaultGameScreen;
import com.game.menu.DefaultShopPanel;
import com.game.menu.InventoryScreen2;
import com.game.menu.InventoryScreen3;
import com.game.menu.MailboxScreen;
import com.game.menu.MapScreen;
import com.game.menu.NamePanel;
import com.game.menu.ShopScreen;
import com.game.menu.SelectScreen;
import com.game.menu.TrainingPanel;
import com.game.screens.IconPickerScreen;
import com.ui.PanelItem;
import app.graphics.GameCanvas;
import com.game.GameApp;
import com.badlogic.gdx.graphics.Pixmap.Blending;
import com.game.screens.InfoScreen;
import com.game.screens.StatsScreen;
import com.game.screens.TimerPanel;
import com.game.bubble.Hitbox2;
import com.game.bubble.PlayerNameBar;
import com.game.bubble.RecordDef;
import com.app.screen.SoundManager;
import java.util.Set;
import com.game.bubble.ImageInfo;
import com.game.bubble.ItemData;
import com.game.bubble.KeyValue;
import com.game.bubble.ObjectInfo;
import com.game.bubble.RecordEntry;
import com.game.bubble.Tooltip;
import java.util.Arrays;
import com.game.menu.MainMenuScreen;
import com.game.menu.DialogScreen;
import com.game.bubble.TextPanel;
import com.game.bubble.DragMover;
import com.game.bubble.Portal;
import com.game.bubble.PositionSync;
import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.Gdx;
import com.game.menu.AmuletItem;
import com.game.menu.ArmySelectScreen;
import com.game.menu.BagScreen;
import com.game.menu.ComposePage;
import com.game.menu.CraftPage;
import com.game.menu.LoginPanel;
import com.game.menu.HighScorePanel;
import com.game.menu.PlayerChoicePanel;
import com.game.menu.ItemCategoryPanel;
import com.game.menu.ItemListPage;
import com.game.menu.InventoryScreen4;
import com.game.menu.MessageListPanel;
import com.game.menu.MessageScreen;
import com.game.menu.ResultScreen;
import com.game.menu.OptionsPanel;
import com.game.menu.PlayerInfoScreen;
import com.game.menu.MessageSendPanel;
import com.game.menu.StorageWindow;
import com.ui.screen.PlainScreen;
import com.game.GameApp;
import com.game.menu.MessageScreen2;
import com.game.menu.MessageComposeScreen;
import com.game.bubble.MarkerSprite;
import com.game.bubble.Notification;
import com.game.bubble.Projectile;
import com.game.bubble.PathPlanner;
import com.app.screen.VietKeyboard;
import com.game.bubble.TreeData;
import com.e.network.PacketReader;
import com.game.menu.ItemShopPanel;
import com.game.menu.MainMenu;
import com.game.menu.CombineScreen;
import com.game.menu.EquipPage;
import com.game.menu.EnhancePage;


public final class PacketHandler extends ScreenManager {

    public static boolean busy2;
    public static int level;
    public static boolean mapLoaded;
    public static boolean interactive;
    private static boolean dirtyFlag;
    private static Hashtable imageCache;
    private static PacketHandler instance = null;
    public static String playerName = "";
    public static String statusText = "";
    private static String lastSenderName = "";
    public static Vector allInstances = new Vector();

    public ItemScreen itemScreen;
    public boolean pending;
    public boolean autoMove;
    public boolean refreshNeeded;
    public int frameCount;
    public int offsetX;
    public int offsetY;
    public int selectedIndex;
    public Cursor2 pendingCursor;
    public Hero companion;
    public boolean moving;
    public boolean waiting;
    public SpriteInfo[] slots;
    private ArrayHolder[] layers;
    private long lastUpdateTime;
    private short currentFrame;
    public int scrollX;
    public long startTime;
    public int scrollY;
    public int cameraX;
    public int cameraY;
    public int viewWidth;
    public int viewHeight;
    public boolean dragging;
    public boolean touched;
    public boolean shaking;
    public long lastTickTime;
    public short mapWidth;
    public short mapHeight;
    public int touchX;
    public int touchY;
    public int dragStartX;
    public int dragStartY;
    public ShapeGroup collisionShape;
    private int menuIndex;
    private int menuOffset;
    private Spell pendingNpc;
    private boolean loading;
    private int loadStep;
    private int loadTotal;
    private int tickCounter;
    private int blinkTimer;
    private boolean chatOpen;
    private boolean menuOpen;
    private RingMenu chatPanel;
    private RingMenu statusPanel;
    private RingMenu skillPanel;
    private RingMenu itemPanel;
    private RingMenu mapPanel;
    private RingMenu infoPanel;
    private Widget controlPad;
    private ActionButton chatButton;
    private ActionButton mapButton;
    private EventQueue eventQueue;
    private boolean initialized;
    private int lastTouchX;
    private int lastTouchY;
    private int pressX;
    private int pressY;
    public Spell[] skills;
    public long lastSyncTime;
    public long pingTime;
    public int pingCount;
    public short mapId;
    public short spawnX;
    public short spawnY;
    public short spawnDir;
    public LoadingTipPanel loadingTip;
    public int loadingProgress;
    public ActionButton selectedButton;
    private Vector pendingPackets = new Vector();
    public Vector debugText;
    public Vector buffer;
    private Vector carried;
    public Vector skillEffects;
    private ActionButton[] slotButtons;
    private int frameTime;
    private int anchorX;
    public Config config;
    // Balance of the fifth (dark) currency that PurchaseDialog pays from; no packet the client reads
    // carries it, so it stays 0.
    public int darkBalance;
    public Vector queue;
    private AnimatedSprite2 defaultCursor;
    private int lastIndex;
    private int countdownTicks;
    public int level2;
    public String title;
    private int loadRetries;
    private int maxCount;
    public Vector children;
    public Vector removedNpcs;
    public Vector cardSlots;
    public Vector actionList;
    public Vector particles;
    public Vector effects;
    public Vector dropped;
    private Vector components;
    private Vector buffs;
    private Vector targets;
    public Vector foes;
    public Vector attachments;
    public Vector heroes;
    private Vector bullets;
    public Vector chatHistory;
    private Vector blocks;
    public LogEntry[] logs;
    public LogEntry[] pendingLogs;
    private int[] codes2;


    public PacketHandler() {
        new Vector();
        this.debugText = new Vector();
        this.buffer = new Vector();
        this.carried = new Vector();
        this.skillEffects = new Vector();
        this.slotButtons = new ActionButton[ 4 ];
        this.mode = 2;
        this.frameTime = 33;
        this.anchorX = 40;
        this.config = new Config();
        this.queue = new Vector();
        this.cursor = new AnimatedSprite2( 34, 0, 0, -1 );
        this.defaultCursor = new AnimatedSprite2( 0, 0, 0, -1 );
        this.lastIndex = -1;
        this.countdownTicks = 1000;
        this.level2 = Integer.MIN_VALUE;
        this.title = "";
        this.loadRetries = 0;
        this.maxCount = 0;
        this.store = new PartyRoster();
        this.children = new Vector();
        this.removedNpcs = new Vector();
        this.characters = new Vector();
        this.cardSlots = new Vector();
        this.actionList = new Vector();
        this.actionList = new Vector();
        this.particles = new Vector();
        this.effects = new Vector();
        this.dropped = new Vector();
        this.components = new Vector();
        this.buffs = new Vector();
        this.targets = new Vector();
        new Vector();
        this.foes = new Vector();
        this.attachments = new Vector();
        this.heroes = new Vector();
        this.bullets = new Vector();
        this.chatHistory = new Vector();
        this.blocks = new Vector();
        this.effectList = new Vector();
        this.effects2 = new Vector();
        this.effects3 = new Vector();
        this.sellables = new Vector();
        this.filteredPolygons = new Vector();
        this.blockingPolygons = new Vector();
        this.targetPath = new Vector();
        // Both log arrays start empty rather than null, so their length can be read before any log
        // arrives.
        this.logs = new LogEntry[ 0 ];
        this.pendingLogs = new LogEntry[ 0 ];
        this.codes2 = new int[] {
            177, 189, 276, 156, 157, 158, 166, 168, 185, 186, 162,
            169, 170, 301, 159, 281, 182, 183, 184, 300, 161, 277,
            285, 265, 274, 267, 266, 307
        };
        // The path worker that moveToPoint's PathPlanner.setTarget wakes (tap to walk).
        PathPlanner.startWorker();
    }

    /**
     * The packet holds dexterity, strength and vitality in that order, and only strength is
     * applied with true. Reordering the reads would swap which stat gets which value.
     */
    public static void setCombatFlags( com.e.network.Packet packet ) {
        try {
            Player.getInstance();
            Player.updateDexterity( packet.readInt(), false );
            Player.getInstance();
            Player.updateStrength( packet.readInt(), true );
            Player.getInstance();
            Player.updateVitality( packet.readInt(), false );
        } catch ( Exception _ex ) {
            GameUtil.onError();
        }
    }
    /**
     * Same layout as setCombatFlags, but here only vitality is applied with true.
     */
    public static void setDefenseFlags( com.e.network.Packet packet ) {
        try {
            Player.getInstance();
            Player.updateDexterity( packet.readInt(), false );
            Player.getInstance();
            Player.updateStrength( packet.readInt(), false );
            Player.getInstance();
            Player.updateVitality( packet.readInt(), true );
        } catch ( Exception _ex ) {
            GameUtil.onError();
        }
    }


    public static void setSpecialFlags( com.e.network.Packet packet ) {
        try {
            Player.getInstance();
            Player.updateStrength( packet.readInt(), true );
        } catch ( Exception _ex ) {
            GameUtil.onError();
        }
    }

    /**
     * Unlike most handlers here, a read failure is ignored without calling GameUtil.onError.
     */
    public static void setMovementFlags( com.e.network.Packet packet ) {
        try {
            Player.getInstance();
            Player.updateVitality( packet.readInt(), true );
        } catch ( Exception ex ) {
        }
    }

    public static void setRangeFlags( com.e.network.Packet packet ) {
        try {
            Player.getInstance();
            Player.updateDexterity( packet.readInt(), true );
        } catch ( Exception _ex ) {
            GameUtil.onError();
        }
    }


    /**
     * A read failure is ignored without calling GameUtil.onError.
     */
    public static void setBonusFlags( com.e.network.Packet packet ) {
        try {
            Player.getInstance();
            Player.updateWisdom( packet.readInt(), true );
        } catch ( Exception ex ) {
        }
    }






    /**
     * Resets the first foe whose type matches the short read here. If none matches, info stays
     * null and the assignment below throws. The empty catch then ends the call, so nothing is
     * reset and no dialog is closed.
     */
    public static void resetSlotState( com.e.network.Packet packet ) {
        try {
            PacketHandler hud = updateCurrent();
            short skillType = packet.readShort();
            SaveRecord info = null;
            for( int i = 0; i < hud.foes.size(); i++ ) {
                SaveRecord candidate = (SaveRecord)hud.foes.get( i );
                if( candidate.type != skillType ) {
                    continue;
                }
                info = candidate;
                break;
            }

            info.data = null;
            info.expA = 0;
            info.expB = 0;
            info.expC = 0;
            info.expD = 0;
            info.expTime = 0L;
            if( updateCurrent().getCurrent().focusedItem != null && ( updateCurrent().getCurrent().focusedItem instanceof ResultDialog ) ) {
                (( ResultDialog )updateCurrent().getCurrent().focusedItem).onClose();
            }
        } catch ( Exception _ex ) {
        }
    }

    /**
     * The panel opens 86 pixels higher than its hidden position. With height 480, the target y is
     * 294 when open and 380 when hidden. The arrow turns to 90 here and back to 270 in
     * hideMenuPanel, and flag 3 follows the open state.
     */
    private void showMenuPanel() {
        ConfigStore.getInstance().setFlag( 3, true );
        toolPanel.setTweenTargets( 0, height - 186, true );
        (( ActionButton )toolPanel.getLastItem()).frame = 90;
        // The frame texture is closed and set to null, so a repeated call finds null and skips the
        // close.
        if( toolPanel.frameTexture != null ) {
            toolPanel.frameTexture.disposeDeferred();
            toolPanel.frameTexture = null;
        }
    }

    private void hideMenuPanel() {
        ConfigStore.getInstance().setFlag( 3, false );
        toolPanel.setTweenTargets( 0, height - 100, false );
        toolPanel.collapse();
        (( ActionButton )toolPanel.getLastItem()).frame = 270;
    }

    /**
     * True only when the target is a Player whose entityId equals the local player's lastMapId and
     * findUnit still finds that unit.
     */
    private boolean isSelectingTarget() {
        if( target != null && ( target instanceof Player ) ) {
            Player p = (Player)target;
            if( p.priority == Player.getInstance().lastMapId && findUnit( p.priority ) != null ) {
                return true;
            }
        }
        return false;
    }






    /**
     * Only the first entry with a matching label is removed, so a duplicate name stays in the
     * list. The inventory screen is resynced whether or not anything was removed.
     */
    public static void removeFriendEntry( com.e.network.Packet packet ) {
        try {
            String name = packet.readString();
            for( int i = 0; i < updateCurrent().attachments.size(); i++ ) {
                SortEntry friend = (SortEntry)updateCurrent().attachments.get( i );
                if( friend.label.equals( name ) ) {
                    updateCurrent().attachments.remove( friend );
                    break;
                }
            }
            Screen2 current = updateCurrent().getCurrent();
            if( current instanceof InventoryScreen ) {
                (( InventoryScreen )current).syncState();
            }
        } catch ( Exception _ex ) {
            GameUtil.onError();
        }
    }


    /**
     * When the current screen is neither a MenuScreen nor a MapScreen, the rest of the packet is left unread.
     */
    public static void forwardToScreen( com.e.network.Packet packet ) {
        try {
            Screen2 current = updateCurrent().getCurrent();
            if( current instanceof MenuScreen ) {
                (( MenuScreen )current).applyServerState( packet );
            } else if( current instanceof MapScreen ) {
                (( MapScreen )current).readState( packet );
            }
        } catch ( Exception _ex ) {
            GameUtil.onError();
        }
    }

    // Closed outline: the first corner is repeated as the last vertex.
    private static Polygon buildRectangle( int left, int top, int right, int bottom ) {
        // For (0, 0, 10, 5) the vertices are (0,0), (10,0), (10,5), (0,5), (0,0).
        Polygon rect = new Polygon();
        rect.vertices = new com.ui.screen.Position[ 5 ];
        rect.vertices[ 0 ] = com.ui.screen.Position.of( left, top );
        rect.vertices[ 1 ] = com.ui.screen.Position.of( right, top );
        rect.vertices[ 2 ] = com.ui.screen.Position.of( right, bottom );
        rect.vertices[ 3 ] = com.ui.screen.Position.of( left, bottom );
        rect.vertices[ 4 ] = com.ui.screen.Position.of( left, top );
        return rect;
    }

    /**
     * Each argument is written with writeByte, and any failure while building or sending is
     * dropped silently.
     */
    public static void sendIntPair( int first, int second ) {
        try {
            com.e.network.Packet packet = new com.e.network.Packet( ( byte )122 );
            packet.writeByte( first );
            packet.writeByte( second );
            packet.send();
        } catch ( Exception _ex ) {
        }
    }

    /**
     * Joins the edge from-to onto the paths in segments. The segment equal to this edge, in either
     * direction, is not counted. Every other segment records whether it touches from or to. The
     * marks build up across the scan, so the edge is dropped once both ends touch some other
     * segment, even two different ones.
     */
    private void splitEdge( com.ui.screen.Position from, com.ui.screen.Position to, Vector segments, Vector outSegments ) {
        boolean fromInSkipPath = false;
        boolean toInSkipPath = false;
        for( int idx = 0; idx < segments.size(); idx++ ) {
            com.ui.screen.Position segStart = ((com.ui.screen.Position[])segments.get( idx )) [ 0 ];
            com.ui.screen.Position segEnd = ((com.ui.screen.Position[])segments.get( idx )) [ 1 ];
            if( ( !segStart.equals( from ) || !segEnd.equals( to ) ) && ( !segEnd.equals( from ) || !segStart.equals( to ) ) ) {
                if( segStart.equals( from ) || segEnd.equals( from ) ) {
                    fromInSkipPath = true;
                }
                if( segStart.equals( to ) || segEnd.equals( to ) ) {
                    toInSkipPath = true;
                }
                if( fromInSkipPath && toInSkipPath ) {
                    return;
                }
            }
        }
        // When only one end touches, that end goes last, so a touching from gives the seed [to,
        // from]. When neither end touches, the edge becomes its own two-vertex Polygon in
        // outSegments and collectPaths gets an empty seed.
        Vector joined = new Vector();
        if( fromInSkipPath ) {
            joined.add( to );
            joined.add( from );
        } else if( toInSkipPath ) {
            joined.add( from );
            joined.add( to );
        } else {
            Polygon line = new Polygon();
            line.vertices = new com.ui.screen.Position[ 2 ];
            line.vertices[ 0 ] = from;
            line.vertices[ 1 ] = to;
            outSegments.add( line );
        }
        drawAllBorders( segments, joined, outSegments );
    }

    /**
     * With target null, the packet starts with the unit id, which is read first. With a target
     * given, the packet is read from maxHp onward. If findUnit finds nothing, the null target
     * throws and the error goes to GameUtil.onError.
     */
    public static void readPositionInto( com.e.network.Packet packet, Player target ) {
        try {
            if( target == null ) {
                target = updateCurrent().findUnit( packet.readInt() );
            }
            target.maxHp = packet.readInt();
            target.hp = packet.readInt();
        } catch ( Exception _ex ) {
            GameUtil.onError();
        }
    }

    // Reads the sprite definitions with their outlines, then the object layers; each polygon
    // keeps its bounding box in left/right/top/bottom.
    private void readMapData( com.e.network.PacketReader reader ) throws IOException {
        // All sprite definitions are read before the layers, because each layer entry looks up its
        // sprite through getSpriteInfo. Counts here are unsigned shorts, 0 to 65535.
        this.slots = new SpriteInfo[ reader.readUnsignedShort() ];
        Vector shapeList = new Vector();
        for( short spriteIndex = 0; spriteIndex < this.slots.length; spriteIndex++ ) {
            // shapeList is shared by every sprite and layer, so it is emptied first. Otherwise
            // polygons from the previous item would end up in the next ShapeGroup.
            shapeList.removeAllElements();
            this.slots[ spriteIndex ] = new SpriteInfo();
            this.slots[ spriteIndex ].width = reader.readShort();
            this.slots[ spriteIndex ].height = reader.readShort();
            this.slots[ spriteIndex ].flags = reader.readByte();
            this.slots[ spriteIndex ].animId = reader.readShort();
            short groupCount = reader.readUnsignedByte();
            for( int group = 0; group < groupCount; group++ ) {
                short shapeCount = reader.readUnsignedByte();
                for( int shape = 0; shape < shapeCount; shape++ ) {
                    Polygon poly = new Polygon();
                    // This byte counts coordinates, not points: 8 gives 4 vertices, and an odd 9
                    // also gives 4. readByte is signed, so a value above 127 arrives negative and
                    // the array allocation throws.
                    poly.vertices = new com.ui.screen.Position[ reader.readByte() / 2 ];
                    for( int v = 0; v < poly.vertices.length; v++ ) {
                        poly.vertices[ v ] = new com.ui.screen.Position();
                        poly.vertices[ v ].set( reader.readShort(), reader.readShort() );
                        if( v == 0 ) {
                            poly.left = poly.right = poly.vertices[ v ].posX;
                            poly.top = poly.bottom = poly.vertices[ v ].posY;
                            continue;
                        }
                        if( poly.vertices[ v ].posX < poly.left ) {
                            poly.left = poly.vertices[ v ].posX;
                        }
                        if( poly.vertices[ v ].posX > poly.right ) {
                            poly.right = poly.vertices[ v ].posX;
                        }
                        if( poly.vertices[ v ].posY < poly.top ) {
                            poly.top = poly.vertices[ v ].posY;
                        }
                        if( poly.vertices[ v ].posY > poly.bottom ) {
                            poly.bottom = poly.vertices[ v ].posY;
                        }
                    }
                    shapeList.addElement( poly );
                }
            }
            // A sprite with no outlines keeps a null sprite, and the layer loop checks for that
            // before offsetting shapes.
            if( shapeList.size() > 0 ) {
                Polygon polys[] = new Polygon[ shapeList.size() ];
                for( int i = 0; i < shapeList.size(); i++ ) {
                    polys[ i ] = (Polygon)shapeList.elementAt( i );
                }
                this.slots[ spriteIndex ].sprite = new ShapeGroup( polys );
            }
        }

        this.layers = new ArrayHolder[ reader.readUnsignedShort() ];
        for( int layer = 0; layer < this.layers.length; layer++ ) {
            shapeList.removeAllElements();
            this.layers[ layer ] = new ArrayHolder();
            // These two shorts are read and dropped. They must still be consumed to keep the
            // fields that follow aligned.
            reader.readShort();
            reader.readShort();
            this.layers[ layer ].entries = new ObjectSprite[ reader.readUnsignedByte() ];
            for( int entry = 0; entry < this.layers[ layer ].entries.length; entry++ ) {
                this.layers[ layer ].entries[ entry ] = new ObjectSprite( reader.readShort() );
                this.layers[ layer ].entries[ entry ].posX = reader.readShort();
                this.layers[ layer ].entries[ entry ].posY = reader.readShort();
                this.layers[ layer ].entries[ entry ].variant = reader.readByte();
                if( this.layers[ layer ].entries[ entry ].getSpriteInfo().sprite != null ) {
                    for( int shapeIdx = 0; shapeIdx < this.layers[ layer ].entries[ entry ].getSpriteInfo().sprite.shapes.length; shapeIdx++ ) {
                        Polygon shape = this.layers[ layer ].entries[ entry ].getSpriteInfo().sprite.shapes[ shapeIdx ].copy();
                        // Mirroring happens before the entry position is added, so it works on the
                        // sprite's own coordinates.
                        if( this.layers[ layer ].entries[ entry ].variant == 7 ) {
                            shape.vertices = GameUtil.mirrorPoints( shape.vertices );
                        }
                        // Each vertex is shifted by the entry position, and the bounds are rebuilt
                        // from the shifted points. A vertex at (3, 4) in an entry at (100, 200)
                        // ends at (103, 204).
                        for( int point = 0; point < shape.vertices.length; point++ ) {
                            shape.vertices[ point ].posX += this.layers[ layer ].entries[ entry ].posX;
                            shape.vertices[ point ].posY += this.layers[ layer ].entries[ entry ].posY;
                            if( point == 0 ) {
                                shape.left = shape.right = shape.vertices[ point ].posX;
                                shape.top = shape.bottom = shape.vertices[ point ].posY;
                                continue;
                            }
                            if( shape.vertices[ point ].posX < shape.left ) {
                                shape.left = shape.vertices[ point ].posX;
                            }
                            if( shape.vertices[ point ].posX > shape.right ) {
                                shape.right = shape.vertices[ point ].posX;
                            }
                            if( shape.vertices[ point ].posY < shape.top ) {
                                shape.top = shape.vertices[ point ].posY;
                            }
                            if( shape.vertices[ point ].posY > shape.bottom ) {
                                shape.bottom = shape.vertices[ point ].posY;
                            }
                        }
                        shapeList.addElement( shape );
                    }
                }
            }
            // After the shapes taken from sprites, the layer carries its own polygons in the same
            // format as the sprite outlines.
            short groupCount2 = reader.readUnsignedByte();
            for( int group2 = 0; group2 < groupCount2; group2++ ) {
                short shapeCount2 = reader.readUnsignedByte();
                for( int shape2 = 0; shape2 < shapeCount2; shape2++ ) {
                    Polygon poly2 = new Polygon();
                    poly2.vertices = new com.ui.screen.Position[ reader.readByte() / 2 ];
                    for( int point2 = 0; point2 < poly2.vertices.length; point2++ ) {
                        poly2.vertices[ point2 ] = new com.ui.screen.Position();
                        poly2.vertices[ point2 ].set( reader.readShort(), reader.readShort() );
                        if( point2 == 0 ) {
                            poly2.left = poly2.right = poly2.vertices[ point2 ].posX;
                            poly2.top = poly2.bottom = poly2.vertices[ point2 ].posY;
                            continue;
                        }
                        if( poly2.vertices[ point2 ].posX < poly2.left ) {
                            poly2.left = poly2.vertices[ point2 ].posX;
                        }
                        if( poly2.vertices[ point2 ].posX > poly2.right ) {
                            poly2.right = poly2.vertices[ point2 ].posX;
                        }
                        if( poly2.vertices[ point2 ].posY < poly2.top ) {
                            poly2.top = poly2.vertices[ point2 ].posY;
                        }
                        if( poly2.vertices[ point2 ].posY > poly2.bottom ) {
                            poly2.bottom = poly2.vertices[ point2 ].posY;
                        }
                    }
                    shapeList.addElement( poly2 );
                }
            }
            if( shapeList.size() > 0 ) {
                Polygon polys2[] = new Polygon[ shapeList.size() ];
                for( int i2 = 0; i2 < shapeList.size(); i2++ ) {
                    polys2[ i2 ] = (Polygon)shapeList.elementAt( i2 );
                }
                new ShapeGroup( polys2 );
            }
        }
    }

    public static void sendPacket( Item item ) {
        try {
            com.e.network.Packet packet = new com.e.network.Packet( ( byte )116 );
            packet.writeShort( item.sortIndex );
            packet.send();
        } catch ( Exception _ex ) {
            GameUtil.onError();
        }
    }

    /**
     * updateCursor runs before the packet is built. Only IOException is caught here, so other
     * exceptions reach the caller, whereas sendUnitCommand catches every exception.
     */
    private static void requestPickUp( FloatingItem request ) {
        try {
            Player.getInstance().syncPosition();
            com.e.network.Packet packet = new com.e.network.Packet( ( byte )59 );
            packet.writeShort( request.priority );
            packet.send();
        } catch ( IOException _ex ) {
        }
    }

    /**
     * Sets cursor.current to mapId only when some card slot's kind equals cursor.anchor. If none
     * does, the cursor is left as it was.
     */
    public static void sendCursorAction( Cursor2 cursor ) {
        for( int i = 0; i < updateCurrent().cardSlots.size(); i++ ) {
            if( (( AnimatedSprite )updateCurrent().cardSlots.elementAt( i )).kind != cursor.anchor ) {
                continue;
            }
            cursor.current = updateCurrent().mapId;
            break;
        }

    }

    private static void sendPing( Enemy creature ) {
        try {
            com.e.network.Packet packet = new com.e.network.Packet( ( byte )-8 );
            packet.writeShort( creature.id );
            packet.send();
        } catch ( Exception _ex ) {
            GameUtil.onError();
        }
    }

    public static void sendUnitCommand( AnimatedSprite sprite ) {
        try {
            Player.getInstance().syncPosition();
            com.e.network.Packet packet = new com.e.network.Packet( ( byte )54 );
            packet.writeShort( sprite.priority );
            packet.send();
        } catch ( Exception _ex ) {
            GameUtil.onError();
        }
    }

    /**
     * Handles a skill tap, and pendingCursor is always cleared first. During a transition the tap
     * is dropped, except that phase 4 asks for a server sync.
     */
    private void changeNpcTarget( Spell skill, boolean isReleaseTap ) {
        this.pendingCursor = null;
        if( Player.getInstance().isBusy() ) {
            if( Player.getInstance().state4 == 4 ) {
                Player.getInstance().requestRevive();
            }
        } else {
            this.autoMove = false;
            Player me = Player.getInstance();
            boolean channeling = false;
            // While the current action is skill 28 for job class 5 or skill 10 for job class 1,
            // new taps are ignored.
            if( me.action != null && ( Player.getInstance().jobClass == 5 && me.currentSkill.dataIndex == 28 || Player.getInstance().jobClass == 1 && me.currentSkill.dataIndex == 10 ) ) {
                channeling = true;
            }
            if( !channeling ) {
                // A null skill only moves toward an existing target, and isReleaseTap is not
                // passed on in this case.
                if( skill == null ) {
                    if( this.target != null ) {
                        this.autoMove = true;
                        this.pendingNpc = skill;
                        this.handleTarget( false );
                    }
                } else if( skill.isActive() ) {
                    Player.getInstance().action = null;
                    Player.getInstance().clearWaypoints();
                    Player.getInstance().useSkill( skill, null );
                } else if( skill.getData().subtype == 6 ) {
                    this.showStatus( Strings.msgNoTarget, -1 );
                } else if( this.target != null ) {
                    this.autoMove = true;
                    this.pendingNpc = skill;
                    // Using one of those same two job and skill pairs on a target cancels the
                    // running action and waypoints first.
                    if( Player.getInstance().jobClass == 5 && skill.dataIndex == 28 || Player.getInstance().jobClass == 1 && skill.dataIndex == 10 ) {
                        Player.getInstance().action = null;
                        Player.getInstance().clearWaypoints();
                    }
                    this.handleTarget( isReleaseTap );
                } else if( !this.findNearestInteractable( false ) ) {
                    this.showStatus( Strings.msgCannotReach, -1 );
                }
            }
        }
    }
    private static int probeStep;
    private static boolean routeDirty;
    private static String onlineRequestSender = "";
    public boolean showDebugInfo;
    public long start;
    public int slotOffset;
    public int slotWidth;
    public int skillSlotWidth;
    private ActionButton answerButton;
    private RingMenu applyTalentButton;
    private boolean isWaitEnter;
    public long totalDmg;
    public int countMonster;
    public Vector filteredPolygons;
    public Vector blockingPolygons;
    private Vector targetPath;
    public Vector buffList;
    private int actionRange;
    private int pickupRange;
    private Vector currentShape;
    private Vector deviceList;

    // Renders the small map image of the current map once and caches it.
    private void renderMapImage(Vector clientCards, Vector prevCards) {
        // mapId is boxed to a Short here, matching the Short stored below. Since allInstances
        // is static, each map number is handled at most once per run.
        if (allInstances.contains(mapId)) {
            routeDirty = true;
        } else {
            allInstances.add(Short.valueOf(mapId));
            byte[] prevCache = com.appsflyer.a_2.f(new StringBuffer("mapsmall_").append(mapId).append("_").append(GameData.getInstance().saveFlag).toString());
            // A stored entry of 10000 bytes or more is taken as already rendered, and drawing is
            // skipped.
            if (prevCache != null && prevCache.length >= 10000) {
                routeDirty = true;
            } else {
                com.appsflyer.a_2.j("mapsmall_" + this.mapId + "_");
                // treePixmaps follows the order of prevCards, so indexOf on a sprite's index finds
                // its image below.
                ImageBuffer[] treePixmaps = new ImageBuffer[prevCards.size()];
                for (int i = 0; i < prevCards.size(); i++) {
                    short cardId = ((Short) prevCards.elementAt(i)).shortValue();
                    // Sizes scale by densityScale / factor with integer division. A 120x80 sprite
                    // at densityScale 2 and factor 8 becomes 30x20.
                    treePixmaps[i] = SpriteCache.getTreeImage(cardId, (this.slots[cardId].width * GameData.getInstance().densityScale) / this.agility, (this.slots[cardId].height * GameData.getInstance().densityScale) / this.agility);
                    stopTicker();
                }
                // This sorts the caller's vector in place. Later entries are drawn over earlier
                // ones.
                Collections.sort(clientCards, Position.PRIORITY_ORDER);
                ImageBuffer pixmap = com.appsflyer.a_2.a((this.mapWidth * GameData.getInstance().densityScale) / this.agility, (this.mapHeight * GameData.getInstance().densityScale) / this.agility);
                for (int i2 = 0; i2 < clientCards.size(); i2++) {
                    try {
                        ObjectSprite obj = (ObjectSprite) clientCards.elementAt(i2);
                        // A sprite whose index is missing from prevCards gives -1, so the array
                        // access throws and only that sprite is skipped.
                        int cardIndex = prevCards.indexOf(Short.valueOf(obj.spriteIndex));
                        PixmapUtil.drawImageTiled(pixmap, treePixmaps[cardIndex], 0, 0, treePixmaps[cardIndex].getWidth(), treePixmaps[cardIndex].getHeight(), (obj.posX * GameData.getInstance().densityScale) / this.agility, (obj.posY * GameData.getInstance().densityScale) / this.agility, treePixmaps[cardIndex].getWidth(), treePixmaps[cardIndex].getHeight(), 33);
                        stopTicker();
                    } catch (Exception ex) {
                        GameUtil.handleError();
                    }
                }
                // Every image is disposed, even if one disposal throws.
                for (int i3 = 0; i3 < treePixmaps.length; i3++) {
                    try {
                        treePixmaps[i3].disposeDeferred();
                    } catch (Exception ex2) {
                    }
                }
                // This is set on every path, whether the map is drawn now or was drawn earlier.
                routeDirty = true;
                for (int i4 = 0; i4 < updateCurrent().cardSlots.size(); i4++) {
                    AnimatedSprite gameobject = (AnimatedSprite) updateCurrent().cardSlots.elementAt(i4);
                    // Positions are reduced to small-map units and scaled by density only when
                    // drawn. posX 400 with factor 8 and densityScale 2 gives an 8-pixel square
                    // starting at x 96.
                    int pointX = gameobject.posX / updateCurrent().agility;
                    int pointY = gameobject.posY / updateCurrent().agility;
                    // Map tile type 9 gets no spell markers and no spell labels.
                    if (getMapTile().kind != 9) {
                        pixmap.getPixmap().setColor(Color.YELLOW);
                        pixmap.getPixmap().fillRectangle((pointX - 2) * GameData.getInstance().densityScale, (pointY - 2) * GameData.getInstance().densityScale, GameData.getInstance().densityScale * 4, GameData.getInstance().densityScale * 4);
                    }
                }
                stopTicker();
                Vector effects = new Vector();
                for (int i5 = 0; i5 < updateCurrent().cardSlots.size(); i5++) {
                    AnimatedSprite gameobject2 = (AnimatedSprite) updateCurrent().cardSlots.elementAt(i5);
                    StateCommand temp = new StateCommand();
                    temp.x = gameobject2.posX / updateCurrent().agility;
                    temp.y = gameobject2.posY / updateCurrent().agility;
                    temp.text = gameobject2.getData().name;
                    temp.width = FontStyle.countTextLines(FontStyle.emptyStyle, temp.text);
                    temp.height = FontStyle.getLineCount(FontStyle.emptyStyle) - 1;
                    effects.add(temp);
                }
                // Labels are sorted by x, so the overlap pass only moves later labels, never
                // earlier ones.
                Collections.sort(effects, StateCommand.ORDER_BY_X);
                for (int i6 = 0; i6 < effects.size(); i6++) {
                    StateCommand temp0 = (StateCommand) effects.elementAt(i6);
                    for (int j2 = i6 + 1; j2 < effects.size(); j2++) {
                        StateCommand temp2 = (StateCommand) effects.elementAt(j2);
                        // Labels are centred on x and extend down from y by their height. A later
                        // label overlapping an earlier one is moved to 6 units above it.
                        if (temp0.x - (temp0.width / 2) < temp2.x + (temp2.width / 2) && temp0.x + (temp0.width / 2) > temp2.x - (temp2.width / 2) && temp0.y < temp2.y + temp2.height && temp0.height + temp0.y > temp2.y) {
                            temp2.y = temp0.y - 6;
                        }
                    }
                }
                for (int i7 = 0; i7 < effects.size(); i7++) {
                    StateCommand temp3 = (StateCommand) effects.elementAt(i7);
                    int width = FontStyle.countTextLines(FontStyle.emptyStyle, temp3.text);
                    // This keeps labels 3 units inside both small-map edges. A 40-wide label at x
                    // 10 moves to x 23.
                    if (temp3.x - (width / 2) < 3) temp3.x = (width / 2) + 3;
                    if (temp3.x + (width / 2) + 3 > this.mapWidth / this.agility) temp3.x = (this.mapWidth / this.agility) - 3 - (width / 2);
                    if (getMapTile().kind != 9) {
                        FontStyle.drawCentered(FontStyle.emptyStyle, pixmap, temp3.text, temp3.x, temp3.y - 7, 2, -2560, -16777216);
                    }
                }
                stopTicker();
                pixmap.getPixmap().setColor(Color.ORANGE);
                for (int i8 = 0; i8 < updateCurrent().effectList.size(); i8++) {
                    Enemy unit = (Enemy) updateCurrent().effectList.elementAt(i8);
                    // Only paused units are marked. Role 3 names use their own text colour.
                    if (unit.paused) {
                        int pointX2 = unit.posX / updateCurrent().agility;
                        int pointY2 = unit.posY / updateCurrent().agility;
                        pixmap.getPixmap().fillRectangle((pointX2 - 2) * GameData.getInstance().densityScale, (pointY2 - 2) * GameData.getInstance().densityScale, GameData.getInstance().densityScale * 4, GameData.getInstance().densityScale * 4);
                        if (unit.getTemplate().layer == 3) {
                            FontStyle.drawCentered(FontStyle.emptyStyle, pixmap, unit.getTemplate().texture, pointX2, pointY2 - 7, 2, -16712436, -16777216);
                        } else {
                            FontStyle.drawCentered(FontStyle.emptyStyle, pixmap, unit.getTemplate().texture, pointX2, pointY2 - 7, 2, -48128, -16777216);
                        }
                    }
                }
                stopTicker();
                // Drop markers are left out in debug mode and on map tile types 5 and 6.
                if (!this.showDebugInfo && getMapTile().kind != 5 && getMapTile().kind != 6) {
                    for (int i9 = 0; i9 < updateCurrent().dropped.size(); i9++) {
                        SelectionBox drop = (SelectionBox) updateCurrent().dropped.elementAt(i9);
                        ImageBuffer drawImage = (ImageBuffer) SpriteCache.clientImages.get((short) 507);
                        int pointX3 = drop.posX / updateCurrent().agility;
                        int pointY3 = drop.posY / updateCurrent().agility;
                        // The image is scaled to width / (factor / 4) plus six density units and
                        // centred on the drop. With a 64-pixel image, factor 8 and densityScale 2,
                        // that is 32 + 12 = 44 pixels wide, starting 22 left of pointX3 * 2.
                        // factor must be at least 4, or factor / 4 is zero and the division
                        // throws.
                        PixmapUtil.drawPixmapBlended(pixmap.getPixmap(), drawImage.getPixmap(), 0, 0, drawImage.getWidth(), drawImage.getHeight(), (pointX3 * GameData.getInstance().densityScale) - (((drawImage.getWidth() / (updateCurrent().agility / 4)) + (GameData.getInstance().densityScale * 6)) / 2), (pointY3 - 11) * GameData.getInstance().densityScale, (drawImage.getWidth() / (updateCurrent().agility / 4)) + (GameData.getInstance().densityScale * 6), (drawImage.getHeight() / (updateCurrent().agility / 4)) + (GameData.getInstance().densityScale * 6), Pixmap.Blending.SourceOver);
                        // The label sits 10 units below the drop, but no lower than 4 units above
                        // the map bottom. It also stays at least 16 units from the left edge.
                        int topLeftY = pointY3 + 10 > (updateCurrent().mapHeight / updateCurrent().agility) - 4 ? (updateCurrent().mapHeight / updateCurrent().agility) - 4 : pointY3 + 10;
                        int topLeftX = pointX3 < 16 ? 16 : pointX3;
                        // Drops with a zero or negative coordinate get the image but no label.
                        if (drop.posX > 0 && drop.posY > 0) FontStyle.drawCentered(FontStyle.emptyStyle, pixmap, Strings.markerLabel, topLeftX, topLeftY, 2, -2560, -16777216);
                    }
                }
                stopTicker();
                // This uses the same key as the lookup above, so a later call finds this render.
                GameUtil.savePng("mapsmall_" + this.mapId + "_" + GameData.getInstance().saveFlag, pixmap);
                pixmap.disposeDeferred();
                stopTicker();
            }
        }
    }

    private void extendRoutes(Vector path, Vector extra, int maxLength) {
        Vector temp = new Vector();
        for (int i4 = path.size() - 3; i4 >= 0; i4--) {
            SelectionBox window = (SelectionBox) path.elementAt(i4);
            temp.clear();
            // This is refilled from extra on every pass, so each splitRoutes call starts with the
            // full set.
            temp.addAll(extra);
            Vector expand = splitRoutes(temp, window.style, maxLength, false);
            // The tail from i4 is replaced only by a strictly shorter expansion. The path
            // therefore shrinks on every replacement, so the loop ends.
            if (expand.size() > 0 && expand.size() < path.size() - i4) {
                for (int ii2 = path.size() - 1; ii2 >= i4; ii2--) {
                    path.removeElementAt(ii2);
                }
                path.addAll(expand);
                // After the loop's decrement, this resumes at the new third-last element and
                // rescans the rebuilt tail.
                i4 = path.size() - 2;
            }
        }
    }

    private void drawAllBorders(Vector presets, Vector edges, Vector borders) {
        int i = 0;
        // Fewer than two points give no segment to extend, so nothing is added.
        if (edges.size() > 1) {
            Position pa = (Position) edges.get(edges.size() - 2);
            Position pb = (Position) edges.get(edges.size() - 1);
            Vector ab = new Vector();
            for (int ii2 = 0; ii2 < presets.size(); ii2++) {
                Position p0 = ((Position[]) presets.get(ii2))[0];
                Position p1 = ((Position[]) presets.get(ii2))[1];
                // This keeps segments that touch the chain's last point pb, in either direction,
                // other than the segment pa-pb itself. The far endpoint of each becomes a possible
                // next point.
                if (!(p0.equals(pa) && p1.equals(pb)) && !(p1.equals(pa) && p0.equals(pb)) && (p0.equals(pb) || p1.equals(pb))) {
                    if (p1.equals(pb)) {
                        ab.add(p0);
                    } else {
                        ab.add(p1);
                    }
                }
            }
            // A chain with no continuation is recorded as one border polygon. Otherwise each
            // continuation is explored on its own copy, so branches do not share points.
            if (ab.size() == 0) {
                Polygon border = new Polygon();
                border.vertices = new Position[edges.size()];
                while (i < edges.size()) {
                    border.vertices[i] = (Position) edges.get(i);
                    i++;
                }
                borders.add(border);
            } else {
                // An exception in one branch ends the remaining branches at this level without
                // recording them.
                try {
                    while (i < ab.size()) {
                        Vector copy = new Vector();
                        copy.addAll(edges);
                        copy.add(ab.get(i));
                        drawAllBorders(presets, copy, borders);
                        i++;
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

    private void handleTarget(boolean callFromKeyboard) {
        // Chebyshev distance is the larger of the x and y differences.
        int distance = GameUtil.chebyshevDistance(Player.getInstance().posX, Player.getInstance().posY, this.target.posX, this.target.posY);
        if (this.target instanceof Enemy) {
            Enemy monster = (Enemy) this.target;
            if (updateCurrent().pendingNpc != null) {
                // The conditional binds looser than &&, so this reads as follows: kinds 9, 10 and
                // 11 never take a skill, and any other kind needs a distance within both
                // pendingNpc.tier and pendingNpc.level.
                if ((monster.getTemplate().kind == 9 || monster.getTemplate().kind == 10 || monster.getTemplate().kind == 11) ? false : true && distance <= updateCurrent().pendingNpc.tier && distance <= updateCurrent().pendingNpc.level) {
                    this.autoMove = false;
                    Player.getInstance().cancelMovement();
                    Player.getInstance().syncPosition();
                    Player.getInstance().useSkill(updateCurrent().pendingNpc, this.target);
                } else if ((monster.getTemplate().kind == 9 || monster.getTemplate().kind == 10 || monster.getTemplate().kind == 11) && distance <= 40) {
                    this.autoMove = false;
                    Player.getInstance().cancelMovement();
                    Player.getInstance().syncPosition();
                    if (monster.getTemplate().kind == 10) {
                        try {
                            Packet network = new Packet((byte) 8);
                            network.writeString(monster.name);
                            network.send();
                        } catch (Exception ex) {
                            GameUtil.handleError();
                        }
                        pushScreen(new ProgressDialog(this, monster.getTemplate().flags, monster.getTemplate().sound, 0));
                    } else if (monster.getTemplate().kind == 9) {
                        sendPing(monster);
                    }
                } else if (Player.getInstance().target == null) {
                    // A click walks to the unit. The keyboard instead focuses it and sets a
                    // Spawner target using the player's attackRange.
                    if (!callFromKeyboard) {
                        Player.getInstance().moveToPoint(this.target.posX, this.target.posY);
                    } else {
                        Player.getInstance().faceToward(this.target);
                        Player.getInstance().target = new Spawner(this.target.posX, this.target.posY, Player.getInstance().moveSpeed);
                    }
                } else if (Player.getInstance().target.posX != this.target.posX && Player.getInstance().target.posY != this.target.posY) {
                    Player.getInstance().faceToward(this.target);
                    Player.getInstance().target.posX = this.target.posX;
                    Player.getInstance().target.posY = this.target.posY;
                }
            } else if (distance <= this.actionRange) {
                this.autoMove = false;
                Player.getInstance().cancelMovement();
                if (monster.getTemplate().kind == 9) sendPing(monster);
            } else if (Player.getInstance().target == null) {
                Player.getInstance().faceToward(this.target);
                Player.getInstance().moveToPoint(this.target.posX, this.target.posY);
            } else if (Player.getInstance().target.posX != this.target.posX && Player.getInstance().target.posY != this.target.posY) {
                Player.getInstance().faceToward(this.target);
                Player.getInstance().target.posX = this.target.posX;
                Player.getInstance().target.posY = this.target.posY;
            }
        } else if ((this.target instanceof Player) && canAttack((Player) this.target) && updateCurrent().pendingNpc != null) {
            if (distance <= updateCurrent().pendingNpc.tier && distance <= updateCurrent().pendingNpc.level) {
                this.autoMove = false;
                Player.getInstance().cancelMovement();
                Player.getInstance().syncPosition();
                Player.getInstance().useSkill(updateCurrent().pendingNpc, this.target);
            } else if (Player.getInstance().target == null) {
                Player.getInstance().faceToward(this.target);
                Player.getInstance().moveToPoint(this.target.posX, this.target.posY);
            } else if (Player.getInstance().target.posX != this.target.posX && Player.getInstance().target.posY != this.target.posY) {
                Player.getInstance().faceToward(this.target);
                Player.getInstance().target.posX = this.target.posX;
                Player.getInstance().target.posY = this.target.posY;
            }
        } else if (distance <= (this.target instanceof FloatingItem ? this.pickupRange : this.actionRange)) {
            this.autoMove = false;
            Player.getInstance().cancelMovement();
            Player.getInstance().syncPosition();
            if (this.target instanceof AnimatedSprite) {
                ((AnimatedSprite) this.target).faceHorizontally(Player.getInstance());
                Player.getInstance().faceToward(this.target);
                sendUnitCommand((AnimatedSprite) this.target);
            } else if (this.target instanceof FloatingItem) {
                // No pickup request (packet 59 with the drop id) is sent while the shop menu is
                // enabled. A failed send is ignored.
                if (!ShopMenu.getInstance().isEnabled()) {
                    try {
                        Player.getInstance().syncPosition();
                        FloatingItem drop = (FloatingItem) this.target;
                        Packet network2 = new Packet((byte) 59);
                        // The drop id goes as a short, as requestPickUp writes packet 59.
                        network2.writeShort(drop.priority);
                        network2.send();
                    } catch (IOException ex2) {
                    }
                }
            } else if ((this.target instanceof Player) && updateCurrent().pendingNpc != null) {
                buildActionMenu((Player) this.target);
            }
        } else if (Player.getInstance().target == null) {
            Player.getInstance().faceToward(this.target);
            Player.getInstance().moveToPoint(this.target.posX, this.target.posY);
        } else if (Player.getInstance().target.posX != this.target.posX && Player.getInstance().target.posY != this.target.posY) {
            Player.getInstance().faceToward(this.target);
            Player.getInstance().target.posX = this.target.posX;
            Player.getInstance().target.posY = this.target.posY;
        }
    }

    private static void mergeStacks(Item[] items) {
        try {
            Vector temp = new Vector();
            // Every slot is cleared while the non-null items are collected. After the rewrite
            // below, the items sit packed at the front and the trailing slots stay null.
            for (int ii = 0; ii < items.length; ii++) {
                if (items[ii] != null) temp.add(items[ii]);
                items[ii] = null;
            }
            for (int ii2 = 0; ii2 < temp.size(); ii2++) {
                Item item1 = (Item) temp.get(ii2);
                if (item1.getTemplate().stackable) {
                    // Scanning from the end lets temp.remove(k2) run without shifting entries that
                    // are still to be checked.
                    for (int k2 = temp.size() - 1; k2 > ii2; k2--) {
                        Item item2 = (Item) temp.get(k2);
                        // Stacks merge only when template, equipped flag and obtained time all
                        // match. The enchant levels are summed onto the earlier item.
                        if (item2.templateId == item1.templateId && item2.equipped == item1.equipped && item2.obtainedTime == item1.obtainedTime) {
                            int followSpeed = item1.getEnchantLevel();
                            item1.setEnchantLevel(followSpeed + item2.getEnchantLevel());
                            temp.remove(k2);
                        }
                    }
                }
            }
            for (short ii3 = 0; ii3 < temp.size(); ii3++) {
                items[ii3] = (Item) temp.get(ii3);
                // sortIndex is set to the item's new slot.
                items[ii3].sortIndex = ii3;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Segments join consecutive points of each shape. No segment closes the last point back to the
     * first.
     */
    private void buildEdges(ClosedShape[] path) {
        Vector preset = new Vector();
        for (int i5 = 0; i5 < path.length; i5++) {
            for (int i2 = 0; i2 < path[i5].vertices.length - 1; i2++) {
                preset.add(new Position[]{path[i5].vertices[i2], path[i5].vertices[i2 + 1]});
            }
        }
        this.filteredPolygons.clear();
        for (int i9 = 0; i9 < preset.size(); i9++) {
            splitEdge(((Position[]) preset.get(i9))[0], ((Position[]) preset.get(i9))[1], preset, this.filteredPolygons);
        }
        Vector temp = new Vector();
        // Walking backwards means removal at i62 never shifts unvisited entries. Of two polygons
        // with the same key, the one with the higher index is kept.
        for (int i62 = this.filteredPolygons.size() - 1; i62 >= 0; i62--) {
            Polygon range = (Polygon) this.filteredPolygons.get(i62);
            Vector sortedVertices = new Vector();
            for (int i22 = 0; i22 < range.vertices.length; i22++) {
                sortedVertices.add(range.vertices[i22]);
            }
            // Sorting makes the key independent of vertex order, so the same vertex set in any
            // rotation or direction counts as a duplicate.
            Collections.sort(sortedVertices, Position.ROW_ORDER);
            String hashKey = "";
            for (int k2 = 0; k2 < sortedVertices.size(); k2++) {
                Position element = (Position) sortedVertices.get(k2);
                // Each vertex adds "x,y;" with integer coordinates, so a two-vertex polygon gives
                // a key like "3,4;7,1;".
                hashKey = String.valueOf(String.valueOf(hashKey)) + ((int) element.posX) + "," + ((int) element.posY) + ";";
            }
            if (!temp.contains(hashKey)) {
                temp.add(hashKey);
            } else {
                this.filteredPolygons.remove(i62);
            }
        }
        // targetPath is rebuilt from the deduplicated polygons, with one pair per consecutive
        // vertex pair.
        this.targetPath.clear();
        for (int j9 = this.filteredPolygons.size() - 1; j9 >= 0; j9--) {
            Polygon temp2 = (Polygon) this.filteredPolygons.get(j9);
            for (int l2 = 0; l2 < temp2.vertices.length - 1; l2++) {
                Position temp0 = temp2.vertices[l2];
                Position temp1 = temp2.vertices[l2 + 1];
                this.targetPath.add(new Position[]{temp0, temp1});
            }
        }
    }

    private boolean findRoute(int index1, int index2, Vector array, Vector borders) {
        boolean stop = false;
        // Reaching the goal adds nothing. A failed search leaves borders unchanged, since boxes
        // are inserted only on success.
        if (index1 == index2) {
            stop = true;
        } else {
            for (int i = 0; i < array.size(); i++) {
                short[] ary = (short[]) array.elementAt(i);
                if (ary[0] == index1) {
                    Vector v = new Vector();
                    v.addAll(array);
                    v.remove(i);
                    // Each entry links node ary[0] to node ary[5] and can be walked from either
                    // end. The copy without entry i keeps a branch from reusing that entry.
                    if (findRoute(ary[5], index2, v, borders)) {
                        // This is set while the recursion unwinds, so the last write comes from
                        // the outermost call. It leaves the index, in the caller's array, of the
                        // first entry on the found route.
                        probeStep = i;
                        SelectionBox env = new SelectionBox(0, 0);
                        // The half of the entry on the current node's side becomes the box.
                        // Inserting at 0 while unwinding leaves borders ordered from index1 to
                        // index2.
                        env.setBounds(ary[0], ary[1], ary[2], ary[3], ary[4]);
                        borders.insertElementAt(env, 0);
                        return true;
                    }
                } else if (ary[5] == index1) {
                    Vector v = new Vector();
                    v.addAll(array);
                    v.remove(i);
                    if (findRoute(ary[0], index2, v, borders)) {
                        probeStep = i;
                        SelectionBox env = new SelectionBox(0, 0);
                        env.setBounds(ary[5], ary[6], ary[7], ary[8], ary[9]);
                        borders.insertElementAt(env, 0);
                        return true;
                    }
                }
            }
        }
        return stop;
    }

    /**
     * This is true when segment p1-p2 crosses any edge between consecutive vertices of a blocking
     * polygon. With no blocking polygons, it is false.
     */
    public static boolean isOnPath(Position p1, Position p2) {
        boolean intersect = false;
        for (int i5 = 0; i5 < updateCurrent().blockingPolygons.size(); i5++) {
            Polygon temp1 = (Polygon) updateCurrent().blockingPolygons.get(i5);
            int i2 = 0;
            while (true) {
                if (i2 >= temp1.vertices.length - 1) {
                    break;
                }
                Position intertemp = GameUtil.intersectSegments(p1, p2, temp1.vertices[i2], temp1.vertices[i2 + 1]);
                if (intertemp != null) {
                    return true;
                }
                i2++;
            }
        }
        return intersect;
    }

    /**
     * This reads two strings and queues them as event 2. A read failure drops the event silently;
     * the handlers below do the same for their own codes.
     */
    public static void relayCode2(Packet packet) {
        try {
            BufferCursor.pushEvent(2, packet.readString(), packet.readString());
        } catch (Exception ex) {
        }
    }

    public static void relayCode3(Packet packet) {
        try {
            BufferCursor.pushEvent(3, packet.readString(), packet.readString());
        } catch (Exception ex) {
        }
    }

    public static void relayCode4(Packet packet) {
        try {
            BufferCursor.pushEvent(4, packet.readString(), packet.readString());
        } catch (Exception ex) {
        }
    }

    public static void relayCode5(Packet packet) {
        try {
            BufferCursor.pushEvent(5, packet.readString(), packet.readString());
        } catch (Exception ex) {
        }
    }

    public static void relayCode7(Packet packet) {
        try {
            BufferCursor.pushEvent(7, packet.readString(), packet.readString());
        } catch (Exception ex) {
        }
    }

    public static void relayStrings(Packet packet) {
        try {
            String a = packet.readString();
            String b = packet.readString();
            String c = "";
            // The third string is optional. When it cannot be read, both stored sender names are
            // reset and c stays empty.
            try {
                c = packet.readString();
            } catch (Exception ex) {
                onlineRequestSender = "";
                BufferCursor.senderName = "";
            }
            // The sender is adopted only when a third string arrived and either it or the first
            // string equals onlineRequestSender.
            if (c.length() > 0 && onlineRequestSender.length() > 0 && (c.equals(onlineRequestSender) || a.equals(onlineRequestSender))) {
                BufferCursor.senderName = onlineRequestSender;
            }
            BufferCursor.pushEvent(6, a, b, c);
        } catch (Exception ex2) {
        }
    }

    public static void clearSlots(Packet packet) {
        try {
            Screen2 template = updateCurrent().getCurrent();
            // Open bag or item-set screens are closed before any slot is cleared.
            if (template instanceof BagPage) {
                ((BagPage) template).goBack();
            } else if (template instanceof ItemSetScreen) {
                ((ItemSetScreen) template).goBack();
            } else if (template instanceof MessageComposeScreen) {
                // the letter is sent with its attachment: the form lets go of it without putting it back
                ((MessageComposeScreen) template).clearForm();
            }
            // The count is a signed byte, so values above 127 read as negative and clear nothing.
            byte slotCount = packet.readByte();
            for (int ii = 0; ii < slotCount; ii++) {
                int index = packet.readShort();
                // An out-of-range index throws, and the slots cleared before it stay cleared.
                Player.getInstance().inventory[index] = null;
            }
        } catch (Exception ex) {
            GameUtil.handleError();
        }
    }

    public static void triggerEntry(Packet packet) {
        try {
            short target = packet.readShort();
            for (int t3 = 0; t3 < updateCurrent().sellables.size(); t3++) {
                Spell s2 = (Spell) updateCurrent().sellables.elementAt(t3);
                // Only the first spell whose priority matches is affected. If nothing matches,
                // nothing happens.
                if (s2.priority == target) {
                    s2.startCooldown();
                    return;
                }
            }
        } catch (Exception ex) {
            GameUtil.handleError();
        }
    }

    public static void stopEntry(Packet packet) {
        try {
            short target = packet.readShort();
            for (int t3 = 0; t3 < updateCurrent().sellables.size(); t3++) {
                Spell s2 = (Spell) updateCurrent().sellables.elementAt(t3);
                if (s2.priority == target) {
                    s2.resetCooldown();
                    return;
                }
            }
        } catch (Exception ex) {
            GameUtil.handleError();
        }
    }

    /**
     * The instance is created lazily on the first call and is shared by every static handler here.
     */
    public static PacketHandler updateCurrent() {
        if (instance == null) instance = new PacketHandler();
        return instance;
    }

    public static PacketHandler getInstance() {
        return updateCurrent();
    }
    public static boolean showNames;
    public static boolean showEffects;
    public static String pendingName = "";
    public static String pendingText = "";
    public boolean ready;
    public boolean busy;
    public MapObject target;
    public int scrollOffset;
    public long lastUpdate;
    public short channel;
    private ActionButton closeButton;
    private boolean targetPending;
    private int frameCounter;
    public long lastTick;
    public int tickCount;
    public short viewX;
    public short viewY;
    public short viewZoom;
    public Vector messages;
    public Vector notices;
    public Vector pendingActions;
    private int selectedTab;
    public Vector players;
    private Vector effectList;
    public Vector projectiles;
    public Vector drops;
    private Vector portals;

    public static void selectTarget(int npcId) {
        int mapIndex = 0;
        Cursor2 travel = new Cursor2(npcId, -1, -1, -1, 0, 0);
        if (travel.anchor >= 0) {
            for (int i = 0; i < getInstance().cardSlots.size(); i++) {
                if (((AnimatedSprite) getInstance().cardSlots.elementAt(i)).kind == travel.anchor) {
                    travel.current = getInstance().mapId;
                    break;
                }
            }
            // NPC is not on this map: pick another unlocked map with the shortest route (a route
            // from this map to itself never ends: splitRoutes runs out of nodes and throws)
            if (travel.current < 0) {
                Vector bestRoute = null;
                for (; mapIndex < GameData.getInstance().texts.length; mapIndex++) {
                    if (GameData.getInstance().texts[mapIndex].isAvailable() && GameData.getInstance().texts[mapIndex].id != getInstance().mapId) {
                        Vector route = getInstance().splitRoutes(GameData.collectShorts(), getInstance().mapId, GameData.getInstance().texts[mapIndex].id, true);
                        // The first unlocked map is always taken as a starting choice. A later map
                        // replaces it only when its route is non-empty and strictly shorter, so on
                        // a tie the earlier map in GameData order wins.
                        if (bestRoute == null || route.size() > 0 && route.size() < bestRoute.size()) {
                            travel.current = GameData.getInstance().texts[mapIndex].id;
                            bestRoute = route;
                        }
                    }
                }
            }
        }
        // This is assigned even when npcId is negative or nothing matched. In that case mapId
        // stays -1.
        getInstance().pendingAction = travel;
    }

    public static void onHpUpdate(Packet packet, Player avatar) {
        // Style 3 is used for an avatar passed in by the caller. Style 0 is used when the avatar
        // is looked up from the id in the packet.
        int style = 3;
        try {
            if (avatar == null) {
                avatar = getInstance().findCharacter(packet.readInt());
                style = 0;
            }
            // The reads must follow the packet layout: an optional character id, then hp, and then
            // two respawn shorts only when hp is zero or below. Reading the respawn shorts on a
            // living update would misalign the packet.
            int hp = packet.readInt();
            // Only a drop in hp shows a floating number. For example, hp going from 100 to 70
            // shows "30". Healing is applied silently.
            if (hp < avatar.hp) {
                FloatingText.addPopup("" + (avatar.hp - hp), avatar, avatar.height + 28, style);
            }
            avatar.hp = hp;
            if (avatar.hp <= 0) {
                avatar.spawnX = packet.readShort();
                avatar.spawnY = packet.readShort();
                avatar.beginRespawn("");
            }
        } catch (Exception e) {
            GameUtil.logError();
        }
    }

    private static void sendItemRemove(Item item) {
        try {
            Packet packet = new Packet((byte) 119);
            packet.writeShort(item.sortIndex);
            packet.send();
        } catch (Exception e) {
            GameUtil.logError();
        }
    }

    private void buildActionMenu(Player avatar) {
        Vector entries = new Vector<>();
        // Inside a non-empty party, only the leader may add someone who is not yet a member.
        // Without a party, the invite is always offered.
        if (store != null && !store.isEmpty()) {
            if (store.isLeader() && !store.containsName(avatar.name)) {
                entries.addElement(new MenuEntry(50, Strings.ADD_TO_PARTY));
            }
        } else {
            entries.addElement(new MenuEntry(50, Strings.INVITE_TO_PARTY));
        }
        if (!hasStatus(avatar.name)) {
            entries.addElement(new MenuEntry(51, Strings.ADD_FRIEND));
        }
        entries.addElement(new MenuEntry(54, Strings.VIEW_PROFILE));
        entries.addElement(new MenuEntry(53, Strings.SEND_MESSAGE));
        entries.addElement(new MenuEntry(55, Strings.TRADE));
        entries.addElement(new MenuEntry(59, Strings.PRIVATE_CHAT));
        // A duel needs both characters in mode 0, the player without an opponent, and the other
        // character not busy.
        if (Player.getInstance().faceStyle == 0 && avatar.faceStyle == 0 && Player.getInstance().lastMapId == -1 && !avatar.isAway) {
            entries.addElement(new MenuEntry(52, Strings.DUEL));
        }
        if (Player.getInstance().faceStyle != 1 && Player.getInstance().lastMapId == -1 && !avatar.isAway) {
            entries.addElement(new MenuEntry(58, Strings.CHALLENGE));
        }
        // A join request needs the player to be guildless and the other character to hold guild
        // rank 3 or higher. The invite below needs the reverse.
        if (Player.getInstance().activeMission == null && avatar.activeMission != null && avatar.activeMission.priority >= 3) {
            entries.addElement(new MenuEntry(60, Strings.REQUEST_GUILD_JOIN));
        }
        if (Player.getInstance().activeMission != null && Player.getInstance().activeMission.priority >= 3 && avatar.activeMission == null) {
            entries.addElement(new MenuEntry(61, Strings.GUILD_INVITE));
        }
        // labels and ids are filled in the same order so the menu can map a chosen label back to
        // its action id.
        String[] labels = new String[entries.size()];
        int[] ids = new int[entries.size()];
        for (int i = 0; i < entries.size(); i++) {
            MenuEntry entry = (MenuEntry) entries.elementAt(i);
            labels[i] = entry.label;
            ids[i] = entry.id;
        }
        pushScreen(new SubMenuScreen(this, "", labels, ids, avatar)); // its title bar names the player
    }

    public static void sendFriendRequest(String name) {
        try {
            Packet packet = new Packet((byte) 41);
            packet.writeString(name);
            packet.send();
        } catch (Exception e) {
            GameUtil.logError();
        }
    }

    private boolean findNearestInteractable(boolean ignoreFilters) {
        boolean found = false;
        if (!ShopMenu.getInstance().isBlocked()) {
            targetPending = false;
            // The list is sorted first so that the first candidate passing the checks becomes the
            // target. Order decides which target is chosen.
            Collections.sort(bullets, MapObject.distanceOrder);
            // The search range is the skill range when it exceeds 200, otherwise 200. A skill
            // range of 150 searches 200, and a range of 260 searches 260.
            short range = Player.getInstance().currentSkill != null && Player.getInstance().currentSkill.tier > 200 ? Player.getInstance().currentSkill.tier : (short) 200;
            for (int i = 0; i < bullets.size(); i++) {
                MapObject candidate = (MapObject) bullets.elementAt(i);
                if (!ignoreFilters) {
                    if (candidate instanceof AnimatedSprite) {
                        continue;
                    }
                    if (candidate instanceof Player) {
                        Player other = (Player) candidate;
                        // on these map types, players in state 4, allies and players with buff 46 are skipped
                        if (getInstance().getMapTile().kind == 6 || getInstance().getMapTile().kind == 10 || getInstance().getMapTile().kind == 7) {
                            if (other.state4 == 4 || store != null && store.containsName(other.name)) {
                                // A skipped avatar clears the current target. If no later
                                // candidate matches, the method returns with target null.
                                target = null;
                                continue;
                            }
                            int buffIndex = 0;
                            int hasBuff;
                            while (true) {
                                if (buffIndex >= other.effects.size()) {
                                    hasBuff = 0;
                                    break;
                                }
                                if (((TimedBar) other.effects.elementAt(buffIndex)).slot == 46) {
                                    target = null;
                                    hasBuff = 1;
                                    break;
                                }
                                buffIndex++;
                            }
                            if (hasBuff != 0) {
                                continue;
                            }
                        }
                    } else if (candidate instanceof Enemy && getInstance().mapId == 41) {
                        continue;
                    }
                }
                int distance = GameUtil.distance(candidate.posX, candidate.posY, Player.getInstance().posX, Player.getInstance().posY);
                // Without a selected skill no creature can be chosen. Only ground items within 50
                // units remain selectable. A player is taken only when it may be attacked
                // (canAttack), the rule auto-hunt and handleTarget keep to.
                if ((candidate instanceof Enemy && ((Enemy) candidate).isAttackable() || candidate instanceof Player && canAttack((Player) candidate)) && !(candidate instanceof Enemy ? ((Enemy) candidate).isDead() : candidate.state4 == 4) && Player.getInstance().currentSkill != null && distance < range) {
                    target = candidate;
                    return true;
                }
                if (candidate instanceof FloatingItem && distance < 50) {
                    target = candidate;
                    return true;
                }
            }
        }
        // found is never set true here. Every match returns true directly, so reaching this line
        // means nothing matched, or ShopMenu was blocked and target was left untouched.
        return found;
    }

    public static void onGoldUpdate(Packet packet) {
        try {
            int oldGold = Player.getInstance().strength;
            Player.getInstance().strength = packet.readInt();
            // Only an increase is reported, in the log, as a toast and as floating text. Going
            // from 1000 to 1250 shows "+250". A decrease is applied silently.
            if (oldGold < Player.getInstance().strength) {
                String message = Strings.RECEIVED + " " + GameUtil.formatInt(Player.getInstance().strength - oldGold) + " " + Strings.GOLD;
                BufferCursor.addMessage(7, Strings.SYSTEM, message);
                GameData.getInstance().getScreen().showStatus(message, -1);
                FloatingText.addPopup("+" + GameUtil.formatInt(Player.getInstance().strength - oldGold), Player.getInstance(), Player.getInstance().textOffset, 12);
            }
        } catch (Exception e) {
            GameUtil.logError();
        }
    }

    public static void onInventoryItems(Packet packet) {
        try {
            short count = packet.readShort();
            for (int i = 0; i < count; i++) {
                Item item = new Item();
                item.readFrom(packet);
                // An obtainedTime of 0 clears the slot. An out-of-range slot throws partway through,
                // leaving the earlier items applied and logging the error.
                if (item.obtainedTime == 0L) {
                    Player.getInstance().inventory[item.sortIndex] = null;
                } else {
                    Player.getInstance().inventory[item.sortIndex] = item;
                }
            }
        } catch (Exception e) {
            GameUtil.logError();
        }
    }

    public static void onMpUpdate(Packet packet, Player avatar) {
        try {
            if (avatar == null) {
                avatar = getInstance().findCharacter(packet.readInt());
            }
            // maxMp precedes mp in the packet.
            avatar.maxMp = packet.readInt();
            avatar.mp = packet.readInt();
        } catch (Exception e) {
            GameUtil.logError();
        }
    }

    public static void openMailTo(String name) {
        try {
            MailboxScreen screen = new MailboxScreen(getInstance());
            screen.replyTo((SaveRecord) null);
            screen.recipientField.setText(name);
            getInstance().pushScreen(screen);
        } catch (Exception e) {
            GameUtil.logError();
        }
    }

    public static void onItemsReceived(Packet packet) {
        try {
            short count = packet.readShort();
            for (int i = 0; i < count; i++) {
                Item item = new Item();
                item.readFrom(packet);
                // gained is the new stack size minus what the slot held before. A slot with 5
                // updated to 8 reports "Received 3". This must be computed before the slot is
                // overwritten.
                int gained = item.getEnchantLevel();
                if (Player.getInstance().inventory[item.sortIndex] != null) {
                    gained -= Player.getInstance().inventory[item.sortIndex].getEnchantLevel();
                }
                Player.getInstance().inventory[item.sortIndex] = item;
                // An obtainedTime of 0 marks an emptied slot. The item is stored first and then cleared,
                // so no message is shown for it.
                if (item.obtainedTime == 0L) {
                    Player.getInstance().inventory[item.sortIndex] = null;
                } else {
                    BufferCursor.addMessage(7, Strings.SYSTEM, Strings.RECEIVED + " " + gained + " " + item.getTemplate().name);
                    GameData.getInstance().getScreen().showStatus(Strings.RECEIVED + " " + gained + " " + item.getTemplate().name, -1);
                }
            }
        } catch (Exception e) {}
    }

    public static void onMpChange(Packet packet, Player avatar) {
        try {
            (avatar == null ? getInstance().findCharacter(packet.readInt()) : avatar).mp = packet.readInt();
        } catch (Exception e) {
            GameUtil.logError();
        }
    }

    public static void sendFriendRemove(String name) {
        try {
            Packet packet = new Packet((byte) 79);
            packet.writeString(name);
            packet.send();
        } catch (Exception e) {
            GameUtil.logError();
        }
    }

    public static void onItemSold(Packet packet) {
        try {
            Player.getInstance();
            // The coin total is read before the slot to clear, matching the packet order.
            Player.updateVitality(packet.readInt(), true);
            short slot = packet.readShort();
            Player.getInstance().inventory[slot] = null;
            // The market panel's item now stands in the market (its slot is the one emptied), so the panel
            // lets go of it without putting it back; a sale of another slot (to an NPC) leaves it there.
            Screen2 panel = updateCurrent().getCurrent();
            if (panel instanceof TrainingPanel && ((TrainingPanel) panel).pendingItem != null && ((TrainingPanel) panel).pendingItem.sortIndex == slot) ((TrainingPanel) panel).clearAmount();
        } catch (Exception e) {
            GameUtil.logError();
        }
    }

    public static void sendPartyInvite(String name) {
        try {
            Packet packet = new Packet((byte) 34);
            packet.writeString(name);
            packet.send();
        } catch (Exception e) {
            GameUtil.logError();
        }
    }

    public static void sendSlotSelect(int id) {
        try {
            Packet packet = new Packet((byte) 122);
            // Packet 122 carries bytes, as sendIntPair writes it.
            packet.writeByte(id);
            packet.send();
        } catch (Exception e) {}
    }

    public static void onItemSplit(Packet packet) {
        try {
            // The reads follow the packet order: source slot, source quantity, destination slot,
            // destination quantity. The destination gets a copy of the source item taken after the
            // source quantity is set, and then its own quantity and slot. For example, 10 in slot
            // 2 split to 6 and 4 gives slot 2 = 6 and slot 5 = 4.
            short fromSlot = packet.readShort();
            int fromQuantity = packet.readInt();
            Player.getInstance().inventory[fromSlot].setEnchantLevel(fromQuantity);
            Player.getInstance().inventory[fromSlot].sortIndex = fromSlot;
            short toSlot = packet.readShort();
            int toQuantity = packet.readInt();
            Player.getInstance().inventory[toSlot] = Player.getInstance().inventory[fromSlot].copy();
            Player.getInstance().inventory[toSlot].setEnchantLevel(toQuantity);
            Player.getInstance().inventory[toSlot].sortIndex = toSlot;
        } catch (Exception e) {}
    }

    public static void sendTradeRequest(String name) {
        try {
            Packet packet = new Packet((byte) 39);
            packet.writeString(name);
            packet.send();
        } catch (Exception e) {
            GameUtil.logError();
        }
    }

    public static void sendGuildInvite(String name) {
        try {
            Packet packet = new Packet((byte) 86);
            packet.writeString(name);
            packet.send();
        } catch (Exception e) {
            GameUtil.logError();
        }
    }

    // The senders below are called from the player and chat menus (and MapScreen) but no piece
    // declares them. Each is written like the name senders above (type byte, then the string);
    // the type bytes are guesses: no code in the tree sends them, so they were taken from the
    // unused ones. sendCommandString: the TRADE entry (55) of buildActionMenu; the server opens
    // the trade window with handlePacket subtype 49.
    public static void sendCommandString(String name) {
        try {
            Packet packet = new Packet((byte) 33);
            packet.writeString(name);
            packet.send();
        } catch (Exception e) {
            GameUtil.logError();
        }
    }

    // PRIVATE_CHAT entry (59) of buildActionMenu and chat action 6005; type byte guessed.
    public static void sendSpeech(String name) {
        try {
            Packet packet = new Packet((byte) 29);
            packet.writeString(name);
            packet.send();
        } catch (Exception e) {
            GameUtil.logError();
        }
    }

    // VIEW_PROFILE (54): the server answers with the player record that handleNewPlayer reads
    // and shows in a MenuScreen. Type byte guessed.
    public static void showPlayerInfo(String name) {
        try {
            Packet packet = new Packet((byte) 51);
            packet.writeString(name);
            packet.send();
        } catch (Exception e) {
            GameUtil.logError();
        }
    }

    // InventoryScreen3's member action 55; type byte guessed.
    public static void sendSayRequest(String name) {
        try {
            Packet packet = new Packet((byte) 50);
            packet.writeString(name);
            packet.send();
        } catch (Exception e) {
            GameUtil.logError();
        }
    }

    // MapScreen's travel list: the chosen map id, as a short. Type byte guessed.
    public static void sendStringCommand(short mapId) {
        try {
            Packet packet = new Packet((byte) 52);
            packet.writeShort(mapId);
            packet.send();
        } catch (Exception e) {
            GameUtil.logError();
        }
    }

    private static void sendTransactionRequest(int slot, int amount) {
        try {
            Packet packet = new Packet((byte) 53);
            packet.writeShort(slot);
            // Packet 53 is (short, byte), as SubMenuScreen sends an NPC menu choice.
            packet.writeByte(amount);
            packet.send();
        } catch (Exception e) {
            GameUtil.logError();
        }
    }

    /** Moves an item from the inventory into the reserve bag, stacking onto an existing reserve item. */
    public static void onItemStored(Packet packet) {
        try {
            short fromSlot = packet.readShort();
            short toSlot = packet.readShort();
            // The source slot is cleared before the merge. If the destination already holds an
            // item, only its quantity grows and this item object is dropped. For example, 20
            // stored plus 5 moved gives 25. Otherwise the same object moves and its slot is
            // renumbered.
            Item item = Player.getInstance().inventory[fromSlot];
            Player.getInstance().inventory[fromSlot] = null;
            if (Player.getInstance().reserve[toSlot] != null) {
                Player.getInstance().reserve[toSlot].setEnchantLevel(Player.getInstance().reserve[toSlot].getEnchantLevel() + item.getEnchantLevel());
            } else {
                Player.getInstance().reserve[toSlot] = item;
                Player.getInstance().reserve[toSlot].sortIndex = toSlot;
            }
        } catch (Exception e) {}
    }

    private void layoutDialog(int mode) {
        int index = 0;
        // Every panel element is removed before re-adding, so switching modes does not leave stale
        // or duplicate elements on screen.
        toolPanel.items.clear();
        removeItem(backButton);
        removeItem(chatInput);
        for (int i = 0; i < slotButtons.length; i++) {
            removeItem(slotButtons[i]);
        }
        removeItem(menuHandler);
        removeItem(dialogBox);
        removeItem(buffers);
        // All positions are offsets from the frame, so moving the frame moves the whole panel.
        short x = backButton.posX;
        short y = backButton.posY;
        slotButtons[0].set(x + 36, y);
        slotButtons[1].set(x + 18, y);
        slotButtons[2].set(x + 82, y + 84);
        slotButtons[3].set(x + 101, y + 84);
        chatInput.set(x + 20, y + 82 - 1);
        buffers.set(x + 2, y + 80);
        menuHandler.set(x, y + 16);
        // The summary and log panels share one position. Only one of them is added, depending on
        // the mode.
        dialogBox.set(x, y + 16);
        this.mode = mode;
        toolPanel.addItemFirst(backButton);
        toolPanel.addItemFirst(slotButtons[0]);
        toolPanel.addItemFirst(slotButtons[1]);
        // Mode 0 shows the summary. Any other mode shows the log, details, portrait and the two
        // extra buttons.
        if (mode == 0) {
            slotButtons[0].text = Strings.SHOW_DETAILS;
            toolPanel.addItemFirst(menuHandler);
        } else {
            slotButtons[0].text = Strings.SHOW_SUMMARY;
            toolPanel.addItemFirst(dialogBox);
            toolPanel.addItemFirst(buffers);
            toolPanel.addItemFirst(chatInput);
            toolPanel.addItemFirst(slotButtons[2]);
            toolPanel.addItemFirst(slotButtons[3]);
        }
        for (; index < toolPanel.items.size(); index++) {
            addItem((DrawableElement) toolPanel.items.elementAt(index));
        }
        // Focus is reset after the rebuild because the previously focused element may have been
        // removed.
        bringToFront(toolPanel.getLastItem());
    }

    /** Moves an item from the reserve bag into the inventory, stacking onto an existing inventory item. */
    public static void onItemRetrieved(Packet packet) {
        try {
            short fromSlot = packet.readShort();
            short toSlot = packet.readShort();
            // This mirrors onItemStored with inventory and reserve swapped. The source is cleared
            // first, then the item either stacks onto the occupant or moves and is renumbered.
            Item item = Player.getInstance().reserve[fromSlot];
            Player.getInstance().reserve[fromSlot] = null;
            if (Player.getInstance().inventory[toSlot] != null) {
                Player.getInstance().inventory[toSlot].setEnchantLevel(Player.getInstance().inventory[toSlot].getEnchantLevel() + item.getEnchantLevel());
            } else {
                Player.getInstance().inventory[toSlot] = item;
                Player.getInstance().inventory[toSlot].sortIndex = toSlot;
            }
        } catch (Exception e) {}
    }

    private Enemy findBuildingById(int id) {
        // This is a linear scan by id and returns null when no monster matches.
        Enemy monster;
        for (int i = 0; i < effectList.size(); i++) {
            monster = (Enemy) effectList.elementAt(i);
            if (monster.id == id) {
                return monster;
            }
        }
        monster = null;
        return monster;
    }

    public static void onItemUpdate(Packet packet) {
        try {
            Item item = new Item();
            item.readFrom(packet);
            int gained = item.getEnchantLevel();
            if (Player.getInstance().inventory[item.sortIndex] != null) {
                gained -= Player.getInstance().inventory[item.sortIndex].getEnchantLevel();
            }
            Player.getInstance().inventory[item.sortIndex] = item;
            if (item.obtainedTime == 0L) {
                Player.getInstance().inventory[item.sortIndex] = null;
            } else if (item.templateId < 269 || item.templateId > 273) {
                BufferCursor.addMessage(7, Strings.SYSTEM, Strings.RECEIVED + " " + gained + " " + item.getTemplate().name);
                GameData.getInstance().getScreen().showStatus(Strings.RECEIVED + " " + gained + " " + item.getTemplate().name, -1);
            }
        } catch (Exception e) {}
    }

    public static void onInventoryList(Packet packet) {
        try {
            int index = 0;
            // All slots are emptied first, so any item missing from the packet disappears.
            // inventoryLimit precedes the item count in the packet.
            for (int i = 0; i < Player.getInstance().inventory.length; i++) {
                Player.getInstance().inventory[i] = null;
            }
            Player.getInstance().weight = packet.readInt();
            short count = packet.readShort();
            for (; index < count; index++) {
                Item item = new Item();
                item.readFrom(packet);
                Player.getInstance().inventory[item.sortIndex] = item;
            }
        } catch (Exception e) {}
    }

    public final void closeCurrentPanel() {
        try {
            Screen2 window = getCurrent();
            // Only a wait window on top of the stack is closed. One lower down is left open.
            if (window instanceof ProgressDialog) {
                ((ProgressDialog) window).goBack();
            }
        } catch (Exception e) {
            GameUtil.logError();
        }
    }

    public final void onMarketListings(Packet packet) {
        try {
            // The old length is captured before the array is replaced, for the comparison below.
            int oldCount = getInstance().marketListings.length;
            short page = packet.readShort();
            getInstance().marketListings = new LogEntry[packet.readShort()];
            for (int i = 0; i < getInstance().marketListings.length; i++) {
                getInstance().marketListings[i] = new LogEntry();
                getInstance().marketListings[i].time = packet.readLong();
                getInstance().marketListings[i].message = packet.readString();
                getInstance().marketListings[i].kind = packet.readInt();
                getInstance().marketListings[i].count = packet.readInt();
                getInstance().marketListings[i].item = new Item();
                getInstance().marketListings[i].item.readFrom(packet);
            }
            Screen2 window = getCurrent();
            if (window instanceof TrainingPanel) {
                TrainingPanel screen = (TrainingPanel) window;
                // The page is accepted when the new list has entries or its length changed. An
                // empty result following an equally empty list leaves the page as it was and only
                // shows the empty-market toast. For example, 0 entries after 0 shows the toast,
                // while 0 entries after 12 accepts the page.
                if (getInstance().marketListings.length > 0) {
                    screen.page = page;
                } else if (oldCount != getInstance().marketListings.length) {
                    screen.page = page;
                } else {
                    GameData.getInstance().getScreen().showStatus(Strings.MARKET_EMPTY, -2560);
                }
                screen.buildPrimaryList();
            }
        } catch (Exception e) {}
    }

    public final boolean isBusyState() {
        try {
            return getMapTile().kind == 4 || getMapTile().kind == 5 || getMapTile().kind == 7 || getMapTile().kind == 8 || getMapTile().kind == 6 || getMapTile().kind == 9 || getMapTile().kind == 10
                    || getMapTile().kind == 12;
        } catch (Exception e) {}
        return false;
    }

    public final void onMyListings(Packet packet) {
        try {
            getInstance().myListings = new LogEntry[packet.readShort()];
            for (int i = 0; i < getInstance().myListings.length; i++) {
                getInstance().myListings[i] = new LogEntry();
                getInstance().myListings[i].time = packet.readLong();
                // This packet carries no seller name, so the player's own name is filled in.
                getInstance().myListings[i].message = Player.getInstance().name;
                getInstance().myListings[i].kind = packet.readInt();
                getInstance().myListings[i].count = packet.readInt();
                getInstance().myListings[i].item = new Item();
                getInstance().myListings[i].item.readFrom(packet);
            }
            Screen2 window = getCurrent();
            if (window instanceof TrainingPanel) {
                ((TrainingPanel) window).buildSecondaryList();
            }
        } catch (Exception e) {}
    }

    public final void onMailList(Packet packet) {
        try {
            // The list is cleared before reading, so a failure partway leaves only the mails read
            // so far.
            getInstance().foes.clear();
            short count = packet.readShort();
            for (int i = 0; i < count; i++) {
                SaveRecord mail = new SaveRecord();
                mail.read(packet);
                getInstance().foes.add(mail);
            }
            Screen2 window = getCurrent();
            if (window instanceof MailboxScreen) {
                ((MailboxScreen) window).buildRows();
            }
        } catch (Exception e) {}
    }

    public final void onExperience(Packet packet) {
        try {
            long exp = packet.readLong();
            Player avatar = Player.getInstance();
            // The character id is optional in the packet. If reading it or the lookup throws, the
            // experience is applied to the player.
            try {
                avatar = findCharacter(packet.readInt());
            } catch (Exception e) {}
            // The level is taken before exp is updated so a level change can be detected
            // afterwards.
            int oldLevel = avatar.getLevel();
            if (!avatar.isHidden) {
                // Gains and losses are shown only for visible characters, and only a loss is also
                // written to the message log. Going from 500 to 450 shows "-50".
                if (exp - avatar.experience > 0L) {
                    FloatingText.addPopup("+" + (exp - avatar.experience), avatar, avatar.textOffset, 6);
                } else if (exp - avatar.experience < 0L) {
                    BufferCursor.addMessage(7, Strings.SYSTEM, Strings.LOST + " " + GameUtil.formatLong(exp - avatar.experience) + " " + Strings.EXPERIENCE);
                    FloatingText.addPopup("" + (exp - avatar.experience), avatar, avatar.textOffset, 6);
                }
            }
            avatar.experience = exp;
            // level changed: play animation 84 at the character
            if (avatar.getLevel() != oldLevel) {
                avatar.commands.addElement(new SkillEffect(84, avatar.posX, avatar.posY));
            }
            menuHandler.markDirty();
        } catch (Exception e) {}
    }

    public final void onTradeComplete(Packet packet) {
        try {
            Screen2 window = getCurrent();
            for (Object open : screenStack) if (open instanceof StorageWindow) window = (Screen2) open; // also under its amount dialog, which its close takes along
            if (window instanceof StorageWindow) {
                ((StorageWindow) window).goBack();
            }
            Player.getInstance();
            Player.updateStrength(packet.readInt(), true);
            short count = packet.readShort();
            // The trade result replaces the whole inventory. Slots are cleared before the listed
            // items are placed.
            for (int i = 0; i < Player.getInstance().inventory.length; i++) {
                Player.getInstance().inventory[i] = null;
            }
            for (int i = 0; i < count; i++) {
                Item item = new Item();
                item.readFrom(packet);
                Player.getInstance().inventory[item.sortIndex] = item;
            }
            GameData.getInstance().getScreen().showStatus(Strings.TRADE_COMPLETE, -2560);
        } catch (Exception e) {}
    }

    public final void onTradeConfirm(Packet packet) {
        try {
            Screen2 window = getCurrent();
            if (window instanceof StorageWindow) {
                StorageWindow screen = (StorageWindow) window;
                screen.rightProgress = 1;
                // The partner's items are written from index 0 and are read only while the trade
                // screen is on top. Otherwise the packet body is left unread.
                screen.rightMoney = packet.readInt();
                byte count = packet.readByte();
                for (int i = 0; i < count; i++) {
                    screen.rightItems[i] = new Item();
                    screen.rightItems[i].readFrom(packet);
                }
                // both sides confirmed: start the countdown
                if (screen.progress == screen.rightProgress) {
                    // This is 5999 ms from now, just under six seconds.
                    screen.deadline = GameUtil.now() + 5999L;
                }
            }
        } catch (Exception e) {}
    }

	private RingMenu sidePanel;

	private RingMenu friendButton;

	private RingMenu toolPanel;

	private RingMenu leftButton;

	public PanelItem playerState;

	private EventQueue chatInput;

	private BoardScreen buffers;

	private RingMenu rightPanel;

	// Friend added: this layout (string, byte, bool) is the one Player.readWorldState reads; the
	// copies reading (string, ubyte) and (string, bool) were dropped.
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
				panel1.goBack();
				panel1.owner.syncState();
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

	// Friend changed: kept over a copy reading (string, bool), for the same reason as handleSortAdd.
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
				attachPanel.goBack();
				attachPanel.owner.syncState();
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
			config.resultType = packet.readByte();
			config.resultIndex = packet.readByte();
			config.position = packet.readByte();
			config.pending = packet.readBoolean();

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
				((BonusWheelPanel) panel).selectItem(config.resultIndex);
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
			config.resultType = packet.readByte();
			config.resultIndex = packet.readByte();
			config.position = packet.readByte();
			config.pending = packet.readBoolean();

			final Screen2 panel = updateCurrent().getCurrent();
			if (panel instanceof BonusWheelPanel)
			{
				((BonusWheelPanel) panel).selectItem(config.resultIndex);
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
			if (target.mapLayer != Player.getInstance().mapLayer)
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

			if (target.mapLayer != Player.getInstance().mapLayer)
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
			// Each found route drops the node at probeStep from the caller's own list, so the
			// loop ends once no route remains. The caller's Vector comes back shorter, and
			// allNodes keeps the full set for extendRoutes.
			nodes.remove(probeStep);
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
		if (isIdle())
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
						playerState.timer = -2;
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
									Player.getInstance().requestRevive();
									accepted = false;
								}
								else if (character.action != null || character.isActionBlocked())
								{
									accepted = false;
								}
								else
								{
									Player.getInstance().stopMoving();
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
										final Spawner waypoint = new Spawner((short) (character.posX + character.moveSpeed), (short) (character.posY - character.moveSpeed), character.moveSpeed, character.moveSpeed);
										// The waypoint becomes the target only when moveWithin
										// returns false. Otherwise the press is rejected and input
										// is refreshed.
										if (!character.redirectIfBlocked(waypoint.posX, waypoint.posY, character.moveSpeed))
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
									Player.getInstance().requestRevive();
									accepted = false;
								}
								else if (character.action != null || character.isActionBlocked())
								{
									accepted = false;
								}
								else
								{
									Player.getInstance().stopMoving();
									if (character.direction != 3)
									{
										character.direction = 3;
									}
									else
									{
										character.state4 = 2;
										updateCurrent().input.setEnabled(true);
										final Spawner waypoint = new Spawner((short) (character.posX - character.moveSpeed), (short) (character.posY - character.moveSpeed), character.moveSpeed, character.moveSpeed);
										if (!character.redirectIfBlocked(waypoint.posX, waypoint.posY, character.moveSpeed))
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
									Player.getInstance().requestRevive();
									accepted = false;
								}
								else if (character.action != null || character.isActionBlocked())
								{
									accepted = false;
								}
								else
								{
									Player.getInstance().stopMoving();
									if (character.direction != 3)
									{
										character.direction = 3;
									}
									else
									{
										character.state4 = 2;
										updateCurrent().input.setEnabled(true);
										final Spawner waypoint = new Spawner((short) (character.posX - character.moveSpeed), (short) (character.posY + character.moveSpeed), character.moveSpeed, character.moveSpeed);
										if (!character.redirectIfBlocked(waypoint.posX, waypoint.posY, character.moveSpeed))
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
									Player.getInstance().requestRevive();
									accepted = false;
								}
								else if (character.action != null || character.isActionBlocked())
								{
									accepted = false;
								}
								else
								{
									Player.getInstance().stopMoving();
									if (character.direction != 2)
									{
										character.direction = 2;
									}
									else
									{
										character.state4 = 2;
										updateCurrent().input.setEnabled(true);
										final Spawner waypoint = new Spawner((short) (character.posX + character.moveSpeed), (short) (character.posY + character.moveSpeed), character.moveSpeed, character.moveSpeed);
										if (!character.redirectIfBlocked(waypoint.posX, waypoint.posY, character.moveSpeed))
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

	// Opens the platform text input on the chat field, as a tap on the field does.
	private void openChatInput(final EventQueue input)
	{
		PixmapUtil.showTextInput(input, input.text, input.defaultText, false);
	}

	@Override
	public final void handleEvent(final int eventId, final Object value, final Widget source)
	{
		if (isIdle())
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
					((ActionButton) friendButton.getLastItem()).frame = 270;
					bringToFront(leftButton.getLastItem());
				}
				else
				{
					friendButton.expand();
					((ActionButton) friendButton.getLastItem()).frame = 90;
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
				sendCommandString(BufferCursor.current.name);
				break;
			}

			case 6006:
			{
				BufferCursor.activeName = BufferCursor.current.name;
				startWhisper(BufferCursor.current.name, new DefaultGameScreen(updateCurrent(), 6));
				break;
			}

			case 6005:
			{
				sendSpeech(BufferCursor.current.name);
				break;
			}

			case 6004:
			{
				sendTradeRequest(BufferCursor.current.name);
				break;
			}

			case 6008:
			{
				sendPartyInvite(BufferCursor.current.name);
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
				final Item bagItem = Player.getInstance().findItem(activeTurn);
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
				addItem(iconPicker);
				focusedItem = iconPicker;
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
				toolPanel.frameTexture.disposeDeferred();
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
				// As the portrait (1001): the window's state is asked for, and its answer (18) fills it.
				new Packet((byte) -95).send();
				pushScreen(new MenuScreen(this, Player.getInstance(), updateCurrent().skills));
				break;
			}

			case 1033:
			{
				pushScreen(new MailboxScreen(this));
				break;
			}

			case 1062:
			{
				pushScreen(new InventoryScreen(this));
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
	public int activeIndex;
	public Cursor2 pendingAction;
	public int currentName;
	public int selectedCount;
	public Hero cursorY;
	public boolean paused;
	public GameScreen dialogPanel;
	public ItemScreen menuHandler;
	private boolean busy3;
	public long counter;
	public short agility;
	public int mode;
	public Vector characters;
	private BufferCursor dialogBox;
	public int kind;
	public int activeTurn;
	private boolean cutsceneActive;

	public PartyRoster store;
	public LoadingTipPanel activeScene;
	private int moveDirection;
	public boolean facingFlag;
	public short healthValue;
	public short itemCount;
	public Vector effects3;
	public long elapsed;
	private BoardScreen chatBoard;

	
	private ActionButton backButton;
	private RingMenu bottomPanel;
	private RingMenu exitWidget;

	
	@Override
	public final void paint(GameCanvas b1) {
        try {

            // The counter only counts down while positive; the frame on which it reaches zero
            // disposes GameData and paints nothing.
            if (GameApp.getInstance().exitCountdown > 0) {
                GameApp.getInstance().exitCountdown--;
                if (GameApp.getInstance().exitCountdown == 0) {
                    GameData.getInstance().dispose();
                    return;
                }
            }

            GameData j1 = GameData.getInstance();
            // If any client image throws while yielding its texture, the block is left with loaded
            // still true, so the whole release pass is retried on a later paint.
            releaseImages:
            if (j1.loaded) {
                try {
                    for (Object o1 : SpriteCache.clientImages.keySet()) {
                        ImageBuffer c1 = (ImageBuffer) SpriteCache.clientImages.get((Short) o1);
                        c1.getTexture();
                    }
                } catch (Exception e1) {
                    break releaseImages;
                }
                j1.loaded = false;
                // Records of level 1 or less have the client image under the same id removed and
                // disposed deferred; ids without an image are skipped.
                for (Object o1 : GameData.getInstance().stringsById.keySet()) {
                    RecordDef i2 = (RecordDef) GameData.getInstance().stringsById.get((Short) o1);
                    if (i2.level <= 1) {
                        ImageBuffer c1 = (ImageBuffer) SpriteCache.clientImages.remove((Short) o1);
                        if (c1 != null) {
                            c1.disposeDeferred();
                        }
                    }
                }
                // client images that are kept; all others are released below
                short[] j2 = new short[] {1, 2, 5, 14, 17, 20, 21, 34, 36, 38, 49, 55, 56, 59, 62, 63, 64, 67, 68, 69, 70, 71, 72, 73, 75, 76, 77, 78, 81, 82, 84, 85, 87, 88, 89, 90, 91, 92, 94, 98, 99, 100, 305, 311, 312, 313, 373, 374, 375, 376, 504, 505, 506, 507, 522, SpriteCache.toIconId(496), SpriteCache.toIconId(497), SpriteCache.toIconId(498), SpriteCache.toIconId(499), SpriteCache.toIconId(500), SpriteCache.toIconId(501), SpriteCache.toIconId(502), SpriteCache.toIconId(503)};
                Vector v1 = new Vector();
                // The bound is fixed at 63 rather than j2.length, so an id added to j2 without
                // raising it is never kept.
                for (int i2 = 0; i2 < 63; i2++) {
                    v1.add(Short.valueOf(j2[i2]));
                }
                // Ids 464 to 503 inclusive, 40 in all, are kept as well.
                for (short a1 = 464; a1 <= 503; a1++) {
                    v1.add(Short.valueOf(a1));
                }
                // Each card's icon stays cached.
                for (int i2 = 0; i2 < GameData.getInstance().cards.length; i2++) {
                    v1.add(Short.valueOf(SpriteCache.toIconId(GameData.getInstance().cards[i2].id)));
                }
                // Vector.contains compares by Short.equals, so boxed ids match by value; every
                // client image outside the kept list goes to a_2.a.
                for (Short s1 : (Set<Short>) SpriteCache.clientImages.keySet()) {
                    short a1 = s1.shortValue();
                    if (!v1.contains(Short.valueOf(a1))) {
                        ImageBuffer c1 = (ImageBuffer) SpriteCache.clientImages.get(Short.valueOf(a1));
                        com.appsflyer.a_2.a(c1);
                    }
                }
                for (Object o1 : SpriteCache.charImages.keySet()) {
                    com.appsflyer.a_2.a((ImageBuffer) SpriteCache.charImages.get((Short) o1));
                }
                // Records of level 3 or less lose their char image under the same key; the removed
                // value can be null when no image was cached.
                for (Object o1 : GameData.getInstance().stringsByKey.keySet()) {
                    RecordDef i3 = (RecordDef) GameData.getInstance().stringsByKey.get((Short) o1);
                    if (i3.level <= 3) {
                        ImageBuffer c1 = (ImageBuffer) SpriteCache.charImages.remove((Short) o1);
                        com.appsflyer.a_2.b(c1);
                    }
                }
                System.gc();
            }

            if (imageCache != null && imageCache.size() > 0) {
                imageCache.size();
                PixmapUtil.disposeEntries(imageCache);
                System.gc();
            }

            // Runs once per set of dirtyFlag. It drops char images listed in messages, passes
            // every tree image to a_2.a, then selects the music for mapId.
            if (dirtyFlag) {
                for (int i1 = 0; i1 < GameData.getInstance().messages.size(); i1++) {
                    short a1 = ((Short) GameData.getInstance().messages.elementAt(i1)).shortValue();
                    if (SpriteCache.charImages.get(Short.valueOf(a1)) != null) {
                        ImageBuffer c1 = (ImageBuffer) SpriteCache.charImages.remove(Short.valueOf(a1));
                        com.appsflyer.a_2.b(c1);
                    }
                }
                for (Short s1 : (Set<Short>) SpriteCache.treeImages.keySet()) {
                    short a1 = s1.shortValue();
                    ImageBuffer c1 = (ImageBuffer) SpriteCache.treeImages.get(Short.valueOf(a1));
                    com.appsflyer.a_2.a(c1);
                }
                dirtyFlag = false;
                System.gc();
                SoundManager.getInstance().setTrack(this.mapId);
            }

            this.drawOffset(b1, 0, 0);
            // While a scene is active it is the only thing painted, and the map below is skipped.
            if (this.activeScene != null) {
                this.activeScene.paint(b1);

                // periodic keep-alive packet
                int i1 = this.updateCurrent().isBusyState() ? 10000 : 30000;
                if (System.currentTimeMillis() - this.startTime >= (long) i1) {
                    this.startTime = System.currentTimeMillis();
                    Packet c1 = new Packet((byte) 218);
                    c1.send();
                }
                return;
            }

            // Shifting by the negative view offset makes world coordinates land on screen.
            this.drawOffset(b1, -GameData.getInstance().viewWidth, -GameData.getInstance().viewHeight);
            for (int i1 = 0; i1 < this.components.size(); i1++) {
                MapObject b2 = (MapObject) this.components.elementAt(i1);
                // AnimatedSprite2 components are hidden on playable screens; all other components
                // always draw.
                if (b2 instanceof AnimatedSprite2) {
                    AnimatedSprite2 r1 = (AnimatedSprite2) b2;
                    if (!GameUtil.isPlayableScreen()) {
                        r1.draw2(b1);
                    }
                } else {
                    b2.draw2(b1);
                }
            }
            FloatingText.drawAll(b1);

            // The HUD is baked once, only when this screen is on top with no popups. Setting ready
            // stops it repeating until ready is cleared.
            if (!GameData.getInstance().ready && screenStack.lastElement().equals(this) && pendingScreens.size() == 0) {
                GameData.getInstance().ready = true;
                Pixmap pixmap = GameData.getInstance().mainCache.getPixmap();
                // The cache is cleared to fully transparent first, so icons from an earlier bake
                // do not remain.
                pixmap.setColor(new Color(0.0f, 0.0f, 0.0f, 0.0f));
                pixmap.fill();

                // Icons step 25 units leftward from gameWidth - 25; for gameWidth 480 their x
                // values are 455, 430, 405, 380, 355 and 330, each then scaled by densityScale.
                int i1 = GameData.getInstance().gameWidth - 25;
                // Blending.None copies source pixels including alpha instead of blending them over
                // the cleared pixmap.
                PixmapUtil.drawPixmapAt(pixmap, SpriteCache.getClientImage(522).getPixmap(),
                        i1 * GameData.getInstance().densityScale,
                        3 * GameData.getInstance().densityScale, Blending.None);
                PixmapUtil.drawPixmapAt(pixmap, SpriteCache.getClientImage(14).getPixmap(),
                        (i1 -= 25) * GameData.getInstance().densityScale,
                        3 * GameData.getInstance().densityScale, Blending.None);
                PixmapUtil.drawPixmapAt(pixmap, SpriteCache.getClientImage(36).getPixmap(),
                        (i1 -= 25) * GameData.getInstance().densityScale,
                        3 * GameData.getInstance().densityScale, Blending.None);
                PixmapUtil.drawPixmapAt(pixmap, SpriteCache.getClientImage(49).getPixmap(),
                        (i1 -= 25) * GameData.getInstance().densityScale,
                        3 * GameData.getInstance().densityScale, Blending.None);
                PixmapUtil.drawPixmapAt(pixmap, SpriteCache.getClientImage(78).getPixmap(),
                        (i1 -= 25) * GameData.getInstance().densityScale,
                        3 * GameData.getInstance().densityScale, Blending.None);
                PixmapUtil.drawPixmapAt(pixmap, SpriteCache.getClientImage(82).getPixmap(),
                        (i1 - 25) * GameData.getInstance().densityScale,
                        3 * GameData.getInstance().densityScale, Blending.None);

                i1 = this.width - 47;
                int i2 = this.height - 51;
                // The three extra icons appear only from activeIndex 6 upward.
                if (this.activeIndex >= 6) {
                    PixmapUtil.drawPixmapAt(pixmap, SpriteCache.getClientImage(311).getPixmap(),
                            (i1 + 4) * GameData.getInstance().densityScale,
                            (i2 - 78) * GameData.getInstance().densityScale,
                            Blending.None);
                    PixmapUtil.drawPixmapAt(pixmap, SpriteCache.getClientImage(312).getPixmap(),
                            (i1 - 25) * GameData.getInstance().densityScale,
                            (i2 - 57) * GameData.getInstance().densityScale,
                            Blending.None);
                    PixmapUtil.drawPixmapAt(pixmap, SpriteCache.getClientImage(313).getPixmap(),
                            (i1 - 73) * GameData.getInstance().densityScale,
                            (GameData.getInstance().gameHeight - 35) * GameData.getInstance().densityScale,
                            Blending.None);
                }
                PixmapUtil.drawPixmapAt(pixmap, SpriteCache.getClientImage(17).getPixmap(),
                        (this.width - 52) * GameData.getInstance().densityScale,
                        (this.height - 56) * GameData.getInstance().densityScale,
                        Blending.None);
                // Copying the pixmap into the texture makes the bake visible.
                GameData.getInstance().mainCache.getTexture().draw(pixmap, 0, 0);
            }

            // && binds tighter than ||: panels paint when this screen is on top, or when exactly
            // two screens are stacked with a ProgressDialog on top.
            if (screenStack.size() > 0 && screenStack.lastElement().equals(this)
                    || screenStack.size() == 2 && screenStack.lastElement() instanceof ProgressDialog) {
                this.rightPanel.paint(b1);
                this.sidePanel.paint(b1);
                this.friendButton.paint(b1);
                this.bottomPanel.paint(b1);
                this.exitWidget.paint(b1);
                this.toolPanel.paint(b1);
            }

            if (this.facingFlag) {
                try {
                    // The caller's translation is saved here and restored after the banner, so
                    // later drawing keeps its offset.
                    int i1 = b1.getTranslateX();
                    int i2 = b1.getTranslateY();
                    this.drawOffset(b1, posX, posY);
                    // A 360 by 40 box centred on the screen, drawn at this screen's own offset.
                    this.drawBorderedBox(b1, this.width / 2 - 180, this.height / 2 - 20,
                            360, 40, 24, 55, 56);
                    FontStyle.drawStyled(FontStyle.underlineStyle, b1, Strings.texts[22],
                            this.width / 2, this.height / 2, 2, -2560);
                    this.drawOffset(b1, i1, i2);
                } catch (Exception e1) {
                    GameUtil.onError();
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Empty input is ignored. The field is cleared before sending, and the channel comes from the
     * chat page, or from the dialog when one is open.
     */
    public final void submitChatInput(EventQueue j1) {
        try {
            String s1 = j1.getText();
            if (s1.length() > 0) {
                j1.setText("");
                byte a1 = this.buffers.getPageIndex();
                if (this.dialogPanel != null) {
                    a1 = this.dialogPanel.dial.getPageIndex();
                    // Dial value and chooser tab differ, for example dial 6 selects tab 1, which
                    // is the tab startWhisper opens.
                    switch (a1) {
                        case 0:
                            this.dialogPanel.chooser.selectTab(0);
                            break;
                        case 1:
                            this.dialogPanel.chooser.selectTab(0);
                            break;
                        case 2:
                            this.dialogPanel.chooser.selectTab(0);
                            break;
                        case 3:
                            this.dialogPanel.chooser.selectTab(4);
                            break;
                        case 4:
                            this.dialogPanel.chooser.selectTab(2);
                            break;
                        case 5:
                            this.dialogPanel.chooser.selectTab(3);
                            break;
                        case 6:
                            this.dialogPanel.chooser.selectTab(1);
                            break;
                        case 7:
                            this.dialogPanel.chooser.selectTab(0);
                            break;
                    }
                }

                Packet c1 = null;
                // Channels 0 to 5 map to opcodes 21 to 26, channel 6 to 28 and channel 7 to 27.
                // Any other value leaves c1 null; the exception is caught below and nothing is
                // sent.
                switch (a1) {
                    case 0:
                        c1 = new Packet((byte) 21);
                        break;
                    case 1:
                        c1 = new Packet((byte) 22);
                        break;
                    case 2:
                        c1 = new Packet((byte) 23);
                        break;
                    case 3:
                        c1 = new Packet((byte) 24);
                        break;
                    case 4:
                        c1 = new Packet((byte) 25);
                        break;
                    case 5:
                        c1 = new Packet((byte) 26);
                        break;
                    case 6:
                        c1 = new Packet((byte) 28);
                        try {
                            // The name is the text before the first ": " with slashes stripped, so
                            // "/bob: hi" yields "bob". Text without ": " keeps the whole string.
                            PacketHandler.lastSenderName = s1.split(": ")[0];
                            PacketHandler.lastSenderName = PacketHandler.lastSenderName.replaceAll("/", "");
                        } catch (Exception e1) {
                            PacketHandler.lastSenderName = "";
                        }
                        break;
                    case 7:
                        c1 = new Packet((byte) 27);
                        break;
                }
                c1.writeString(s1);
                c1.send();
            }
        } catch (Exception e1) {
            GameUtil.onError();
        }
    }

    public final void addComponent(MapObject b1) {
        this.components.add(b1);
    }

    /**
     * A player is replaced rather than duplicated: any entry with the same id is removed, and the
     * new one goes to the end.
     */
    public final void readEntry(Packet c1) throws IOException {
        Player i1 = new Player(c1.readInt());
        i1.readFullState(c1);
        for (int i2 = 0; i2 < this.characters.size(); i2++) {
            if (((Player) this.characters.elementAt(i2)).priority == i1.priority) {
                this.characters.removeElementAt(i2);
                break;
            }
        }
        this.characters.addElement(i1);
    }

    /**
     * Only acts while idle. Types 2000 to 5999 are buttons and targets, 6000 to 6999 are effect
     * info, and the rest fall through to the switch at the end.
     */
    @Override
    public final void drawItem(Hitbox2 by1, int i1, int i2) {
        if (this.isIdle()) {
            // Every handled tap flips name bar visibility, whatever the type.
            PlayerNameBar.visible = !PlayerNameBar.visible;
            if (by1.type < 2000 || by1.type >= 6000) {
                if (by1.type >= 6000 && by1.type < 7000) {
                    // The type offset indexes the player's effects, so type 6002 opens the third
                    // effect.
                    int i3 = by1.type - 6000;
                    TimedBar v1 = (TimedBar) Player.getInstance().effects.elementAt(i3);
                    short startX = v1.posX;
                    int i4 = v1.posY + 20;
                    InfoScreen d1 = new InfoScreen(startX, i4, this, v1);
                    // Clamp order matters. First the right edge is kept on screen. A popup pushed
                    // more than 100 left of its anchor flips to startX - (width + 203), and the
                    // left clamp after it wins over the flip.
                    if (d1.posX > GameData.getInstance().gameWidth - d1.width - this.posX) {
                        d1.posX = (short) (GameData.getInstance().gameWidth - d1.width - this.posX);
                    }
                    if (d1.posX < startX - 100) {
                        d1.posX = (short) (startX - (d1.width + 200 + 3));
                    }
                    if (d1.posX < -this.posX) {
                        d1.posX = (short) (-this.posX);
                    }
                    if (d1.posY > GameData.getInstance().gameHeight - d1.height - this.posY) {
                        d1.posY = (short) (GameData.getInstance().gameHeight - d1.height - this.posY);
                    }
                    this.addItem(d1);
                    this.focusedItem = d1;
                    return;
                }
            } else {
                try {
                    switch (by1.type) {
                        case 2998: {
                            Packet c1 = new Packet((byte) 85);
                            c1.send();
                            return;
                        }
                        case 2999: {
                            Packet c1 = new Packet((byte) 84);
                            c1.send();
                            return;
                        }
                        case 2991: {
                            GameApp.getInstance();
                            GameApp.restart();
                            return;
                        }
                        case 2986: {
                            Packet c1 = Packet.createAction((byte) -102);
                            c1.writeString(playerName);
                            c1.send();
                            return;
                        }
                        case 2985: {
							Packet c1 = Packet.createAction((byte) -100);
                            c1.writeString(playerName);
                            c1.send();
                            return;
                        }
                        case 2987: {
                            Packet c1 = Packet.createAction((byte) -101);
                            c1.writeString(playerName);
                            c1.send();
                            return;
                        }
                        case 2988: {
                            Packet c1 = Packet.createAction((byte) -103);
                            c1.writeString(playerName);
                            c1.send();
                            return;
                        }
                        case 2989: {
                            Packet c1 = new Packet((byte) -90);
                            c1.writeString(playerName);
                            c1.send();
                            return;
                        }
                        case 2990: {
                            Packet c1 = new Packet((byte) -91);
                            c1.writeString(playerName);
                            c1.send();
                            return;
                        }
                        case 2992: {
                            Packet c1 = new Packet((byte) 30);
                            c1.writeString(playerName);
                            c1.send();
                            return;
                        }
                        case 2993: {
                            Packet c1 = new Packet((byte) 31);
                            c1.writeString(playerName);
                            c1.send();
                            return;
                        }
                        case 2994: {
                            Packet c1 = new Packet((byte) 40);
                            c1.writeString(playerName);
                            c1.send();
                            return;
                        }
                        case 2995: {
                            Packet c1 = new Packet((byte) 41);
                            c1.writeString(playerName);
                            c1.send();
                            return;
                        }
                        // c1 is declared in this case without braces and reused by case 2997;
                        // giving this case its own block would leave 2997 without a variable.
                        case 2996:
                            Packet c1 = new Packet((byte) 38);
                            c1.writeString(playerName);
                            c1.send();
                            return;
                        case 2997:
                            c1 = new Packet((byte) 39);
                            c1.writeString(playerName);
                            c1.send();
                            return;
                    }
                    // Taps are ignored while a target is being selected or when the hitbox carries
                    // no data.
                    if (!this.isSelectingTarget() && by1.data != null) {
                        this.target = (MapObject) by1.data;
                        if (by1.data instanceof Player) {
                            // On map 41, players in state4 4 or 6, or listed in the store roster,
                            // cannot be targeted, and the target is cleared.
                            if (this.mapId == 41) {
                                Player k1 = (Player) by1.data;
                                if (k1.state4 == 4 || k1.state4 == 6 || this.store.containsName(k1.name)) {
                                    this.target = null;
                                    return;
                                }
                                this.pendingNpc = null;
                                this.busy3 = true;
                                this.autoMove = true;
                                this.handleTarget(false);
                                return;
                            }
                            this.pendingNpc = null;
                            this.busy3 = true;
                            this.autoMove = true;
                            this.handleTarget(false);
                            return;
                        }
                        if (by1.data instanceof AnimatedSprite) {
                            ShopMenu.getInstance().setEnabled(false);
                            this.busy3 = true;
                            this.autoMove = true;
                            this.handleTarget(false);
                            return;
                        }
                        // A mounted enemy that is alive while the shop is enabled is not targeted;
                        // this.target already equals by1.data here.
                        if (by1.data instanceof Enemy && ((Enemy) by1.data).isMounted()) {
                            if (ShopMenu.getInstance().isEnabled()
                                    && ((Enemy) this.target).isAlive()) {
                                this.target = null;
                                this.pendingNpc = null;
                                return;
                            }
                            this.pendingNpc = null;
                            this.busy3 = true;
                            this.autoMove = true;
                            this.handleTarget(false);
                            return;
                        }
                        if (by1.data instanceof FloatingItem) {
                            ShopMenu.getInstance().setEnabled(false);
                            this.busy3 = true;
                            this.autoMove = true;
                            this.handleTarget(false);
                            return;
                        }
                    }
                    return;
                } catch (Exception e1) {
                    GameUtil.onError();
                }
            }
            switch (by1.type) {
                case 1001:
                    // Reached only for types below 2000 or from 7000 up, or after a caught
                    // exception in the button block.
                    Packet c1 = new Packet((byte) -95);
                    c1.send();
                    this.pushScreen(new MenuScreen(this, Player.getInstance(), this.updateCurrent().skills));
                    SoundManager.getInstance().playFirstSound();
                    break;
                case 1002:
                    this.pendingAction = null;
                    if (this.target != null) {
                        if (this.target instanceof AnimatedSprite) {
                            this.changeNpcTarget(null, false);
                            break;
                        }
                        if (this.target instanceof Player) {
                            this.buildActionMenu((Player) this.target);
                            break;
                        }
                        if (this.target instanceof Enemy) {
                            Enemy ba1 = (Enemy) this.target;
                            StatsScreen i3 = new StatsScreen(122, 43, this, ba1);
                            if (i3.posX > GameData.getInstance().gameWidth - i3.width - this.posX) {
                                i3.posX = (short) (GameData.getInstance().gameWidth - i3.width - this.posX);
                            }
                            // The anchor is 122, so below 22 means more than 100 left of it,
                            // matching the flip rule used for InfoScreen.
                            if (i3.posX < 22) {
                                i3.posX = (short) (122 - (i3.width + 200 + 3));
                            }
                            if (i3.posX < -this.posX) {
                                i3.posX = (short) (-this.posX);
                            }
                            if (i3.posY > GameData.getInstance().gameHeight - i3.height - this.posY) {
                                i3.posY = (short) (GameData.getInstance().gameHeight - i3.height - this.posY);
                            }
                            this.addItem(i3);
                            this.focusedItem = i3;
                        }
                    }
                    break;
                case 9000:
                    ShopMenu.resetFlags();
                    this.autoMove = false;
                    this.pendingAction = null;
                    // Tap coordinates are screen-relative; adding the view offset gives world
                    // coordinates.
                    Player.getInstance().moveToPoint(GameData.getInstance().viewWidth + i1,
                            GameData.getInstance().viewHeight + i2);
                    this.defaultCursor = new AnimatedSprite2(184,
                            GameData.getInstance().viewWidth + i1,
                            GameData.getInstance().viewHeight + i2);
                    ShopMenu.getInstance().setEnabled(false);
                    // The start position and time are recorded together with the 1000-tick
                    // countdown.
                    this.healthValue = Player.getInstance().posX;
                    this.itemCount = Player.getInstance().posY;
                    this.elapsed = GameUtil.now();
                    this.countdownTicks = 1000;
                    break;
                case 9001:
                    TimerPanel p1 = new TimerPanel(76, this);
                    this.addItem(p1);
                    this.focusedItem = p1;
                    break;
            }

            // Paths that return above skip this reset.
            input.reset();
        }
    }

    /**
     * Selects tab 1 and prefills "/name: ", the form that channel 6 parses back into
     * lastSenderName.
     */
    public final void startWhisper(String b1, GameScreen o1) {
        try {
            BufferCursor.whisperTarget = b1;
            o1.chooser.selectTab(1);
            o1.applyChoice();
            Screen2 f1 = getCurrent();
            // The dialog opens only when it is not already the current screen, so it is never
            // stacked twice.
            if (f1 != null && !f1.equals(o1)) {
                this.updateCurrent().pushScreen(o1);
            }
            // The text is set before the -1001 tap at the right edge of the input opens text entry,
            // which starts from the line as it stands.
            o1.input5.setText("/" + b1 + ": ");
            o1.input5.drawItem(new Hitbox2(-1001, 0, 0, 0, 0, null, null), o1.input5.width, 0);
        } catch (Exception e1) {
            GameUtil.onError();
        }
    }

    /**
     * Slot 46 on either side and state4 4, 5 or 6 always block. Guests, or the id equal to
     * lastMapId, are always attackable.
     */
    public final boolean canAttack(Player i1) {
        boolean flag = false;
        for (int i2 = 0; i2 < Player.getInstance().effects.size(); i2++) {
            if (((TimedBar) Player.getInstance().effects.elementAt(i2)).slot == 46) {
                return flag;
            }
        }
        for (int i2 = 0; i2 < i1.effects.size(); i2++) {
            if (((TimedBar) i1.effects.elementAt(i2)).slot == 46) {
                return flag;
            }
        }
        if (i1.state4 == 4 || i1.state4 == 6 || i1.state4 == 5) {
            return flag;
        }
        if (i1.isGuest || Player.getInstance().lastMapId == i1.priority) {
            return flag = true;
        }
        // Otherwise both players must have level2 2, or either must have 3, and the target must
        // not be in the store roster.
        if ((i1.faceStyle == 2 && Player.getInstance().faceStyle == 2) || i1.faceStyle == 3
                || Player.getInstance().faceStyle == 3) {
            if (this.store == null || !this.store.containsName(i1.name)) {
                // Tile types 6, 7 and 10 allow the attack before the mission, level and job
                // checks.
                if (this.updateCurrent().getMapTile().kind == 6 || this.updateCurrent().getMapTile().kind == 7 || this.updateCurrent().getMapTile().kind == 10) {
                    return flag = true;
                }
                // Same mission, a level gap above 10 (levels 30 and 41 differ by 11) or job class
                // 0 on either side blocks.
                if ((i1.activeMission != null && Player.getInstance().activeMission != null
                        && i1.activeMission.key.equals(Player.getInstance().activeMission.key))
                        || GameUtil.abs(Player.getInstance().getLevel() - i1.getLevel()) > 10
                        || Player.getInstance().jobClass == 0 || i1.jobClass == 0) {
                    return flag;
                }
                return flag = true;
            }
        }
        return flag;
    }

    public final void applyServerUpdate(Packet c1) {
        try {
            // The open MenuScreen is handed the rebuilt npc list, so it does not keep showing the
            // old one.
            Player.getInstance().readSkills(c1);
            this.updateCurrent().buildMenu();
            Screen2 f1 = getCurrent();
            if (f1 instanceof MenuScreen) {
                ((MenuScreen) f1).items9 = this.updateCurrent().skills;
            }
        } catch (Exception e1) {
            GameUtil.onError();
        }
    }
    public SpriteInfo[] spriteInfos;
    public int count;
    public int colCount;
    public int counter2;
    public boolean isLoading;
    private int bufferA;
    private int bufferB;
    private int borderTop;
    public short saveVersion;
    public int activeSlot;
    public ActionButton actionButton;
    private Vector deadEntities = new Vector();
    private Vector chatLog;
    public int selectedSlot;
    public Vector effects2;

    /**
     * The id selects a character. For the local player the last map id is reset to -1; for any
     * other player the guest flag is cleared. A status line and a log message appear only when the
     * ready flag is set.
     */
    public final void applyPlayerReadyFlag(Packet packet) {
        try {
            Player player = this.findCharacter(packet.readInt());

            boolean ready = packet.readBoolean();

            if (player.priority == Player.getInstance().priority) {

                player.lastMapId = -1;
                if (ready) {
                    final String message = Strings.selfMessage;
                    BufferCursor.addMessage(7, Strings.title, message);
                    showStatus(message, -2560);
                }
            } else {
                player.isGuest = false;
                if (ready) {
                    final String message = player.name + Strings.otherMessage;
                    BufferCursor.addMessage(7, Strings.title, message);
                    showStatus(message, -2560);
                }
            }
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    /**
     * Action 1 sets both idle values to 1. Action 2 sets primary to 2 and secondary to 3, and
     * action 3 swaps those. Any other action leaves the idle values untouched and the message
     * empty.
     */
    public final void handlePairState(Packet packet) {
        try {
            byte action = packet.readByte();

            Player primary = this.findCharacter(packet.readInt());

            Player secondary = this.findCharacter(packet.readInt());

            String message = "";

            if (action == 1) {
                secondary.idleTicks = action;
                primary.idleTicks = action;
                if ((primary != null) && (secondary != null)) {
                    message = primary.name + Strings.pairStart + secondary.name + Strings.pairEnd;
                }
            } else if (action == 2) {
                primary.idleTicks = 2;
                secondary.idleTicks = 3;
                if ((primary != null) && (secondary != null)) {
                    message = primary.name + Strings.linkedWith + secondary.name + ".";
                }
            } else if (action == 3) {
                primary.idleTicks = 3;
                secondary.idleTicks = 2;
                if ((primary != null) && (secondary != null)) {
                    message = secondary.name + Strings.linkedWith + primary.name + ".";
                }
            }

            if (primary != null) {
                // The marker is placed five seconds ahead of the current time.
                primary.idleDeadline = GameUtil.nowSeconds() + 5;
                primary.faceStyle = 0;
                primary.lastMapId = -1;
            }
            if (secondary != null) {
                secondary.idleDeadline = GameUtil.nowSeconds() + 5;
                secondary.faceStyle = 0;
                secondary.lastMapId = -1;
            }
            // The log line is added only when both characters are found, so an unknown action adds
            // an empty message.
            if ((primary != null) && (secondary != null)) {
                BufferCursor.addMessage(0, Strings.title, message);
            }
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    /**
     * The category list is cleared before reading, so the packet replaces it completely. Each
     * category carries exactly one member. The packet is ignored unless the category screen is
     * current.
     */
    public final void handleSlotsUpdate(Packet packet) {
        try {
            Screen2 screen = this.getCurrent();
            if (screen instanceof InventoryScreen3) {
                InventoryScreen3 categoryScreen = (InventoryScreen3) screen;
                categoryScreen.entries.clear();
                byte categories = packet.readByte();
                for (int i = 0; i < categories; i++) {
                    PartyRoster category = new PartyRoster();

                    category.locked = packet.readBoolean();

                    category.size = packet.readByte();
                    ObjectInfo itemType = new ObjectInfo();
                    itemType.kind = packet.readByte();
                    itemType.setIndex(packet.readByte());
                    itemType.width = packet.readShort();
                    itemType.label = packet.readString();
                    category.members.addElement(itemType);

                    categoryScreen.entries.addElement(category);
                }
                categoryScreen.syncState();
            }
        } catch (final Exception ex) {
        }
    }

    public final void handleJoinRequest(Packet packet) {
        try {
            // The name stays in the static field after this method returns, and the automatic
            // reply sends it back unchanged.
            PacketHandler.playerName = packet.readString();
            // The join is answered automatically with packet 41 only when a ready store exists and
            // the current screen has finished. Otherwise the player is asked through a dialog with
            // this handler as listener.
            if ((this.updateCurrent().store == null) || this.updateCurrent().store.locked || !this.updateCurrent().isFinished) {
                GameData.getInstance().getScreen().showTitledDialog(PacketHandler.playerName + Strings.joinSuffix, Strings.title, 0xbb3, 0xbb2, this);
            } else {
                final Packet response = new Packet((byte) 41);
                response.writeString(PacketHandler.playerName);
                response.send();
            }
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    /**
     * Another player's request (party, friend, trade, duel, guild): its yes/no dialog, whose
     * buttons drawItem answers with the asker's name (2985-2999). Nothing else opens those dialogs.
     */
    public final void handleInvitation(Packet packet) {
        try {
            PacketHandler.playerName = packet.readString();
            final String text = packet.readString();
            GameData.getInstance().getScreen().showTitledDialog(text, Strings.title, packet.readShort(), packet.readShort(), this);
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleNewPlayer(Packet packet) {
        try {
            Player player = new Player();
            player.name = packet.readString();
            player.priority = (int) packet.readLong();
            player.subClass = packet.readByte();
            player.jobClass = packet.readByte();
            player.hairStyle = packet.readByte();
            player.skillPoints = packet.readInt();
            player.weaponRange = packet.readShort();

            Player.readWornItems(packet, player.equipped);
            Player.readWornItems(packet, player.storage);

            // The length prefix sets the spell count. Each id indexes GameData.shops, so an
            // out-of-range id ends the handler through the catch.
            Spell[] spells = new Spell[packet.readShort()];

            for (int i = 0; i < spells.length; i++) {
                final short spell = packet.readShort();
                spells[i] = GameData.getInstance().shops[spell].copy();
            }

            player.gender = packet.readByte();
            final String missionName = packet.readString();

            // The mission text and priority follow on the wire only when the mission name is
            // non-empty. An empty name ends the player record at this point.
            if (missionName.length() > 0) {

                player.activeMission = new KeyValue();
                player.activeMission.key = missionName;
                player.activeMission.text = packet.readString();
                player.activeMission.priority = packet.readByte();
            }
            player.update();

            // Spells are sorted ascending before the menu screen receives them.
            Arrays.sort(spells, Spell.ORDER_ASCENDING);
            this.pushScreen(new MenuScreen(this, player, spells));

        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handlePlayerStats(Packet packet) {
        try {
            final Player player = this.findCharacter(packet.readInt());
            player.hairStyle = packet.readByte();
            player.skillPoints = packet.readInt();
            // The wire value is scaled down by integer division, so 250 becomes 2 and 99 becomes
            // 0.
            player.moveSpeed = (short) (packet.readShort() / 100);
            player.pvpRank = packet.readByte();
            player.karma = packet.readByte();
            player.stamina = packet.readByte();
            player.isAway = packet.readBoolean();
            player.isHidden = packet.readBoolean();
            player.weaponRange = packet.readShort();
            player.mood = packet.readByte();
            this.menuHandler.rebuildItems();

        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    /**
     * The title is logged even when no character matches the name. The local player is matched
     * first; other characters are searched in list order and the first match wins.
     */
    public final void handlePlayerTitle(Packet packet) {
        try {
            final String playerName = packet.readString();
            final String title = packet.readString();
            BufferCursor.addMessage(0, playerName, title);
            Player player = null;
            if (!Player.getInstance().name.equals(playerName)) {
                for (int i = 0; i < this.characters.size(); i++) {
                    final Player other = (Player) this.characters.elementAt(i);
                    if (other.name.equals(playerName)) {
                        player = other;
                        break;
                    }
                }
            } else {
                player = Player.getInstance();
            }
            if (player != null) {
                player.speechBubble = new Tooltip(title);
            }
        } catch (final Exception ex) {
        }
    }

    public final void handlePlayerReset(Packet packet) {
        try {
            final Player player = this.findCharacter(packet.readInt());
            // Waypoints are cleared before the tick, so the tick does not advance along the old
            // path. The tile position from the packet is applied afterwards.
            player.waypoints.clear();
            player.stopMoving();
            if (player.isLocalPlayer()) {
                player.resetTarget();
            }
            player.posX = player.displayX = packet.readShort();
            player.posY = player.displayY = packet.readShort();
            // Clearing this flag lets the movement code treat the player as idle again.
            PacketHandler.busy2 = false;

        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleRoomChange(Packet packet) {
        try {
            // The old page index is captured before it is overwritten, because the queued skill
            // effect below depends on whether the page actually changed.
            final int oldPageIndex = this.subState;
            this.activeIndex = packet.readShort();
            this.subState = packet.readByte();
            // Read unsigned, so the value ranges from 0 to 65535.
            this.currentName = packet.readUnsignedShort();
            // This runs only after all three room fields hold the new packet values.
            this.refreshSlots();

            if (oldPageIndex != this.subState) {
                final ItemData objectGroup = this.currentSlotGroup();
                // A page index at or beyond the group's extras count queues effect 85; otherwise
                // effect 105 is queued. When there is no group, the else branch is taken.
                if ((objectGroup != null) && (this.subState >= objectGroup.extras.size())) {
                    Player.getInstance().commands.addElement(new SkillEffect(85, 0, 0));
                } else {
                    Player.getInstance().commands.addElement(new SkillEffect(105, 0, 0, 2));
                }
            }

            final Screen2 screen = this.getCurrent();
            if (screen instanceof ShopScreen) {
                final ShopScreen shopScreen = (ShopScreen) screen;
                shopScreen.rebuildLevelList();
                shopScreen.rebuildUpgradeList();
            }

            this.menuHandler.rebuildItems();

        } catch (final Exception ex) {
        }
    }

    public final void handleMessageEvent(Packet packet) {
        try {
            final Player player = this.findCharacter(packet.readInt());
            final SkillEffect command = new SkillEffect(packet.readShort(), 0, 0);
            player.commands.addElement(command);
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleSlotStatus(Packet packet) {
        try {
            final AnimatedSprite slotObject = (AnimatedSprite) this.cardSlots.elementAt(packet.readShort());
            slotObject.state4 = packet.readByte();
            // State 6 clears the current target, but only when the target is this very slot.
            if ((slotObject.state4 == 6) && (this.updateCurrent().target != null) && this.updateCurrent().target.equals(slotObject)) {
                this.updateCurrent().target = null;
            }
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleAddEntity(Packet packet) {
        try {
            final Enemy mapEntity = new Enemy();
            mapEntity.readFrom(packet);
            this.effectList.addElement(mapEntity);
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleRemoveEntity(Packet packet) {
        try {
            final short id = packet.readShort();
            for (int i = 0; i < this.effectList.size(); i++) {
                final Enemy mapEntity = (Enemy) this.effectList.elementAt(i);
                if (mapEntity.id == id) {
                    this.effectList.remove(i);
                }
            }
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleEntityUpdate(Packet packet) {
        try {
            final Enemy mapEntity = this.findBuildingById(packet.readShort());
            // Levels of 0 or below are raised to 1 before the entity is shown in state 2.
            if (mapEntity.level <= 0) {
                mapEntity.level = 1;
            }
            mapEntity.state4 = 2;
            mapEntity.spriteX = packet.readShort();
            mapEntity.spriteY = packet.readShort();

        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleEntityPosition(Packet packet) {
        try {
            final Enemy mapEntity = this.findBuildingById(packet.readShort());
            mapEntity.state4 = packet.readByte();
            mapEntity.set(packet.readShort(), packet.readShort());
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleEntityName(Packet packet) {
        try {
            final Enemy mapEntity = this.findBuildingById(packet.readShort());
            final String line = packet.readString();
            mapEntity.nameTag = new Tooltip(line);
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleItemChange(Packet packet) {
        try {
            final int timer = packet.readInt();
            final short entityId = packet.readShort();
            final short itemId = packet.readShort();
            // Only the first floating item with the matching id is updated.
            for (int i = 0; i < this.actionList.size(); i++) {
                final FloatingItem fItem = (FloatingItem) this.actionList.elementAt(i);
                if (fItem.priority == entityId) {
                    fItem.spawnDelay = timer;
                    fItem.item.templateId = itemId;
                    break;
                }
            }

            // Item 224 closes a progress dialog left on top of the screen stack
            if (itemId == 224) {
                // This runs whether or not a floating item matched above.
                this.countdownTicks = 1000;

                if (this.screenStack.lastElement() instanceof ProgressDialog) {
                    // closed as a screen closes itself, so the current screen is the one under it
                    ((ProgressDialog) this.screenStack.lastElement()).goBack();
                }
            }
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleCounterUpdate(Packet packet) {
        try {
            final Player player = this.findCharacter(packet.readInt());
            player.faceStyle = packet.readByte();
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleDataTable(Packet packet) {
        try {
            final Screen2 screen = this.getCurrent();
            if (screen instanceof TradeWindow) {
                final TradeWindow offerScreen = (TradeWindow) screen;
                // The entry layout must match the stream byte for byte: a discarded lead byte,
                // title, level, timestamp, slot and note. In special mode the timestamp is an
                // 8-byte long, otherwise a 4-byte int. If neither screen type is current, the
                // packet is left unread.
                final RecordEntry[] entries = new RecordEntry[packet.readUnsignedByte()];
                for (int i = 0; i < entries.length; i++) {
                    entries[i] = new RecordEntry();
                    // leading byte of each entry is skipped
                    packet.readByte();
                    entries[i].title = packet.readString();
                    entries[i].level = packet.readShort();
                    if (TradeWindow.isSpecialMode()) {
                        entries[i].timestamp = packet.readLong();
                    } else {
                        entries[i].timestamp = packet.readInt();
                    }
                    entries[i].slot = packet.readByte();
                    entries[i].note = packet.readString();
                }
                offerScreen.entries = entries;
                offerScreen.createList();
            } else if (screen instanceof InventoryScreen2) {
                final InventoryScreen2 inventoryScreen = (InventoryScreen2) screen;
                final RecordEntry[] entries = new RecordEntry[packet.readUnsignedByte()];
                for (int i = 0; i < entries.length; i++) {
                    entries[i] = new RecordEntry();
                    packet.readByte();
                    entries[i].title = packet.readString();
                    entries[i].level = packet.readShort();
                    entries[i].timestamp = packet.readInt();
                    entries[i].slot = packet.readByte();
                    entries[i].note = packet.readString();
                }
                inventoryScreen.allItems = entries;
                inventoryScreen.applyFilter();
            }
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleEntityValue(Packet packet) {
        try {
            final Enemy mapEntity = this.findBuildingById(packet.readShort());
            mapEntity.hp = packet.readInt();
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleValueChange(Packet packet) {
        try {
            final Enemy mapEntity = this.findBuildingById(packet.readShort());
            int hpBefore = packet.readInt();
            boolean critical = false;
            // The trailing flag gets its own try, so a packet that ends before it still yields a
            // popup with critical left false. The outer handler is not reached in that case.
            try {
                critical = packet.readBoolean();
            } catch (final Exception ex) {
                GameUtil.noOp4();
            }
            if (mapEntity != null) {

                if (hpBefore == mapEntity.hp) {
                    if (mapEntity.getTemplate().priority != 8) {
                        FloatingText.addPopup("", mapEntity, mapEntity.topY + 10, 2);
                    }
                } else if (critical) {
                    // The popup shows stored hp minus the packet value: stored 100 and packet 70
                    // give "30". A packet equal to the stored hp gives the empty style-2 popup,
                    // except for entities whose info level is 8.
                    FloatingText.addPopup("" + (mapEntity.hp - hpBefore), mapEntity, mapEntity.topY + 10, 1);
                } else {
                    FloatingText.addPopup("" + (mapEntity.hp - hpBefore), mapEntity, mapEntity.topY + 10, 0);
                }
                mapEntity.hp = hpBefore;
            }
            // Reaching exactly 0 starts the entity's respawn with its own delay. Negative values
            // do not trigger it.
            if (mapEntity.hp == 0) {
                mapEntity.respawn(mapEntity.respawnDelay);
            }
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleAddAction(Packet packet) {
        try {
            // The item's tile and target start out equal, so it begins at rest at the position it
            // was sent with.
            final Enemy mapEntity = this.findBuildingById(packet.readShort());
            final FloatingItem fItem = new FloatingItem();
            fItem.spawnDelay = packet.readInt();
            fItem.priority = packet.readShort();
            final short x = packet.readShort();
            fItem.targetX = x;
            fItem.targetX = x;
            final short y = packet.readShort();
            fItem.targetY = y;
            fItem.targetY = y;
            fItem.item = new Item();
            fItem.item.readFrom(packet);
            mapEntity.pendingItems.addElement(fItem);
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleEntityReset(Packet packet) {
        try {
            final Enemy mapEntity = this.findBuildingById(packet.readShort());
            // Buffs are cleared and the entity is moved home before the new fields are read. A
            // state of 0 switches the render state to 14 and spawns sprite 143 at its tile column
            // and home value.
            mapEntity.buffList.clear();
            mapEntity.set(mapEntity.homeX, mapEntity.homeY);
            mapEntity.animId = packet.readShort();
            mapEntity.direction = packet.readByte();
            mapEntity.hp = packet.readInt();
            mapEntity.maxHp = packet.readInt();
            mapEntity.maxMp = packet.readInt();
            mapEntity.speed = packet.readByte();
            mapEntity.state4 = packet.readByte();
            if (mapEntity.state4 == 0) {
                mapEntity.renderState = 14;
                this.updateCurrent().effects3.addElement(new AnimatedSprite2(143, mapEntity.homeX, mapEntity.getHomeValue()));
            }

        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleEntityLink(Packet packet) {
        try {
            final Enemy mapEntity = this.findBuildingById(packet.readShort());
            final Player target = this.findCharacter(packet.readInt());
            mapEntity.attachTo(target);
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleEntityCopy(Packet packet) {
        try {
            final Enemy mapEntity = this.findBuildingById(packet.readShort());
            final Enemy other = this.findBuildingById(packet.readShort());
            mapEntity.attachTo(other);
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleHealthChange(Packet packet) {
        try {
            final Player player = this.findCharacter(packet.readInt());
            // Wire order is mp, then hp, then the critical flag; mp is applied before any hp
            // comparison.
            player.mp = packet.readInt();
            final int hpBefore = packet.readInt();
            final boolean critical = packet.readBoolean();
            // A packet value above current hp is a heal: hp 40 and packet 55 show "+15" in style
            // 11. A lower value shows current minus new, for example 55 and 40 give "15", in style
            // 4 when critical and style 3 otherwise.
            if (hpBefore > player.hp) {
                FloatingText.addPopup("+" + (hpBefore - player.hp), player, player.textOffset + 10, 11);
            } else if (hpBefore == player.hp) {
                FloatingText.addPopup("", player, player.textOffset + 10, 5);
            } else if (critical) {
                FloatingText.addPopup("" + (player.hp - hpBefore), player, player.textOffset + 10, 4);
            } else {
                FloatingText.addPopup("" + (player.hp - hpBefore), player, player.textOffset + 10, 3);
            }
            player.hp = hpBefore;
            // Spawn coordinates and the status text are present only when the new hp is at or
            // below zero, so they are read only on this branch. Negative hp is clamped to 0 first.
            if (player.hp <= 0) {
                player.hp = 0;
                player.spawnX = packet.readShort();
                player.spawnY = packet.readShort();
                player.beginRespawn(packet.readString());
            } else {
                player.resetState();
            }
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleDialogOpen(Packet packet) {
        try {
            final short slotIndex = packet.readShort();
            final String optionsString = packet.readString();
            final String[] options = GameUtil.splitString(optionsString, ";");
            // The menu title is chosen by the local player's gender, which indexes
            // Strings.menuTitles.
            this.pushScreen(new SubMenuScreen(this, Strings.menuTitles[Player.getInstance().gender], options, slotIndex));

            // Only the first pending start flag that is set gets checked, in the order A, C, B. If
            // the slot's kind does not match (99 for A and C, 28 for B), that flag is cleared.
            // Otherwise a transaction request goes out with mode 1, or mode 0 for B.
            if (ShopMenu.startRequestedA) {
                if (((AnimatedSprite) this.updateCurrent().cardSlots.get(slotIndex)).kind != 99) {
                    ShopMenu.startRequestedA = false;
                } else {
                    sendTransactionRequest(slotIndex, 0x01);
                }
            } else if (ShopMenu.startRequestedC) {
                if (((AnimatedSprite) this.updateCurrent().cardSlots.get(slotIndex)).kind != 99) {
                    ShopMenu.startRequestedC = false;
                } else {
                    sendTransactionRequest(slotIndex, 0x01);
                }
            } else if (ShopMenu.startRequestedB) {
                if (((AnimatedSprite) this.updateCurrent().cardSlots.get(slotIndex)).kind != 28) {
                    ShopMenu.startRequestedB = false;
                } else {
                    sendTransactionRequest(slotIndex, 0x00);
                }
            }
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handlePromptOpen(Packet packet) {
        try {
            // An open submenu is dismissed first, so the new one replaces it instead of stacking.
            Screen2 screen = this.updateCurrent().getCurrent();
            if (screen instanceof SubMenuScreen) {
                final SubMenuScreen menuScreen = (SubMenuScreen) screen;
                menuScreen.goBack();
            }
            final String title = packet.readString();
            final String optionsString = packet.readString();
            String[] options;
            // An empty options string produces a zero-length array, so no empty option is created.
            if (optionsString.length() > 0) {
                options = GameUtil.splitString(optionsString, ";");
            } else {
                options = new String[0];
            }
            this.pushScreen(new SubMenuScreen(this, title, options, -4));
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleMenuOpen(Packet packet) {
        try {
            Screen2 screen = this.updateCurrent().getCurrent();
            if (screen instanceof SubMenuScreen) {
                final SubMenuScreen menuScreen = (SubMenuScreen) screen;
                menuScreen.goBack();
            }
            final String title = packet.readString();
            final String optionsString = packet.readString();
            final String[] options = GameUtil.splitString(optionsString, ";");
            this.pushScreen(new SubMenuScreen(this, title, options, -2));
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleEquipItem(Packet packet) {
        try {
            final Player player = this.findCharacter(packet.readInt());

            final short missionId = packet.readShort();
            final ImageInfo missionInfo = GameData.getInstance().missions[missionId];
            // an effect of the same type is replaced
            for (int i = 0; i < player.effects.size(); i++) {
                final TimedBar buff = (TimedBar) player.effects.elementAt(i);
                // Only the first effect whose type matches is removed, because the loop stops
                // after one removal.
                if (buff.getInfo().type == missionInfo.type) {
                    player.effects.remove(i);
                    break;
                }
            }
            // The wire order for the bar is int, long, int, read left to right in argument order.
            final TimedBar buff = new TimedBar(missionId, packet.readInt(), packet.readLong(), packet.readInt(), player);
            player.effects.add(buff);
            // Adding a bar of type 6, 7 or 0 resets the matching counter: bufferA, bufferB or
            // count.
            if (buff.getInfo().type == 6) {
                this.bufferA = 0;
            }
            if (buff.getInfo().type == 7) {
                this.bufferB = 0;
            }
            if (buff.getInfo().type == 0) {
                this.count = 0;
            }
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleUnequipItem(Packet packet) {
        try {
            final Player player = this.findCharacter(packet.readInt());
            final short buffId = packet.readShort();
            // Removal matches on the bar's slot rather than its type, and stops at the first
            // match.
            for (int i = 0; i < player.effects.size(); i++) {
                final TimedBar buff = (TimedBar) player.effects.elementAt(i);
                if (buff.slot == buffId) {
                    player.effects.remove(i);
                    break;
                }
            }
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleEntityEquip(Packet packet) {
        try {
            final Enemy mapEntity = this.findBuildingById(packet.readShort());
            final short missionId = packet.readShort();
            final ImageInfo missionInfo = GameData.getInstance().missions[missionId];
            // Entity bars are replaced by type in the same way as player bars.
            for (int i = 0; i < mapEntity.buffList.size(); i++) {
                final TimedBar buff = (TimedBar) mapEntity.buffList.elementAt(i);
                if (buff.getInfo().type == missionInfo.type) {
                    mapEntity.buffList.remove(i);
                    break;
                }
            }
            final TimedBar buff = new TimedBar(missionId, packet.readInt(), packet.readLong(), packet.readInt(), mapEntity);
            mapEntity.buffList.add(buff);

        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleSkillSet(Packet packet) {
        try {
            final Enemy mapEntity = this.findBuildingById(packet.readShort());
            // Stats are read only while a stats dialog is open. The number of shorts read equals
            // the dialog's stats array length.
            if ((this.updateCurrent().focusedItem != null) && (this.updateCurrent().focusedItem instanceof StatsScreen)) {
                final StatsScreen statsScreen = (StatsScreen) this.updateCurrent().focusedItem;
                for (int i = 0; i < statsScreen.stats.length; i++) {
                    statsScreen.stats[i] = packet.readShort();
                }
                statsScreen.buildLines(mapEntity);
            }
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }

    public final void handleEntityState(Packet packet) {
        try {
            final Enemy mapEntity = this.findBuildingById(packet.readShort());

            mapEntity.state4 = 4;
        } catch (final Exception ex) {
            GameUtil.noOp4();
        }
    }
    private boolean flagT;
    public int damage;
    public int armor;
    public int ammo;
    public long elapsedTime;
    public long elapsed2;
    private ActionButton infoButton;

    public final void showText(com.e.network.Packet packet) {
        try {
            byte byte0 = packet.readByte();
            ItemData iconId = currentSlotGroup();
            Vector message = new Vector();
            String[] s;
            if (byte0 == -1) {
                s = GameUtil.splitString(iconId.description, "\\n");
            } else if (byte0 == -2) {
                s = GameUtil.splitString(iconId.iconName, "\\n");
            } else {
                s = GameUtil.splitString(((Portal) iconId.extras.elementAt(byte0)).tooltip, "\\n");
            }
            for (int i = 0; i < s.length; i++) {
                String[] s1 = s[i].split("@");
                if (s1.length == 1) {
                    String s2 = s[i].replaceAll("#", Player.getInstance().name).replaceAll("\\$", com.e.network.GameData.getInstance().levels[Player.getInstance().jobClass].text);
                    if (Player.getInstance().gender == 0) {
                        s2 = s2.replaceAll("\\^", com.game.bubble.Strings.maleCaret).replaceAll("\\*", com.game.bubble.Strings.maleStar).replaceAll("\\~", com.game.bubble.Strings.maleTilde).replaceAll("\\&", com.game.bubble.Strings.maleAmp);
                    } else {
                        s2 = s2.replaceAll("\\^", com.game.bubble.Strings.femaleCaret).replaceAll("\\*", com.game.bubble.Strings.femaleStar).replaceAll("\\~", com.game.bubble.Strings.femaleTilde).replaceAll("\\&", com.game.bubble.Strings.femaleAmp);
                    }
                    message.addElement(new TextPanel(Player.getInstance().drawables, s2, (byte) 1));
                } else {
                    String s3 = s1[1].replaceAll("#", Player.getInstance().name).replaceAll("\\$", com.e.network.GameData.getInstance().levels[Player.getInstance().jobClass].text);
                    if (Player.getInstance().gender == 0) {
                        s3 = s3.replaceAll("\\^", com.game.bubble.Strings.maleCaret).replaceAll("\\*", com.game.bubble.Strings.maleStar).replaceAll("\\~", com.game.bubble.Strings.maleTilde).replaceAll("\\&", com.game.bubble.Strings.maleAmp);
                    } else {
                        s3 = s3.replaceAll("\\^", com.game.bubble.Strings.femaleCaret).replaceAll("\\*", com.game.bubble.Strings.femaleStar).replaceAll("\\~", com.game.bubble.Strings.femaleTilde).replaceAll("\\&", com.game.bubble.Strings.femaleAmp);
                    }
                    // "%" picks the speaker that belongs to the player's job class
                    final int targetId;
                    if (s1[0].equals("%")) {
                        switch (Player.getInstance().jobClass) {
                            case 1:
                                targetId = 5;
                                break;
                            case 2:
                                targetId = 7;
                                break;
                            case 3:
                                targetId = 6;
                                break;
                            case 4:
                                targetId = 8;
                                break;
                            case 5:
                                targetId = 4;
                                break;
                            default:
                                targetId = -1;
                                break;
                        }
                    } else {
                        targetId = Integer.parseInt(s1[0]);
                    }
                    AnimatedSprite entityObj2 = findEntityById(targetId);
                    message.addElement(new TextPanel(entityObj2.getData().parts[0], s3, (byte) 0));
                }
            }
            pushScreen(new DialogScreen(this, message, byte0));
        } catch (Exception e) {
            GameUtil.onError();
        }
    }

    public final void removeItem(com.e.network.Packet packet) {
        try {
            Enemy matArray =
                    findBuildingById(packet.readShort());
            short size = packet.readShort();
            for (int idx = 0; idx < matArray.buffList.size(); idx++) {
                if (((TimedBar) matArray.buffList.elementAt(idx)).slot == size) {
                    matArray.buffList.remove(idx);
                    break;
                }
            }
        } catch (Exception e) {
            GameUtil.onError();
        }
    }

    public final void resetPosition(com.e.network.Packet packet) {
        try {
            Player character =
                    findCharacter(packet.readInt());
            character.hp = character.maxHp = packet.readInt();
            character.mp = character.maxMp = packet.readInt();
            character.state4 = 0;
            character.commands.addElement(new SkillEffect(91, character.getCenterX(), character.getCenterY(), 4));
            Screen2 screen = updateCurrent().getCurrent();
            if (screen instanceof MainMenuScreen) {
                ((MainMenuScreen) screen).refreshLabels();
            }
        } catch (Exception e) {
            GameUtil.onError();
        }
    }

    public final void readEffects(com.e.network.Packet packet) {
        try {
            Player character = findUnit(packet.readInt());
            Item item1 = new Item();
            item1.readFrom(packet);
            if (item1.templateId >= 0) {
                character.equipped[1] = item1;
            } else {
                character.equipped[1] = null;
            }
            item1 = new Item();
            item1.readFrom(packet);
            if (item1.templateId >= 0) {
                character.equipped[10] = item1;
            } else {
                character.equipped[10] = null;
            }
            item1 = new Item();
            item1.readFrom(packet);
            if (item1.templateId >= 0) {
                character.equipped[12] = item1;
            } else {
                character.equipped[12] = null;
            }
            item1 = new Item();
            item1.readFrom(packet);
            if (item1.templateId >= 0) {
                character.equipped[14] = item1;
            } else {
                character.equipped[14] = null;
            }
        } catch (Exception e) {
            GameUtil.onError();
        }
    }

    public final void readInventory(com.e.network.Packet packet) {
        try {
            store.members.clear();
            store.locked = packet.readBoolean();
            byte byte0 = packet.readByte();
            for (int i = 0; i < byte0; i++) {
                ObjectInfo objectInfo = new ObjectInfo();
                objectInfo.kind = packet.readByte();
                objectInfo.setIndex(packet.readByte());
                objectInfo.width = packet.readShort();
                objectInfo.label = packet.readString();
                store.members.addElement(objectInfo);
            }

            Screen2 currentScreen = getCurrent();
            if (currentScreen instanceof InventoryScreen3) {
                ((InventoryScreen3) currentScreen).syncState();
            }
            infoButton.setDisabled(!store.isEmpty());
        } catch (Exception e) {
            GameUtil.onError();
        }
    }

    public final void readLabel(com.e.network.Packet packet) {
        Player playerObj;
        try {
            playerObj = findCharacter(packet.readInt());
            if (playerObj == null) {
                return;
            }
        } catch (Exception e1) {
            GameUtil.onError();
            return;
        }
        try {
            String s = packet.readString();
            if (s.length() > 0) {
                playerObj.activeMission = new com.game.bubble.KeyValue();
                playerObj.activeMission.key = s;
                playerObj.activeMission.text = packet.readString();
                playerObj.activeMission.priority = packet.readByte();
            } else {
                playerObj.activeMission = null;
            }
        } catch (Exception e) {
        }
    }

    public final void linkPair(com.e.network.Packet packet) {
        try {
            Player player1 = findCharacter(packet.readInt());
            player1.faceStyle = packet.readByte();
            Player player2 = findCharacter(packet.readInt());
            player2.faceStyle = packet.readByte();
            if (player1.priority == Player.getInstance().priority) {
                player1.lastMapId = player2.priority;
                com.e.network.GameData.getInstance().getScreen().showStatus((new StringBuilder()).append(player2.name).append(com.game.bubble.Strings.joinedSuffix).toString(), 0xfffff600);
                target = player2;
                busy3 = true;
            } else if (player2.priority == Player.getInstance().priority) {
                player2.lastMapId = player1.priority;
                com.e.network.GameData.getInstance().getScreen().showStatus((new StringBuilder()).append(player1.name).append(com.game.bubble.Strings.joinedSuffix).toString(), 0xfffff600);
                target = player1;
                busy3 = true;
            }
        } catch (Exception e) {
            GameUtil.onError();
        }
    }

    public final void linkUnits(com.e.network.Packet packet) {
        try {
            Player player1 = findCharacter(packet.readInt());
            Player player2 = findCharacter(packet.readInt());
            String s;
            if (player1.priority == Player.getInstance().priority) {
                player1.lastMapId = player2.priority;
                s = (new StringBuilder()).append(com.game.bubble.Strings.whisperPrefix).append(player2.name).append(".").toString();
                BufferCursor.addMessage(7, com.game.bubble.Strings.titleText, s);
                com.e.network.GameData.getInstance().getScreen().showStatus(s, 0xfffff600);
                target = player2;
                busy3 = true;
            } else if (player2.priority == Player.getInstance().priority) {
                player1.isGuest = true;
                s = (new StringBuilder()).append(player1.name).append(com.game.bubble.Strings.requestSuffix).toString();
                BufferCursor.addMessage(7, com.game.bubble.Strings.titleText, s);
                com.e.network.GameData.getInstance().getScreen().showStatus(s, 0xfffff600);
                target = player1;
                busy3 = true;
            }
        } catch (Exception e) {
            GameUtil.onError();
        }
    }

    public final void loadState(com.e.network.Packet packet) throws IOException {
        reset();
        Player.getInstance().resetTarget();
        Player.getInstance().lastMapId = -1;
        GameData.getInstance().saveFlag = packet.readShort();
        mapId = packet.readShort();
        Player.getInstance().posX = PositionSync.lastX = packet.readShort();
        Player.getInstance().posY = PositionSync.lastY = packet.readShort();
        actionList.clear();
        characters.clear();
        effectList.clear();
        cardSlots.clear();
        dropped.clear();
        blocks.clear();
        AnimatedSprite animObj;
        short short1;
        short short0 = packet.readShort();
        for (short1 = 0; short1 < short0; ++short1) {
            FloatingItem floatItem = new FloatingItem();
            floatItem.spawnDelay = packet.readInt();
            floatItem.priority = packet.readShort();
            floatItem.posX
                    = floatItem.targetX = packet.readShort();
            floatItem.posY
                    = floatItem.targetY = packet.readShort();
            floatItem.item = new Item();
            floatItem.item.readFrom(packet);
            actionList.addElement(floatItem);
        }

        short short11 = packet.readUnsignedByte();
        for (short1 = 0; short1 < short11; ++short1) {
            readEntry(packet);
        }

        short short12 = packet.readShort();
        for (short1 = 0; short1 < short12; ++short1) {
            Enemy captionObj = new Enemy();
            captionObj.readFrom(packet);
            effectList.addElement(captionObj);
        }

        short short13 = packet.readShort();
        for (short1 = 0; short1 < short13; ++short1) {
            animObj = new AnimatedSprite(packet.readByte(), packet.readShort(), packet.readShort(), packet.readShort());
            animObj.priority = short1;
            cardSlots.addElement(animObj);
        }

        // each combo row holds two endpoints of five values; keep the one on this map
        for (int idx = 0; idx < com.e.network.GameData.getInstance().comboTable.length; ++idx) {
            if (com.e.network.GameData.getInstance().comboTable[idx][0] == mapId) {
                SelectionBox box = new SelectionBox(0, 0);
                box.setFrame(com.e.network.GameData.getInstance().comboTable[idx][0], com.e.network.GameData.getInstance().comboTable[idx][1], com.e.network.GameData.getInstance().comboTable[idx][2], com.e.network.GameData.getInstance().comboTable[idx][3], com.e.network.GameData.getInstance().comboTable[idx][4]);
                dropped.addElement(box);
            } else if (com.e.network.GameData.getInstance().comboTable[idx][5] == mapId) {
                SelectionBox box = new SelectionBox(0, 0);
                box.setFrame(com.e.network.GameData.getInstance().comboTable[idx][5], com.e.network.GameData.getInstance().comboTable[idx][6], com.e.network.GameData.getInstance().comboTable[idx][7], com.e.network.GameData.getInstance().comboTable[idx][8], com.e.network.GameData.getInstance().comboTable[idx][9]);
                dropped.addElement(box);
            }
        }

        loadMap();
        refreshSlots();
        busy2 = false;
        Player.getInstance().faceStyle = packet.readByte();
        elapsedTime = packet.readLong();
        offsetX = packet.readInt();
        isLoading = packet.readBoolean();
        paused = packet.readBoolean();
    }

    public final void handleCursorAction(Cursor2 cursorObj) {
        Player.getInstance().resetTarget();
        Portal portalObj = updateCurrent().currentSlot();
        final int actionId;
        if (cursorObj.current >= 0) {
            actionId = cursorObj.current;
        } else {
            ItemData currentItem = currentSlotGroup();
            if (portalObj != null) {
                actionId = portalObj.y;
            } else if (currentItem != null) {
                actionId = currentItem.slot;
            } else {
                actionId = -1;
            }
        }
        if (actionId >= 0) {
            if ((getMapTile().isKindTwo() || getMapTile().isKindThree())) {
                if (com.e.network.GameData.getInstance().texts[actionId].isKindTwo() && actionId != mapId) {
                    cursorObj.anchor = 45;
                    sendCursorAction(cursorObj);

                } else if (com.e.network.GameData.getInstance().texts[actionId].isKindThree() && actionId != mapId) {
                    if (updateCurrent().findEntityById(cursorObj.anchor) != null) {
                        cursorObj.current = updateCurrent().mapId;
                    } else {
                        cursorObj.anchor = 101;
                        sendCursorAction(cursorObj);
                    }
                }
            }
        }
        if (portalObj != null) {
            if (portalObj.kind == 17) {
                showStatus(com.game.bubble.Strings.enterMessageA, 0xfffff600);
            } else if (portalObj.kind == 21) {
                showStatus(com.game.bubble.Strings.enterMessageB, 0xfffff600);
            } else if (portalObj.kind == 22) {
                showStatus(com.game.bubble.Strings.enterMessageC, 0xfffff600);
            } else if (portalObj.kind == 10) {
                if (portalObj.y != mapId) {
                    showStatus(com.game.bubble.Strings.enterMessageOther, 0xffffffff);
                } else {
                    showStatus(com.game.bubble.Strings.enterMessageSelf, 0xffffffff);
                }
            } else {
                updateCurrent().pendingAction = cursorObj;
            }
        } else {
            updateCurrent().pendingAction = cursorObj;
        }
    }

    @Override
    public final void enter() {
        if (!isIdle()) {
            if (pressedButton != null) {
                pressedButton.index = -1;
            }
        } else if (input.isConfirm()) {
            com.game.menu.ShopMenu.getInstance().setEnabled(false);
            changeNpcTarget(Player.getInstance().currentSkill, false);
            input.reset();
        } else if (input.isUp()) {
            Player.getInstance().moveUp();
            DragMover.heading = 90;
            flagT = true;
        } else if (input.isDown()) {
            Player.getInstance().moveDown();
            DragMover.heading = 270;
            flagT = true;
        } else if (input.isLeft()) {
            Player.getInstance().moveLeft();
            DragMover.heading = 180;
            flagT = true;
        } else if (input.isRight()) {
            Player.getInstance().moveRight();
            DragMover.heading = 0;
            flagT = true;
        } else if (flagT) {
            flagT = false;
            Player.getInstance().cancelMovement();
        }
    }

    public final void readSlots(com.e.network.Packet packet) {
        try {
            Screen2 screenObj = getCurrent();
            if (screenObj instanceof TradeWindow) {
                TradeWindow tradeInvWindow = (TradeWindow) screenObj;
                final RecordEntry[] donations = new RecordEntry[packet.readUnsignedByte()];
                for (int idx = 0; idx < donations.length; ++idx) {
                    donations[idx] = new RecordEntry();
                    donations[idx].title = packet.readString();
                    donations[idx].level = packet.readShort();
                    donations[idx].timestamp = packet.readInt();
                    donations[idx].slot = packet.readInt();
                    donations[idx].note = packet.readString();
                }
                tradeInvWindow.entries = donations;
                tradeInvWindow.createList();
            }
        } catch (Exception e) {
            GameUtil.onError();
        }
    }

    public final void readCounters(com.e.network.Packet packet) {
        try {
            Player.getInstance().shopLevel = packet.readInt();
            Player.getInstance().weight = packet.readInt();
            short short0 = packet.readShort();
            for (int i = 0; i < short0; ++i) {
                Item invItem = new Item();
                invItem.readFrom(packet);
                if (invItem.obtainedTime == 0L) {
                    Player.getInstance().inventory[invItem.sortIndex] = null;
                } else {
                    Player.getInstance().inventory[invItem.sortIndex] = invItem;
                }
            }

            for (int idx = 0; idx < screenStack.size(); ++idx) {
                Screen2 screenObj = (Screen2) screenStack.get(idx);
                if (screenObj instanceof com.game.menu.MenuScreen) {
                    ((com.game.menu.MenuScreen) screenObj).loadItemList();
                    break;
                }
            }
        } catch (Exception e) {
            GameUtil.onError();
        }
    }

    public final Player findUnit(int targetId) {
        Player player;
        for (int i = 0; i < characters.size(); i++) {
            player = (Player) characters.elementAt(i);
            if (player.priority == targetId) {
                return player;
            }
        }
        player = null;
        return player;
    }
	private int respawnTimer;
	private ActionButton extraButton;
	
	// Rotates the bottom panel when a diagonal swipe is detected.
	@Override
	public final void onHide()
	{
		int dx = hitBoxes.dragPos.posX - hitBoxes.pressPos.posX;
		int dy = hitBoxes.dragPos.posY - hitBoxes.pressPos.posY;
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
							item.sortIndex = packet.readShort(); // the entry's id, which 121 names (the icon draws a quantity)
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
						
						Screen2 current = getCurrent();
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
									if (item.getTemplate().subtype == 24 && item.getTemplate().levelRequirement == level)
									{
										Packet v90 = new Packet((byte) 121);
										v90.writeShort(item.sortIndex);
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
									if (item != null && item.getTemplate().subtype >= 0 && item.getTemplate().subtype <= 9 && item.upgradeLevel == 0 && item.computeBonusPoints() == 0 && (item.getTemplate().category != Player.getInstance().gender || Player.getInstance().storage[item.getTemplate().subtype] != null))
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
							item.setEnchantLevel(packet.readShort());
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
						
						Screen2 current = getCurrent();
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
						ScreenManager manager = GameData.getInstance().getScreen();
						manager.clearAllScreens();
						MessageSendPanel dialog = new MessageSendPanel(manager, packet.readString(), 0, 300);
						// The target id follows the message string in the packet, so these reads
						// must stay in this order.
						dialog.value = packet.readShort();
						manager.pushScreen(dialog);
					}
					catch (Exception e)
					{
					}
					return;
				case 31:
					pushScreen(new SelectScreen(this, packet));
					return;
				case 36:
					pushScreen(new ResultScreen(this, packet));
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
						pushScreen(new PlayerChoicePanel(this, packet));
						return;
					}
					if (Gdx.app.getType() == ApplicationType.Android && GameApp.getInstance().storeId != 5)
					{
						pushScreen(new PlayerChoicePanel(this, packet));
						return;
					}
					pushScreen(new MainMenuScreen(this, packet));
					return;
				case 40:
					pushScreen(new ItemSetScreen(this, Strings.helpTexts, type));
					return;
				case 41:
					pushScreen(new OptionsPanel(this));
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
					pushScreen(new LoginPanel(this));
					return;
				case 47:
					pushScreen(new MailboxScreen(this));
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
							config.resultType = packet.readByte();
							config.resultIndex = packet.readByte();
							config.position = packet.readByte();
							config.pending = packet.readBoolean();
						}
						else
						{
							config = new Config();
						}
						BonusWheelPanel settings = new BonusWheelPanel(this);
						// The pieces called setMode(mode): the byte read before the config is taken as the
						// bet choice, which requestSpin selects (guess).
						settings.requestSpin(mode);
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
						Player.getInstance().reserve = new Item[packet.readShort()];
						Player.getInstance();
						Player.readItemSlots(packet, Player.getInstance().reserve);
						pushScreen(new InventoryScreen4(this));
						return;
					}
					catch (Exception e)
					{
						GameUtil.onError();
						return;
					}
				case 51:
					pushScreen(new MessageSendPanel(this, Strings.dialogText100, 0, 100));
					return;
				case 52:
					pushScreen(new MessageSendPanel(this, Strings.dialogText101, 2, 101));
					return;
				case 53:
					pushScreen(new InventoryScreen(this));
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
						existing.loadState(packet);
						pushScreen(existing);
						return;
					}
					pushScreen(new PlayerInfoScreen(this, packet));
					return;
				}
				case 55:
					pushScreen(new MessageSendPanel(this, Strings.dialogText102, 0, 102));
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
						existing.loadEntries(packet);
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
						ScreenManager manager = GameData.getInstance().getScreen();
						manager.clearAllScreens();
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
   public int cursorX2;
   public int cursorIndex;
   private boolean runWithScene = false;
   private int bufferC;
   public short mapParam;
   public Vector monsters;
   private int activePanel;
   public AnimatedSprite2 cursor;
   private int idleCountdown;
   public boolean dialogOpen;
   public int actionCount;
   public int subState;
   public int subMode;
   public Hero cursorX;
   public Vector history;
   public Vector auxList;

   @Override
   public final void update() {
      // Last stage reached, reported when the frame fails
      int step = 0;

      try {
         // The countdown only runs once it is below 1000. On dropping under 0 it parks at 1000
         // until something lowers it again. For example, a value of 3 goes 2, 1, 0, -1, then 1000
         // on the fourth frame.
         if (this.idleCountdown < 1000) {
            --this.idleCountdown;
            if (this.idleCountdown < 0) {
               this.idleCountdown = 1000;
            }
         }

         this.kind = 0;
         this.cursorIndex = 0;
         this.cursorX2 = 0;
         this.colCount = 0;

         try {
            for (int slot = 0; slot < Player.getInstance().inventory.length; ++slot) {
               if (Player.getInstance().inventory[slot] != null) {
                  // The else-if chain counts a slot into only the first total it matches, so the
                  // subtype 22 and 23 checks win over the item id checks. If one slot throws, the
                  // catch leaves the totals partly summed and the frame goes on.
                  if (Player.getInstance().inventory[slot].getTemplate().subtype == 22) {
                     this.colCount += Player.getInstance().inventory[slot].getEnchantLevel();
                  } else if (Player.getInstance().inventory[slot].getTemplate().subtype == 23) {
                     this.cursorX2 += Player.getInstance().inventory[slot].getEnchantLevel();
                  } else if (Player.getInstance().inventory[slot].templateId == this.activeTurn) {
                     this.cursorIndex += Player.getInstance().inventory[slot].getEnchantLevel();
                  } else if (Player.getInstance().inventory[slot].templateId == 160) {
                     this.kind += Player.getInstance().inventory[slot].getEnchantLevel();
                  }
               }
            }
         } catch (Exception e) {
            GameUtil.handleError();
         }

         // While a loading scene is up, the current panel is closed every frame. Progress advances
         // only on even updateCount values and stops at 95. Scene exceptions are swallowed.
         if (this.activeScene != null) {
            this.closeCurrentPanel();

            try {
               this.activeScene.update();
               if (GameData.getInstance().scaleX % 2 == 0 && this.activeScene.progress < 95) {
                  this.activeScene.advance();
               }
            } catch (Exception ignored) {
            }

            // Without runWithScene, the world is neither updated nor redrawn while a scene is
            // shown.
            if (!this.runWithScene) {
               return;
            }
         }

         // The panel closes only on the frame the timer reaches 0. At 0 nothing happens.
         if (this.respawnTimer > 0) {
            --this.respawnTimer;
            if (this.respawnTimer == 0) {
               this.closeCurrentPanel();
            }
         }

         // Fires once per cutscene: the flag is cleared when movement is cancelled.
         if (this.playerState != null && !this.playerState.canDraw() && this.cutsceneActive) {
            this.cutsceneActive = false;
            Player.getInstance().cancelMovement();
         }

         // Only the first trigger box containing the player fires each frame. Setting the static
         // busy2 stops all further trigger checks until it is cleared.
         if (!busy2 && !this.paused) {
            for (int i = 0; i < this.dropped.size(); ++i) {
               SelectionBox box = (SelectionBox)this.dropped.elementAt(i);
               if (box != null) {
                  short playerX = Player.getInstance().posX;
                  short playerY = Player.getInstance().posY;
                  if (GameUtil.pointInRect(
                     box.left2, box.top2, box.right2, box.bottom2, playerX, playerY
                  )) {
                     PositionSync.sendMove(true);
                     PositionSync.sendInit();
                     busy2 = true;
                     this.startLoading();
                     break;
                  }
               }
            }
         }

         if (!(getCurrent() instanceof VietKeyboard) && VietKeyboard.current != null) {
            VietKeyboard.current.onBack();
         }

         step = 1;
         // The draw list (components) and the targetable list (bullets) are rebuilt from scratch
         // every frame. A target not re-added to bullets this frame fails the check further down.
         this.components.removeAllElements();
         this.bullets.removeAllElements();
         this.buffs.removeAllElements();
         // A target is dropped at once if it is a dead Enemy, or a
         // FloatingItem holding item 224. Any other target survives only while it is still in one
         // of the four entity lists.
         if (this.target != null) {
            if ((!(this.target instanceof Enemy) || !((Enemy)this.target).isDead())
               && (!(this.target instanceof FloatingItem) || ((FloatingItem)this.target).item.templateId != 224)) {
               if (!this.actionList.contains(this.target)
                  && !this.characters.contains(this.target)
                  && !this.cardSlots.contains(this.target)
                  && !this.effectList.contains(this.target)) {
                  this.target = null;
               }
            } else {
               this.target = null;
            }
         }

         step = 3;
         if (!this.paused) {
            for (int i = 0; i < updateCurrent().dropped.size(); ++i) {
               SelectionBox box = (SelectionBox)updateCurrent().dropped.elementAt(i);
               if (box != null) {
                  box.update();
                  if (GameUtil.rectsOverlap(
                     box.copy(),
                     box.getTop(),
                     box.getRight(),
                     box.getBottom(),
                     GameData.getInstance().viewWidth,
                     GameData.getInstance().viewHeight,
                     GameData.getInstance().frame,
                     GameData.getInstance().tick
                  )) {
                     this.components.addElement(box);
                  }
               }
            }
         }

         // Dead entities refresh even while paused. Their bottom edge is posY.
         for (int i = 0; i < updateCurrent().deadEntities.size(); ++i) {
            ObjectSprite object = (ObjectSprite)updateCurrent().deadEntities.elementAt(i);
            if (object != null) {
               object.refreshAnimation();
               if (GameUtil.rectsOverlap(
                  object.copy(),
                  object.getTop(),
                  object.getRight(),
                  object.posY,
                  GameData.getInstance().viewWidth,
                  GameData.getInstance().viewHeight,
                  GameData.getInstance().frame,
                  GameData.getInstance().tick
               )) {
                  this.components.addElement(object);
               }
            }
         }

         step = 5;
         Player player = Player.getInstance();
         // Pending actions and player.update() run only while isIdle() holds. The player is still
         // drawn below.
         if (this.isIdle()) {
            if (this.pendingAction != null) {
               if (this.mapId == this.pendingAction.current) {
                  if (this.pendingAction.anchor >= 0) {
                     step = 51;
                     // Only the first sprite of the anchor kind is used: the break runs whether or
                     // not it was in range. In range, count picks an option index 0 to 4. For
                     // example, anchor 45 with count 25 sends 2. A count not listed sends nothing
                     // but still ends the pending action.
                     for (int i = 0; i < updateCurrent().cardSlots.size(); ++i) {
                        AnimatedSprite sprite = (AnimatedSprite)updateCurrent().cardSlots.elementAt(i);
                        if (sprite.kind == this.pendingAction.anchor) {
                           this.pendingAction.x = sprite.posX;
                           this.pendingAction.y = sprite.posY;
                           if (sprite.state4 != 6
                              && GameUtil.chebyshevDistance(
                                    Player.getInstance().posX, Player.getInstance().posY, sprite.posX, sprite.posY
                                 )
                                 <= this.actionRange) {
                              this.target = sprite;
                              Player.getInstance().cancelMovement();
                              this.handleTarget(false);
                              if (this.pendingAction.anchor == 101) {
                                 if (this.pendingAction.count == 13) {
                                    this.sendTransactionRequest(this.target.priority, 0);
                                 } else if (this.pendingAction.count == 16) {
                                    this.sendTransactionRequest(this.target.priority, 1);
                                 } else if (this.pendingAction.count == 24) {
                                    this.sendTransactionRequest(this.target.priority, 2);
                                 } else if (this.pendingAction.count == 28) {
                                    this.sendTransactionRequest(this.target.priority, 3);
                                 } else if (this.pendingAction.count == 34) {
                                    this.sendTransactionRequest(this.target.priority, 4);
                                 }
                              } else if (this.pendingAction.anchor == 45) {
                                 if (this.pendingAction.count == 11) {
                                    this.sendTransactionRequest(this.target.priority, 0);
                                 } else if (this.pendingAction.count == 35) {
                                    this.sendTransactionRequest(this.target.priority, 1);
                                 } else if (this.pendingAction.count == 25) {
                                    this.sendTransactionRequest(this.target.priority, 2);
                                 } else if (this.pendingAction.count == 21) {
                                    this.sendTransactionRequest(this.target.priority, 3);
                                 } else if (this.pendingAction.count == 38) {
                                    this.sendTransactionRequest(this.target.priority, 4);
                                 }
                              }

                              this.pendingAction = null;
                           }
                           break;
                        }
                     }
                  }

                  // A destination of (0, 0) counts as none and ends the pending action, as does
                  // standing on the destination. Otherwise the player is walked there only when it
                  // has no queued actions, target, waypoints or planner work. This also walks
                  // toward an anchor sprite that was out of range, and the range test repeats next
                  // frame.
                  if (this.pendingAction != null) {
                     step = 53;
                     if ((this.pendingAction.x != 0 || this.pendingAction.y != 0)
                        && (Player.getInstance().posX != this.pendingAction.x || Player.getInstance().posY != this.pendingAction.y)) {
                        if (!Player.getInstance().hasPendingAction()) {
                           step = 55;
                           if (Player.getInstance().target == null
                              && Player.getInstance().waypoints.size() == 0
                              && PathPlanner.getPending().size() == 0) {
                              step = 56;
                              Player.getInstance().moveToPoint(this.pendingAction.x, this.pendingAction.y);
                           }
                        }
                     } else {
                        step = 54;
                        this.pendingAction = null;
                     }
                  }
               } else {
                  step = 57;
                  if (this.isBusyState()) {
                     this.pendingAction = null;
                  } else {
                     // The route is computed once and cached in items. If it comes back empty, the
                     // pending action is abandoned. Later frames only walk to the first box whose
                     // style matches the current mapId, and only when nothing else is moving the
                     // player.
                     if (this.pendingAction.items == null) {
                        step = 58;
                        this.pendingAction.items = this.splitRoutes(
                           GameData.collectShorts(), this.mapId, this.pendingAction.current, true
                        );
                        if (this.pendingAction.items.size() == 0) {
                           step = 59;
                           this.pendingAction.items = null;
                           this.pendingAction = null;
                        }
                     }

                     step = 591;
                     if (this.pendingAction != null && this.pendingAction.items != null) {
                        step = 592;
                        if (!Player.getInstance().hasPendingAction() && !PathPlanner.hasPending()) {
                           step = 593;
                           for (int i = 0; i < this.pendingAction.items.size(); ++i) {
                              SelectionBox box = (SelectionBox)this.pendingAction.items.elementAt(i);
                              if (box.style == this.mapId) {
                                 Player.getInstance().moveToPoint(box.posX, box.posY);
                                 break;
                              }
                           }
                        }
                     }
                  }
               }
            }

            step = 595;
            // auto-hunt and auto-loot (ShopMenu), each tick
            this.updateTarget();
            this.autoCollect();
            player.update();
         }

         // The local player is always drawn with no view culling. Its marker and name bar are left
         // out in state 6 or while respawning, and the marker alone is left out while mounted.
         this.components.addElement(player);
         if (player.state4 != 6 && player.respawnTimer == 0) {
            if (!player.isRiding()) {
               this.components.addElement(new MarkerSprite(player.dirty, player.posX, player.getTop(), player));
            }

            this.components.addElement(new PlayerNameBar(player));
         }

         step = 596;
         for (int i = 0; i < player.notifications.size(); ++i) {
            Notification notification = (Notification)player.notifications.elementAt(i);
            notification.tick3();
            this.components.addElement(notification);
         }

         // Blessed after-images trail the player; PriorityComparator orders them among the
         // components. Player.update ticks them and drops the faded ones.
         for (int i = 0; i < player.afterImages.size(); ++i) {
            this.components.addElement(player.afterImages.elementAt(i));
         }

         step = 597;
         // Other players update even off screen. Only on-screen ones become targetable, but their
         // notifications are drawn either way.
         for (int i = 0; i < this.characters.size(); ++i) {
            Player other = (Player)this.characters.elementAt(i);
            other.update();
            if (GameUtil.rectsOverlap(
               other.copy(),
               other.getTop(),
               other.getRight(),
               other.posY,
               GameData.getInstance().viewWidth,
               GameData.getInstance().viewHeight,
               GameData.getInstance().frame,
               GameData.getInstance().tick
            )) {
               this.components.addElement(other);
               if (other.state4 != 6 && other.respawnTimer == 0) {
                  if (!other.isRiding()) {
                     this.components.addElement(new MarkerSprite(other.dirty, other.posX, other.getTop(), other));
                  }

                  this.components.addElement(new PlayerNameBar(other));
               }

               for (int j = 0; j < other.afterImages.size(); ++j) {
                  this.components.addElement(other.afterImages.elementAt(j));
               }

               this.bullets.add(other);
            }

            for (int j = 0; j < other.notifications.size(); ++j) {
               Notification notification = (Notification)other.notifications.elementAt(j);
               notification.tick3();
               this.components.addElement(notification);
            }
         }

         step = 598;
         // This loop runs backwards so removals do not skip entries. A listed NPC leaves
         // characters only after it stops, with no target and no waypoints, so it finishes walking
         // first.
         for (int i = this.removedNpcs.size() - 1; i >= 0; --i) {
            Player npc = (Player)this.removedNpcs.elementAt(i);
            if (!this.characters.contains(npc)) {
               this.removedNpcs.removeElementAt(i);
            } else if (npc.target == null && npc.waypoints.size() == 0) {
               this.removedNpcs.removeElementAt(i);
               this.characters.remove(npc);
            }
         }

         step = 6;
         // Enemies in states 4 and 6, or of kind 83, get no marker. States 4, 5 and 6 are not
         // targetable.
         for (int i = 0; i < this.effectList.size(); ++i) {
            Enemy enemy = (Enemy)this.effectList.elementAt(i);
            enemy.move();
            if (GameUtil.rectsOverlap(
               enemy.copy(),
               enemy.getTop(),
               enemy.getRight(),
               enemy.getBottom(),
               GameData.getInstance().viewWidth,
               GameData.getInstance().viewHeight,
               GameData.getInstance().frame,
               GameData.getInstance().tick
            )) {
               this.components.addElement(enemy);
               if (enemy.state4 != 4 && enemy.state4 != 6 && enemy.kind != 83) {
                  this.components.addElement(new MarkerSprite(enemy.dirty, enemy.posX, enemy.getTop(), enemy));
               }

               if (enemy.state4 == 4 || enemy.state4 == 6 || enemy.state4 == 5) {
                  // This continue also skips the notification loop below, so on-screen enemies in
                  // states 4, 5 and 6 do not tick or draw their notifications. Off-screen ones
                  // still do.
                  continue;
               }

               this.bullets.add(enemy);
            }

            for (int j = 0; j < enemy.notifications.size(); ++j) {
               Notification notification = (Notification)enemy.notifications.elementAt(j);
               notification.tick3();
               this.components.addElement(notification);
            }
         }

         step = 7;
         // Card sprites reach down to posY plus height. A marker is drawn unless the sprite is in
         // state 6.
         for (int i = 0; i < this.cardSlots.size(); ++i) {
            AnimatedSprite sprite = (AnimatedSprite)this.cardSlots.elementAt(i);
            sprite.advanceFrame();
            if (GameUtil.rectsOverlap(
               sprite.copy(),
               sprite.getTop(),
               sprite.getRight(),
               sprite.posY + sprite.height,
               GameData.getInstance().viewWidth,
               GameData.getInstance().viewHeight,
               GameData.getInstance().frame,
               GameData.getInstance().tick
            )) {
               this.components.addElement(sprite);
               if (sprite.state4 != 6) {
                  this.components.addElement(new MarkerSprite(sprite.dirty, sprite.posX, sprite.posY, sprite));
               }

               if (sprite.state4 != 4 && sprite.state4 != 6 && sprite.state4 != 5) {
                  this.bullets.add(sprite);
               }
            }
         }

         step = 8;
         for (int i = this.actionList.size() - 1; i >= 0; --i) {
            FloatingItem item = (FloatingItem)this.actionList.elementAt(i);
            item.tick2();
            if (GameUtil.rectsOverlap(
               item.copy(),
               item.getTop(),
               item.getRight(),
               item.posY,
               GameData.getInstance().viewWidth,
               GameData.getInstance().viewHeight,
               GameData.getInstance().frame,
               GameData.getInstance().tick
            )) {
               this.components.addElement(item);
               // Item 224 is drawn but never targetable, in line with the check near the top of
               // the frame.
               if (item.item.templateId != 224) {
                  this.bullets.add(item);
               }
            }
         }

         step = 9;
         // Backward iteration keeps the index valid after a blocked projectile is removed.
         for (int i = this.effects2.size() - 1; i >= 0; --i) {
            Projectile projectile = (Projectile)this.effects2.elementAt(i);
            projectile.advance();
            if (projectile.isBlocked()) {
               this.effects2.removeElement(projectile);
            } else if (GameUtil.rectsOverlap(
               projectile.copy(),
               projectile.getTop(),
               projectile.getRight(),
               projectile.getBottom(),
               GameData.getInstance().viewWidth,
               GameData.getInstance().viewHeight,
               GameData.getInstance().frame,
               GameData.getInstance().tick
            )) {
               this.components.addElement(projectile);
            }
         }

         step = 10;
         // The 50 margin keeps large effects drawn while partly off view. Null entries are skipped
         // but stay in the list.
         for (int i = this.particles.size() - 1; i >= 0; --i) {
            SkillEffect effect = (SkillEffect)this.particles.elementAt(i);
            if (effect != null) {
               effect.releaseChildren();
               if (effect.isExpired()) {
                  this.particles.removeElement(effect);
               } else if (GameUtil.rectsOverlap(
                  effect.copy() - 50,
                  effect.getTop() - 50,
                  effect.getRight() + 50,
                  effect.getBottom() + 50,
                  GameData.getInstance().viewWidth,
                  GameData.getInstance().viewHeight,
                  GameData.getInstance().frame,
                  GameData.getInstance().tick
               )) {
                  this.components.addElement(effect);
               }
            }
         }

         step = 11;
         for (int i = this.effects3.size() - 1; i >= 0; --i) {
            AnimatedSprite2 animation = (AnimatedSprite2)this.effects3.elementAt(i);
            animation.nextFrame();
            if (animation.isFinished()) {
               this.effects3.removeElement(animation);
            } else if (GameUtil.rectsOverlap(
               animation.copy() - 50,
               animation.getTop() - 50,
               animation.getRight() + 50,
               animation.getBottom() + 50,
               GameData.getInstance().viewWidth,
               GameData.getInstance().viewHeight,
               GameData.getInstance().frame,
               GameData.getInstance().tick
            )) {
               this.components.addElement(animation);
            }
         }

         step = 12;
         // The default cursor is added before nextFrame(), so its current frame is drawn.
         if (!this.defaultCursor.isFinished()) {
            this.components.addElement(this.defaultCursor);
         }

         this.cursor.nextFrame();
         this.defaultCursor.nextFrame();
         // The cursor is raised 5 over a mounted player and lowered 5 under an item. A busy player
         // gets it at the target point.
         if (this.target != null) {
            if (this.target instanceof FloatingItem) {
               this.cursor.set(this.target.posX, this.target.posY + 5);
               this.components.addElement(this.cursor);
            } else if (this.target instanceof Player) {
               Player selected = (Player)this.target;
               if (selected.isBusy()) {
                  this.cursor.set(selected.posX, selected.getTop());
               } else if (selected.isRiding()) {
                  this.cursor.set(this.target.posX, this.target.posY - 5);
               } else {
                  this.cursor.set(this.target.posX, this.target.posY);
               }

               this.components.addElement(this.cursor);
            } else {
               this.cursor.set(this.target.posX, this.target.posY);
               // typeId stays -1 for targets that are neither Enemy nor AnimatedSprite, so no
               // offset is applied.
               short typeId = -1;
               if (this.target instanceof Enemy) {
                  typeId = ((Enemy)this.target).getTemplate().kind;
               } else if (this.target instanceof AnimatedSprite) {
                  typeId = ((AnimatedSprite)this.target).getData().speed;
               }

               switch (typeId) {
                  case 45:
                     this.cursor.set(this.cursor.posX + 2, this.cursor.posY - 4);
                     break;
                  case 107:
                  case 108:
                     this.cursor.set(this.cursor.posX + 3, this.cursor.posY + 2);
                     break;
                  case 127:
                     this.cursor.set(this.cursor.posX, this.cursor.posY - 4);
                     break;
                  default:
                     break;
               }

               this.components.addElement(this.cursor);
            }
         }

         // These counters count down one per frame and stop at 0.
         if (this.bufferA > 0) {
            --this.bufferA;
         }

         if (this.bufferB > 0) {
            --this.bufferB;
         }

         if (this.count > 0) {
            --this.count;
         }

         if (this.bufferC > 0) {
            --this.bufferC;
         }

         Player.getInstance();

         // Sorting must follow every addition to components. If the sort fails, the error is
         // reported and the frame goes on in insertion order.
         try {
            Collections.sort(this.components, Position.PRIORITY_ORDER);
         } catch (Exception e) {
            GameUtil.handleError();
         }

         // The toolPanel null check guards all five panels. When no branch matches, activePanel
         // keeps its previous value.
         if (this.toolPanel != null) {
            this.toolPanel.tick();
            this.sidePanel.tick();
            this.leftButton.tick();
            this.friendButton.tick();
            this.bottomPanel.tick();
            step = 13;
            if (!this.leftButton.isAnimating() && !this.leftButton.isIdle()) {
               this.activePanel = 2;
            } else if (!this.friendButton.isAnimating()) {
               this.activePanel = 1;
            } else if (!this.leftButton.isIdle() && !this.friendButton.isIdle()) {
               this.activePanel = 0;
            }

            step = 14;
         } else {
            step = 12;
         }

         FloatingText.tick();
         // Target validation is skipped while autoMove is set. On tile types 6, 5 and 10, a Player
         // target is kept without a distance check unless it is busy or carries a TimedBar in slot
         // 46. Elsewhere a target must have been targetable this frame (or busy3 be set), must not
         // be a busy Enemy, and must lie within Chebyshev distance 400.
         if (this.autoMove && this.target != null) {
            this.handleTarget(false);
         } else if (this.target != null) {
            if (this.target instanceof AnimatedSprite) {
               boolean walking = Player.getInstance().isWalking;
            }

            if ((this.getMapTile().kind == 6 || this.getMapTile().kind == 5 || this.getMapTile().kind == 10)
               && this.target != null
               && this.target instanceof Player) {
               Player selected = (Player)this.target;
               if (selected.isBusy()) {
                  this.target = null;
               } else {
                  for (int i = 0; i < selected.effects.size(); ++i) {
                     if (((TimedBar)selected.effects.elementAt(i)).slot == 46) {
                        this.target = null;
                        break;
                     }
                  }
               }
            } else if ((this.bullets.indexOf(this.target) >= 0 || this.busy3)
               && (!(this.target instanceof Enemy) || !this.target.isBusy())) {
               if (GameUtil.chebyshevDistance(
                     Player.getInstance().posX, Player.getInstance().posY, this.target.posX, this.target.posY
                  )
                  > 400) {
                  this.target = null;
               }
            } else {
               this.target = null;
            }
         } else {
            this.findNearestInteractable(false);
         }

         // busy is true while any SaveRecord in foes is unpaid. It is recomputed each frame.
         this.busy = false;

         for (int i = 0; i < this.foes.size(); ++i) {
            if (!((SaveRecord)this.foes.elementAt(i)).paid) {
               this.busy = true;
               break;
            }
         }

         if (!(this.screenStack.lastElement() instanceof ProgressDialog) && this.activeScene == null) {
            // Steps in which a selected enemy is matched against the current slot
            boolean enemyStep = (this.activeIndex == 0 || this.activeIndex == 1) && this.subState == 1
               || this.activeIndex == 2 && this.subState == 0
               || this.activeIndex == 3 && (this.subState == 0 || this.subState == 2)
               || (this.activeIndex == 7 || this.activeIndex == 8) && (this.subState == 0 || this.subState == 2);
            if (enemyStep
               && this.target != null
               && this.target instanceof Enemy
               && this.screenStack.lastElement().equals(this)) {
               // This runs once: lastIndex moves from -1 to 0 when the player reaches the slot
               // destination.
               if (this.activeIndex == 1 && this.subState == 1 && this.subMode == 0 && this.lastIndex == -1) {
                  Portal slot = this.currentSlot();
                  if (slot != null && Player.getInstance().posX == slot.targetX && Player.getInstance().posY == slot.targetY) {
                     this.facingFlag = true;
                     this.lastIndex = 0;
                  }
               }

               if (this.subMode == 0 && this.target instanceof Enemy && this.currentSlot() != null && ((Enemy)this.target).kind == this.currentSlot().kind) {
                  // The pointer sits 20 in from the right and bottom edges. For example,
                  // width 320 and height 240 give (300, 220).
                  GameData.getInstance().session.setPosition(this.width - 20, this.height - 20);
                  GameData.getInstance().session.enable();
               }
            } else if ((this.activeIndex == 5 && this.subState == 3 || this.activeIndex == 0 && this.subState == 0) && this.screenStack.lastElement().equals(this)) {
               // these steps point at the HUD's character box, drawn only while the world is on top
               GameData.getInstance().session.setPosition(20, 20);
               GameData.getInstance().session.enable();
            } else if (this.activeIndex == 9 && (this.subState == 1 || this.subState == 2) && this.screenStack.lastElement().equals(this)) {
               Portal slot = this.currentSlot();
               if (slot != null && Player.getInstance().posX == slot.targetX && Player.getInstance().posY == slot.targetY) {
                  GameData.getInstance().session.setPosition(20, 20);
                  GameData.getInstance().session.enable();
               }
            }

            // A queued title is shown once and then cleared. It must not be null.
            if (this.title.length() > 0) {
               this.pushScreen(new MessageScreen2(this.title, this));
               this.title = "";
            }
         } else {
            // The pointer is hidden whenever a ProgressDialog is on top or a scene is active.
            GameData.getInstance().session.disable();
         }
      } catch (Exception e) {
         e.printStackTrace();
         new StringBuilder("steeep: ").append(step).append(",").append(updateCurrent().deadEntities).append(",").append(this.components);
         GameUtil.reportError();
      }
   }
    public static boolean sceneFlag;
    public boolean autoMode;
    public ShapeGroup hero;
    private boolean mapReady;
    private boolean optionFlag;
    private int borderLeft;
    private int borderRight;
    private int borderBottom;

    /**
     * The local player's id returns the singleton; any other id goes to findUnit.
     */
    public final Player findCharacter(int id) {
        return id == Player.getInstance().priority ? Player.getInstance() : findUnit(id);
    }

    @Override
    public final Vector getHitBoxes() {
        // Boxes are checked in list order. The full-screen box 9000 is added last, so it only
        // catches what the earlier boxes miss. An exception stops the list early and returns the
        // boxes added so far.
        Vector hitBoxes = new Vector();

        try {
            hitBoxes.addElement(new Hitbox2(1000, bottomPanel.posX + 26, bottomPanel.posY + 112,
                bottomPanel.posX + bottomPanel.width + -26, bottomPanel.posY + bottomPanel.height + -56, null, this));
            hitBoxes.addElement(new Hitbox2(1000, bottomPanel.posX + 40, bottomPanel.posY + 73,
                bottomPanel.posX + bottomPanel.width + -26, bottomPanel.posY + bottomPanel.height + -56, null, this));
            hitBoxes.addElement(new Hitbox2(1000, bottomPanel.posX + 75, bottomPanel.posY + 53,
                bottomPanel.posX + bottomPanel.width + -26, bottomPanel.posY + bottomPanel.height + -56, null, this));
            hitBoxes.addElement(new Hitbox2(1001, 0, 0, 40, 40, null, this));
            hitBoxes.addElement(new Hitbox2(1003, 40, 0, 115, 29, null, this));
            // The target boxes are added only for a target that is not a FloatingItem.
            if (target != null && !(target instanceof FloatingItem)) {
                hitBoxes.addElement(new Hitbox2(1002, 120, 7, 149, 37, null, this));
                hitBoxes.addElement(new Hitbox2(1003, 149, 10, 208, 30, null, this));
            }
            int index;
            Player player;
            AnimatedSprite sprite;
            Enemy enemy;
            FloatingItem item;
            TimedBar bar;
            for (index = 0; index < characters.size(); ++index) {
                player = (Player) characters.elementAt(index);
                // Map coordinates become screen coordinates by subtracting the view origin. The
                // bottom edge is the sprite's y, not getBottom.
                hitBoxes.addElement(new Hitbox2(4500, player.copy() - GameData.getInstance().viewWidth,
                    player.getTop() - GameData.getInstance().viewHeight,
                    player.getRight() - GameData.getInstance().viewWidth,
                    player.posY - GameData.getInstance().viewHeight, null, this, player));
            }

            for (index = 0; index < cardSlots.size(); ++index) {
                sprite = (AnimatedSprite) cardSlots.elementAt(index);
                if (!sprite.isHidden()) {
                    hitBoxes.addElement(new Hitbox2(4500, sprite.copy() - GameData.getInstance().viewWidth,
                        sprite.getTop() - GameData.getInstance().viewHeight,
                        sprite.getRight() - GameData.getInstance().viewWidth,
                        sprite.posY - GameData.getInstance().viewHeight, null, this, sprite));
                }
            }

            for (index = 0; index < effectList.size(); ++index) {
                enemy = (Enemy) effectList.elementAt(index);
                if (!enemy.isHidden()) {
                    hitBoxes.addElement(new Hitbox2(4500, enemy.copy() - GameData.getInstance().viewWidth,
                        enemy.getTop() - GameData.getInstance().viewHeight,
                        enemy.getRight() - GameData.getInstance().viewWidth,
                        enemy.posY - GameData.getInstance().viewHeight, null, this, enemy));
                }
            }

            for (index = 0; index < actionList.size(); ++index) {
                item = (FloatingItem) actionList.elementAt(index);
                // Items of type 224 get no box. Other item boxes sit half the item's height lower;
                // for example, a height of 20 moves the box down by 10.
                if (item.item.templateId != 224) {
                    hitBoxes.addElement(new Hitbox2(4500, item.copy() - GameData.getInstance().viewWidth,
                        item.getTop() - GameData.getInstance().viewHeight + item.height / 2,
                        item.getRight() - GameData.getInstance().viewWidth,
                        item.posY - GameData.getInstance().viewHeight + item.height / 2,
                        null, this, item));
                }
            }

            for (index = 0; index < Player.getInstance().effects.size(); ++index) {
                bar = (TimedBar) Player.getInstance().effects.elementAt(index);
                // Ids are 6000 plus the effect index, so each id maps back to its effect. The box
                // runs from 2 before to 15 after the bar's x and y, giving 17 by 17.
                hitBoxes.addElement(new Hitbox2(index + 6000, bar.posX - 2, bar.posY - 2,
                    bar.posX + 15, bar.posY + 15, null, this));
            }

            // From level 40, a strip 100 wide at the right edge, y 57 to 70, is added.
            if (Player.getInstance().getLevel() >= 40) {
                hitBoxes.addElement(new Hitbox2(9001, width + -100, 57, width, 70, null, this));
            }

            hitBoxes.addElement(new Hitbox2(9000, 0, 0, GameData.getInstance().gameWidth,
                GameData.getInstance().gameHeight, null, this));
        } catch (Exception ignored) {
        }

        return hitBoxes;
    }

    @Override
    public final void onActivate() {
        // Centre the view on the player, kept inside the map bounds.
        int left = Player.getInstance().posX - GameData.getInstance().gameWidth / 2;
        int top = Player.getInstance().posY - GameData.getInstance().gameHeight / 2
            - Player.getInstance().height / 2;
        // Example: with gameWidth 480 and player x 100, left is -140, so it is clamped to 0 and
        // right becomes 480.
        short playerX = Player.getInstance().posX;
        int right = playerX + GameData.getInstance().gameWidth / 2;
        int bottom = Player.getInstance().posY + GameData.getInstance().gameHeight / 2 - Player.getInstance().height / 2;

        if (left < 0) {
            left = 0;
            right = GameData.getInstance().gameWidth;
        }

        if (top < 0) {
            top = 0;
            bottom = GameData.getInstance().gameHeight;
        }

        // Example: with mapWidth 1000 and gameWidth 480, left becomes 520, so the view ends at the
        // map edge.
        if (right > mapWidth) {
            left = (short) (mapWidth - GameData.getInstance().gameWidth);
        }

        if (bottom > mapHeight) {
            top = (short) (mapHeight - GameData.getInstance().gameHeight);
        }

        // Step towards the target in 1/16 units, keeping the remainder.
        if (GameData.getInstance().viewWidth != left) {
            borderLeft = left - GameData.getInstance().viewWidth << 2;
            borderTop += borderLeft;
            GameData.getInstance().viewWidth += borderTop >> 4;
            borderTop &= 15;
        }

        if (GameData.getInstance().viewHeight != top) {
            borderRight = top - GameData.getInstance().viewHeight << 2;
            borderBottom += borderRight;
            GameData.getInstance().viewHeight += borderBottom >> 4;
            borderBottom &= 15;
        }

        GameData.getInstance().viewWidth = left;
        GameData.getInstance().viewHeight = top;
        // frame receives the view's right edge and tick its bottom edge.
        GameData.getInstance().frame = GameData.getInstance().viewWidth
            + GameData.getInstance().gameWidth;
        GameData.getInstance().tick = GameData.getInstance().viewHeight
            + GameData.getInstance().gameHeight;
    }

    /**
     * Menus are rebuilt and every entity list emptied. loadMap clears these menus' items, so this
     * must run before it.
     */
    public final void reset() {
        sceneFlag = false;
        target = null;
        leftButton = new RingMenu(this, (byte) 2, 1);
        friendButton = new RingMenu(this, (byte) 2);
        bottomPanel = new RingMenu(this, (byte) 3, 5);
        toolPanel = new RingMenu(this, (byte) 7, 2);
        sidePanel = new RingMenu(this, (byte) 1, 3);
        rightPanel = new RingMenu(this, (byte) 2, 4);
        exitWidget = new RingMenu(this, (byte) 2, 6);
        sidePanel.set(sidePanel.posX, sidePanel.posY);
        characters.removeAllElements();
        effectList.removeAllElements();
        effects.removeAllElements();
        actionList.removeAllElements();
        effects2.removeAllElements();
        effects3.removeAllElements();
        particles.removeAllElements();
        components.removeAllElements();
        bullets.removeAllElements();
        buffs.removeAllElements();
        clearAllScreens();
        Player.getInstance().clearWaypoints();
        FloatingText.clearAll();
    }

    /**
     * Mode 0 merges the inventory and mode 1 the reserve. Any other mode, or a read error, does
     * nothing.
     */
    public final void handleInput(Packet packet) {
        try {
            byte mode = packet.readByte();
            if (mode == 0) {
                mergeStacks(Player.getInstance().inventory);
            } else if (mode == 1) {
                mergeStacks(Player.getInstance().reserve);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * mapLoaded becomes true only at the very end. On the early returns, loading stays true and
     * mapLoaded stays false. The finally block closes the reader on every path once it exists.
     */
    public final void loadMap() {
        startTime = System.currentTimeMillis();
        PacketReader reader = null;

        try {
            mapLoaded = false;
            loading = true;
            mapReady = false;
            SoundManager.getInstance().pauseAll();
            reader = com.appsflyer.a_2.c("arr_map_" + mapId);

            if (reader == null) return;

            // Every entry is read in full, even when its tree is missing, so the reader stays
            // aligned with the stream. A local copy whose length differs from the expected size
            // counts as missing and is requested again.
            short treeCount = reader.readShort();
            Vector trees = new Vector();
            boolean treesMissing = false;

            int index;
            for (index = 0; index < treeCount; ++index) {
                short treeId = reader.readShort();
                int treeSize = reader.readInt();
                byte[] treeBytes = com.appsflyer.a_2.f("tree_" + treeId);
                if (treeBytes == null || treeBytes.length != treeSize) {
                    SpriteCache.sendRequest(treeId, (byte) 1);
                    treesMissing = true;
                } else {
                    trees.add(new TreeData(treeId, treeBytes));
                }
            }

            // Missing tree images have been requested; up to three times the load stops here.
            if (treesMissing && loadRetries < 3) {
                ++loadRetries;
                Packet.createReply((byte) 4).send();
                return;
            }

            // The retry counter is cleared only here. After three requests the load goes on
            // without the missing trees, and they are then absent from the tree image table.
            loadRetries = 0;
            // Reads must follow the stream order, so this runs before the map size is read.
            readMapData(reader);

            Vector objectTypes = new Vector();
            Vector spareList = new Vector();
            mapWidth = reader.readShort();
            mapHeight = reader.readShort();
            // Four extra polygons wall in the map's edges.
            Polygon[] walls = new Polygon[reader.readUnsignedByte() + 4];
            // The four border walls fill the last four slots, and the polygons read from the
            // stream fill the slots before them. Each wall is 15 thick on the map side and reaches
            // 50 past the edge, so the top wall spans x -50 to mapWidth+50 and y -50 to 15.
            walls[walls.length - 4] = buildRectangle(-50, -50, mapWidth + 50, 15);
            walls[walls.length - 3] = buildRectangle(-50, -50, 15, mapHeight + 50);
            walls[walls.length - 2] = buildRectangle(-50, mapHeight - 15, mapWidth + 50, mapHeight + 50);
            walls[walls.length - 1] = buildRectangle(mapWidth - 15, -50, mapWidth + 50, mapHeight + 50);

            Vector openPaths;
            Vector closedPaths;
            for (index = 0; index < walls.length - 4; ++index) {
                walls[index] = new Polygon();
                walls[index].vertices = new Position[reader.readUnsignedByte()];

                for (int vertex = 0; vertex < walls[index].vertices.length; ++vertex) {
                    walls[index].vertices[vertex] = new Position();
                    walls[index].vertices[vertex].set(reader.readShort(), reader.readShort());
                    if (vertex == 0) {
                        // The bounding box starts at the first vertex and grows with each later
                        // one. A polygon with no vertices keeps its default bounds.
                        walls[index].left = walls[index].right = walls[index].vertices[vertex].posX;
                        walls[index].top = walls[index].bottom = walls[index].vertices[vertex].posY;
                    } else {
                        if (walls[index].vertices[vertex].posX < walls[index].left) {
                            walls[index].left = walls[index].vertices[vertex].posX;
                        }

                        if (walls[index].vertices[vertex].posX > walls[index].right) {
                            walls[index].right = walls[index].vertices[vertex].posX;
                        }

                        if (walls[index].vertices[vertex].posY < walls[index].top) {
                            walls[index].top = walls[index].vertices[vertex].posY;
                        }

                        if (walls[index].vertices[vertex].posY > walls[index].bottom) {
                            walls[index].bottom = walls[index].vertices[vertex].posY;
                        }
                    }
                }
            }

            hero = new ShapeGroup(walls);
            // Each path is stored as a closed flag, a short vertex count, and then x,y shorts for
            // each vertex.
            ClosedShape[] paths = new ClosedShape[reader.readShort()];
            openPaths = new Vector();
            closedPaths = new Vector();

            int pathIndex;
            for (int shapeIndex = 0; shapeIndex < paths.length; ++shapeIndex) {
                paths[shapeIndex] = new ClosedShape();
                paths[shapeIndex].closed = reader.readBoolean();
                if (paths[shapeIndex].closed) {
                    closedPaths.add(paths[shapeIndex]);
                } else {
                    openPaths.add(paths[shapeIndex]);
                }

                paths[shapeIndex].vertices = new Position[reader.readShort()];
                for (pathIndex = 0; pathIndex < paths[shapeIndex].vertices.length; ++pathIndex) {
                    paths[shapeIndex].vertices[pathIndex] = new Position();
                    paths[shapeIndex].vertices[pathIndex].set(reader.readShort(), reader.readShort());
                }
            }

            Vector joints = new Vector();
            ClosedShape[] openShapes = new ClosedShape[openPaths.size()];

            // Vertices closer than 10 to an earlier one share that Position.
            int vertex;
            for (pathIndex = 0; pathIndex < openPaths.size(); ++pathIndex) {
                openShapes[pathIndex] = (ClosedShape) openPaths.get(pathIndex);

                for (vertex = 0; vertex < openShapes[pathIndex].vertices.length; ++vertex) {
                    if (joints.size() == 0) {
                        joints.add(openShapes[pathIndex].vertices[vertex]);
                    } else {
                        for (int joint = 0; joint < joints.size(); ++joint) {
                            // The match is strictly closer than 10. If several earlier joints
                            // qualify, the last one in the list wins. The chosen Position is
                            // shared, so a later change to its x or y moves every path vertex that
                            // holds it.
                            if (GameUtil.pointDistance((Position) joints.get(joint), openShapes[pathIndex].vertices[vertex]) < 10) {
                                openShapes[pathIndex].vertices[vertex] = (Position) joints.get(joint);
                            }
                        }

                        // The vertex is added even when it was merged, so joints can hold the same
                        // Position more than once.
                        joints.add(openShapes[pathIndex].vertices[vertex]);
                    }
                }
            }

            buildEdges(openShapes);

            // Closed path vertices lying inside a wall are moved to a free spot.
            for (pathIndex = 0; pathIndex < closedPaths.size(); ++pathIndex) {
                ClosedShape closedPath = (ClosedShape) closedPaths.get(pathIndex);

                for (vertex = 0; vertex < closedPath.vertices.length; ++vertex) {
                    Position point = closedPath.vertices[vertex];
                    // The wall group built above must exist before closed path vertices are tested
                    // against it.
                    if (updateCurrent().hero.contains(point.posX, point.posY)) {
                        Position freeSpot = updateCurrent().hero.findFreeSpot(point.posX, point.posY);
                        closedPath.vertices[vertex].posX = freeSpot.posX;
                        closedPath.vertices[vertex].posY = freeSpot.posY;
                    }
                }
            }

            children.clear();

            for (pathIndex = 0; pathIndex < closedPaths.size(); ++pathIndex) {
                ClosedShape closedPath = (ClosedShape) closedPaths.get(pathIndex);

                // A closed path of n vertices gives n-1 two-point edges, with no edge from the
                // last vertex back to the first. For example, 4 vertices give 3 edges. Paths with
                // 0 or 1 vertex give none. Each edge shares its Position objects with the path.
                for (vertex = 0; vertex < closedPath.vertices.length - 1; ++vertex) {
                    Polygon edge = new Polygon();
                    edge.vertices = new Position[2];
                    edge.vertices[0] = closedPath.vertices[vertex];
                    edge.vertices[1] = closedPath.vertices[vertex + 1];
                    children.add(edge);
                }
            }

            // This block is read and thrown away, which keeps later reads in step with the stream.
            short skipCount = reader.readShort();

            for (pathIndex = 0; pathIndex < skipCount; ++pathIndex) {
                reader.readShort();
            }

            deadEntities.removeAllElements();
            short objectCount = reader.readShort();
            int remaining = 0;
            Short objectType = null;

            // Objects come in runs: a type id and a count, then the objects of that type.
            for (int objectIndex = 0; objectIndex < objectCount; ++objectIndex) {
                if (remaining == 0) {
                    // A new type id is read only when the current run is used up. A run count of 0
                    // still yields one object, because remaining stays 0 after it. A negative
                    // count never reaches 0, so every remaining object takes that type.
                    objectType = new Short(reader.readShort());
                    objectTypes.addElement(objectType);
                    remaining = reader.readShort();
                }

                ObjectSprite objectSprite = new ObjectSprite(objectType.shortValue());
                objectSprite.posX = reader.readShort();
                objectSprite.posY = reader.readShort();
                objectSprite.variant = reader.readByte();
                deadEntities.addElement(objectSprite);
                if (remaining > 0) {
                    --remaining;
                }
            }

            mapReady = true;
            // agility is 4, or 8 when either map side is over 2000.
            agility = 4;
            if (mapWidth > 2000 || mapHeight > 2000) {
                agility = 8;
            }

            // The previous tree image table is kept in imageCache, and the decoded trees go into a
            // new table.
            imageCache = SpriteCache.treeImages;
            SpriteCache.treeImages = new Hashtable();
            SpriteCache.treeImages.clear();

            // Trees are decoded in reverse stream order. If an id repeats, the entry nearer the
            // start of the stream overwrites the later one. Keys are boxed Short, so lookups must
            // use Short too. Each raw byte array is dropped once its image is built.
            for (pathIndex = trees.size() - 1; pathIndex >= 0; --pathIndex) {
                TreeData tree = (TreeData) trees.remove(pathIndex);
                short treeId = tree.id;
                ImageBuffer image = com.appsflyer.a_2.a(tree.data);
                SpriteCache.treeImages.put(new Short(treeId), image);
                tree.data = null;
            }

            Vector entities = deadEntities;

            try {
                renderMapImage(entities, objectTypes);
            } catch (Exception renderError) {
                // If rendering fails, this call is made with the map id and rendering is tried
                // once more. A second failure goes to the outer handler, which sends reply 4.
                com.appsflyer.a_2.j("mapsmall_" + mapId + "_");
                allInstances.remove(Short.valueOf(mapId));
                renderMapImage(entities, objectTypes);
            }

            try {
                leftButton.items.removeAllElements();
                friendButton.items.removeAllElements();
                bottomPanel.items.removeAllElements();
                toolPanel.items.removeAllElements();
                sidePanel.items.removeAllElements();
                items.removeAllElements();
                clearAllScreens();
                ActionButton button = addButton(0, height + -16, "", this, 1000, 23);
                button.frame = 90;
                leftButton.addItemFirst(button);
                button = addButton(1, height + -57, "", this, 1001, 16);
                leftButton.addItemFirst(button);
                button = addButton(57, height + -57, "", this, 1002, 16);
                button.frame = -360;
                leftButton.addItemFirst(button);
                button = addButton(29, height + -85, "", this, 1003, 16);
                button.frame = 90;
                leftButton.addItemFirst(button);
                button = addButton(29, height + -29, "", this, 1004, 16);
                button.frame = 270;
                leftButton.addItemFirst(button);
                bringToFront(leftButton.getLastItem());
                int panelY = height - 80;
                PanelItem panelItem = new PanelItem(25, panelY, 0, 0, "", this, 1011, 20);
                addItem(panelItem);
                playerState = panelItem;
                playerState.initLayout(40, 19, 20, 20, 30, 30);
                friendButton.addItemFirst(playerState);
                bringToFront(friendButton.getLastItem());
                // moveDirection is set to 0, so both blocks below always run.
                moveDirection = 0;

                if (moveDirection != 1) {
                    leftButton.reset();
                    ((ActionButton) leftButton.getLastItem()).frame = 270;
                    bringToFront(friendButton.getLastItem());
                }

                if (moveDirection != 2) {
                    friendButton.reset();
                    ((ActionButton) friendButton.getLastItem()).frame = 270;
                    bringToFront(leftButton.getLastItem());
                }

                buildMenu();
                Vector topButtons = new Vector();
                // Top row buttons step 25 to the left each time. With gameWidth 480 they sit at
                // 455, 430, 405, 380, 355 and 330.
                int buttonX = GameData.getInstance().gameWidth - 25;
                ActionButton topButton;
                topButtons.addElement(topButton = new ActionButton(buttonX, 3, "", this, 1068, 522));
                sidePanel.addItemFirst(topButton);
                topButtons.addElement(topButton = new ActionButton(buttonX = buttonX - 25, 3, "", this, 1031, 14));
                sidePanel.addItemFirst(topButton);
                sidePanel.addItemFirst(addButton(buttonX = buttonX - 25, 3, "", this, 1032, 36));
                sidePanel.addItemFirst(addButton(buttonX = buttonX - 25, 3, "", this, 1033, 49));
                sidePanel.addItemFirst(addButton(buttonX = buttonX - 25, 3, "", this, 1035, 78));
                sidePanel.addItemFirst(addButton(buttonX - 25, 3, "", this, 1034, 82));
                buttonX = GameData.getInstance().gameWidth - 25;
                Vector secondRow = new Vector();
                secondRow.add(addButton(buttonX, 28, "", this, 1030, 59));
                sidePanel.addItems(secondRow);
                Vector extraButtons = new Vector();
                extraButtons.add(new ActionButton(GameData.getInstance().gameWidth, 0, "", this, 1064, 76));
                extraButtons.add(new ActionButton(GameData.getInstance().gameWidth, 0, "", this, 1069, 455));
                extraButtons.add(new ActionButton(GameData.getInstance().gameWidth, 0, "", this, 1065, 85));
                extraButtons.add(new ActionButton(GameData.getInstance().gameWidth, 0, "", this, 1062, 67));
                extraButtons.add(addButton(buttonX + -25, 28, "", this, 1067, 81));
                sidePanel.extraItems = extraButtons;
                sidePanel.setExpanded(false);
                backButton = addButton(0, height + -186, "", this, 1040, 12);
                backButton.frame = 90;
                slotButtons[0] = addButton(18, height + -186, "", this, 1049, 373);
                slotButtons[1] = addButton(70, height + -186, "", this, 1050, 374);
                slotButtons[2] = addButton(82, height + -186 + 84, "", this, 1043, 38);
                slotButtons[3] = addButton(101, height + -186 + 84, "", this, 1042, 33);
                chatInput = addTextInputTyped(20, height + -184 + 82, 61, "", this, 1042, 0);
                chatInput.height = 20;
                chatInput.maxLength = 80;
                chatInput.setFocused(false);
                chatInput.chatMode = true;
                if (menuHandler == null) {
                    menuHandler = new ItemScreen(0, height + -184 + 16, 100, 87, this);
                }
                // this character's quests, drawn anew: after a logout the text cache (GameData.thumbCache) is a new, empty one
                menuHandler.rebuildItems();

                if (dialogBox == null) {
                    dialogBox = new BufferCursor(0, height + -184 + 16, 120, 64, this, (byte) 0, 1048);
                }

                buffers = createPageControl(2, height + -184 + 80, 4, this, 1047);
                layoutDialog(0);
                if (ConfigStore.getInstance().isFlagSet(3)) {
                    showMenuPanel();
                } else {
                    hideMenuPanel();
                }

                layoutDialog(ConfigStore.getInstance().getValue(4));
                // Flag 5 flips the collapsed state set above.
                if (ConfigStore.getInstance().isFlagSet(5)) {
                    sidePanel.setExpanded(!sidePanel.isExpanded());
                }

                if (ConfigStore.getInstance().isFlagSet(6)) {
                    autoMode = true;
                } else {
                    autoMode = false;
                }

                toolPanel.setVisibleState(toolPanel.isIdle());
                if (activeIndex >= 6) {
                    // holdTime = 700 here: PanelItem (an ActionButton) has no such member, meaning unknown.
                }
            } catch (Exception uiError) {
                GameUtil.handleError();
            }

            activeScene.fastFill = true;
            loading = false;
            mapLoaded = true;
        } catch (Exception loadError) {
            try {
                Packet.createReply((byte) 4).send();
            } catch (Exception ignored) {
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
    public int menuStage;
    public boolean locked;
    private int anchorY;
    private boolean autoActive;
    public ActionButton activeItem;
    public Vector block;
    public Vector friends;
    public boolean isFinished;
    // Never assigned in the pieces: the reset in enter() only acts once something sets it.
    private com.game.bubble.ScrollView pressedButton;
    // Player.update reads these (a queued move target, 0 = none, and the time of the last
    // move in ms); no code in the tree sets them.
    public int queuedX, queuedY;
    public long lastMoveTime;
    private IconPickerScreen iconPicker;
    public LogEntry[] marketListings = new LogEntry[0];
    public LogEntry[] myListings = new LogEntry[0];
    public Vector sellables;

    /**
     * Applies a server update for the inventory item at the given slot. What follows the equipped
     * flag depends on the item: nothing for equipables, a short inventory size for type 28, and an
     * int enchant level otherwise.
     */
    public final void onItemAdded(Packet packet) {
        try {
            int index = 0;
            short slot = packet.readShort();
            Item item = Player.getInstance().inventory[slot];
            item.equipped = packet.readBoolean();
            Player.getInstance().inventory[slot] = null;
            if (item.isEquipable()) {
                Item existing = Player.getInstance().equipped[item.getTemplate().subtype];
                if (existing != null) {
                    existing.effect = null;
                    // The item displaced from the equipment slot takes over the incoming item's
                    // inventory position. This must happen before sortIndex is overwritten below.
                    existing.sortIndex = item.sortIndex;
                    Player.getInstance().inventory[slot] = existing;
                }
                // For equipped items, sortIndex holds the equipment slot (the template type), not
                // an inventory index.
                item.sortIndex = item.getTemplate().subtype;
                item.effect = null;
                Player.getInstance().equipped[item.sortIndex] = item;
                // chargeLevel is 50 while equipment slot 10 is filled and -1 otherwise.
                Player.getInstance().chargeLevel = (byte) (Player.getInstance().equipped[10] != null ? 50 : -1);
            } else if (item.getTemplate().subtype == 28) {
                // Enlarges the inventory and moves the item to the first free quick slot
                Item[] newStorage = new Item[packet.readShort()];
                // The new size must be at least the current length, or the copy runs past
                // newStorage and the handler ends in reportError.
                for (int i = 0; i < Player.getInstance().inventory.length; i++) {
                    newStorage[i] = Player.getInstance().inventory[i];
                }
                Player.getInstance().inventory = newStorage;
                // The item goes to the first empty quick slot, and its sortIndex then indexes
                // quickSlots.
                for (; index < Player.getInstance().quickSlots.length; index++) {
                    if (Player.getInstance().quickSlots[index] == null) {
                        item.sortIndex = index;
                        Player.getInstance().quickSlots[index] = item;
                        break;
                    }
                }
                // The shop grid is rebuilt because the inventory array was replaced.
                if (getInstance().getCurrent() instanceof ItemShopPanel) {
                    ((ItemShopPanel) getInstance().getCurrent()).initGrids();
                }
            } else {
                item.setEnchantLevel(packet.readInt());
                Player.getInstance().inventory[slot] = item;
            }
            Screen2 screen = getCurrent();
            // loaded is cleared so the menu rebuilds its content before tab 0 is refreshed.
            if (screen instanceof MenuScreen) {
                MenuScreen menu = (MenuScreen) screen;
                menu.loaded = false;
                menu.refreshTabState(0);
            }
        } catch (Exception ex) {
            GameUtil.reportError();
        }
    }

    /**
     * Entries with priority 2 are ignored. Matching is by exact label, and an empty attachments
     * list gives false.
     */
    public final boolean hasStatus(String statusName) {
        boolean flag = false;
        for (int i = 0; i < attachments.size(); i++) {
            SortEntry status = (SortEntry) attachments.elementAt(i);
            if (status.priority != 2
                    && status.label.equals(statusName)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    public final void stopTicker() {
        if (activeScene != null) {
            activeScene.advance();
        }
    }

    /**
     * Moves an equipable item into storage, indexed by template type, and swaps any stored item
     * back into the freed inventory slot. A non-equipable item is only cleared from its slot. The
     * packet holds just the slot.
     */
    public final void onItemRemoved(Packet packet) {
        try {
            short slot = packet.readShort();
            Item item = Player.getInstance().inventory[slot];
            item.equipped = true;
            Player.getInstance().inventory[slot] = null;
            if (item.isEquipable()) {
                Item existing = Player.getInstance().storage[item.getTemplate().subtype];
                if (existing != null) {
                    existing.sortIndex = item.sortIndex;
                    Player.getInstance().inventory[slot] = existing;
                }
                item.sortIndex = item.getTemplate().subtype;
                Player.getInstance().storage[item.sortIndex] = item;
            }
            Screen2 screen = getCurrent();
            if (screen instanceof MenuScreen) {
                ((MenuScreen) screen).refreshTabState(1);
            }
        } catch (Exception ex) {
            GameUtil.reportError();
        }
    }

    /**
     * Rebuilds the ring menu only when bottomPanel exists. Buttons from the previous build are
     * removed from the screen first so they are not drawn twice.
     */
    public final void buildMenu() {
        if (bottomPanel != null) {
            for (int i = 0; i < bottomPanel.items.size(); i++) {
                removeItem((DrawableElement) bottomPanel.items.elementAt(i));
            }
            bottomPanel.items.clear();
            sellables.clear();
            Vector items = new Vector();
            // menuButton is created first because the other buttons and the ring are placed
            // relative to its position.
            menuButton = addButton(width - 52, height - 56, "", this, 1020, 17);
            bottomPanel.addItemFirst(menuButton);
            getInstance().sellables.clear();
            int gCount = 0;
            // Only passive skills with kind above 0 fill the ring, sorted with
            // Spell.ORDER_DESCENDING.
            for (int i = 0; i < getInstance().skills.length; i++) {
                if (getInstance().skills[i].kind > 0 && getInstance().skills[i].isPassive()) {
                    getInstance().sellables.addElement(getInstance().skills[i]);
                    gCount++;
                }
            }
            Collections.sort(getInstance().sellables, Spell.ORDER_DESCENDING);
            // The ring limit is at least 3: two passive skills give a limit of 3, and five give 5.
            if (gCount < 3) {
                gCount = 3;
            }
            // Nine ring buttons with ids 1021 to 1029 are always made. Only the first
            // sellables.size() of them get an icon.
            for (int i = 0; i < 9; i++) {
                ActionButton button = addButton(0, 0, "", this, i + 1021, 18);
                if (i < getInstance().sellables.size()) {
                    button.kind = (short) ((Spell) getInstance().sellables.elementAt(i)).getData().targetId;
                }
                bottomPanel.addItemFirst(button);
                items.addElement(button);
            }
            infoButton = addButton(bottomPanel.width - 35, menuButton.posY - 101, "", this, 1083, 368);
            infoButton.hidden = store.isEmpty();
            bottomPanel.addItemFirst(infoButton);
            bottomPanel.addItemFirst(addButton(bottomPanel.width - 35, menuButton.posY - 73, "", this, 1080, 311));
            bottomPanel.addItemFirst(addButton(menuButton.posX - 20, menuButton.posY - 52, "", this, 1081, 312));
            bottomPanel.addItemFirst(addButton(menuButton.posX - 68, GameData.getInstance().gameHeight - 35, "", this,
                    1082, 313));
            activeItem = addButton(menuButton.posX - 54, GameData.getInstance().gameHeight - 65, "", this, 1084, 539);
            activeTurn = com.appsflyer.a_2.g("shortcutItem");
            // Integer.MIN_VALUE means no shortcut is stored, so the shortcut button is hidden.
            activeItem.hidden = activeTurn == Integer.MIN_VALUE;
            bottomPanel.addItemFirst(activeItem);
            bottomPanel.resetRotation(-90, -90, true);
            bottomPanel.setIndexLimit(gCount);
            // The ring is centred on the menu button, 5 pixels above its middle, with radius 62
            // over a full 360 degrees.
            bottomPanel.setRing(items,
                    menuButton.width / 2 + menuButton.posX,
                    menuButton.posY + menuButton.height / 2 - 5, 62,
                    360);
            // Below menuStage 6 the menu button is taken off the panel. This happens after layout
            // because the layout above reads its position.
            if (menuStage < 6) {
                bottomPanel.removeItem(menuButton);
            }
        }
    }

    /**
     * Moves the item equipped in the given category back to the inventory slot. The packet holds a
     * category byte, then a slot short.
     */
    public final void onItemRestored(Packet packet) {
        try {
            Screen2 screen = getCurrent();
            byte category = packet.readByte();
            short slot = packet.readShort();
            Item item = Player.getInstance().equipped[category];
            Player.getInstance().equipped[category] = null;
            Player.getInstance().inventory[slot] = item;
            // sortIndex is reset to the inventory slot because it held the equipment slot while
            // worn.
            Player.getInstance().inventory[slot].sortIndex = slot;
            Player.getInstance().inventory[slot].effect = null;
            if (screen instanceof MenuScreen) {
                MenuScreen menu = (MenuScreen) screen;
                menu.loaded = false;
                menu.refreshTabState(menu.currentTab());
            }
        } catch (Exception ex) {
        }
    }

    public final MenuEntry getMapTile() {
        return GameData.getInstance().texts[mapId];
    }

    /**
     * Same as onItemRestored, but the item comes from storage.
     */
    public final void onSlotRestored(Packet packet) {
        try {
            byte category = packet.readByte();
            short slot = packet.readShort();
            Item item = Player.getInstance().storage[category];
            Player.getInstance().storage[category] = null;
            Player.getInstance().inventory[slot] = item;
            Player.getInstance().inventory[slot].sortIndex = slot;
            Player.getInstance().inventory[slot].effect = null;
            Screen2 screen = getCurrent();
            if (screen instanceof MenuScreen) {
                MenuScreen menu = (MenuScreen) screen;
                menu.refreshTabState(menu.currentTab());
            }
        } catch (Exception ex) {
            GameUtil.reportError();
        }
    }

    public final void onInventoryReset(Packet packet) {
        try {
            // The packet holds the equipped set first, then storage, and the reads must keep that
            // order.
            Player.readWornItems(packet,
                    Player.getInstance().equipped);
            Player.readWornItems(packet,
                    Player.getInstance().storage);
            Screen2 screen = getCurrent();
            if (screen instanceof MenuScreen) {
                MenuScreen menu = (MenuScreen) screen;
                menu.loaded = false;
                menu.refreshTabState(menu.currentTab());
            }
            GameData.getInstance().getScreen().showStatus(Strings.equipmentReset, -1);
        } catch (Exception ex) {
            GameUtil.reportError();
        }
    }

    /**
     * False while a loading scene is shown, since startLoading sets activeScene.
     */
    public final boolean isIdle() {
        // busy is the unread-mail flag the mail button blinks with, not a reason to refuse input
        return activeScene == null;
    }

    /**
     * Returns the sortIndex of the shortcut item, or -1 when the lookup throws.
     */
    public final int getShortcutValue() {
        int idx;
        try {
            idx = Player.getInstance().findItem(activeTurn).sortIndex;
        } catch (Exception ex) {
            GameUtil.reportError();
            idx = -1;
        }
        return idx;
    }

    /**
     * The packet holds a quick-slot byte, then the new inventory size. The quick item returns to
     * the first empty inventory slot.
     */
    public final void onItemSlotSet(Packet packet) {
        try {
            byte slot = packet.readByte();
            Item[] newStorage = new Item[packet.readShort()];
            Item quickItem = Player.getInstance().quickSlots[slot];
            Player.getInstance().quickSlots[slot] = null;
            mergeStacks(Player.getInstance().inventory);
            // Copying stops at that first empty slot, so only items before it are carried into the
            // new array.
            for (int i = 0; i < newStorage.length; i++) {
                if (Player.getInstance().inventory[i] == null) {
                    quickItem.sortIndex = i;
                    newStorage[i] = quickItem;
                    break;
                }
                newStorage[i] = Player.getInstance().inventory[i];
            }
            Player.getInstance().inventory = newStorage;
            if (getInstance().getCurrent() instanceof ItemShopPanel) {
                ((ItemShopPanel) getInstance().getCurrent()).initGrids();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * The anchor uses the centre Y rather than posY. updateTarget measures its range box from this
     * point.
     */
    public final void saveAnchor() {
        anchorX = Player.getInstance().posX;
        anchorY = Player.getInstance().getCenterY();
    }

    /**
     * Requests pickup of nearby drops according to the ShopMenu filter. Nothing happens when no
     * filter is selected (index below 0), while the player is busy, or with MainMenu on top.
     * screenStack must not be empty, since Vector.lastElement throws on an empty vector.
     */
    public final void autoCollect() {
        if (ShopMenu.getInstance().getSelectedIndex() < 0
                || Player.getInstance().isBusy()
                || (screenStack.lastElement() instanceof MainMenu)) {
            return;
        }
        for (int i = 0; i < actionList.size(); i++) {
            FloatingItem drop = (FloatingItem) actionList.elementAt(i);
            // Templates 223 and 224 are never collected here. Drops at Chebyshev distance 50 or
            // more are skipped: dx 30, dy 49 qualifies, while dy 50 does not.
            if (drop == null || drop.item.templateId == 223
                    || drop.item.templateId == 224
                    || GameUtil.chebyshevDistance(Player.getInstance().posX,
                            Player.getInstance().posY, drop.posX, drop.posY) >= 50) {
                continue;
            }
            boolean hasBlock = false;
            for (int j = 0; j < blocks.size(); j++) {
                if (((FloatingItem) blocks.elementAt(j)).equals(drop)) {
                    hasBlock = true;
                    break;
                }
            }
            // blocks holds drops already requested, so a drop is not asked for again. Nothing here
            // clears it.
            if (drop == null || hasBlock
                    || Player.getInstance().isInventoryFull(drop)) {
                continue;
            }
            // Only the local owner's drops and unowned ones (owner -1) are collected.
            if (drop.ownerId != Player.getInstance().priority
                    && drop.ownerId != -1) {
                continue;
            }
            int id = drop.item.templateId;
            boolean listed = false;
            for (int k = 0; k < codes2.length; k++) {
                if (codes2[k] == id) {
                    listed = true;
                    break;
                }
            }
            // Drops on pickupList, and timed items not yet obtained (obtainedTime -1), are picked
            // up whatever filter is selected. All other drops go through the filter.
            if (!listed
                    && (!drop.item.getTemplate().timed || drop.item.obtainedTime != -1L)) {
                // Filter 1 takes only type 21, filter 2 only equipables with positive bonus
                // points, and filter 3 either. Any other index takes everything.
                if (ShopMenu.getInstance().getSelectedIndex() == 1) {
                    if (drop.item.getTemplate().subtype != 21) {
                        continue;
                    }
                } else if (ShopMenu.getInstance().getSelectedIndex() == 2) {
                    if (!drop.item.isEquipable()
                            || drop.item.computeBonusPoints() <= 0) {
                        continue;
                    }
                } else if (ShopMenu.getInstance().getSelectedIndex() == 3) {
                    if ((drop.item.isEquipable() && drop.item.computeBonusPoints() > 0)
                            || drop.item.getTemplate().subtype == 21) {
                        requestPickUp(drop);
                        blocks.addElement(drop);
                    }
                    continue;
                }
                requestPickUp(drop);
                blocks.addElement(drop);
            } else {
                // Picked up regardless of the selected filter
                requestPickUp(drop);
                blocks.addElement(drop);
            }
        }
    }

    public final void startLoading() {
        startTime = System.currentTimeMillis();
        activeScene = new LoadingTipPanel(this);
        GameData.getInstance().setScreen(getInstance());
    }

    public final void updateTarget() {
        // The search box is the saved anchor widened by the range on each side. Anchor (400, 300)
        // with range 150 gives x 250..550 and y 150..450.
        int minX = anchorX - ShopMenu.getInstance().getRange();
        int maxX = anchorX + ShopMenu.getInstance().getRange();
        int minY = anchorY - ShopMenu.getInstance().getRange();
        int maxY = anchorY + ShopMenu.getInstance().getRange();
        if (ShopMenu.getInstance().isEnabled()
                && !Player.getInstance().isBusy()
                && !(screenStack.lastElement() instanceof MainMenu)
                && !Player.getInstance().hasPendingAction()
                && countdownTicks >= 1000) {
            if (screenStack.lastElement() instanceof ProgressDialog
                    && countdownTicks == 1000) {
                ShopMenu.getInstance().setEnabled(false);
            } else if (!input.isActive() && ShopMenu.getInstance().savedValue == mapId) {
                try {
                    // Every ready active skill the player has mana and level for is cast each
                    // pass. A failure here is printed and does not stop targeting.
                    if (ShopMenu.getInstance().isAutoSkill()) {
                        for (int i = 0; i < sellables.size(); i++) {
                            Spell skillRef = (Spell) sellables.elementAt(i);
                            if (skillRef != null && skillRef.isActive()
                                    && Player.getInstance().mp >= skillRef.minLevel
                                    && Player.getInstance().getLevel() >= skillRef.getData().reward
                                    && skillRef.getRemainingSeconds() <= 0.0F) {
                                changeNpcTarget(skillRef, false);
                            }
                        }
                    }
                } catch (Exception skillEx) {
                    skillEx.printStackTrace();
                }
                // Targeting waits while PathPlanner has a pending path. bullets is cleared and
                // refilled as the candidate list on every pass.
                if (!PathPlanner.hasPending()) {
                    autoActive = true;
                    bullets.removeAllElements();
                    int curX = 0;
                    int targetX = 0;
                    int curY = 0;
                    int targetY = 0;
                    if (Player.getInstance().currentSkill != null) {
                        // This box is centred on the player. posX 200, centre Y 180 and range 60
                        // give x 140..260 and y 120..240. With no current skill, all four bounds
                        // stay 0.
                        curX = Player.getInstance().posX
                                - Player.getInstance().currentSkill.tier;
                        targetX = Player.getInstance().posX
                                + Player.getInstance().currentSkill.tier;
                        curY = Player.getInstance().getCenterY()
                                - Player.getInstance().currentSkill.tier;
                        targetY = Player.getInstance().getCenterY()
                                + Player.getInstance().currentSkill.tier;
                    }
                    // A target that is not an attackable Player is replaced by the first
                    // attackable character found, so players take priority over a drop or enemy
                    // already chosen. With stay-in-range set, the skill box is searched instead of
                    // the anchor box.
                    if (target == null
                            || !(target instanceof Player)
                            || (target instanceof Player)
                            && !canAttack((Player) target)) {
                        for (int i = 0; i < characters.size(); i++) {
                            Player player = (Player) characters.elementAt(i);
                            if (ShopMenu.getInstance().isStayInRange()) {
                                if (player != null
                                        && canAttack(player)
                                        && GameUtil.rectsOverlap(player.copy(),
                                                player.getTop(), player.getRight(),
                                                player.posY, curX, curY, targetX,
                                                targetY)) {
                                    target = player;
                                    break;
                                }
                            } else if (player != null
                                    && canAttack(player)
                                    && GameUtil.rectsOverlap(player.copy(),
                                            player.getTop(), player.getRight(),
                                            player.posY, minX, minY, maxX, maxY)) {
                                target = player;
                                break;
                            }
                        }
                    }
                    // A target player carrying effect slot 46 is given up, and
                    // findNearestInteractable(true) is asked for another.
                    if (target != null
                            && (target instanceof Player)) {
                        Player targetPlayer = (Player) target;
                        for (int i = 0; i < targetPlayer.effects.size(); i++) {
                            if (((TimedBar) targetPlayer.effects.elementAt(i)).slot == 46) {
                                target = null;
                                findNearestInteractable(true);
                                break;
                            }
                        }
                    }
                    if (target != null) {
                        if ((target instanceof FloatingItem)
                                && Player.getInstance().isInventoryFull((FloatingItem) target)
                                && ((FloatingItem) target).item.templateId != 223
                                || ((target instanceof Player)
                                        && !canAttack((Player) target))) {
                            target = null;
                        } else if (target instanceof FloatingItem) {
                            // Within Chebyshev distance 50 the drop is requested once and added to
                            // blocks so later passes ignore it. Farther away, the player walks
                            // toward it instead.
                            if (GameUtil.chebyshevDistance(target.posX, target.posY,
                                    Player.getInstance().posX, Player.getInstance().posY) <= 50) {
                                boolean blocked = false;
                                for (int i = 0; i < blocks.size(); i++) {
                                    if (((FloatingItem) blocks.elementAt(i))
                                            .equals(target)) {
                                        blocked = true;
                                        target = null;
                                        break;
                                    }
                                }
                                if (!blocked) {
                                    FloatingItem drop = (FloatingItem) target;
                                    if (drop.item.templateId == 223) {
                                        countdownTicks--;
                                    }
                                    requestPickUp(drop);
                                    blocks.addElement(target);
                                    target = null;
                                }
                                // Returning here skips the return-to-anchor step for this pass.
                                return;
                            }
                            Player.getInstance().faceToward(target);
                            Player.getInstance().target = new Spawner(target.posX,
                                    target.posY, Player.getInstance().moveSpeed);
                        } else if (Player.getInstance().currentSkill != null) {
                            if (GameUtil.rectsOverlap(Player.getInstance().copy(),
                                    Player.getInstance().getTop(),
                                    Player.getInstance().getRight(), Player.getInstance().posY,
                                    curX, curY, targetX, targetY)) {
                                if (Player.getInstance().currentSkill.getRemainingSeconds() <= 0.0F) {
                                    changeNpcTarget(Player.getInstance().currentSkill, true);
                                }
                            } else if (!ShopMenu.getInstance().isStayInRange()
                                    && GameUtil.rectsOverlap(Player.getInstance().copy(),
                                            Player.getInstance().getTop(),
                                            Player.getInstance().getRight(), Player.getInstance().posY,
                                            minX, minY, maxX, maxY)) {
                                Player.getInstance().target = new Spawner(target.posX,
                                        target.posY, Player.getInstance().moveSpeed);
                            } else {
                                target = null;
                            }
                        }
                    } else {
                        target = null;
                        for (int i = 0; i < actionList.size(); i++) {
                            FloatingItem drop = (FloatingItem) actionList.elementAt(i);
                            if (!GameUtil.rectsOverlap(drop.copy(), drop.getTop(),
                                    drop.getRight(), drop.posY, minX, minY, maxX, maxY)) {
                                continue;
                            }
                            // Template 224 drops never become candidates. They only pass the party
                            // check below and can trigger use of an item of template 265 or 285.
                            if (drop.item.templateId != 224) {
                                for (int j = 0; j < blocks.size(); j++) {
                                    if (((FloatingItem) blocks.elementAt(j))
                                            .equals(drop)) {
                                        drop = null;
                                        break;
                                    }
                                }
                                // A candidate drop must not be requested yet and must be owned by
                                // the local owner or unowned (-1). It must also either pass a
                                // selected filter with isRequirementMet false or be template 223,
                                // which is always accepted.
                                if (drop != null
                                        && (drop.ownerId == Player.getInstance().priority
                                                || drop.ownerId == -1)
                                        && (ShopMenu.getInstance().getSelectedIndex() >= 0
                                                && !Player.getInstance().isInventoryFull(drop)
                                                || drop.item.templateId == 223)) {
                                    // Filter 1 keeps type 21, filter 2 keeps equipables with
                                    // positive bonus points, and filter 3 keeps both. Timed items
                                    // not yet obtained and template 223 pass every filter, and any
                                    // other index keeps everything.
                                    if (ShopMenu.getInstance().getSelectedIndex() == 1) {
                                        if (drop.item.getTemplate().subtype != 21
                                                && (!drop.item.getTemplate().timed || drop.item.obtainedTime != -1L)
                                                && drop.item.templateId != 223) {
                                            continue;
                                        }
                                        bullets.add(drop);
                                        continue;
                                    }
                                    if (ShopMenu.getInstance().getSelectedIndex() == 2) {
                                        if ((drop.item.isEquipable() && drop.item.computeBonusPoints() > 0)
                                                || (drop.item.getTemplate().timed && drop.item.obtainedTime == -1L)
                                                || drop.item.templateId == 223) {
                                            bullets.add(drop);
                                        }
                                        continue;
                                    }
                                    if (ShopMenu.getInstance().getSelectedIndex() == 3) {
                                        if ((drop.item.isEquipable() && drop.item.computeBonusPoints() > 0)
                                                || drop.item.getTemplate().subtype == 21
                                                || (drop.item.getTemplate().timed && drop.item.obtainedTime == -1L)
                                                || drop.item.templateId == 223) {
                                            bullets.add(drop);
                                        }
                                        continue;
                                    }
                                    bullets.add(drop);
                                }
                                continue;
                            }
                            // Drops of another owner count only when that owner is in the party
                            if (drop.ownerId != Player.getInstance().priority
                                    && drop.ownerId != -1) {
                                int dropOwner = drop.ownerId;
                                boolean inParty = false;
                                for (int p = 0; p < getInstance().store.members.size(); p++) {
                                    Player member = findNpcByName(((ObjectInfo) getInstance().store.members
                                            .elementAt(p)).label);
                                    if (member != null && member.priority == dropOwner) {
                                        inParty = true;
                                        break;
                                    }
                                }
                                if (!inParty) {
                                    continue;
                                }
                            }
                            // A use needs bufferC at 0 or less, and each use sets it to 50.
                            if (bufferC <= 0 && !Player.getInstance().isBusy()) {
                                Player local = Player.getInstance();
                                boolean hasEffect = false;
                                for (int k = 0; k < local.effects.size(); k++) {
                                    if (((TimedBar) local.effects.elementAt(k)).slot == 47) {
                                        hasEffect = true;
                                        break;
                                    }
                                }
                                // Skipped while the player carries effect slot 47. Among held
                                // items of template 265 or 285, the first in Item.itemOrder whose
                                // required level the player meets is used, at most one per pass.
                                if (!hasEffect && ShopMenu.getInstance().isAutoScroll()) {
                                    Vector scrolls = new Vector();
                                    for (int k = 0; k < Player.getInstance().inventory.length; k++) {
                                        if (Player.getInstance().inventory[k] != null) {
                                            Item item = Player.getInstance().inventory[k];
                                            if (item.templateId == 265 || item.templateId == 285) {
                                                scrolls.add(Player.getInstance().inventory[k]);
                                            }
                                        }
                                    }
                                    Collections.sort(scrolls, Item.itemOrder);
                                    for (int k = 0; k < scrolls.size(); k++) {
                                        Item item = (Item) scrolls.elementAt(k);
                                        if (item.getTemplate().levelRequirement <= Player.getInstance().getLevel()) {
                                            bufferC = 50;
                                            sendPacket(item);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // Enemies are considered only when no drop qualified, so drops are
                        // collected first. Enemies in states 4, 5 or 6 and dying enemies are
                        // skipped.
                        if (bullets.size() == 0) {
                            for (int i = 0; i < effectList.size(); i++) {
                                Enemy enemy = (Enemy) effectList.elementAt(i);
                                if (enemy.state4 != 4 && enemy.state4 != 6 && enemy.state4 != 5
                                        && !enemy.isDying()) {
                                    GameUtil.pointDistance(enemy, Player.getInstance());
                                    if (GameUtil.rectsOverlap(enemy.copy(), enemy.getTop(),
                                            enemy.getRight(), enemy.getFootY(), minX, minY, maxX, maxY)
                                            && enemy.isAttackable()) {
                                        bullets.add(enemy);
                                    }
                                }
                            }
                        }
                        // A new target is taken only when none is held. Candidates are sorted with
                        // MapObject.distanceOrder and the first one is used.
                        if (target == null && bullets.size() > 0) {
                            Collections.sort(bullets, MapObject.distanceOrder);
                            target = (MapObject) bullets.firstElement();
                        }
                        // The player walks back to the anchor only when both X and Y differ from
                        // it. Matching either coordinate keeps it in place.
                        if ((target == null || (target != null
                                && (target.state4 == 4 || target.state4 == 6 || target.state4 == 5)))
                                && Player.getInstance().posX != anchorX
                                && Player.getInstance().posY != anchorY) {
                            Player.getInstance().moveToPoint(anchorX, anchorY);
                        }
                    }
                }
            } else {
                // Reached when input is active or the current map differs from
                // ShopMenu.savedValue, and auto mode then turns itself off.
                ShopMenu.getInstance().setEnabled(false);
            }
        } else if (ShopMenu.getInstance().isEnabled()
                && Player.getInstance().hasPendingAction()
                && target != null
                && (target instanceof Player)
                && !GameUtil.rectsOverlap(target.copy(), target.getTop(),
                        target.getRight(), target.getBottom(), minX, minY, maxX, maxY)) {
            target = null;
        }
    }

    /**
     * Packet order is source character int, owner int, drop id short, two coordinate shorts, then
     * the item. Any failure before the add leaves the drop out of actionList.
     */
    public final void onDropSpawned(Packet packet) {
        try {
            Player owner = findCharacter(packet.readInt());
            FloatingItem drop = new FloatingItem();
            drop.ownerId = packet.readInt();
            drop.priority = packet.readShort();
            drop.setTarget(packet.readShort(), packet.readShort(),
                    owner.getCenterX(), owner.getCenterY());
            drop.item = new Item();
            drop.item.readFrom(packet);
            actionList.addElement(drop);
        } catch (Exception ex) {
            GameUtil.reportError();
        }
    }

    /**
     * -1 marks no selection, both in config and in an open BonusWheelPanel.
     */
    public final void resetCursor() {
        try {
            this.config.resultType = this.config.position = this.config.resultIndex = -1;
            this.config.pending = false;
            Screen2 screen = getInstance().getCurrent();
            if (screen instanceof BonusWheelPanel) {
                BonusWheelPanel wheel = (BonusWheelPanel) screen;
                wheel.selectedType = -1;
                wheel.selectedIndex = -1;
            }
        } catch (Exception ex) {
            GameUtil.reportError();
        }
    }

    /**
     * Packet order is drop id short, then collector int. Item data follows, and is read, only when
     * the collector is the local owner.
     */
    public final void onDropMoved(Packet packet) {
        try {
            short dropId = packet.readShort();
            FloatingItem drop = null;
            for (int i = 0; i < actionList.size(); i++) {
                FloatingItem candidate = (FloatingItem) actionList.elementAt(i);
                if (candidate.priority == dropId) {
                    drop = candidate;
                    break;
                }
            }
            // An unknown drop id leaves drop null, and the handler ends in reportError.
            drop.returning = true;
            Player owner = findCharacter(packet.readInt());
            if (owner.priority == Player.getInstance().priority) {
                Item item = new Item();
                item.readFrom(packet);
                // The message shows the gain, not the new total: a stack of 5 replaced by 8
                // reports 3. Into an empty slot, the full quantity is reported.
                int delta = item.getEnchantLevel();
                if (owner.inventory[item.sortIndex] != null) {
                    delta -= owner.inventory[item.sortIndex].getEnchantLevel();
                }
                owner.inventory[item.sortIndex] = item;
                BufferCursor.addMessage(7, Strings.systemChannel, Strings.pickedUp + " "
                        + delta + " " + item.getTemplate().name);
                GameData.getInstance().getScreen()
                        .showStatus(
                                Strings.pickedUp + " " + delta + " "
                                        + item.getTemplate().name,
                                -1);
            }
            // The drop gets 20 ticks to fly from its position to the collector.
            drop.lifeTicks = 20;
            drop.setTarget(owner.getCenterX(), owner.getCenterY(), drop.posX,
                    drop.posY);
        } catch (Exception ex) {
            GameUtil.reportError();
        }
    }

   public static boolean complete;
   public boolean extraRefresh;
   public long timestamp;
   private RingMenu panel;
   private ActionButton secondaryButton;
   private ActionButton tertiaryButton;
   public LoadingTipPanel loadingTipPanel;
   public int state;
   public ActionButton menuButton;
   public Vector primaryList;
   public Vector secondaryList;
   public Vector pendingEntries;
   public Vector activeEntries;
   public Vector expiredEntries;

   public final void useBestItem() {
      // Runs only when the cooldown has expired, the player is not busy and has no effect of type
      // 6.
      if(this.bufferA <= 0 && !Player.getInstance().isBusy() && !Player.getInstance().hasEffect(6)) {
         Vector sortedItems = new Vector();

         int maxLevelRequirement;
         // The loop index is reused as a counter here and is reset to 55 once collection ends.
         for(maxLevelRequirement = 0; maxLevelRequirement < Player.getInstance().inventory.length; ++maxLevelRequirement) {
            if(Player.getInstance().inventory[maxLevelRequirement] != null && Player.getInstance().inventory[maxLevelRequirement].getTemplate().subtype == 22) {
               sortedItems.add(Player.getInstance().inventory[maxLevelRequirement]);
            }
         }

         Collections.sort(sortedItems, Item.itemOrder);
         // the shop setting caps the level of the item used automatically
         maxLevelRequirement = 55;
         // Settings 0 to 6 give caps of 55 down to 10. A negative setting or one above 6 leaves
         // the cap at 55.
         if(ShopMenu.getInstance().getCountA() >= 0) {
            switch(ShopMenu.getInstance().getCountA()) {
            case 0:
               maxLevelRequirement = 55;
               break;
            case 1:
               maxLevelRequirement = 50;
               break;
            case 2:
               maxLevelRequirement = 45;
               break;
            case 3:
               maxLevelRequirement = 40;
               break;
            case 4:
               maxLevelRequirement = 30;
               break;
            case 5:
               maxLevelRequirement = 20;
               break;
            case 6:
               maxLevelRequirement = 10;
            }
         }

         for(int i = 0; i < sortedItems.size(); ++i) {
            Item item = (Item)sortedItems.elementAt(i);
            // Picks the first item in comparator order that neither the player's level nor the cap
            // rules out.
            if(item.getTemplate().levelRequirement <= Player.getInstance().getLevel() && item.getTemplate().levelRequirement <= maxLevelRequirement) {
               // Starting the cooldown at 50 stops another automatic use until it counts back down
               // to zero or below.
               this.bufferA = 50;
               sendPacket(item);
               // The sound plays only if hp is below maximum, but the item is sent either way.
               if(Player.getInstance().hp < Player.getInstance().maxHp) {
                  SoundManager.getInstance().playThirdSound();
               }

               return;
            }
         }

         // The notice appears only when items exist and the cap is 55, so a lower shop cap fails
         // silently.
         if(sortedItems.size() > 0 && maxLevelRequirement == 55) {
            showStatus(Strings.noUsableItem, -1);
         }
      }
   }

   public final void removeFloatingItem(Packet packet) {
      try {
         short id = packet.readShort();
         // Only the first entry with a matching id is removed. An unknown id changes nothing.
         for(int i = 0; i < this.actionList.size(); ++i) {
            if(((FloatingItem)this.actionList.elementAt(i)).priority == id) {
               this.actionList.remove(i);
               return;
            }
         }
      } catch (Exception e) {
         GameUtil.handleError();
      }
   }

   public final void useBestCharm() {
      if(this.bufferB <= 0 && !Player.getInstance().isBusy() && !Player.getInstance().hasEffect(7)) {
         Vector sortedItems = new Vector();

         int maxLevelRequirement;
         for(maxLevelRequirement = 0; maxLevelRequirement < Player.getInstance().inventory.length; ++maxLevelRequirement) {
            if(Player.getInstance().inventory[maxLevelRequirement] != null && Player.getInstance().inventory[maxLevelRequirement].getTemplate().subtype == 23) {
               sortedItems.add(Player.getInstance().inventory[maxLevelRequirement]);
            }
         }

         Collections.sort(sortedItems, Item.itemOrder);
         maxLevelRequirement = 55;
         // Setting 0 has no case here, but it still yields 55 through the default above.
         if(ShopMenu.getInstance().getCountB() >= 0) {
            switch(ShopMenu.getInstance().getCountB()) {
            case 1:
               maxLevelRequirement = 50;
               break;
            case 2:
               maxLevelRequirement = 45;
               break;
            case 3:
               maxLevelRequirement = 40;
               break;
            case 4:
               maxLevelRequirement = 30;
               break;
            case 5:
               maxLevelRequirement = 20;
               break;
            case 6:
               maxLevelRequirement = 10;
            }
         }

         for(int i = 0; i < sortedItems.size(); ++i) {
            Item item = (Item)sortedItems.elementAt(i);
            // Same selection rule as for items, using its own cooldown and the mp check for the
            // sound.
            if(item.getTemplate().levelRequirement <= Player.getInstance().getLevel() && item.getTemplate().levelRequirement <= maxLevelRequirement) {
               this.bufferB = 50;
               sendPacket(item);
               if(Player.getInstance().mp < Player.getInstance().maxMp) {
                  SoundManager.getInstance().playThirdSound();
               }

               return;
            }
         }

      }
   }

   public final void handleTimeout() {
      try {
         Screen2 current = getInstance().getCurrent();
         if(current instanceof ProgressDialog) {
            ProgressDialog dialog = (ProgressDialog)current;
            dialog.update();
            // The menu's item list is reloaded before the screen is pushed, so it shows current
            // data.
            if(dialog.tag == 4 && dialog.parentPanel instanceof MenuScreen) {
               ((MenuScreen)dialog.parentPanel).loadItemList();
               pushScreen(dialog.parentPanel);
            }
         }
      } catch (Exception e) {
         GameUtil.handleError();
      }
   }

   /**
    * Removals are read before the new item because the packet carries them first. The new item is
    * stored afterwards, so it stays even if its index was also in the removal list. A count of
    * zero or less removes nothing.
    */
   public final void applyItemUpdate(Packet packet) {
      try {
         byte count = packet.readByte();

         for(int i = 0; i < count; ++i) {
            Player.getInstance().inventory[packet.readShort()] = null;
         }

         Item item = new Item();
         item.readFrom(packet);
         Player.getInstance().inventory[item.sortIndex] = item;
         Screen2 current = getCurrent();
         if(current instanceof AmuletItem) {
            AmuletItem im = (AmuletItem)current;
            im.effect = new SkillEffect(114, 0, 0, 1);

            for(int i = 0; i < im.slots.length; ++i) {
               im.slots[i] = null;
            }

            im.item = item;
         }
      } catch (Exception e) {
      }
   }

   public final void resetStore() {
      try {
         this.store.members.clear();
         this.store.locked = false;
         // Evaluated after the members are cleared, so it reflects the emptied store.
         this.infoButton.setDisabled(!this.store.isEmpty());
         Screen2 current = getCurrent();
         if(current instanceof InventoryScreen3) {
            ((InventoryScreen3)current).syncState();
         }
      } catch (Exception e) {
         GameUtil.handleError();
      }
   }

   public final void applyMoveUpdate(Packet packet) {
      try {
         Player.getInstance();
         Player.updateStrength(packet.readInt(), false);
         Player.getInstance();
         Player.updateVitality(packet.readInt(), false);
         byte count = packet.readByte();

         for(int ci = 0; ci < count; ++ci) {
            Player.getInstance().inventory[packet.readShort()] = null;
         }

         Item item = new Item();
         item.readFrom(packet);
         Player.getInstance().inventory[item.sortIndex] = item;
         Screen2 current = getCurrent();
         if(current instanceof ArmySelectScreen) {
            ArmySelectScreen pm = (ArmySelectScreen)current;
            pm.tooltip = new SkillEffect(114, 0, 0, 1);

            for(int i = 0; i < pm.slots6.length; ++i) {
               pm.slots6[i] = null;
            }

            pm.hoveredUnit = item;
         }
      } catch (Exception e) {
      }
   }

   public final void refreshViews() {
      try {
         this.dialogBox.update();
         if(this.extraRefresh) {
            this.dialogBox.flush();
         }
         // The offset is recomputed after the log update so the scroll bar matches the new
         // content.
         if(this.dialogPanel != null) {
            this.dialogPanel.applyChoice();
         }
      } catch (Exception e) {
         GameUtil.handleError();
      }
   }

   public final void applyTradeUpdate(Packet packet) {
      try {
         // Read order is fixed by the packet: two flags, strength, vitality, removal count,
         // removal indices, one extra index, then the item.
         boolean success = packet.readBoolean();
         boolean flags = packet.readBoolean();
         Player.getInstance();
         Player.updateStrength(packet.readInt(), false);
         Player.getInstance();
         Player.updateVitality(packet.readInt(), false);
         byte count = packet.readByte();

         for(int i = 0; i < count; ++i) {
            Player.getInstance().inventory[packet.readShort()] = null;
         }

         short charIndex = packet.readShort();
         // A negative index means there is no extra slot to clear.
         if(charIndex >= 0) {
            Player.getInstance().inventory[charIndex] = null;
         }

         Item item = new Item();
         item.readFrom(packet);
         Player.getInstance().inventory[item.sortIndex] = item;
         Screen2 current = getCurrent();
         if(current instanceof ComposePage) {
            ComposePage oh = (ComposePage)current;
            oh.animTimer = 70;
            oh.effect = new SkillEffect(114, 0, 0);
            // success wins over flags, so effectMode is 1, 3 or 2 in that order of precedence.
            if(success) {
               oh.effectMode = 1;
            } else if(flags) {
               oh.effectMode = 3;
            } else {
               oh.effectMode = 2;
            }

            for(int i = 0; i < oh.materialItems.length; ++i) {
               oh.materialItems[i] = null;
            }

            for(int i = 0; i < oh.inputItems.length; ++i) {
               oh.inputItems[i] = null;
            }

            oh.inputItems[0] = item;
            // While ComposePage is showing, the result lives only in the page's first slot. It is
            // taken back out of inventory right after being stored.
            Player.getInstance().inventory[item.sortIndex] = null;
         } else if(current instanceof EnhancePage) {
            // The enhance result (107) comes in the same layout: the extra index is the spent
            // insurance, flags that a failed item kept its level (effectStage 1 ok, 3 kept, 2 lost).
            EnhancePage page = (EnhancePage)current;
            // the result blinks (6 ticks of 14) while the timer runs: twice ComposePage's time, to be read
            page.animTimer = 140;
            page.effect = new SkillEffect(114, 0, 0);
            page.effectStage = success ? 1 : flags ? 3 : 2;
            for(int i = 0; i < page.materialItems.length; ++i) {
               page.materialItems[i] = null;
            }
            page.inputItems[2] = null;
            page.inputItems[0] = item;
            Player.getInstance().inventory[item.sortIndex] = null;
         }
      } catch (Exception e) {
      }
   }

   public final void refreshSlots() {
      // Every sprite's queue is cleared first so that at most one marker effect is queued, on the
      // one sprite chosen below.
      for(int i = 0; i < this.cardSlots.size(); ++i) {
         ((AnimatedSprite)this.cardSlots.elementAt(i)).effects.clear();
      }

      ItemData group = currentSlotGroup();
      if(group != null) {
         // A negative route index marks the group's NPC with effect 112, and a finished route
         // marks it with 113. Otherwise only portals of kinds 4 to 8 mark their target.
         if(this.subState < 0) {
            AnimatedSprite sprite = findEntityById(group.count);
            if(sprite != null) {
               sprite.effects.addElement(new SkillEffect(112, 0, 0, -1));
            }
         } else if(this.subState >= group.extras.size()) {
            AnimatedSprite sprite = findEntityById(group.count);
            if(sprite != null) {
               sprite.effects.addElement(new SkillEffect(113, 0, 0, -1));
            }
         } else {
            Portal slot = currentSlot();
            if(slot != null && (slot.kind == 5 || slot.kind == 6 || slot.kind == 4 || slot.kind == 7 || slot.kind == 8)) {
               AnimatedSprite sprite = findEntityById(slot.id);
               if(sprite != null) {
                  sprite.effects.addElement(new SkillEffect(112, 0, 0, -1));
               }
            }
         }
      }
   }

   public final void applyMultiItemUpdate(Packet packet) {
      try {
         Player.getInstance();
         Player.updateVitality(packet.readInt(), true);
         Item item = new Item();
         item.readFrom(packet);
         Player.getInstance().inventory[item.sortIndex] = item;
         byte count = packet.readByte();

         int i;
         for(i = 0; i < count; ++i) {
            Item extra = new Item();
            extra.readFrom(packet);
            Player.getInstance().inventory[extra.sortIndex] = extra;
         }

         Screen2 current = getCurrent();
         if(current instanceof EquipPage) {
            EquipPage page = (EquipPage)current;
            page.pending = true;
            page.popup = new SkillEffect(114, 0, 0);

            // Both page arrays are cleared before the main item goes into equipped slot 1, so no
            // stale entries stay visible.
            for(i = 0; i < page.bag.length; ++i) {
               page.bag[i] = null;
            }

            for(i = 0; i < page.equipped.length; ++i) {
               page.equipped[i] = null;
            }

            page.equipped[1] = item;
         }
      } catch (Exception e) {
      }
   }

   public final ItemData currentSlotGroup() {
      try {
         // Only the upper bound is checked. A negative group index throws, is reported, and the
         // method returns null.
         if(this.activeIndex < GameData.getInstance().heroes.length) {
            return GameData.getInstance().heroes[getInstance().activeIndex];
         }
      } catch (Exception e) {
         GameUtil.handleError();
      }
      return null;
   }

   public final void applySwapUpdate(Packet packet) {
      try {
         Item item = new Item();
         item.readFrom(packet);
         Player.getInstance().inventory[item.sortIndex] = item;
         Item item2 = new Item();
         item2.readFrom(packet);
         Player.getInstance().inventory[item2.sortIndex] = item2;
         // This index is read after both items are stored, so it also clears a slot that one of
         // them has just filled.
         Player.getInstance().inventory[packet.readShort()] = null;
         Screen2 current = getCurrent();
         if(current instanceof CombineScreen) {
            CombineScreen cc = (CombineScreen)current;
            cc.resultReady = true;
            cc.effect = new SkillEffect(114, 0, 0);

            // The slots are cleared so that only the two returned items show, in slots 0 and 1.
            for(int i = 0; i < cc.slotItems.length; ++i) {
               cc.slotItems[i] = null;
            }

            cc.slotItems[0] = item;
            cc.slotItems[1] = item2;
         }
      } catch (Exception e) {
      }
   }

   public final Portal currentSlot() {
      try {
         ItemData group = currentSlotGroup();
         // Returns null below the group's minimum level, or when subState is before the start or
         // past the end of the path.
         if(group != null && Player.getInstance().getLevel() >= group.level && getInstance().subState >= 0 && getInstance().subState < group.extras.size()) {
            return (Portal)group.extras.elementAt(getInstance().subState);
         }
      } catch (Exception e) {
         GameUtil.handleError();
      }
      return null;
   }

   // Craft result (Item, byte n, n x short): kept over a copy that filled another craft screen.
   public final void applyRemoveUpdate(Packet packet) {
      try {
         // The item is read only to find which slot to clear. It is then shown in the craft page's
         // first result slot.
         Item item = new Item();
         item.readFrom(packet);
         Player.getInstance().inventory[item.sortIndex] = null;
         byte count = packet.readByte();

         for(int i = 0; i < count; ++i) {
            Player.getInstance().inventory[packet.readShort()] = null;
         }

         Screen2 current = getCurrent();
         if(current instanceof CraftPage) {
            CraftPage av = (CraftPage)current;
            av.animTimer = 50;
            av.effect = new SkillEffect(114, 0, 0);

            // Only the material slots are reset. itemSlots entries other than the first keep
            // whatever they held.
            for(int i = 0; i < av.materialItems.length; ++i) {
               av.materialItems[i] = null;
            }

            av.inputItems[0] = item;
         }
      } catch (Exception e) {
      }
   }
}
