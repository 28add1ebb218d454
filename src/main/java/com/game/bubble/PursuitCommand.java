/*
 * A single step that brings a Player toward a map object for a spell. execute either starts a
 * PursuitEffect on the object, or rebuilds the player's trailPoints toward it and returns true to
 * say the player is moving. The trail is cleared at the start of every call, so calling execute
 * again replaces the old route.
 */
package com.game.bubble;

import com.ui.screen.MapObject;
import com.ui.screen.Position;

/**
 * Within a Chebyshev distance of 50 the owner acts on the target. Otherwise it queues movement
 * points in trailPoints.
 */
public final class PursuitCommand {
    private Player owner;
    private MapObject target;
    private Spell spell;

    public PursuitCommand(Player owner, MapObject target, Spell spell) {
        this.owner = owner;
        this.target = target;
        this.spell = spell;
    }

    public final boolean execute() {
        boolean moving = false;
        this.owner.trailPoints.removeAllElements();
        int stepX = 20;
        int stepY = 20;
        if (GameUtil.chebyshevDistance(this.owner.posX, this.owner.posY, this.target.posX, this.target.posY) <= 50) {
            // Close enough: act on the target directly
            this.owner.stopMoving();
            this.owner.state4 = 3;
            this.owner.faceToward(this.target);
            this.owner.action = new PursuitEffect(this.spell, this.owner.direction, this.owner, this.target);
            this.owner.chargeLevel = -1;
        } else {
            // Too far: queue up to three waypoints towards the target
            moving = true;
            this.owner.state4 = 2;
            // The player's existing target marker is reused, and a Spawner is created only when
            // there is none. Either way, the marker is then moved onto the object's current
            // position.
            if (this.owner.target == null) {
                this.owner.target = new Spawner(this.target.posX, this.target.posY, 1);
            }

            this.owner.target.posX = this.target.posX;
            this.owner.target.posY = this.target.posY;
            int distX = GameUtil.absDiff(this.owner.posX, this.target.posX);
            int distY = GameUtil.absDiff(this.owner.posY, this.target.posY);
            // The longer axis moves 20 for x or 15 for y per waypoint, and the other axis takes a
            // proportional share. For example, distX 200 and distY 50 give 200/20 = 10, so stepY =
            // 5 and stepX stays 20. Equal distances keep 20 on both axes.
            if (distX > distY) {
                stepY = distY / (distX / 20);
            } else if (distY > distX) {
                stepX = distX / (distY / 15);
                stepY = 15;
            }

            // Each step's sign is negative when the owner's coordinate is below the object's, zero
            // when they are equal, and positive otherwise.
            if (this.owner.posX < this.target.posX) {
                stepX = -stepX;
            } else if (this.owner.posX == this.target.posX) {
                stepX = 0;
            }

            if (this.owner.posY < this.target.posY) {
                stepY = -stepY;
            } else if (this.owner.posY == this.target.posY) {
                stepY = 0;
            }

            // The points lie at 0, 1 and 2 steps. The first always equals the owner's position and
            // is skipped, as is every point when both steps are 0, so at most two are added.
            for(int i = 0; i < 3; ++i) {
                Position point = new Position();
                point.set(this.owner.posX + stepX * i, this.owner.posY + stepY * i);
                if (point.posX != this.owner.posX || point.posY != this.owner.posY) {
                    this.owner.trailPoints.addElement(point);
                }
            }

            // The owner itself is always appended as the last trail element.
            this.owner.trailPoints.addElement(this.owner);
        }

        return moving;
    }
}
