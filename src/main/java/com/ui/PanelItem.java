/*
 * A variant of ActionButton that draws two sprites, its own kind and a second one at the position
 * of a DragMover icon, using the inherited timer as alpha. initLayout must run before paint,
 * because it creates the icon that paint dereferences and sets the second sprite's id.
 */
package com.ui;

import app.graphics.GameCanvas;
import com.e.network.SpriteCache;
import com.game.bubble.DragMover;
import com.game.bubble.Hitbox2;
import com.ui.screen.Screen2;

import java.util.Vector;

public final class PanelItem
        extends ActionButton {
    public DragMover icon;
    private short rowHeight;

    public PanelItem(int x, int y, int w, int h, String label, Screen2 ownner, int index, int visibleFlags) {
        super(x, y, label, ownner, index, visibleFlags);
    }

    public final void initLayout(int x, int y, int w, int h, int visibleFlags, int systemFlags) {
        // Runs as a separate step after construction; until then icon is null and getHitBoxes adds
        // only the whole-item box.
        this.icon = new DragMover((byte) 0, 20, 20, 30, 30, 1, 1, this);
        this.icon.setDragMode(40);
        // Passed as the second sprite's id, which is drawn at the icon's position.
        rowHeight = 19;
    }

    @Override
    public final void paint(GameCanvas g) {
        short spriteX = this.kind;
        short spriteY = this.rowHeight;
        // timer 0 draws nothing. A negative timer draws without changing the canvas alpha.
        if (timer != 0) {
            // A positive timer is applied as alpha and reset after drawing.
            if (timer > 0)
                g.setAlpha(timer);

            // resetShader after the second sprite clears this batch parameter for both sprites.
            if (isExpired(0))
                g.setBatchParam(30);

            SpriteCache.drawClient(g, spriteX, this.frame, 0, 0, 20);
            SpriteCache.drawClient(g, spriteY, this.frame, this.icon.posX, this.icon.posY, 20);
            g.resetShader();
            if (timer > 0)
                g.resetAlpha();

        }
    }

    @Override
    public final void onHide() {
        super.onHide();
        // The icon is reset only once initLayout has created it.
        if (this.icon != null)
            this.icon.reset2();
    }

    @Override
    public final Vector getHitBoxes() {
        Vector hitboxes = new Vector();

        // The whole-item box carries the icon as its owner, which is null before initLayout.
        hitboxes.addElement(new Hitbox2(this.eventId, 0, 0, width, height, this.icon, this));
        if (this.icon != null)
            hitboxes.addElement(this.icon.createHitbox(this.eventId, this));

        return hitboxes;
    }
}
