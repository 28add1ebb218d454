/*
 * A map object that draws one marker glyph beside a position, choosing the glyph frame and
 * vertical lift from the class and properties of its owner object. Nothing is drawn while
 * GameUtil.isPlayableScreen returns true. The bounds methods and copy return 0, and the name,
 * summary and kind methods return null, so the marker gives no size or text of its own.
 */
package com.game.bubble;

import app.graphics.GameCanvas;
import com.e.network.SpriteCache;
import com.ui.screen.MapObject;

public final class MarkerSprite extends MapObject {
    private boolean flipped;
    private MapObject owner;

    public MarkerSprite(boolean flipped, int x, int y, MapObject owner) {
        this.set(x, y);
        this.flipped = flipped;
        this.owner = owner;
    }

    @Override
    public final int copy() {
        return 0;
    }

    @Override
    public final void draw2(GameCanvas canvas) {
        // The lift defaults to 4 pixels above posY; some owner kinds raise it to 5 or 7.
        int offsetY = 4;
        if (!GameUtil.isPlayableScreen()) {
            // Pick the marker frame and vertical offset from the owner's type
            int frame;
            if (this.owner instanceof Enemy) {
                Enemy enemy = (Enemy)this.owner;
                // An enemy whose template priority is 4 or whose kind is 11 gets frame 1585 with
                // lift 7. Other enemies are sorted by template id ranges and by kind.
                if (enemy.getTemplate().priority != 4 && enemy.kind != 11) {
                    if (enemy.getTemplate().id == 39 || enemy.getTemplate().id == 40 || enemy.getTemplate().id == 44 || enemy.getTemplate().id >= 50 && enemy.getTemplate().id <= 74 || enemy.getTemplate().id >= 76 && enemy.getTemplate().id <= 83 || enemy.getTemplate().id == 87 || enemy.getTemplate().id >= 89 && enemy.getTemplate().id <= 91 || enemy.getTemplate().id == 97 || enemy.getTemplate().id == 98 || enemy.getTemplate().id >= 103 && enemy.getTemplate().id <= 105 || enemy.getTemplate().id >= 110 && enemy.getTemplate().id <= 126 || enemy.getTemplate().id >= 131 && enemy.getTemplate().id <= 140 || enemy.kind >= 94) {
                        frame = 1607;
                    } else if (enemy.kind != 16 && enemy.kind != 17) {
                        frame = 1608;
                    } else {
                        offsetY = 5;
                        frame = 1607;
                    }
                } else {
                    frame = 1585;
                    offsetY = 7;
                }
            } else {
                frame = 1607;
            }

            // This runs after the Enemy branch, so an AnimatedSprite owner gets its frame from
            // here. Kind 19 gives 1585 with lift 7; the other branch changes only the frame, so
            // any lift chosen above is kept.
            if (this.owner instanceof AnimatedSprite) {
                if (((AnimatedSprite)this.owner).kind == 19) {
                    frame = 1585;
                    offsetY = 7;
                } else {
                    frame = 1607;
                }
            }

            // A flipped marker sits 2 pixels right of posX and passes -360 to drawChar, while an
            // unflipped one sits 2 pixels left and passes 0. Both draw at posY minus the lift.
            if (this.flipped) {
                SpriteCache.drawChar(canvas, frame, -360, this.posX + 2, this.posY - offsetY, 3);
            } else {
                SpriteCache.drawChar(canvas, frame, 0, this.posX - 2, this.posY - offsetY, 3);
            }
        }

    }

    @Override
    public final int getRight() {
        return 0;
    }

    @Override
    public final int getTop() {
        return 0;
    }

    @Override
    public final int getBottom() {
        return 0;
    }

    @Override
    public final String getName() {
        return null;
    }

    @Override
    public final String getSummary() {
        return null;
    }

    @Override
    public final String getKind() {
        return null;
    }
}
