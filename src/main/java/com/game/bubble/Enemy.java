package com.game.bubble;

import app.graphics.GameCanvas;
import com.app.login.PacketHandler;
import com.e.network.GameData;
import com.e.network.Packet;
import com.e.network.SpriteCache;
import com.ui.screen.MapObject;
import java.io.IOException;
import java.util.Vector;

/**
 * A monster or map NPC (PacketHandler.effectList), drawn from its SpriteDef like AnimatedSprite
 * draws from its ActorData. Bounds are anchored at the bottom centre. State 2 walks toward
 * (spriteX, spriteY); respawn() fades it out (state 5), then it stays dead (state 4) for the
 * respawn delay and comes back at home with full hp.
 */
public final class Enemy extends MapObject {
    public int id;
    /**
     * Index of the template in GameData.sprites.
     */
    public short kind;
    public int level;
    public byte rank;
    public int hp;
    public int maxHp;
    public int maxMp;
    public byte speed;
    public short animId;
    public short homeX;
    public short homeY;
    public short spriteX;
    public short spriteY;
    /**
     * Height above posY where damage popups start.
     */
    public int topY;
    public int renderState;
    public int respawnDelay;
    public boolean paused;
    public String name;
    public Player owner;
    public Tooltip nameTag;
    public Vector buffList = new Vector();
    public Vector pendingItems = new Vector();
    public Vector notifications = new Vector();
    private MapObject leader;
    private int respawnTimer;
    private byte frame;

    /**
     * Reads short id, short template, short home x, short home y, byte level, byte rank, int hp,
     * int maxHp, int maxMp, byte speed, byte direction, byte state, int respawn delay (ticks) and
     * boolean minimap mark.
     */
    public final void readFrom(Packet packet) throws IOException {
        // The id is the map object's priority too, which a skill use sends as its target (Player.sendSkillUse).
        this.priority = this.id = packet.readShort();
        this.kind = packet.readShort();
        this.homeX = packet.readShort();
        this.homeY = packet.readShort();
        set(this.homeX, this.homeY);
        this.spriteX = this.homeX;
        this.spriteY = this.homeY;
        this.level = packet.readByte();
        this.rank = packet.readByte();
        this.hp = packet.readInt();
        this.maxHp = packet.readInt();
        this.maxMp = packet.readInt();
        this.speed = packet.readByte();
        this.direction = packet.readByte();
        this.state4 = packet.readByte();
        this.respawnDelay = packet.readInt();
        this.paused = packet.readBoolean();
        this.name = getTemplate().texture;
        setSize(getTemplate().frameWidth, getTemplate().frameHeight);
        this.topY = this.height;
    }

    /**
     * An out-of-range kind throws here.
     */
    public final SpriteDef getTemplate() {
        return GameData.getInstance().sprites[this.kind];
    }

    /**
     * Follows the given object from now on (a pet or a mount of it).
     */
    public final void attachTo(MapObject leader) {
        this.leader = leader;
    }

    public final boolean isMounted() {
        return this.leader != null;
    }

    /**
     * Starts dying: the pending drops fall out, and after the fade the enemy stays dead for delay
     * ticks.
     */
    public final void respawn(int delay) {
        this.state4 = 5;
        this.stateTimer = 0;
        this.leader = null;
        this.respawnTimer = delay;
        for (int i = 0; i < this.pendingItems.size(); i++) {
            FloatingItem drop = (FloatingItem) this.pendingItems.elementAt(i);
            drop.setTarget(drop.targetX, drop.targetY, this.posX, this.posY);
            PacketHandler.updateCurrent().actionList.addElement(drop);
        }
        this.pendingItems.removeAllElements();
    }

    public final boolean isDying() {
        return this.state4 == 5;
    }

    public final boolean isDead() {
        return this.state4 == 4 || this.hp <= 0;
    }

    public final boolean isAlive() {
        return !isDead() && !isDying();
    }

    public final boolean isHidden() {
        return this.state4 == 4 || this.state4 == 6;
    }

    public final boolean isTargetable() {
        return !isHidden() && !isDying();
    }

    /**
     * Kinds 9, 10 and 11 are objects that are used or gathered, not fought.
     */
    public final boolean isAttackable() {
        return isAlive() && getTemplate().kind != 9 && getTemplate().kind != 10 && getTemplate().kind != 11;
    }

    /**
     * The y where the respawn sparkle appears: the middle of the body at home.
     */
    public final int getHomeValue() {
        return this.homeY - this.height / 2;
    }

    public final int getFootY() {
        return this.posY;
    }

    public final int hpBarWidth(int fullWidth) {
        int barWidth;
        try {
            int scaled = this.hp * fullWidth / this.maxHp;
            barWidth = scaled <= fullWidth ? scaled : fullWidth;
        } catch (Exception e) {
            barWidth = 0;
        }
        return barWidth < 0 ? 0 : barWidth;
    }

    /**
     * One tick: follow the leader or walk, count down death and respawn, step the animation.
     */
    public final void move() {
        try {
            if (this.leader != null) {
                set(this.leader.posX + 20, this.leader.posY);
                this.direction = this.leader.direction;
            } else if (this.state4 == 2) {
                int step = this.speed > 0 ? this.speed : 1;
                int dx = this.spriteX - this.posX;
                int dy = this.spriteY - this.posY;
                dx = dx > step ? step : dx < -step ? -step : dx;
                dy = dy > step ? step : dy < -step ? -step : dy;
                if (GameUtil.abs(this.spriteX - this.posX) > GameUtil.abs(this.spriteY - this.posY))
                    this.direction = (byte) (dx > 0 ? 2 : 3);
                else if (dy != 0)
                    this.direction = (byte) (dy > 0 ? 0 : 1);
                set(this.posX + dx, this.posY + dy);
                if (this.posX == this.spriteX && this.posY == this.spriteY)
                    this.state4 = 1;
            }
            if (this.state4 == 5) {
                // The fade takes 10 ticks.
                if (++this.stateTimer >= 10)
                    this.state4 = 4;
                return;
            }
            if (this.state4 == 4) {
                if (this.respawnTimer > 0 && --this.respawnTimer == 0) {
                    this.hp = this.maxHp;
                    set(this.homeX, this.homeY);
                    this.spriteX = this.homeX;
                    this.spriteY = this.homeY;
                    this.state4 = 0;
                }
                return;
            }
            this.stateTimer++;
            if (this.stateTimer >= getTemplate().animations[this.state4].length)
                this.stateTimer = 0;
            this.frame = getTemplate().animations[this.state4][this.stateTimer];
            this.dirty = this.direction == 2;
            for (int i = this.buffList.size() - 1; i >= 0; i--)
                ((TimedBar) this.buffList.elementAt(i)).update(this);
        } catch (Exception e) {
            GameUtil.noOp4();
        }
    }

    @Override
    public final int copy() {
        return this.posX - this.width / 2;
    }

    @Override
    public final int getRight() {
        return this.posX + this.width / 2;
    }

    @Override
    public final int getTop() {
        return this.posY - this.height;
    }

    @Override
    public final int getBottom() {
        return this.posY;
    }

    @Override
    public final String getName() {
        return this.name + " (Lv " + this.level + ")";
    }

    @Override
    public final String getSummary() {
        return this.hp + "/" + this.maxHp;
    }

    @Override
    public final String getKind() {
        return this.maxMp + "/" + this.maxMp;
    }

    @Override
    public final void draw2(GameCanvas g) {
        try {
            if (isHidden() || GameUtil.isPlayableScreen())
                return;
            // A dying enemy fades out over its 10 ticks.
            if (this.state4 == 5)
                g.setAlpha(100 - this.stateTimer * 10);
            MeshData data = getTemplate().parts[this.frame];
            for (int i = 0; i < data.triangles.length; i++) {
                Vertex part = data.triangles[i];
                if (this.dirty)
                    SpriteCache.drawChar(g, part.coordX, GameUtil.codeToReverseAngle(part.kind), this.posX - part.coordY, this.posY + part.coordZ, 33);
                else
                    SpriteCache.drawChar(g, part.coordX, GameUtil.codeToAngle(part.kind), this.posX + part.coordY, this.posY + part.coordZ, 33);
            }
            if (this.state4 == 5)
                g.resetAlpha();
            if (this.nameTag != null && this.nameTag.placeAt(getCenterX(), getTop() - 6))
                this.nameTag = null;
            if (this.nameTag != null)
                this.nameTag.paint(g);
        } catch (Exception e) {
        }
    }
}
