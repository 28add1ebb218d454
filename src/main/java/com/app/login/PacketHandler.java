package com.app.login;

import com.game.screens.ItemScreen;
import com.game.screens.Overlay;
import com.game.screens.Popup;
import com.game.screens.ResultDialog;
import com.game.menu.LoadingTipPanel;
import com.game.menu.GameScreen;
import com.game.menu.InventoryScreen;
import com.game.menu.MenuScreen;
import com.ui.ActionButton;
import com.ui.EventQueue;
import com.ui.Panel;
import com.ui.screen.Widget;
import com.ui.screen.Entity;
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

public final class PacketHandler extends ScreenManager {

    public static boolean busy2;
    public static int level;
    public static boolean mapLoaded;
    public static boolean interactive;
    private static int removeIndex;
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
    public Entity target;
    public GameScreen gameScreen;
    public int offsetX;
    public int offsetY;
    public int selectedIndex;
    public Cursor2 pendingCursor;
    public Hero hero;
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
    private Panel chatPanel;
    private Panel statusPanel;
    private Panel skillPanel;
    private Panel itemPanel;
    private Panel mapPanel;
    private Panel infoPanel;
    private Panel toolPanel;
    private Widget controlPad;
    private ActionButton menuButton;
    private ActionButton chatButton;
    private ActionButton mapButton;
    private EventQueue eventQueue;
    private Overlay overlay;
    private Popup popup;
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
    private int mode;
    private int elapsedTime;
    private int anchorX;
    public Config config;
    public Vector queue;
    public AnimatedSprite2 leftButton;
    private AnimatedSprite2 defaultCursor;
    private int lastIndex;
    private int countdownTicks;
    public int level2;
    public String title;
    private int loadRetries;
    private int maxCount;
    public PartyRoster roster;
    public Vector children;
    public Vector removedNpcs;
    private Vector characters;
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
        this.elapsedTime = 33;
        this.anchorX = 40;
        this.config = new Config();
        this.queue = new Vector();
        this.leftButton = new AnimatedSprite2( 34, 0, 0, -1 );
        this.defaultCursor = new AnimatedSprite2( 0, 0, 0, -1 );
        this.lastIndex = -1;
        this.countdownTicks = 1000;
        this.level2 = Integer.MIN_VALUE;
        this.title = "";
        this.loadRetries = 0;
        this.maxCount = 0;
        this.roster = new PartyRoster();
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
        // Both log arrays start empty rather than null, so their length can be read before any log
        // arrives.
        this.logs = new LogEntry[ 0 ];
        this.pendingLogs = new LogEntry[ 0 ];
        this.codes2 = new int[] {
            177, 189, 276, 156, 157, 158, 166, 168, 185, 186, 162,
            169, 170, 301, 159, 281, 182, 183, 184, 300, 161, 277,
            285, 265, 274, 267, 266, 307
        };
    }

    /**
     * The packet holds dexterity, strength and vitality in that order, and only strength is
     * applied with true. Reordering the reads would swap which stat gets which value.
     */
    public static void setCombatFlags( com.e.network.Packet packet ) {
        try {
            Player.getInstance();
            Player.setDexterity( packet.readInt(), false );
            Player.getInstance();
            Player.setStrength( packet.readInt(), true );
            Player.getInstance();
            Player.setVitality( packet.readInt(), false );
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
            Player.setDexterity( packet.readInt(), false );
            Player.getInstance();
            Player.setStrength( packet.readInt(), false );
            Player.getInstance();
            Player.setVitality( packet.readInt(), true );
        } catch ( Exception _ex ) {
            GameUtil.onError();
        }
    }


    public static void setSpecialFlags( com.e.network.Packet packet ) {
        try {
            Player.getInstance();
            Player.setStrength( packet.readInt(), true );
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
            Player.setVitality( packet.readInt(), true );
        } catch ( Exception ex ) {
        }
    }

    public static void setRangeFlags( com.e.network.Packet packet ) {
        try {
            Player.getInstance();
            Player.setDexterity( packet.readInt(), true );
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
            Player.setWisdom( packet.readInt(), true );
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
                (( ResultDialog )updateCurrent().getCurrent().focusedItem).close();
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
        (( ActionButton )toolPanel.getLastItem()).angle = 90;
        // The frame texture is closed and set to null, so a repeated call finds null and skips the
        // close.
        if( toolPanel.frameTexture != null ) {
            toolPanel.frameTexture.close();
            toolPanel.frameTexture = null;
        }
    }

    private void hideMenuPanel() {
        ConfigStore.getInstance().setFlag( 3, false );
        toolPanel.setTweenTargets( 0, height - 100, false );
        toolPanel.collapse();
        (( ActionButton )toolPanel.getLastItem()).angle = 270;
    }

    /**
     * True only when the target is a Player whose entityId equals the local player's lastMapId and
     * findUnit still finds that unit.
     */
    private boolean isSelectingTarget() {
        if( target != null && ( target instanceof Player ) ) {
            Player p = (Player)target;
            if( p.entityId == Player.getInstance().lastMapId && findUnit( p.entityId ) != null ) {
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
     * Nothing checks for duplicates, so the same name can be added twice. Priority is an unsigned
     * byte, 0 to 255. The status line is shown before the inventory screen resyncs.
     */
    public static void addFriendEntry( com.e.network.Packet packet ) {
        try {
            SortEntry friend = new SortEntry();
            friend.label = packet.readString();
            friend.priority = packet.readUnsignedByte();
            updateCurrent().attachments.add( friend );
            GameData.getInstance().getScreen().showStatus( friend.label + Strings.labelSuffix, -2560 );
            Screen2 current = updateCurrent().getCurrent();
            if( current instanceof InventoryScreen ) {
                (( InventoryScreen )current).syncState();
            }
        } catch ( Exception _ex ) {
            GameUtil.onError();
        }
    }


    /**
     * When the current screen is not a MenuScreen, the rest of the packet is left unread.
     */
    public static void forwardToScreen( com.e.network.Packet packet ) {
        try {
            Screen2 current = updateCurrent().getCurrent();
            if( current instanceof MenuScreen ) {
                (( MenuScreen )current).applyServerState( packet );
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
        collectPaths( segments, joined, outSegments );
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
    private static void sendRequest( FloatingItem request ) {
        try {
            Player.getInstance().updateCursor();
            com.e.network.Packet packet = new com.e.network.Packet( ( byte )59 );
            packet.writeShort( request.id );
            packet.send();
        } catch ( IOException _ex ) {
        }
    }

    /**
     * Sets cursor.current to mapId only when some card slot's kind equals cursor.anchor. If none
     * does, the cursor is left as it was.
     */
    public static void bindCursorToMap( Cursor2 cursor ) {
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
            Player.getInstance().updateCursor();
            com.e.network.Packet packet = new com.e.network.Packet( ( byte )54 );
            packet.writeShort( sprite.id );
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
        if( Player.getInstance().isTransitioning() ) {
            if( Player.getInstance().phase == 4 ) {
                Player.getInstance().requestServerSync();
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
                } else if( skill.getData().category == 6 ) {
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
}
