/*
 * Turns touch input into movement in one of two modes, chosen by setDragMode. In mode 0, each drag
 * delta moves the target panel, which is kept inside the game area, and on release moved reports
 * whether the panel ended away from where the press found it. In any other mode the view is an
 * on-screen knob. The knob follows the finger and is held within an angle-dependent reach of its
 * starting point. It publishes a quarter-turn heading in the static heading field, which release
 * sets back to 0.
 */
package com.game.bubble;

import com.app.screen.SoundManager;
import com.e.network.GameData;
import com.ui.PanelItem;

public final class DragMover extends ScrollView {
    private PanelItem target;
    /**
     * Field initialisers run after the super constructor, so these hold the view's position at
     * that point: the knob's rest point, used by reset2 and by the reach clamps.
     */
    private short originX = posX;
    private short originY = posY;
    /**
     * In mode 0, these hold the target's position at press time. In other modes, they hold the
     * origin minus the knob position after the press, and each later drag subtracts them.
     */
    private short offsetX;
    private short offsetY;
    /**
     * 0 drags the target panel; any other value makes the view a knob whose reach scales with this
     * value.
     */
    private short dragMode;
    public int angle;
    public boolean moved;
    /**
     * Knob drags set this to 0, 90, 180 or 270, and onRelease resets it to 0. It is static, so all
     * instances share one value.
     */
    public static int heading = 0;

    public DragMover(byte style, int left, int top, int w, int h, int cols, int rows, PanelItem target) {
        super((byte)0, left, top, w, h, 1, 1);
        this.target = target;
    }

    @Override
    public final void onPress(int x, int y) {
        this.moved = true;
        // Each axis is checked on its own: a press outside the view recentres it on the press
        // point. For example, with width 40, posX 10 and x = 200, posX becomes 180.
        if (x < posX) {
            posX = (short)(x - this.width / 2);
        }

        if (x > posX + this.width) {
            posX = (short)(x - this.width / 2);
        }

        if (y < posY) {
            posY = (short)(y - this.height / 2);
        }

        if (y > posY + this.height) {
            posY = (short)(y - this.height / 2);
        }

        // scrollBy takes a push of the knob, as a drag hands it on (from the press point), so the
        // press itself counts from the knob's centre: the knob stays under the finger.
        this.scrollBy(x - posX - this.width / 2, y - posY - this.height / 2);
        // These are recorded after scrollBy has run, so the drag that follows measures from where
        // the press left the knob.
        this.offsetX = (short)(this.originX - posX);
        this.offsetY = (short)(this.originY - posY);
        if (this.dragMode == 0) {
            this.offsetX = this.target.posX;
            this.offsetY = this.target.posY;
        }

    }

    @Override
    public final void scrollBy(int dx, int dy) {
        if (this.dragMode == 0) {
            // The panel is clamped to 0 and to the game size minus its own size, on each axis. The
            // upper bound is applied last, so it wins if the panel is larger than the game area.
            this.target.set(this.target.posX + dx, this.target.posY + dy);
            if (this.target.posX < 0) {
                this.target.posX = 0;
            }

            if (this.target.posY < 0) {
                this.target.posY = 0;
            }

            if (this.target.posX > GameData.getInstance().gameWidth - this.target.width) {
                GameData.getInstance();
                this.target.posX = (short)(GameData.getInstance().gameWidth - this.target.width);
            }

            if (this.target.posY > GameData.getInstance().gameHeight - this.target.height) {
                GameData.getInstance();
                this.target.posY = (short)(GameData.getInstance().gameHeight - this.target.height);
            }
        } else {
            // Knob mode: the offset recorded at press is removed from the delta, and the result is
            // added to the current knob position.
            dx -= this.offsetX;
            dy -= this.offsetY;
            dx = dx + posX;
            dy = this.posY + dy;
            this.posX = (short)dx;
            this.posY = (short)dy;
            // This is the knob's angle from its origin, mirrored as |a - 360|, so an angle of 90
            // from computeAngle becomes 270.
            dx = GameUtil.abs(Projectile.computeAngle(posX - this.originX, posY - this.originY) - 360);
            if (posX != this.originX || posY != this.originY) {
                // Snap the heading to the nearest quarter turn
                if (dx >= 45 && dx < 315) {
                    // For example, 100 gives 90, while 320 and 30 both give 0, because 315 and
                    // above and anything under 45 fall to the final else.
                    if (dx < 135 && dx >= 45) {
                        heading = 90;
                    } else if (dx < 225 && dx >= 135) {
                        heading = 180;
                    } else if (dx < 315 && dx >= 225) {
                        heading = 270;
                    }
                } else {
                    heading = 0;
                }

                // The player's target is dropped when it is at least 20 away and the knob has
                // moved into a different sector. this.angle still holds the previous angle here,
                // because it is updated just below.
                if (Player.getInstance().target != null && GameUtil.chebyshevDistance(Player.getInstance().posX, Player.getInstance().posY, Player.getInstance().target.posX, Player.getInstance().target.posY) >= 20 && GameUtil.angleToSector(this.angle) != GameUtil.angleToSector(dx)) {
                    Player.getInstance().target = null;
                }
            }

            this.angle = dx;
            // Horizontal (dy) and vertical (dx) reach of the knob for this angle
            if (dx > 270) {
                // Each branch folds the angle back by whole quarter turns and swaps which table
                // entry goes to which axis. For example, 300 becomes 30, so dy reads sinTable[60]
                // and dx reads sinTable[30].
                dx -= 270;
                dy = Projectile.sinTable[90 - dx] * this.dragMode / 2 / 1000;
                dx = Projectile.sinTable[dx] * this.dragMode / 2 / 1000;
            } else if (dx > 180) {
                dx -= 180;
                dy = Projectile.sinTable[dx] * this.dragMode / 2 / 1000;
                dx = Projectile.sinTable[90 - dx] * this.dragMode / 2 / 1000;
            } else if (dx > 90) {
                dx -= 90;
                dy = Projectile.sinTable[90 - dx] * this.dragMode / 2 / 1000;
                dx = Projectile.sinTable[dx] * this.dragMode / 2 / 1000;
            } else {
                dy = Projectile.sinTable[dx] * this.dragMode / 2 / 1000;
                dx = Projectile.sinTable[90 - dx] * this.dragMode / 2 / 1000;
            }

            // The knob is held in a box around the origin that extends dy to each side
            // horizontally and dx up and down.
            if (posX < this.originX - dy) {
                posX = (short)(this.originX - dy);
            }

            if (posX > this.originX + dy) {
                posX = (short)(dy + this.originX);
            }

            if (posY < this.originY - dx) {
                posY = (short)(this.originY - dx);
            }

            if (posY > this.originY + dx) {
                posY = (short)(dx + this.originY);
            }
        }

    }

    @Override
    public final void onRelease(int x, int y) {
        this.clamp();
        // A release outside the view's own rectangle cancels both the selection and the pending
        // item.
        if (!GameUtil.pointInRect(0, 0, this.width, this.height, x, y)) {
            this.selectedIndex = -1;
            this.pendingIndex = -1;
        } else if (this.lastIndex != this.index) {
            this.selectedIndex = -1;
        } else if ((this.orientation != 1 || this.itemSize == 0 || this.pendingIndex >= this.itemCount || this.pendingIndex != (this.offset + y) / this.itemSize) && (this.orientation != 0 || this.itemSize == 0 || this.pendingIndex >= this.itemCount || this.pendingIndex != (this.offset + x) / this.itemSize)) {
            ;
        } else {
            this.selectedIndex = this.pendingIndex;
        }

        // moved is true only in mode 0, and only when the target's position differs from the one
        // recorded at press; knob mode always reports false here.
        if (this.dragMode == 0 && (this.offsetX != this.target.posX || this.offsetY != this.target.posY)) {
            this.moved = true;
        } else {
            this.moved = false;
        }

        if (this.selectedIndex >= 0) {
            SoundManager.getInstance().playFirstSound();
        }

        // The heading is cleared on every release, so a stale direction never outlives the drag.
        heading = 0;
    }

    public final void setDragMode(int mode) {
        this.dragMode = (short)mode;
    }

    /**
     * Puts the knob back at its origin and clears the press offsets, without touching the target
     * or the heading.
     */
    public final void reset2() {
        this.offsetX = this.offsetY = 0;
        posX = this.originX;
        posY = this.originY;
    }
}
