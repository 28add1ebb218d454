package com.app.login;
import app.graphics.ImageBuffer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.game.bubble.AnimatedSprite;
import com.game.bubble.ClosedShape;
import com.game.bubble.Enemy;
import com.game.bubble.FloatingItem;
import com.engine.bubble.GameUtil;
import com.game.bubble.Item;
import com.game.bubble.ObjectSprite;
import com.game.bubble.Player;
import com.game.bubble.Polygon;
import com.game.bubble.SelectionBox;
import com.game.bubble.Spawner;
import com.game.bubble.Spell;
import com.game.bubble.SpriteInfo;
import com.game.bubble.StateCommand;
import com.engine.bubble.Strings;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.Packet;
import com.e.network.SpriteCache;
import com.ui.screen.MapObject;
import com.ui.screen.Position;
import com.engine.screen.Screen;
import com.ui.screen.ScreenManager;
import com.ui.ActionButton;
import com.ui.RingMenu;
import com.game.menu.BagPage;
import com.game.menu.ItemSetScreen;
import com.game.menu.ProgressDialog;
import com.game.menu.ShopMenu;
import com.game.screens.BufferCursor;
import com.app.screen.PixmapUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.Vector;

public final class PacketHandler extends ScreenManager {
    private static int probeStep;
    private static boolean routeDirty;
    private static PacketHandler instance = null;
    private static String onlineRequestSender = "";
    public static Vector allInstances = new Vector();
    public boolean friendState;
    public MapObject mapObject;
    public SpriteInfo[] currentShot;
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
    public short vertexNo;
    public short mapWidth;
    public short mapheight;
    public short factor;
    public Vector filteredPolygons;
    public Vector blockingPolygons;
    private Vector targetPath;
    public Vector buffList;
    private int actionRange;
    private int agility;
    public String title;
    private Vector currentShape;
    private Vector deviceList;

    // Renders the small map image of the current map once and caches it.
    private void refreshTextureCache(Vector clientCards, Vector prevCards) {
        // vertexNo is boxed to a Short here, matching the Short stored below. Since allInstances
        // is static, each map number is handled at most once per run.
        if (allInstances.contains(vertexNo)) {
            routeDirty = true;
        } else {
            allInstances.add(Short.valueOf(vertexNo));
            byte[] prevCache = com.appsflyer.a_2.f(new StringBuffer("mapsmall_").append(vertexNo).append("_").append(GameData.getInstance().saveFlag).toString());
            // A stored entry of 10000 bytes or more is taken as already rendered, and drawing is
            // skipped.
            if (prevCache != null && prevCache.length >= 10000) {
                routeDirty = true;
            } else {
                com.appsflyer.a_2.j("mapsmall_" + this.vertexNo + "_");
                // treePixmaps follows the order of prevCards, so indexOf on a sprite's index finds
                // its image below.
                ImageBuffer[] treePixmaps = new ImageBuffer[prevCards.size()];
                for (int i = 0; i < prevCards.size(); i++) {
                    short cardId = ((Short) prevCards.elementAt(i)).shortValue();
                    // Sizes scale by densityScale / factor with integer division. A 120x80 sprite
                    // at densityScale 2 and factor 8 becomes 30x20.
                    treePixmaps[i] = SpriteCache.getTreeImage(cardId, (this.currentShot[cardId].width * GameData.getInstance().densityScale) / this.factor, (this.currentShot[cardId].height * GameData.getInstance().densityScale) / this.factor);
                    stopTicker();
                }
                // This sorts the caller's vector in place. Later entries are drawn over earlier
                // ones.
                Collections.sort(clientCards, Position.PRIORITY_ORDER);
                ImageBuffer pixmap = com.appsflyer.a_2.a((this.mapWidth * GameData.getInstance().densityScale) / this.factor, (this.mapheight * GameData.getInstance().densityScale) / this.factor);
                for (int i2 = 0; i2 < clientCards.size(); i2++) {
                    try {
                        ObjectSprite obj = (ObjectSprite) clientCards.elementAt(i2);
                        // A sprite whose index is missing from prevCards gives -1, so the array
                        // access throws and only that sprite is skipped.
                        int cardIndex = prevCards.indexOf(Short.valueOf(obj.spriteIndex));
                        PixmapUtil.drawCentered(pixmap, treePixmaps[cardIndex], 0, 0, treePixmaps[cardIndex].getWidth(), treePixmaps[cardIndex].getHeight(), (obj.posX * GameData.getInstance().densityScale) / this.factor, (obj.posY * GameData.getInstance().densityScale) / this.factor, treePixmaps[cardIndex].getWidth(), treePixmaps[cardIndex].getHeight(), 33);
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
                for (int i4 = 0; i4 < updateCurrent().sampleSpells.size(); i4++) {
                    AnimatedSprite gameobject = (AnimatedSprite) updateCurrent().sampleSpells.elementAt(i4);
                    // Positions are reduced to small-map units and scaled by density only when
                    // drawn. posX 400 with factor 8 and densityScale 2 gives an 8-pixel square
                    // starting at x 96.
                    int pointX = gameobject.posX / updateCurrent().factor;
                    int pointY = gameobject.posY / updateCurrent().factor;
                    // Map tile type 9 gets no spell markers and no spell labels.
                    if (getMapTile().type != 9) {
                        pixmap.getPixmap().setColor(Color.YELLOW);
                        pixmap.getPixmap().fillRectangle((pointX - 2) * GameData.getInstance().densityScale, (pointY - 2) * GameData.getInstance().densityScale, GameData.getInstance().densityScale * 4, GameData.getInstance().densityScale * 4);
                    }
                }
                stopTicker();
                Vector effects = new Vector();
                for (int i5 = 0; i5 < updateCurrent().sampleSpells.size(); i5++) {
                    AnimatedSprite gameobject2 = (AnimatedSprite) updateCurrent().sampleSpells.elementAt(i5);
                    StateCommand temp = new StateCommand();
                    temp.x = gameobject2.posX / updateCurrent().factor;
                    temp.y = gameobject2.posY / updateCurrent().factor;
                    temp.text = gameobject2.getData().label;
                    temp.width = FontStyle.countTextLines(FontStyle.emptyStyle, temp.text);
                    temp.height = FontStyle.getLineCount(FontStyle.emptyStyle) - 1;
                    effects.add(temp);
                }
                // Labels are sorted by x, so the overlap pass only moves later labels, never
                // earlier ones.
                Collections.sort(effects, StateCommand.ORDER_BY_X);
                for (int i6 = 0; i6 < effects.size(); i6++) {
                    StateCommand temp0 = (StateCommand) effects.elementAt(i6);
                    for (int j2 = i6 + 1; j2 < effects.size() - 1; j2++) {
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
                    if (temp3.x + (width / 2) + 3 > this.mapWidth / this.factor) temp3.x = (this.mapWidth / this.factor) - 3 - (width / 2);
                    if (getMapTile().type != 9) {
                        FontStyle.drawStyledAt(FontStyle.emptyStyle, pixmap, temp3.text, temp3.x, temp3.y - 7, 2, -2560, -16777216);
                    }
                }
                stopTicker();
                pixmap.getPixmap().setColor(Color.ORANGE);
                for (int i8 = 0; i8 < updateCurrent().effectList.size(); i8++) {
                    Enemy unit = (Enemy) updateCurrent().effectList.elementAt(i8);
                    // Only paused units are marked. Role 3 names use their own text colour.
                    if (unit.paused) {
                        int pointX2 = unit.posX / updateCurrent().factor;
                        int pointY2 = unit.posY / updateCurrent().factor;
                        pixmap.getPixmap().fillRectangle((pointX2 - 2) * GameData.getInstance().densityScale, (pointY2 - 2) * GameData.getInstance().densityScale, GameData.getInstance().densityScale * 4, GameData.getInstance().densityScale * 4);
                        if (unit.getTemplate().role == 3) {
                            FontStyle.drawStyledAt(FontStyle.emptyStyle, pixmap, unit.getTemplate().name, pointX2, pointY2 - 7, 2, -16712436, -16777216);
                        } else {
                            FontStyle.drawStyledAt(FontStyle.emptyStyle, pixmap, unit.getTemplate().name, pointX2, pointY2 - 7, 2, -48128, -16777216);
                        }
                    }
                }
                stopTicker();
                // Drop markers are left out in debug mode and on map tile types 5 and 6.
                if (!this.showDebugInfo && getMapTile().type != 5 && getMapTile().type != 6) {
                    for (int i9 = 0; i9 < updateCurrent().dropped.size(); i9++) {
                        SelectionBox drop = (SelectionBox) updateCurrent().dropped.elementAt(i9);
                        ImageBuffer drawImage = (ImageBuffer) SpriteCache.clientImages.get((short) 507);
                        int pointX3 = drop.posX / updateCurrent().factor;
                        int pointY3 = drop.posY / updateCurrent().factor;
                        // The image is scaled to width / (factor / 4) plus six density units and
                        // centred on the drop. With a 64-pixel image, factor 8 and densityScale 2,
                        // that is 32 + 12 = 44 pixels wide, starting 22 left of pointX3 * 2.
                        // factor must be at least 4, or factor / 4 is zero and the division
                        // throws.
                        PixmapUtil.drawPixmapBlended(pixmap.getPixmap(), drawImage.getPixmap(), 0, 0, drawImage.getWidth(), drawImage.getHeight(), (pointX3 * GameData.getInstance().densityScale) - (((drawImage.getWidth() / (updateCurrent().factor / 4)) + (GameData.getInstance().densityScale * 6)) / 2), (pointY3 - 11) * GameData.getInstance().densityScale, (drawImage.getWidth() / (updateCurrent().factor / 4)) + (GameData.getInstance().densityScale * 6), (drawImage.getHeight() / (updateCurrent().factor / 4)) + (GameData.getInstance().densityScale * 6), Pixmap.Blending.SourceOver);
                        // The label sits 10 units below the drop, but no lower than 4 units above
                        // the map bottom. It also stays at least 16 units from the left edge.
                        int topLeftY = pointY3 + 10 > (updateCurrent().mapheight / updateCurrent().factor) - 4 ? (updateCurrent().mapheight / updateCurrent().factor) - 4 : pointY3 + 10;
                        int topLeftX = pointX3 < 16 ? 16 : pointX3;
                        // Drops with a zero or negative coordinate get the image but no label.
                        if (drop.posX > 0 && drop.posY > 0) FontStyle.drawStyledAt(FontStyle.emptyStyle, pixmap, Strings.markerLabel, topLeftX, topLeftY, 2, -2560, -16777216);
                    }
                }
                stopTicker();
                // This uses the same key as the lookup above, so a later call finds this render.
                GameUtil.savePng("mapsmall_" + this.vertexNo + "_" + GameData.getInstance().saveFlag, pixmap);
                pixmap.disposeDeferred();
                stopTicker();
            }
        }
    }

    private void applyEdges(Vector path, Vector extra, int maxLength) {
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
        int distance = GameUtil.chebyshevDistance(Player.getInstance().posX, Player.getInstance().posY, this.mapObject.posX, this.mapObject.posY);
        if (this.mapObject instanceof Enemy) {
            Enemy monster = (Enemy) this.mapObject;
            if (updateCurrent().pendingNpc != null) {
                // The conditional binds looser than &&, so this reads as follows: kinds 9, 10 and
                // 11 never take a skill, and any other kind needs a distance within both
                // pendingNpc.tier and pendingNpc.level.
                if ((monster.getTemplate().kind == 9 || monster.getTemplate().kind == 10 || monster.getTemplate().kind == 11) ? false : true && distance <= updateCurrent().pendingNpc.tier && distance <= updateCurrent().pendingNpc.level) {
                    this.friendState = false;
                    Player.getInstance().cancelMovement();
                    Player.getInstance().updateCursor();
                    Player.getInstance().useSkill(updateCurrent().pendingNpc, this.mapObject);
                } else if ((monster.getTemplate().kind == 9 || monster.getTemplate().kind == 10 || monster.getTemplate().kind == 11) && distance <= 40) {
                    this.friendState = false;
                    Player.getInstance().cancelMovement();
                    Player.getInstance().updateCursor();
                    if (monster.getTemplate().kind == 10) {
                        try {
                            Packet network = new Packet((byte) 8);
                            network.writeString(monster.name);
                            network.send();
                        } catch (Exception ex) {
                            GameUtil.handleError();
                        }
                        showDialog(new ProgressDialog(this, monster.getTemplate().label, monster.getTemplate().totalTime, 0));
                    } else if (monster.getTemplate().kind == 9) {
                        sendPing(monster);
                    }
                } else if (Player.getInstance().target == null) {
                    // A click walks to the unit. The keyboard instead focuses it and sets a
                    // Spawner target using the player's attackRange.
                    if (!callFromKeyboard) {
                        Player.getInstance().moveToPoint(this.mapObject.posX, this.mapObject.posY);
                    } else {
                        Player.getInstance().setFocus(this.mapObject);
                        Player.getInstance().target = new Spawner(this.mapObject.posX, this.mapObject.posY, Player.getInstance().attackRange);
                    }
                } else if (Player.getInstance().target.posX != this.mapObject.posX && Player.getInstance().target.posY != this.mapObject.posY) {
                    Player.getInstance().setFocus(this.mapObject);
                    Player.getInstance().target.posX = this.mapObject.posX;
                    Player.getInstance().target.posY = this.mapObject.posY;
                }
            } else if (distance <= this.actionRange) {
                this.friendState = false;
                Player.getInstance().cancelMovement();
                if (monster.getTemplate().kind == 9) sendPing(monster);
            } else if (Player.getInstance().target == null) {
                Player.getInstance().setFocus(this.mapObject);
                Player.getInstance().moveToPoint(this.mapObject.posX, this.mapObject.posY);
            } else if (Player.getInstance().target.posX != this.mapObject.posX && Player.getInstance().target.posY != this.mapObject.posY) {
                Player.getInstance().setFocus(this.mapObject);
                Player.getInstance().target.posX = this.mapObject.posX;
                Player.getInstance().target.posY = this.mapObject.posY;
            }
        } else if ((this.mapObject instanceof Player) && canAttack((Player) this.mapObject) && updateCurrent().pendingNpc != null) {
            if (distance <= updateCurrent().pendingNpc.tier && distance <= updateCurrent().pendingNpc.level) {
                this.friendState = false;
                Player.getInstance().cancelMovement();
                Player.getInstance().updateCursor();
                Player.getInstance().useSkill(updateCurrent().pendingNpc, this.mapObject);
            } else if (Player.getInstance().target == null) {
                Player.getInstance().setFocus(this.mapObject);
                Player.getInstance().moveToPoint(this.mapObject.posX, this.mapObject.posY);
            } else if (Player.getInstance().target.posX != this.mapObject.posX && Player.getInstance().target.posY != this.mapObject.posY) {
                Player.getInstance().setFocus(this.mapObject);
                Player.getInstance().target.posX = this.mapObject.posX;
                Player.getInstance().target.posY = this.mapObject.posY;
            }
        } else if (distance <= (this.mapObject instanceof FloatingItem ? this.agility : this.actionRange)) {
            this.friendState = false;
            Player.getInstance().cancelMovement();
            Player.getInstance().updateCursor();
            if (this.mapObject instanceof AnimatedSprite) {
                ((AnimatedSprite) this.mapObject).faceHorizontally(Player.getInstance());
                Player.getInstance().setFocus(this.mapObject);
                sendUnitCommand((AnimatedSprite) this.mapObject);
            } else if (this.mapObject instanceof FloatingItem) {
                // No pickup request (packet 59 with the drop id) is sent while the shop menu is
                // enabled. A failed send is ignored.
                if (!ShopMenu.getInstance().isEnabled()) {
                    try {
                        Player.getInstance().updateCursor();
                        FloatingItem drop = (FloatingItem) this.mapObject;
                        Packet network2 = new Packet((byte) 59);
                        network2.writeString(drop.id);
                        network2.send();
                    } catch (IOException ex2) {
                    }
                }
            } else if ((this.mapObject instanceof Player) && updateCurrent().pendingNpc != null) {
                buildActionMenu((Player) this.mapObject);
            }
        } else if (Player.getInstance().target == null) {
            Player.getInstance().setFocus(this.mapObject);
            Player.getInstance().moveToPoint(this.mapObject.posX, this.mapObject.posY);
        } else if (Player.getInstance().target.posX != this.mapObject.posX && Player.getInstance().target.posY != this.mapObject.posY) {
            Player.getInstance().setFocus(this.mapObject);
            Player.getInstance().target.posX = this.mapObject.posX;
            Player.getInstance().target.posY = this.mapObject.posY;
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
            for (int i2 = 0; i2 < path[i5].points.length - 1; i2++) {
                preset.add(new Position[]{path[i5].points[i2], path[i5].points[i2 + 1]});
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
            Screen template = updateCurrent().getCurrent();
            // Open bag or item-set screens are closed before any slot is cleared.
            if (template instanceof BagPage) {
                ((BagPage) template).goBack();
            } else if (template instanceof ItemSetScreen) {
                ((ItemSetScreen) template).goBack();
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
}
