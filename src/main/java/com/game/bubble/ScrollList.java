/*
 * A list view that adds scrolling by whole rows of itemSize2 pixels to the column paging it
 * inherits from ScrollView. A drag sets the target row scrollY relative to the row at press time.
 * animate eases the pixel position scrollX toward that row, and drawClipped shifts the canvas by
 * it in orientation 2. A tap without scrolling can select a cell, and consumeChange reports
 * whether a drag moved either axis while clearing the press state. The constructor calls
 * configure, which picks the layout and the row range from orientation.
 */
package com.game.bubble;

import app.graphics.GameCanvas;
import com.app.screen.SoundManager;

public final class ScrollList extends ScrollView {
    /**
     * scrollX is the eased pixel scroll along the row axis; scrollY is the target row index.
     */
    public int scrollX;
    public int scrollY;
    private int velocity2;
    private int velocityRemainder;
    private int snapped;
    private int minScroll;
    private int maxScroll;
    private int itemSize2;
    private int visibleCount;
    private int selectedIndex2 = -1;
    private int pressedIndex = -1;
    private int startScroll = -1;

    public ScrollList(byte type, int left, int top, int w, int h, int columns, int rows) {
        super(type, left, top, w, h, columns, rows);
        this.configure(0, columns, rows);
    }

    /**
     * For rows that overflow the height, the range grows by leadCount rows at each end, and
     * maxScroll is rounded up to a whole row. For example, with size 20, count 10, height 150 and
     * lead 1: min is -20, and max goes 50, then 60, then 80. If the rows fit, min is 0 and max
     * floors to 0.
     */
    private void setRange(int size, int count) {
        this.itemSize2 = size;
        this.visibleCount = count;
        if (this.height < count * size) {
            this.minScroll = -(this.leadCount * size);
            this.maxScroll = count * size - this.height;
            if (this.maxScroll % size != 0) {
                this.maxScroll = this.maxScroll / size * size + size;
            }

            this.maxScroll = this.maxScroll + this.leadCount * size;
        } else {
            this.minScroll = 0;
            this.maxScroll = count * size - this.height;
        }

        if (this.maxScroll < 0) {
            this.maxScroll = 0;
        }

    }

    @Override
    public final void animate() {
        try {
            super.animate();
            // The row is clamped in whole rows, where minScroll/itemSize2 rounds toward zero. When
            // itemSize2 is 0, the division throws and the catch skips everything after
            // super.animate.
            if (this.scrollY < this.minScroll / this.itemSize2) {
                this.scrollY = this.minScroll / this.itemSize2;
            }

            if (this.scrollY > this.maxScroll / this.itemSize2) {
                this.scrollY = this.maxScroll / this.itemSize2;
            }

            // The row is converted back to pixels and clamped again, so the snap target always
            // lies within minScroll..maxScroll.
            this.snapped = this.scrollY * this.itemSize2;
            if (this.snapped < this.minScroll) {
                this.snapped = this.minScroll;
            }

            if (this.snapped > this.maxScroll) {
                this.snapped = this.maxScroll;
            }

            // Ease the pixel scroll towards the snapped row position
            if (this.scrollX != this.snapped) {
                // Each frame closes a quarter of the gap (the gap is shifted left 2, then right 4)
                // and carries the low 4 bits in velocityRemainder. For example, a gap of 40 gives
                // +10 with remainder 0. A gap of 3 gives +0 with remainder 12, then +1, so even
                // small gaps still close.
                this.velocity2 = this.snapped - this.scrollX << 2;
                this.velocityRemainder += this.velocity2;
                this.scrollX += this.velocityRemainder >> 4;
                this.velocityRemainder &= 15;
            }

            return;
        } catch (Exception e) {
            return;
        }
    }

    @Override
    public final void onPress(int x, int y) {
        // Records the column and row at press time, so that scrollBy measures drags from them, and
        // records the cell under the press on each axis for onRelease to compare.
        this.selectedIndex2 = -1;
        this.selectedIndex = -1;
        this.clamp();
        this.lastIndex = this.index;
        this.startScroll = this.scrollY;
        if (this.itemSize != 0) {
            this.pendingIndex = (this.offset + x) / this.itemSize;
        }

        if (this.itemSize2 != 0) {
            this.pressedIndex = (this.scrollX + y) / this.itemSize2;
        }

    }

    @Override
    public final void drawClipped(GameCanvas canvas, int x, int y, int w, int h) {
        super.drawClipped(canvas, x, y, w, h);
        // In orientation 2, the canvas is translated by the column offset and the pixel row scroll
        // after the super call.
        if (this.orientation == 2) {
            canvas.translate(-this.offset, -this.scrollX);
        }

    }

    @Override
    public final void scrollBy(int dx, int dy) {
        if (this.itemSize != 0) {
            // Deltas run from the press point, opposite to the finger. For example, dy = -45 with
            // itemSize2 20 gives startScroll + 2, because the division truncates toward zero.
            this.index = this.lastIndex - dx / this.itemSize;
        }

        if (this.itemSize2 != 0) {
            this.scrollY = this.startScroll - dy / this.itemSize2;
        }

    }

    @Override
    public final boolean consumeChange() {
        boolean changed;
        // Both branches clear the press state the same way; only the returned flag differs.
        if (this.lastIndex == this.index && this.startScroll == this.scrollY) {
            this.pendingIndex = -1;
            this.lastIndex = -1;
            this.pressedIndex = -1;
            this.startScroll = -1;
            changed = false;
        } else {
            this.pendingIndex = -1;
            this.lastIndex = -1;
            this.pressedIndex = -1;
            this.startScroll = -1;
            changed = true;
        }

        return changed;
    }

    @Override
    public final void onRelease(int x, int y) {
        this.clamp();
        if (!GameUtil.pointInRect(0, 0, this.width, this.height, x, y)) {
            this.pendingIndex = -1;
            this.selectedIndex = -1;
            this.pressedIndex = -1;
            this.selectedIndex2 = -1;
        } else if (this.lastIndex == this.index && this.startScroll == this.scrollY) {
            // A release selects when it lands in the pressed cell on either axis. On each axis, a
            // size of 0 or a pressed index at or beyond its count counts as a miss.
            if ((this.itemSize == 0 || this.pendingIndex >= this.itemCount || this.pendingIndex != (this.offset + x) / this.itemSize) && (this.itemSize2 == 0 || this.pressedIndex >= this.visibleCount || this.pressedIndex != (this.scrollX + y) / this.itemSize2)) {
                ;
            } else {
                this.selectedIndex = this.pendingIndex;
                this.selectedIndex2 = this.pressedIndex;
            }
        } else {
            this.selectedIndex2 = -1;
            this.selectedIndex = -1;
        }

        // The sound plays only when both axes produced a selection. For example, it does not play
        // when itemSize2 is 0, because pressedIndex then stays -1.
        if (this.selectedIndex >= 0 && this.selectedIndex2 >= 0) {
            SoundManager.getInstance().playFirstSound();
        }

    }

    @Override
    public final void clamp() {
        try {
            super.clamp();
            // The row floors at 0 here, while animate allows rows down to minScroll/itemSize2. A
            // divide by zero when itemSize2 is 0 is caught.
            if (this.scrollY < 0) {
                this.scrollY = 0;
            }

            // This upper bound is the same one animate uses.
            if (this.scrollY > this.maxScroll / this.itemSize2) {
                this.scrollY = this.maxScroll / this.itemSize2;
            }

            return;
        } catch (Exception e) {
            return;
        }
    }

    @Override
    public final void configure(int lead, int columns, int rows) {
        this.leadCount = lead;
        // Orientation 1 uses rows of size 1 and setItemLayout(0, 0). Orientation 0 uses only
        // columns and leaves itemSize2 at 0. Orientation 2 sets both, and any other orientation
        // changes only leadCount.
        if (this.orientation == 1) {
            this.setItemLayout(0, 0);
            this.setRange(1, rows);
        } else if (this.orientation == 0) {
            this.setItemLayout(1, columns);
            this.setRange(0, 0);
        } else if (this.orientation == 2) {
            this.setItemLayout(1, columns);
            this.setRange(1, rows);
        }

    }
}
