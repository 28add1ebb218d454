/*
 * Shows a scrollable list of progress entries that rebuildItems builds from the current
 * PacketHandler state and the Player. Each row containing the a_2.D() marker is a link tied to a
 * Cursor2 in actions. getHitBoxes numbers those link rows 3000, 3001 and so on in the same order,
 * and drawItem turns a tapped type back into its action. Once the list has been idle for ten
 * updates, update starts a ClearTask that renders the visible rows into thumbCache. Until that
 * snapshot is uploaded, paint draws each row itself; state2, pending and timer carry this cycle
 * and are shared with ClearTask.
 */
package com.game.screens;

import app.graphics.GameCanvas;
import com.app.login.PacketHandler;
import com.e.network.BitmapFont2;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.game.bubble.ActorData;
import com.game.bubble.Cursor2;
import com.game.bubble.GameUtil;
import com.game.bubble.Hitbox2;
import com.game.bubble.IdLabel;
import com.game.bubble.ItemData;
import com.game.bubble.MarkupTag;
import com.game.bubble.Player;
import com.game.bubble.Portal;
import com.game.bubble.ScrollView;
import com.game.bubble.Strings;
import com.game.menu.ShopMenu;
import com.ui.screen.DrawableElement;
import com.ui.screen.Screen2;

import java.util.Vector;

public final class ItemScreen extends DrawableElement {
    private IdLabel[] items;
    /**
     * Snapshot stage: update sets 1 when ClearTask starts, ClearTask sets 2 when the pixmap is
     * filled, and paint sets 3 after uploading it; only 3 or above lets paint use the cached
     * image.
     */
    byte state2;
    /**
     * Counts idle updates, capped at 11; reaching exactly 10 starts a snapshot, so each idle
     * stretch starts at most one.
     */
    private byte timer;
    /**
     * Set by markDirty and cleared once a snapshot is ready; while true, paint draws the rows
     * itself.
     */
    boolean pending;
    /**
     * One Cursor2 per link row in row order, so action k belongs to hitbox type 3000 + k; a link
     * wrapped over several rows holds the same instance several times.
     */
    private Vector actions = new Vector<>();
    private ScrollView list;

    public ItemScreen(int x, int y, int width, int height, Screen2 parent) {
        this.set(0, y);
        this.setSize(100, 87);
        this.parent = parent;
        this.list = new ScrollView((byte) 1, 0, 0, 100, 84, 14, 0);
        // Built right away so that paint and getHitBoxes always find items set.
        this.rebuildItems();
    }

    /**
     * Builds up to three sections (the active hero entry, the rank entry when pvpRank is positive,
     * the karma entry when karma is positive), each made of a header, one entry line and a blank
     * line, then wraps everything to the list width.
     */
    public final void rebuildItems() {
        int offset = 0;
        int actionIndex = -1;
        this.actions.clear();
        Vector strings = new Vector<>();
        ItemData d;
        ActorData data;
        String tempText;
        if (PacketHandler.updateCurrent().activeIndex < GameData.getInstance().heroes.length) {
            d = GameData.getInstance().heroes[PacketHandler.updateCurrent().activeIndex];
            strings.addElement(com.appsflyer.a_2.p() + Strings.sectionPrefix + com.appsflyer.a_2.n() + d.title);
            data = GameData.getInstance().units[d.count];
            // A negative subState shows the start link; activeIndex 21 alone uses specialHint
            // instead of startHint.
            if (PacketHandler.updateCurrent().subState < 0) {
                if (PacketHandler.updateCurrent().activeIndex == 21) {
                    strings.addElement(com.appsflyer.a_2.n() + Strings.linkPrefix + com.appsflyer.a_2.D() + data.name + com.appsflyer.a_2.n() + Strings.specialHint);
                } else {
                    strings.addElement(com.appsflyer.a_2.n() + Strings.linkPrefix + com.appsflyer.a_2.D() + data.name + com.appsflyer.a_2.n() + Strings.startHint);
                }

                this.actions.addElement(new Cursor2(d.count, -1, -1, d.slot, d.kind, d.rarity));
            } else if (Player.getInstance().getLevel() < d.level) {
                strings.addElement(com.appsflyer.a_2.m() + Strings.requiredLevelLabel + d.level);
            } else if (PacketHandler.updateCurrent().subState >= d.extras.size()) {
                strings.addElement(com.appsflyer.a_2.n() + Strings.linkPrefix + com.appsflyer.a_2.D() + data.name + com.appsflyer.a_2.n() + Strings.doneHint);
                this.actions.addElement(new Cursor2(d.count, -1, -1, d.slot, d.kind, d.rarity));
            } else {
                // Otherwise the Portal at subState is the current step; when its width is above 1
                // the row also shows currentName over width, e.g. a suffix ending in /4 for width
                // 4.
                Portal portal = (Portal) d.extras.elementAt(PacketHandler.updateCurrent().subState);
                this.actions.addElement(new Cursor2(portal.id, portal.getCurrent(), portal.x, portal.y, portal.targetX, portal.targetY));
                if (portal.width <= 1) {
                    strings.addElement(com.appsflyer.a_2.q() + "- " + com.appsflyer.a_2.D() + portal.label);
                } else {
                    strings.addElement(com.appsflyer.a_2.q() + "- " + com.appsflyer.a_2.D() + portal.label + " " + PacketHandler.updateCurrent().currentName + "/" + portal.width);
                }
            }

            strings.addElement("");
        }

        if (Player.getInstance().pvpRank > 0) {
            // Progress shows as 10 - pvpRank out of 10, so pvpRank 3 shows 7/10.
            strings.addElement(com.appsflyer.a_2.p() + Strings.sectionPrefix + com.appsflyer.a_2.n() + Strings.rankProgressLabel + (10 - Player.getInstance().pvpRank) + "/10");
            // Without cursorX, and again once it is complete, the row carries the fixed
            // Cursor2(102, ...) action; in between it shows cursorX's own target.
            if (PacketHandler.updateCurrent().cursorX == null) {
                strings.addElement(com.appsflyer.a_2.n() + Strings.linkPrefix + com.appsflyer.a_2.D() + Strings.rankTargetName + com.appsflyer.a_2.n() + Strings.startHint);
                this.actions.addElement(new Cursor2(102, -1, -1, -1, 0, 0));
            } else {
                tempText = PacketHandler.updateCurrent().cursorX.label;
                if (PacketHandler.updateCurrent().cursorX.width > 1) {
                    tempText = tempText + " " + PacketHandler.updateCurrent().cursorX.progress + "/" + PacketHandler.updateCurrent().cursorX.width;
                    if (PacketHandler.updateCurrent().cursorX.kind == 12) {
                        tempText = tempText + com.appsflyer.a_2.n() + " (" + GameData.getInstance().texts[PacketHandler.updateCurrent().cursorX.y].label + ")";
                    }
                }

                if (PacketHandler.updateCurrent().cursorX.isComplete()) {
                    strings.addElement(com.appsflyer.a_2.n() + Strings.linkPrefix + com.appsflyer.a_2.D() + Strings.rankTargetName + com.appsflyer.a_2.n() + Strings.doneHint);
                    this.actions.addElement(new Cursor2(102, -1, -1, -1, 0, 0));
                } else {
                    strings.addElement(com.appsflyer.a_2.q() + "  - " + com.appsflyer.a_2.D() + tempText);
                    this.actions.addElement(new Cursor2(PacketHandler.updateCurrent().cursorX.id, PacketHandler.updateCurrent().cursorX.current, PacketHandler.updateCurrent().cursorX.x, PacketHandler.updateCurrent().cursorX.y, PacketHandler.updateCurrent().cursorX.targetX, PacketHandler.updateCurrent().cursorX.targetY));
                }
            }

            strings.addElement("");
        }

        if (Player.getInstance().karma > 0) {
            // Progress is stamina - karma out of stamina, e.g. stamina 20 and karma 5 show 15/20;
            // the entry follows the rank layout with cursorY and Cursor2(98, ...).
            strings.addElement(com.appsflyer.a_2.p() + Strings.sectionPrefix + com.appsflyer.a_2.n() + Strings.karmaProgressLabel + (Player.getInstance().stamina - Player.getInstance().karma) + "/" + Player.getInstance().stamina);
            if (PacketHandler.updateCurrent().cursorY == null) {
                tempText = com.appsflyer.a_2.n() + Strings.linkPrefix + com.appsflyer.a_2.D() + Strings.karmaTargetName + com.appsflyer.a_2.n() + Strings.startHint;
                strings.addElement(tempText);
                this.actions.addElement(new Cursor2(98, -1, -1, -1, 0, 0));
            } else {
                tempText = PacketHandler.updateCurrent().cursorY.label;
                if (PacketHandler.updateCurrent().cursorY.isComplete()) {
                    tempText = com.appsflyer.a_2.n() + Strings.linkPrefix + com.appsflyer.a_2.D() + Strings.karmaTargetName + com.appsflyer.a_2.n() + Strings.doneHint;
                    strings.addElement(tempText);
                    this.actions.addElement(new Cursor2(98, -1, -1, -1, 0, 0));
                } else {
                    strings.addElement(com.appsflyer.a_2.q() + "- " + com.appsflyer.a_2.D() + tempText);
                    this.actions.addElement(new Cursor2(PacketHandler.updateCurrent().cursorY.id, PacketHandler.updateCurrent().cursorY.current, PacketHandler.updateCurrent().cursorY.x, PacketHandler.updateCurrent().cursorY.y, PacketHandler.updateCurrent().cursorY.targetX, PacketHandler.updateCurrent().cursorY.targetY));
                }
            }

            strings.addElement("");
        }

        Vector wrapped = new Vector<>();

        for (int i = 0; i < strings.size(); ++i) {
            tempText = String.valueOf(strings.elementAt(i));
            if (tempText.contains(com.appsflyer.a_2.D())) {
                ++actionIndex;
            }

            Vector arrayWrapText = FontStyle.wrapText(FontStyle.defaultStyle, tempText, this.list.width - 8);
            int linkLines = 0;

            for (int j = 0; j < arrayWrapText.size(); ++j) {
                String line = (String) arrayWrapText.elementAt(j);
                if (line.contains(com.appsflyer.a_2.D())) {
                    ++linkLines;
                }

                wrapped.add(new IdLabel(1, line));
            }

            // A link wrapped over several lines gets its action once per line
            if (linkLines > 1) {
                // Inserting the same instance at actionIndex and stepping past it duplicates the
                // action in place: [A, B] with a link over three rows becomes [A, A, A, B], and
                // actionIndex ends on the last A so the next marked string reaches B.
                Cursor2 action = (Cursor2) this.actions.elementAt(actionIndex);

                for (int j = 1; j < linkLines; ++j) {
                    this.actions.insertElementAt(action, actionIndex);
                    ++actionIndex;
                }
            }
        }

        this.items = new IdLabel[wrapped.size()];

        for (; offset < wrapped.size(); ++offset) {
            this.items[offset] = (IdLabel) wrapped.elementAt(offset);
        }

        this.list.configure(this.list.leadCount, this.list.itemSize, this.items.length);
        this.markDirty();
    }

    @Override
    public final void paint(GameCanvas canvas) {
        // The cached image is used only while the list is at rest, no hitbox is pressed, the
        // snapshot is uploaded and nothing is pending.
        if (this.list.offset == this.list.scrollPos && (this.hitBoxes == null || this.hitBoxes.activeIndex == -1) && this.state2 >= 3 && !this.pending) {
            canvas.drawImage(GameData.getInstance().thumbCache, 0, 0);
            this.paintScrollBar(canvas, this.list);
            this.paintFrame(canvas);
        } else {
            this.paintScrollBar(canvas, this.list);

            for (int i = 0; i < this.items.length; ++i) {
                if (this.list.isNearVisible(i)) {
                    FontStyle style = FontStyle.defaultStyle;
                    String text = this.items[i].text;
                    int rowY = this.list.itemSize * i;
                    FontStyle.drawMeasured(style, canvas, text, 6, this.list.itemSize / 2 + rowY, 0, -1, -16777216);
                }
            }

            this.paintFrame(canvas);
            // ClearTask only fills the pixmap; here it is copied into the texture and state2 moves
            // to 3, so the next resting frame uses the cached image.
            if (this.state2 == 2) {
                this.state2 = 3;
                GameData.getInstance().thumbCache.getTexture().draw(GameData.getInstance().thumbCache.getPixmap(), 0, 0);
                this.pending = false;
            }

            canvas.drawImage(GameData.getInstance().thumbCache, -1000, 0);
        }
    }

    @Override
    public final void drawItem(Hitbox2 hitBox, int x, int y) {
        // Only types 3000 to 3009 act, so marked rows after the tenth do nothing.
        if (hitBox.type >= 3000 && hitBox.type < 3010) {
            ShopMenu.getInstance().setEnabled(false);
            int idx = hitBox.type - 3000;

            try {
                Cursor2 tempData = (Cursor2) this.actions.elementAt(idx);
                int difRoute;
                // For a non-negative anchor, current becomes this mapId when that entity is on the
                // current map; if it is still negative, a route search picks it.
                if (tempData.anchor >= 0) {
                    if (PacketHandler.updateCurrent().findEntityById(tempData.anchor) != null) {
                        tempData.current = PacketHandler.updateCurrent().mapId;
                    }

                    if (tempData.current < 0) {
                        Vector quickRoute = null;

                        // The first available entry in texts is taken unconditionally, and a later
                        // one replaces it only when its route from mapId is non-empty and strictly
                        // shorter; routes of sizes 4, 0 and 2 pick the third.
                        for (difRoute = 0; difRoute < GameData.getInstance().texts.length; ++difRoute) {
                            if (GameData.getInstance().texts[difRoute].isAvailable()) {
                                Vector quickRoute2 = PacketHandler.updateCurrent().splitRoutes(GameData.collectShorts(), PacketHandler.updateCurrent().mapId, GameData.getInstance().texts[difRoute].id, true);
                                if (quickRoute == null || quickRoute2.size() > 0 && quickRoute2.size() < quickRoute.size()) {
                                    tempData.current = GameData.getInstance().texts[difRoute].id;
                                    quickRoute = quickRoute2;
                                }
                            }
                        }
                    }
                }

                // current was written into the stored Cursor2, which every row of that link
                // shares; only a copy becomes the pending action.
                PacketHandler.updateCurrent().pendingAction = tempData.copy();
            } catch (Exception ignored) {
                GameUtil.noOp4();
            }
        }
    }

    /**
     * Forces row-by-row painting until a new snapshot is ready and restarts the countdown to the
     * next one.
     */
    public final void markDirty() {
        this.pending = true;
        this.timer = 0;
    }

    @Override
    public final void onHide() {
        super.onHide();
        // Clears any pressed hitbox so it does not block the idle checks in update and paint.
        this.hitBoxes.activeIndex = -1;
    }

    @Override
    public final void update() {
        if (this.list != null) {
            if (this.list.offset != this.list.scrollPos || this.hitBoxes != null && this.hitBoxes.activeIndex != -1) {
                this.timer = 0;
            }

            // While scrolling with pending set, the reset above keeps timer at 1, so a snapshot
            // waits for rest; after markDirty it starts on the tenth idle update.
            if ((this.list.offset == this.list.scrollPos && (this.hitBoxes == null || this.hitBoxes.activeIndex == -1) || this.pending) && timer < 11) {
                ++timer;
            }

            // Once the list has been idle long enough, redraw it into the cached image in the background
            if (timer == 10) {
                this.state2 = 1;
                (new Thread(new ClearTask(this))).start();
            }

            this.list.animate();
        }
    }

    /**
     * Collects only the rows the list reports visible, so ClearTask draws them from the top of the
     * pixmap; an exception ends the scan and returns what was gathered.
     */
    public final Vector getItemTexts() {
        Vector v = new Vector<>();
        int i = 0;

        try {
            for (; i < this.items.length; ++i) {
                if (this.list.isIndexVisible(i)) {
                    v.add(this.items[i].text);
                }
            }
        } catch (Exception ignored) {
        }

        return v;
    }

    @Override
    public final Vector getHitBoxes() {
        Vector boxes = new Vector<>();
        int tempRouteIndex = -1;

        for (int i = 0; i < this.items.length; ++i) {
            String text = this.items[i].text;
            // Marked rows are counted in the same order rebuildItems used for actions.
            if (text.contains(com.appsflyer.a_2.D())) {
                ++tempRouteIndex;
                String[] splits = text.split(com.appsflyer.a_2.D());
                // The box starts 5 past the list's left edge plus the value countWrappedLines
                // gives for the text before the marker, and its top follows the row minus the
                // scroll offset.
                int right = this.list.posX + 5;
                right += FontStyle.countWrappedLines(FontStyle.defaultStyle, splits[0]);
                int posY = this.list.posY + this.list.itemSize * i - this.list.offset;
                String text2 = splits[1];
                // The text is cut at the closing tag of its earliest markup tag, and what remains
                // sets the box width.
                MarkupTag charToTag = BitmapFont2.earliestTag(text2);
                if (charToTag != null) {
                    text2 = text2.split(charToTag.closeTag)[0];
                }

                Hitbox2 hb = new Hitbox2(3000 + tempRouteIndex, right, posY, right + FontStyle.countTextLines(FontStyle.defaultStyle, text2), posY + this.list.itemSize, this.list, this, new IdLabel(0, text2));
                // A box is kept only when its row is near the visible range and its center lies
                // inside the list, so rows scrolled out of view cannot be tapped.
                if (this.list.isNearVisible(i) && GameUtil.pointInRect(this.list.posX, this.list.posY, this.list.posX + this.list.width, this.list.posY + this.list.height, hb.getCenterX(), hb.getCenterY())) {
                    boxes.addElement(hb);
                }
            }
        }

        boxes.addElement(this.list.createHitbox(4000, this));
        return boxes;
    }
}
