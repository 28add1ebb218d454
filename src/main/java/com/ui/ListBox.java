/*
 * Implements a drop-down list. The closed header row shows the chosen label with an arrow, and
 * tapping the header expands the box into a scrolling list backed by a ScrollView. The choice
 * lives in the shared MessageData model: level is the shown choice and selected mirrors it, while
 * labels holds display copies cut to fit maxWidth. A tap inside the open list only starts a
 * four-frame countdown. update() then commits the scroll view's selected index to the model,
 * collapses the box and, if notifyOnSelect is set, passes the model to the owning screen. Hit box
 * types -1000, -1001 and -1002 tell drawItem which region was tapped.
 */
package com.ui;

import app.graphics.GameCanvas;
import com.app.screen.PixmapUtil;
import com.app.screen.SoundManager;
import com.e.network.FontStyle;
import com.e.network.SpriteCache;
import com.game.bubble.Hitbox2;
import com.game.bubble.MessageData;
import com.game.bubble.ScrollView;
import com.ui.screen.DrawableElement;
import com.ui.screen.Screen2;

import java.util.Vector;

public class ListBox
        extends DrawableElement {
    /**
     * Frames left before a pending pick is committed. While this is positive, drawItem ignores
     * taps.
     */
    public int delayFrames;
    /**
     * Upper bound on the visible width; labels wider than this value minus 25 are cut.
     */
    private int maxWidth2;
    /**
     * With 0 the scroll view starts at y 21, below the header. With 1 it starts at 21 minus the
     * height, above the header, and the arrow is drawn rotated 180. Other values create no scroll
     * view.
     */
    public int alignment;
    private boolean notifyOnSelect;
    public int visibleCount;
    public int rowHeight = 20;
    private short arrowY = 12;
    public MessageData model;
    /**
     * Display copies of model.labels, cut and ended with "..." where too wide. Only the header
     * draws these; the open list draws the full model labels.
     */
    public String[] labels;
    /**
     * Created on the first expand or rebuilt by setItems. It is null until one of those runs.
     */
    public ScrollView scrollBar;
    /**
     * When not -1, replaces the default image drawn behind the selected row.
     */
    public int iconIndex = -1;
    public boolean expanded;
    /**
     * The widest label plus 30, never less than maxWidth2. The expanded size uses this value,
     * while getVisibleWidth caps the header at maxWidth2.
     */
    public int contentWidth;
    /**
     * One row per visible item, plus the header row and a 1-pixel gap; for example, visibleCount 5
     * with rowHeight 20 gives 20*5+20+1 = 121.
     */
    public int contentHeight;

    public ListBox(int x, int y, int maxWidth, int visibleCount, MessageData model, Screen2 owner, int alignment, boolean notifyOnSelect) {
        this.set(x, y);
        this.parent = owner;
        maxWidth2 = maxWidth;
        this.notifyOnSelect = notifyOnSelect;
        this.alignment = alignment;
        setItems(model, visibleCount);
    }

    public final void setSelectedIndex(int index) {
        // Sets both model fields without moving the scroll view. The next expand recentres the
        // view if the new index is far from its position.
        model.level = model.selected = index;
    }

    @Override
    public void paint(GameCanvas g) {
        if (!highlighted) {
            short s = arrowY;
            g.setTint(3432304);
            // The header frame stops 18 pixels short of the visible width, leaving room for the
            // arrow drawn at getVisibleWidth().
            g.drawBorder(0, 0, getVisibleWidth() - 18 - 1, 19);
            g.setTint(1651003);
            g.drawBorder(1, 1, getVisibleWidth() - 2 - 18 - 1, 17);
            g.setTint(5007736);
            g.fillRect(2, 2, getVisibleWidth() - 4 - 18, 16);

            if (isExpired(0))
                g.setBatchParam(30);

            if (alignment == 0)
                SpriteCache.drawClient(g, s, 0, getVisibleWidth(), 2, 24);
            else if (alignment == 1)
                SpriteCache.drawClient(g, s, 180, getVisibleWidth(), 2, 24);

            g.resetShader();
            // The bounds check guards labels[model.level], so a level of -1 or past the end leaves
            // the header text empty.
            if (model.level >= 0 && model.level < model.labels.length)
                if (disabled)
                    FontStyle.drawAligned(FontStyle.defaultStyle, g, labels[model.level], 5, 9, 0, -3089954, 0);
                else FontStyle.drawAligned(FontStyle.defaultStyle, g, labels[model.level], 5, 9, 0, -1, -16777216);

            if (expanded) {
                PixmapUtil.drawScaled(g, -10, 0, scrollBar.posX, scrollBar.posY, scrollBar.width, scrollBar.height);
                paintScrollBar(g, scrollBar);
                for (int i = 0; i < model.labels.length; ++i) {
                    // Rows far outside the scrolled window are skipped. Row i is drawn at i times
                    // the item size.
                    if (scrollBar.isNearVisible(i)) {
                        if (i == scrollBar.selectedIndex)
                            if (iconIndex != -1)
                                PixmapUtil.drawScaled(g, iconIndex, 0, 0, i * scrollBar.itemSize, scrollBar.width, scrollBar.itemSize);
                            else
                                PixmapUtil.drawScaled(g, -9, 0, 0, i * scrollBar.itemSize, scrollBar.width, scrollBar.itemSize);

                        // The row matching pendingIndex is drawn one pixel right and one pixel
                        // down.
                        if (i == scrollBar.pendingIndex)
                            FontStyle.drawAligned(FontStyle.defaultStyle, g, model.labels[i], 6, i * scrollBar.itemSize + 1 + scrollBar.itemSize / 2, 0, -1, -11184811);
                        else
                            FontStyle.drawAligned(FontStyle.defaultStyle, g, model.labels[i], 5, i * scrollBar.itemSize + scrollBar.itemSize / 2, 0, -1, -11184811);
                    }
                }
                paintFrame(g);
            }
        }
    }

    @Override
    public void drawItem(Hitbox2 hitbox, int posX, int posY) {
        // Ignoring taps while delayFrames is positive keeps a second pick from replacing one that
        // is still pending.
        if (!disabled && !highlighted && delayFrames <= 0)
            try {
                switch (hitbox.type) {
                    // click inside the open list: pick after a short delay
                    case -1002:
                        // A tap between rows leaves selectedIndex negative and starts no
                        // countdown, but the sound still plays.
                        if (hitbox.owner.selectedIndex >= 0)
                            delayFrames = 4;

                        SoundManager.getInstance().playFirstSound();
                        break;
                    // click on the header while open
                    case -1001:
                        collapse();
                        break;
                    // click on the header while closed: open the list
                    case -1000:
                        expanded = true;
                        // The full content size must be set before the scroll view is built from
                        // width and height. Its viewport is the height minus the header row and
                        // the gap; for example, 121 - 20 - 1 = 100.
                        setSize(contentWidth, contentHeight);
                        if (scrollBar == null) {
                            if (alignment == 0)
                                scrollBar = new ScrollView((byte) 1, 0, 21, width, height - rowHeight - 1, rowHeight, model.labels.length);
                            else if (alignment == 1)
                                scrollBar = new ScrollView((byte) 1, 0, 21 - height, width, height - rowHeight - 1, rowHeight, model.labels.length);
                        }
                        // Recentres the scroll view on the current choice when its index is
                        // invalid or more than visibleCount/2+1 rows from level. For example, with
                        // visibleCount 5 and level 10, any index outside 7..13 is reset.
                        if (scrollBar.index < 0 || scrollBar.index >= model.labels.length || scrollBar.index > model.level + (visibleCount / 2 + 1) || scrollBar.index < model.level - (visibleCount / 2 + 1))
                            scrollBar.setPosition(model.level);

                        scrollBar.selectedIndex = model.level;
                        SoundManager.getInstance().playFirstSound();
                    default:
                        break;
                }
            } catch (Exception exception) {
            }
    }

    public final void setItems(MessageData model, int visibleCount) {
        this.visibleCount = visibleCount;
        contentHeight = rowHeight * visibleCount + rowHeight + 1;
        this.model = model;
        labels = new String[model.labels.length];
        for (int i = 0; i < model.labels.length; ++i) {
            // The result is compared against widths below, so it serves as the label's width.
            int n = FontStyle.countTextLines(FontStyle.defaultStyle, model.labels[i]);
            if (n + 30 > contentWidth)
                contentWidth = n + 30;
            // A label wider than maxWidth2 - 25 keeps only the first piece of splitText at that
            // width, followed by "...". For example, with maxWidth2 125 the cut is at 100.
            if (n > maxWidth2 - 25)
                labels[i] = FontStyle.splitText(FontStyle.defaultStyle, model.labels[i], maxWidth2 - 25).firstElement().toString() + "...";
            else
                labels[i] = model.labels[i];
        }
        if (contentWidth < maxWidth2)
            contentWidth = maxWidth2;
        collapse();
        // An existing scroll view is rebuilt for the new label count, and its old selected index
        // becomes the new level. The box is then collapsed again, because the rebuild needed the
        // expanded size.
        if (scrollBar != null) {
            int selectedIndex = scrollBar.selectedIndex;
            setSize(contentWidth, contentHeight);
            if (alignment == 0)
                scrollBar = new ScrollView((byte) 1, 0, 21, width, height - rowHeight - 1, rowHeight, model.labels.length);
            else if (alignment == 1)
                scrollBar = new ScrollView((byte) 1, 0, 21 - height, width, height - rowHeight - 1, rowHeight, model.labels.length);
            model.level = selectedIndex;
            scrollBar.setPosition(model.level);
            scrollBar.selectedIndex = model.level;
            collapse();
        }
        // Ends with selected equal to level, so both fields agree after a reload.
        model.selected = model.level;
    }

    public final void collapse() {
        expanded = false;
        // Height 20 is the header row alone, and the width is capped at maxWidth2.
        setSize(getVisibleWidth(), 20);
    }

    @Override
    public final void update() {
        if (!disabled) {
            // animate is called only while expanded, because scrollBar can still be null before
            // the first expand.
            if (expanded)
                scrollBar.animate();
            if (delayFrames > 0) {
                --delayFrames;
                // The pick is committed only when the countdown reaches zero with a row still
                // selected; otherwise the list stays open.
                if (delayFrames == 0 && scrollBar.selectedIndex >= 0) {
                    model.level = model.selected = scrollBar.selectedIndex;
                    collapse();
                    if (notifyOnSelect)
                        parent.handleAction(model.id, model, this);
                }
            }
        }
    }

    @Override
    public final Vector getHitBoxes() {
        // Returns null, not an empty vector, while disabled or highlighted.
        Vector vector = null;
        if (!disabled && !highlighted) {
            vector = new Vector();
            // Closed, the box offers one hit box over the 20-pixel header. Open, the header box
            // collapses the list and the scroll view box picks a row. The scroll view is that
            // box's owner, so drawItem can read its selectedIndex.
            if (!expanded) {
                vector.addElement(new Hitbox2(-1000, 0, 0, getVisibleWidth(), 20, null, this));
            } else {
                vector.addElement(new Hitbox2(-1001, 0, 0, getVisibleWidth(), 20, null, this));
                vector.addElement(new Hitbox2(-1002, scrollBar.posX, scrollBar.posY, scrollBar.posX + scrollBar.width, scrollBar.posY + scrollBar.height, scrollBar, this));
            }
        }
        return vector;
    }

    public final int getVisibleWidth() {
        // For example, contentWidth 180 with maxWidth2 150 gives 150.
        return contentWidth > maxWidth2 ? maxWidth2 : contentWidth;
    }
}
