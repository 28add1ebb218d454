/*
 * Shows a spinning-wheel dialog that asks the server for its state on open (packet -10) and on
 * each spin (packet -11), with readResult storing the answer. A spin click starts a local
 * animation in update. Once the server has chosen a segment, the wheel slows every fourth frame
 * and stops when its angle falls inside that segment. Results land in pending fields and are
 * copied to the shown index, count and stage only while the wheel is still. That copy also sets
 * the button label and fills up to eight reward items shown in two four-slot columns.
 */
package com.game.menu;

import app.graphics.GameCanvas;
import com.e.network.FontStyle;
import com.e.network.GameData;
import com.e.network.Packet;
import com.e.network.SpriteCache;
import com.game.bubble.GameUtil;
import com.game.bubble.GridScrollView;
import com.game.bubble.Hitbox2;
import com.game.bubble.Item;
import com.game.bubble.Strings;
import com.ui.ActionButton;
import com.ui.screen.PlainScreen;
import com.ui.screen.ScreenManager;
import com.ui.screen.Widget;

import java.util.Vector;

public final class SpinPanel extends PlainScreen {
    public SpinPanel(ScreenManager navigatorIn) {
        screenType = 1;
        this.navigator = navigatorIn;
        showFooter = false;
        resizeAndCenter(250, 230);
        // The spin button reports hit-box type 1001 to drawItem.
        spinButton = addButton(width / 2 - 30, height - 36, Strings.tabTitles[1], this, 1001, -8);
        // slotWidth and the selectors array are set by the instance initializer, which runs before
        // this constructor body, so both are ready here. Each column is sized from slotWidth (32)
        // and four times it (128).
        selectors[0] = new GridScrollView((byte) 1, 14, getRowHeight() + 22, slotWidth, slotWidth * 4, slotWidth, 4, 1);
        selectors[1] = new GridScrollView((byte) 1, width - 8 - 7 - slotWidth, getRowHeight() + 22, slotWidth, slotWidth * 4, slotWidth, 4, 1);
        // Requests the current state, which readResult stores.
        new Packet((byte) -10).send();
    }

    private boolean spinning;
    private Segment[] segments;
    public int angle;
    private int spinSpeed;
    private int frameCount;
    /**
     * Random shift between 5 and 50 degrees, set per spin and subtracted from angle in the stop
     * test.
     */
    private int spinOffset;
    private int slotWidth;
    public int level;
    public int index;
    public int count;
    public int stage;
    /**
     * readResult fills these; update copies them into index, count and stage only while the wheel
     * is not spinning, so the old result stays shown during a spin.
     */
    public int pendingIndex;
    public int pendingCount;
    public int pendingStage;
    /**
     * Segment index the wheel must stop in; it is -1 while a spin awaits the server's answer,
     * which keeps update from slowing the wheel.
     */
    public int selected;
    /**
     * Eight reward slots: 0 to 3 fill the left column, 4 to 7 the right.
     */
    private Item[] items10;
    private GridScrollView[] selectors;
    private ActionButton spinButton;

    {
        items10 = new Item[8];
        // Five segments of about 72 degrees each cover 0 to 360; selected indexes this array, so
        // it must be 0 to 4.
        segments = new Segment[]
                {
                        new Segment(this, 0, 72),

                        new Segment(this, 73, 144),

                        new Segment(this, 145, 216),

                        new Segment(this, 217, 288),

                        new Segment(this, 289, 360)
                };

        angle = 0;

        spinSpeed = 50;

        frameCount = 0;

        spinOffset = 0;

        selectors = new GridScrollView[2];

        slotWidth = 32;
    }


    @Override
    public final void handleKey(int keyCode) {
    }


    @Override
    public final void handleEvent(int eventId, Object eventData, Widget widget) {
    }


    @Override
    public final void update() {
        if (spinning) {
            spinButton.setDisabled(true);
            frameCount++;
            // Wraps by resetting to 0 rather than taking the remainder, e.g. 340 + 50 becomes 0,
            // not 30.
            angle += spinSpeed;
            if (angle >= 360) {
                angle = 0;
            }

            // slow down every fourth frame and stop once the wheel is inside the chosen segment
            if (frameCount % 4 == 0 && selected >= 0) {
                // From 50, the speed reaches 5 after nine slowdowns (frame 36 if selected is known
                // from the start). The tenth slowdown drops it to 0, which is clamped to 5, and
                // from then on every fourth frame tests whether the wheel has entered the chosen
                // segment.
                spinSpeed -= 5;
                if (spinSpeed < 5) {
                    spinSpeed = 5;
                    Segment segment = segments[selected];
                    // With segment 2 (145 to 216) and an offset of 20, the wheel stops at the
                    // first checked angle from 165 to 216.
                    if (angle - spinOffset >= segment.start && angle <= segment.end) {
                        spinning = false;
                    }
                }

            }
        } else {
            // Copied on every idle frame, so a result read during a spin appears only after the
            // wheel stops.
            index = pendingIndex;
            count = pendingCount;
            stage = pendingStage;
            spinButton.setDisabled(false);
            // The stage chooses the label; stage 0 with level 0 leaves the button disabled.
            if (stage == 1) {
                spinButton.text = Strings.stateLabelA;
            } else if (stage == 0) {
                spinButton.text = Strings.stateLabelB;
                if (level == 0) {
                    spinButton.setDisabled(true);
                }
            } else if (stage == 2) {
                spinButton.text = Strings.stateLabelC;
            }

            // The count thresholds build at most eight items: one at count 1, three more above 1,
            // then one each above 2, 3, 4 and 5, exactly filling items10.
            Vector shownItems = new Vector();
            if (count > 0) {
                shownItems.add(new Item(164, true, count));
            }
            if (count > 1) {
                shownItems.add(new Item(364, true));
                shownItems.add(new Item(265, true));
                shownItems.add(new Item(4, true));
            }
            if (count > 2) {
                shownItems.add(new Item(217, false));
            }

            if (count > 3) {
                shownItems.add(new Item(218, false));
            }

            if (count > 4) {
                shownItems.add(new Item(219, false));
            }

            if (count > 5) {
                shownItems.add(new Item(7, false));
            }

            int i;
            // Slots past the built list are nulled, so a lower count clears earlier rewards.
            for (i = 0; i < items10.length; ++i) {
                if (i >= shownItems.size()) {
                    items10[i] = null;
                } else {
                    items10[i] = (Item) shownItems.elementAt(i);
                }
            }

        }
    }

    @Override
    public final void paint(GameCanvas canvas) {
        drawNamedPanel(canvas, posX, posY, width, height, Strings.tabTitles[0], (byte) 2);
        // Only the wheel sprite is drawn flipped and rotated by angle; flipping is switched off
        // before the fixed sprite is drawn over it.
        canvas.setFlipped(true);
        SpriteCache.drawClient(canvas, 306, angle, (width - 8) / 2 + 4, getRowHeight() + 85, 3);
        canvas.setFlipped(false);
        SpriteCache.drawClient(canvas, 301, 0, (width - 8) / 2 + 4, getRowHeight() + 88, 33);
        FontStyle.drawStyled(FontStyle.defaultStyle, canvas, Strings.rankLabel + level, 15, height - 40, 0, -1);
        // The buff name and count appear only when stage is above 0, with index used to look up
        // GameData buffs.
        if (stage > 0) {
            FontStyle.drawStyled(FontStyle.defaultStyle, canvas, Strings.nameLabel + GameData.getInstance().buffs[index].name, 15, height - 28, 0, -1);
            FontStyle.drawStyled(FontStyle.defaultStyle, canvas, Strings.levelLabel + count, 15, height - 16, 0, -1);
        }
        paintScrollBar(canvas, selectors[0]);

        for (int i = 0; i < selectors[0].itemCount; i++) {
            drawItemSlotLabeled(canvas, 2, selectors[0].itemSize * i + 1, items10[i], i == selectors[0].selectedIndex, Strings.defaultText);
        }
        paintFrame(canvas);

        paintScrollBar(canvas, selectors[1]);

        // The right column draws slots 4 to 7 by offsetting i by 4.
        for (int i = 0; i < selectors[1].itemCount; i++) {
            drawItemSlotLabeled(canvas, 2, selectors[1].itemSize * i + 1, items10[i+4], i == selectors[1].selectedIndex, Strings.defaultText);
        }
        paintFrame(canvas);
        drawOffset(canvas, posX + 4, posY + getRowHeight());
    }


    @Override
    public final void drawItem(Hitbox2 hitbox, int mouseX, int mouseY) {
        switch (hitbox.type) {
            case 1001:
                // From stage 2 on, no animation starts, but the -11 request below is still sent.
                if (stage < 2) {
                    spinning = true;
                    spinSpeed = 50;
                    angle = 0;
                    // Setting selected to -1 blocks slowdown until readResult supplies the target
                    // segment.
                    selected = -1;
                    spinOffset = GameUtil.randomRange(5, 50);
                    GridScrollView first = selectors[0];
                    // Clears both column selections so no item window refers to an old slot.
                    selectors[1].selectedIndex = -1;
                    first.selectedIndex = -1;
                }

                new Packet((byte) -11).send();
                break;

            case 5001:
                selectors[1].selectedIndex = -1;
                if (hitbox.owner.selectedIndex >= 0) {
                    // The left column opens the item at its selected slot; case 5002 does the same
                    // for the right column with an offset of 4. Picking in one column clears the
                    // other's selection.
                    focusedItem = createItemWindowFromGrid(hitbox, this, items10[selectors[0].selectedIndex]);
                    break;
                }
                break;
            case 5002:
                selectors[0].selectedIndex = -1;
                if (hitbox.owner.selectedIndex >= 0) {
                    focusedItem = createItemWindowFromGrid(hitbox, this, items10[selectors[1].selectedIndex+4]);
                    break;
                }
                break;
        }

    }


    /**
     * The server's answer to -10 (open) and -11 (spin): turns left (level), buff index, count,
     * stage, and the segment a spin stops in (selected).
     */
    public final void readResult(Packet packet) throws java.io.IOException {
        level = packet.readInt();
        // Each value goes into a pending field except selected, which update reads directly during
        // the spin.
        pendingIndex = packet.readByte();
        pendingCount = packet.readByte();
        pendingStage = packet.readByte();
        selected = packet.readByte();
    }

    @Override
    public final Vector getHitBoxes() {
        Vector boxes = super.getHitBoxes();
        // Types 5001 and 5002 tie each column's hit box to its case in drawItem.
        boxes.addElement(selectors[0].createHitbox(5001, this));
        boxes.addElement(selectors[1].createHitbox(5002, this));

        return boxes;
    }
}
