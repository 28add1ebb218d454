package com.app.login;

import com.game.menu.GameScreen;
import com.game.menu.LoadingTipPanel;
import com.game.screens.BoardScreen;
import com.game.screens.BufferCursor;
import com.game.screens.ItemScreen;
import com.app.screen.SoundManager;
import com.game.bubble.AnimatedSprite;
import com.game.bubble.ClosedShape;
import com.game.bubble.ConfigStore;
import com.game.bubble.Enemy;
import com.game.bubble.FloatingItem;
import com.engine.bubble.FloatingText;
import com.engine.bubble.GameUtil;
import com.engine.bubble.HitBox;
import com.game.bubble.ObjectSprite;
import com.game.bubble.Player;
import com.game.bubble.Polygon;
import com.game.bubble.ShapeGroup;
import com.game.bubble.SpriteInfo;
import com.game.bubble.TimedBar;
import com.engine.bubble.TreeData;
import com.e.network.GameData;
import com.engine.network.Packet;
import com.e.network.PacketReader;
import com.e.network.SpriteCache;
import com.ui.screen.MapObject;
import com.ui.screen.Position;
import com.ui.screen.ScreenManager;
import com.ui.ActionButton;
import com.ui.EventQueue;
import com.ui.PanelItem;
import com.ui.RingMenu;
import java.util.Hashtable;
import java.util.Vector;
import app.graphics.ImageBuffer;

public final class PacketHandler extends ScreenManager {
    public static boolean sceneFlag;
    public static boolean mapLoaded;
    private static Hashtable imageCache;
    public static String statusText = "";
    public ItemScreen menuHandler;
    public boolean autoMove;
    public MapObject target;
    public GameScreen dialogPanel;
    public int activeIndex;
    public boolean autoMode;
    public SpriteInfo[] slots;
    private long startTime;
    public int cursorIndex;
    public boolean paused;
    public long elapsed;
    public int level2;
    public ShapeGroup hero;
    private boolean mapReady;
    private RingMenu leftButton;
    private RingMenu friendButton;
    private RingMenu bottomPanel;
    private RingMenu sidePanel;
    private RingMenu rightPanel;
    private RingMenu exitWidget;
    private RingMenu toolPanel;
    private PanelItem playerState;
    private ActionButton backButton;
    private EventQueue chatInput;
    private BoardScreen buffers;
    private BufferCursor dialogBox;
    private boolean optionFlag;
    private int borderLeft;
    private int borderTop;
    private int borderRight;
    private int borderBottom;
    public long elapsed2;
    public long counter;
    public int ammo;
    public short mapId;
    public short mapWidth;
    public short mapHeight;
    public short agility;
    public LoadingTipPanel activeScene;
    public ActionButton actionButton;
    private Vector deadEntities = new Vector();
    public Vector children;
    public Vector cardSlots;
    private ActionButton[] slotButtons;
    private int moveDirection;
    public String title;
    private int loadRetries;
    public Vector characters;
    private Vector effectList;
    public Vector effects;
    public Vector actionList;
    public Vector effects2;
    public Vector effects3;
    public Vector particles;
    private Vector components;
    private Vector buffs;
    private Vector bullets;

    /**
     * The local player's id returns the singleton; any other id goes to findUnit.
     */
    public final Player findCharacter(int id) {
        return id == Player.getInstance().id ? Player.getInstance() : findUnit(id);
    }

    @Override
    public final Vector getHitBoxes() {
        // Boxes are checked in list order. The full-screen box 9000 is added last, so it only
        // catches what the earlier boxes miss. An exception stops the list early and returns the
        // boxes added so far.
        Vector hitBoxes = new Vector();

        try {
            hitBoxes.addElement(new HitBox(1000, bottomPanel.x + 26, bottomPanel.y + 112,
                bottomPanel.x + bottomPanel.width + -26, bottomPanel.y + bottomPanel.height + -56, null, this));
            hitBoxes.addElement(new HitBox(1000, bottomPanel.x + 40, bottomPanel.y + 73,
                bottomPanel.x + bottomPanel.width + -26, bottomPanel.y + bottomPanel.height + -56, null, this));
            hitBoxes.addElement(new HitBox(1000, bottomPanel.x + 75, bottomPanel.y + 53,
                bottomPanel.x + bottomPanel.width + -26, bottomPanel.y + bottomPanel.height + -56, null, this));
            hitBoxes.addElement(new HitBox(1001, 0, 0, 40, 40, null, this));
            hitBoxes.addElement(new HitBox(1003, 40, 0, 115, 29, null, this));
            // The target boxes are added only for a target that is not a FloatingItem.
            if (target != null && !(target instanceof FloatingItem)) {
                hitBoxes.addElement(new HitBox(1002, 120, 7, 149, 37, null, this));
                hitBoxes.addElement(new HitBox(1003, 149, 10, 208, 30, null, this));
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
                hitBoxes.addElement(new HitBox(4500, player.getLeft() - GameData.getInstance().viewWidth,
                    player.getTop() - GameData.getInstance().viewHeight,
                    player.getRight() - GameData.getInstance().viewWidth,
                    player.y - GameData.getInstance().viewHeight, null, this, player));
            }

            for (index = 0; index < effects.size(); ++index) {
                sprite = (AnimatedSprite) effects.elementAt(index);
                if (!sprite.isHidden()) {
                    hitBoxes.addElement(new HitBox(4500, sprite.getLeft() - GameData.getInstance().viewWidth,
                        sprite.getTop() - GameData.getInstance().viewHeight,
                        sprite.getRight() - GameData.getInstance().viewWidth,
                        sprite.y - GameData.getInstance().viewHeight, null, this, sprite));
                }
            }

            for (index = 0; index < effectList.size(); ++index) {
                enemy = (Enemy) effectList.elementAt(index);
                if (!enemy.isHidden()) {
                    hitBoxes.addElement(new HitBox(4500, enemy.getLeft() - GameData.getInstance().viewWidth,
                        enemy.getTop() - GameData.getInstance().viewHeight,
                        enemy.getRight() - GameData.getInstance().viewWidth,
                        enemy.y - GameData.getInstance().viewHeight, null, this, enemy));
                }
            }

            for (index = 0; index < actionList.size(); ++index) {
                item = (FloatingItem) actionList.elementAt(index);
                // Items of type 224 get no box. Other item boxes sit half the item's height lower;
                // for example, a height of 20 moves the box down by 10.
                if (item.item.type != 224) {
                    hitBoxes.addElement(new HitBox(4500, item.getLeft() - GameData.getInstance().viewWidth,
                        item.getTop() - GameData.getInstance().viewHeight + item.height / 2,
                        item.getRight() - GameData.getInstance().viewWidth,
                        item.y - GameData.getInstance().viewHeight + item.height / 2,
                        null, this, item));
                }
            }

            for (index = 0; index < Player.getInstance().effects.size(); ++index) {
                bar = (TimedBar) Player.getInstance().effects.elementAt(index);
                // Ids are 6000 plus the effect index, so each id maps back to its effect. The box
                // runs from 2 before to 15 after the bar's x and y, giving 17 by 17.
                hitBoxes.addElement(new HitBox(index + 6000, bar.x - 2, bar.y - 2,
                    bar.x + 15, bar.y + 15, null, this));
            }

            // From level 40, a strip 100 wide at the right edge, y 57 to 70, is added.
            if (Player.getInstance().getLevel() >= 40) {
                hitBoxes.addElement(new HitBox(9001, width + -100, 57, width, 70, null, this));
            }

            hitBoxes.addElement(new HitBox(9000, 0, 0, GameData.getInstance().gameWidth,
                GameData.getInstance().gameHeight, null, this));
        } catch (Exception ignored) {
        }

        return hitBoxes;
    }

    @Override
    public final void onActivate() {
        // Centre the view on the player, kept inside the map bounds.
        int left = Player.getInstance().x - GameData.getInstance().gameWidth / 2;
        int top = Player.getInstance().y - GameData.getInstance().gameHeight / 2
            - Player.getInstance().height / 2;
        // Example: with gameWidth 480 and player x 100, left is -140, so it is clamped to 0 and
        // right becomes 480.
        short playerX = Player.getInstance().x;
        int right = playerX + GameData.getInstance().gameWidth / 2;
        int bottom = Player.getInstance().y + GameData.getInstance().gameHeight / 2 - Player.getInstance().height / 2;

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
        sidePanel.moveTo(sidePanel.x, sidePanel.y);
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
                        walls[index].left = walls[index].right = walls[index].vertices[vertex].x;
                        walls[index].top = walls[index].bottom = walls[index].vertices[vertex].y;
                    } else {
                        if (walls[index].vertices[vertex].x < walls[index].left) {
                            walls[index].left = walls[index].vertices[vertex].x;
                        }

                        if (walls[index].vertices[vertex].x > walls[index].right) {
                            walls[index].right = walls[index].vertices[vertex].x;
                        }

                        if (walls[index].vertices[vertex].y < walls[index].top) {
                            walls[index].top = walls[index].vertices[vertex].y;
                        }

                        if (walls[index].vertices[vertex].y > walls[index].bottom) {
                            walls[index].bottom = walls[index].vertices[vertex].y;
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
                            if (GameUtil.distance((Position) joints.get(joint), openShapes[pathIndex].vertices[vertex]) < 10) {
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
                    if (updateCurrent().hero.isBlocked(point.x, point.y)) {
                        Position freeSpot = updateCurrent().hero.findFreeSpot(point.x, point.y);
                        closedPath.vertices[vertex].x = freeSpot.x;
                        closedPath.vertices[vertex].y = freeSpot.y;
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
                objectSprite.x = reader.readShort();
                objectSprite.y = reader.readShort();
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
                renderMapImage(entities, objectTypes);
            }

            try {
                leftButton.items.removeAllElements();
                friendButton.items.removeAllElements();
                bottomPanel.items.removeAllElements();
                toolPanel.items.removeAllElements();
                sidePanel.items.removeAllElements();
                widgets.removeAllElements();
                clearAllScreens();
                ActionButton button = addButton(0, height + -16, "", this, 1000, 23);
                button.rotation = 90;
                leftButton.addItemFirst(button);
                button = addButton(1, height + -57, "", this, 1001, 16);
                leftButton.addItemFirst(button);
                button = addButton(57, height + -57, "", this, 1002, 16);
                button.rotation = -360;
                leftButton.addItemFirst(button);
                button = addButton(29, height + -85, "", this, 1003, 16);
                button.rotation = 90;
                leftButton.addItemFirst(button);
                button = addButton(29, height + -29, "", this, 1004, 16);
                button.rotation = 270;
                leftButton.addItemFirst(button);
                bringToFront(leftButton.getLastItem());
                int panelY = height - 80;
                PanelItem panelItem = new PanelItem(25, panelY, 0, 0, "", this, 1011, 20);
                addPanelItem(panelItem);
                playerState = panelItem;
                playerState.initLayout(40, 19, 20, 20, 30, 30);
                friendButton.addItemFirst(playerState);
                bringToFront(friendButton.getLastItem());
                // moveDirection is set to 0, so both blocks below always run.
                moveDirection = 0;

                if (moveDirection != 1) {
                    leftButton.reset();
                    ((ActionButton) leftButton.getLastItem()).rotation = 270;
                    bringToFront(friendButton.getLastItem());
                }

                if (moveDirection != 2) {
                    friendButton.reset();
                    ((ActionButton) friendButton.getLastItem()).rotation = 270;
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
                backButton.rotation = 90;
                slotButtons[0] = addButton(18, height + -186, "", this, 1049, 373);
                slotButtons[1] = addButton(70, height + -186, "", this, 1050, 374);
                slotButtons[2] = addButton(82, height + -186 + 84, "", this, 1043, 38);
                slotButtons[3] = addButton(101, height + -186 + 84, "", this, 1042, 33);
                chatInput = addTextInputTyped(20, height + -184 + 82, 61, "", this, 1042, 0);
                chatInput.height = 20;
                chatInput.limit = 80;
                chatInput.setFocused(false);
                chatInput.singleLine = true;
                if (menuHandler == null) {
                    menuHandler = new ItemScreen(0, height + -184 + 16, 100, 87, this);
                }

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
                    playerState.holdTime = 700;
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
}
