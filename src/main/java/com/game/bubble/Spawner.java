package com.game.bubble;

import com.ui.screen.Position;

/**
 * A walk target point with the step used to reach it. A nonzero spread steps spread (plus one per
 * queued waypoint) on both axes; otherwise the step is rangeX and rangeY.
 */
public final class Spawner extends Position {
    public int spread;
    public int rangeX;
    public int rangeY;

    public Spawner(int x, int y, int spread) {
        set(x, y);
        this.spread = spread;
    }

    public Spawner(int x, int y, int rangeX, int rangeY) {
        set(x, y);
        this.rangeX = rangeX;
        this.rangeY = rangeY;
    }
}
