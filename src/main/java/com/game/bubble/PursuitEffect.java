package com.game.bubble;

import com.e.network.GameData;
import com.ui.screen.MapObject;

/**
 * The running skill action of a player. Each execute() plays one frame of the action row for the
 * facing direction (6 facing down, 7 facing up, 8 to the side); when the row ends the action is
 * cleared and the owner stops.
 */
public final class PursuitEffect {
    private Spell spell;
    private byte direction;
    private Player owner;
    private MapObject target;
    private int step;

    public PursuitEffect(Spell spell, byte direction, Player owner, MapObject target) {
        this.spell = spell;
        this.direction = direction;
        this.owner = owner;
        this.target = target;
    }

    public final void execute() {
        try {
            byte row = this.direction == 0 ? (byte) 6 : this.direction == 1 ? (byte) 7 : (byte) 8;
            // The first frame turns toward the target and sends the skill use. Skill 28 was sent
            // when it started its chase, so it is not sent again.
            if (this.step == 0) {
                this.owner.faceToward(this.target);
                if (this.spell.dataIndex != 28)
                    this.owner.sendSkillUse(this.target, this.spell);
            }
            this.owner.animState = row;
            if (this.step < GameData.getInstance().tileData[row].length) {
                this.owner.stateTimer = (byte) this.step;
                this.owner.frameIndex = GameData.getInstance().tileData[row][this.step];
                this.step++;
                return;
            }
        } catch (Exception e) {
            GameUtil.noOp4();
        }
        this.owner.action = null;
        this.owner.stopMoving();
    }
}
