/*
 * Models one character on the map, both the local player (the lazily created singleton that
 * isLocalPlayer compares against) and every other player, holding its stats, item arrays, timed
 * effects and movement queue. Server packets fill it through readFullState or readWorldState, and
 * their read order must match the sender's write order field for field. Each frame, update()
 * rebuilds status flags from the effects and rebuilds the drawables list. It then runs the state4
 * machine: 0 idle, 2 walking through moveAlongPath toward target and then the waypoints queue, 3
 * acting, 4 dead at the spawn point, 5 floating back to it. draw2 renders through drawBody and
 * drawSortedList, while the arrow-key methods, useSkill and moveToPoint set the targets and states
 * that update consumes.
 */
package com.game.bubble;

import app.graphics.GameCanvas;
import com.game.screens.BufferCursor;
import com.game.menu.ShopMenu;
import com.game.menu.MainMenu;
import com.app.login.PacketHandler;
import com.app.screen.SoundManager;
import com.ui.screen.MapObject;
import com.ui.screen.Position;
import com.e.network.GameData;
import com.e.network.Packet;
import com.e.network.SpriteCache;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

public final class Player extends MapObject {
  /**
   * Created on the first getInstance call; isLocalPlayer tests identity against it, so whichever
   * Player is stored here counts as the local one.
   */
  private static Player instance;

  public boolean isGuest;

  public boolean isAway;

  /**
   * Destination of the current step; moveAlongPath moves toward it, clears it on arrival and then
   * pulls the next entry from waypoints.
   */
  public Spawner target;

  /**
   * Consumed in state 3: update moves it into target and takes one step toward it right away.
   */
  public Spawner queuedTarget;

  public int hp;

  public int mp;

  public int maxHp;

  public int maxMp;

  public int strength;

  public int vitality;

  public int wisdom;

  public int dexterity;

  public int skillPoints;

  public byte gender;

  public byte jobClass;

  public byte subClass;

  public long experience;

  public String name;

  /**
   * Row index into GameData tileData; update sets 0 to 2 while idle and 3 to 5 while walking, and
   * moveAlongPath and update read the frame from that row.
   */
  public byte animState;

  /**
   * Drawn position; usually copied from posX and posY after each move, but during state 5 displayY
   * runs 50 below posY, clamped at spawnY.
   */
  public short displayX;

  public short displayY;

  public int textOffset;

  /**
   * Where the player died; state 4 pins posX and posY here each update, and state 5 flies back to
   * it.
   */
  public short spawnX;

  public short spawnY;

  public boolean isWalking;

  public Item[] inventory;

  public Item[] reserve;

  public PursuitEffect action;

  public PursuitCommand chase;

  public Spell currentSkill;

  public KeyValue activeMission;

  public Tooltip speechBubble;

  /**
   * frameIndex captured when the slot-38 effect first appears, so drawBody can freeze that pose;
   * update sets it back to -1 on any update without that effect.
   */
  private byte savedFrame;

  private boolean isStunned;

  private boolean isPoisoned;

  private boolean isSleeping;

  /**
   * Per-update step sizes for the state-5 return; stepY doubles as the growing fall speed in the
   * second phase.
   */
  private int stepY;

  private int stepX;

  /**
   * Phase of the state-5 return: 0 while flying to the point above the spawn, 1 while dropping
   * onto it; only beginRespawn sets it back to 0.
   */
  private int movePhase;

  /**
   * Frame counter into the transform animation row; drawBody wraps it to 0 at the row's end.
   */
  private int transformFrame;

  /**
   * Counts moveAlongPath calls; every 20th adds an after-image while isBlessed is set.
   */
  private int trailTick;

  /**
   * Time of the last revive dialog, used by requestRevive to open it at most once per 3000 ms.
   */
  private long lastReviveDialogTime;

  public byte mapLayer;

  public byte frameIndex;

  public byte hairStyle;

  public byte faceStyle;

  public byte idleTicks;

  public byte mood;

  public short moveSpeed;

  public short weaponRange;

  public boolean isHidden;

  public boolean isBlessed;

  public int idleDeadline;

  public int respawnTimer;

  public int weight;

  public int shopLevel;

  /** The shop mode applied in the character window (MenuScreen 200, sent as -24); -1 before any. */
  public int shopMode = -1;

  public int pvpRank;

  public int karma;

  public int stamina;

  public int lastMapId = -1;

  /**
   * Mount readiness: set to 50 when a mount sits in equipped[10], raised by moveAlongPath up to
   * 51, and set to -1 by skills, chases and beginRespawn; isRiding needs at least 50.
   */
  public byte chargeLevel = -1;

  /**
   * Slots used here: 1 primary item, 10 mount, 12 accessory, 14 an item whose template strength is
   * either a transform index (negative) or an animation zone; readWornItems fills it by template
   * subtype.
   */
  public Item[] equipped = new Item[16];

  public Item[] storage = new Item[16];

  public Item[] quickSlots = new Item[3];

  /**
   * Effect kept in commands while riding; updateCommands re-attaches it each frame and makes it
   * follow this player.
   */
  private SkillEffect rideEffect = new SkillEffect(83, posX, posY, -1);

  /**
   * TimedBar entries; their slot values drive isActionBlocked, the status flags in update and the
   * tints in drawBody.
   */
  public Vector effects = new Vector<>();

  /**
   * Positions drawn as fading copies of the body while a chase runs; drawBody sorts them in place
   * before drawing.
   */
  public Vector trailPoints = new Vector<>();

  public Vector waypoints = new Vector<>();

  /**
   * Animation parts drawn for the body; update clears and rebuilds it every frame, so additions
   * made elsewhere last one frame only.
   */
  public Vector drawables = new Vector<>();

  /**
   * SkillEffect entries updated by updateCommands each frame and removed once expired.
   */
  public Vector commands = new Vector<>();

  public Vector afterImages = new Vector<>();

  public Vector notifications = new Vector<>();

  public Player() {
    // Only this constructor sets the 30 by 60 size; the id constructor leaves it to readFullState.
    setSize(30, 60);
  }

  public Player(int id) {
    // priority serves as the player's id; sendSkillUse writes it into skill packets.
    this.priority = id;
  }

  public static void resetGameState() {
    // Resets the shared PacketHandler and then its input handler.
    PacketHandler.getInstance().reset();
    PacketHandler.getInstance().input.reset();
  }

  private void updateCommands() {
    // The mount effect shows for the local player, and for another player only while it is not the
    // PacketHandler's current target; contains keeps it from being added twice.
    if (isRiding() && (isLocalPlayer() || PacketHandler.getInstance().target == null || !PacketHandler.getInstance().target.equals(this))) {
      if (!this.commands.contains(this.rideEffect))
        this.commands.addElement(this.rideEffect);
    } else {
      this.commands.removeElement(this.rideEffect);
    }
    // Walks backwards so removing an expired effect does not skip the next one.
    for (int j = this.commands.size() - 1; j >= 0; j--) {
      SkillEffect effect = (SkillEffect) this.commands.elementAt(j);
      effect.followTarget(this);
      if (effect.isExpired())
        this.commands.removeElement(effect);
    }
  }

  private boolean isTransformed() {
    // A negative template strength marks a transform; drawBody negates it into a units index.
    return this.equipped[14] != null && this.equipped[14].getTemplate().strength < 0;
  }

  // Steps toward the current waypoint and advances the walking animation.
  private boolean moveAlongPath() {
    // Any exception in the step, including a zero divisor in the proportional scaling, lands in
    // the empty catch, leaving whatever was already changed and returning false.
    try {
      int limitY = 11;
      // Raises the mount readiness by one per step up to 51, so a mount equipped after a skill
      // reset becomes ridable again after enough walking.
      if (this.equipped[10] != null && this.chargeLevel <= 50)
        this.chargeLevel++;
      int dy;
      int dx;
      boolean diagonal;
      if (this.target != null) {
        int rangeY;
        // A nonzero spread makes the step grow with the number of queued waypoints; for example
        // spread 4 with 3 waypoints gives 7 on both axes.
        if (this.target.spread != 0) {
          dx = this.target.spread + this.waypoints.size();
          rangeY = this.target.spread + this.waypoints.size();
        } else {
          dx = this.target.rangeX;
          rangeY = this.target.rangeY;
        }
        // A running chase forces a fixed horizontal limit of 11 and counts as a diagonal step, so
        // no move packet is flagged for it.
        if (this.chase != null) {
          diagonal = true;
          dx = 11;
        } else {
          diagonal = false;
          limitY = rangeY;
        }
        // When both axes differ, the shorter axis is scaled to keep the line. For example from
        // (0,0) to (100,50) with limits 10 and 10: dx is 10, then dy becomes 50 / (100 / 10) = 5,
        // a step of (10, 5).
        if (this.target != null && this.posX != this.target.posX && this.posY != this.target.posY) {
          int distX = GameUtil.absDiff(this.posX, this.target.posX);
          int distY = GameUtil.absDiff(this.posY, this.target.posY);
          if (distX < dx)
            dx = distX;
          if (distY < limitY) {
            dy = distY;
          } else {
            dy = limitY;
          }
          if (distX > distY) {
            dy = distY / (distX / dx);
          } else if (distY > distX) {
            dx = distX / (distY / dy);
          }
          if (this.target.posX < this.posX)
            dx = -dx;
          if (this.target.posY < this.posY)
            dy = -dy;
          diagonal = true;
        } else {
          // Both branches give the same result: with one axis already lined up, the step moves
          // only along the other one; the sign of limitY or dx carries the direction.
          if (GameUtil.chebyshevDistance(this.posX, this.posY, this.target.posX, this.target.posY) < 20) {
            if (this.posY < this.target.posY) {
              dx = 0;
            } else if (this.posY > this.target.posY) {
              limitY = -limitY;
              dx = 0;
            } else if (this.posX < this.target.posX) {
              limitY = 0;
            } else if (this.posX > this.target.posX) {
              dx = -dx;
              limitY = 0;
            } else {
              limitY = 0;
              dx = 0;
            }
          } else if (this.posY < this.target.posY) {
            dx = 0;
          } else if (this.posY > this.target.posY) {
            limitY = -limitY;
            dx = 0;
          } else if (this.posX < this.target.posX) {
            limitY = 0;
          } else if (this.posX > this.target.posX) {
            dx = -dx;
            limitY = 0;
          } else {
            limitY = 0;
            dx = 0;
          }
          // Clamps the single-axis step to the distance left, keeping its sign. For example 5 rows
          // below the target with limitY 11 gives limitY -11 and dy -5, landing exactly on it.
          int distX = GameUtil.absDiff(this.posX, this.target.posX);
          dy = GameUtil.absDiff(this.posY, this.target.posY);
          if (distX < GameUtil.abs(dx))
            dx = dx <= 0 ? -distX : distX;
          if (dy < GameUtil.abs(limitY)) {
            if (limitY <= 0)
              dy = -dy;
          } else {
            dy = limitY;
          }
        }
      } else {
        diagonal = false;
        dy = 0;
        dx = 0;
      }
      // Coordinates are shorts, so the sum is cast back after the step.
      this.posX = (short) (dx + this.posX);
      this.posY = (short) (dy + this.posY);
      this.displayX = this.posX;
      this.displayY = this.posY;
      // Arriving, or having nothing at all to walk to, ends the walk; stopMoving keeps state 3 if
      // an action is pending.
      if (this.target != null && this.posX == this.target.posX && this.posY == this.target.posY || this.target == null && this.waypoints.size() == 0) {
        this.target = null;
        this.isWalking = false;
        stopMoving();
      }
      // Pulls the next queued waypoint only once the current target is gone, and turns toward it
      // before the next step.
      if (this.target == null && this.waypoints.size() > 0) {
        this.target = (Spawner) this.waypoints.firstElement();
        this.waypoints.removeElement(this.target);
        faceToward(this.target);
      }
      this.trailTick++;
      if (this.trailTick >= 20) {
        this.trailTick = 0;
        if (this.isBlessed) {
          TimedEffect afterImage = new TimedEffect(this);
          this.afterImages.addElement(afterImage);
        }
      }
      this.stateTimer++;
      // Sideways frames for gender 0 wrap at the length of the row before animState (floored at
      // row 0) while the frame is still read from animState's own row.
      if (this.gender == 0 && (this.direction == 3 || this.direction == 2)) {
        int previousState = this.animState - 1;
        int row = previousState < 0 ? 0 : previousState;
        if (this.stateTimer >= GameData.getInstance().tileData[row].length)
          this.stateTimer = 0;
      } else if (this.stateTimer >= GameData.getInstance().tileData[this.animState].length) {
        this.stateTimer = 0;
      }
      this.frameIndex = GameData.getInstance().tileData[this.animState][this.stateTimer];
      // True only for the local player on a single-axis step whose both coordinates differ from
      // the last synced ones. update() passes this on as the moved flag to
      // PositionSync.sendMove.
      if (!diagonal && isLocalPlayer() && this.posX != PositionSync.lastX && this.posY != PositionSync.lastY)
        return true;
    } catch (Exception e) {}
    return false;
  }

  // Enters the dead state and remembers where it happened.
  private void rememberSpawn() {
    // State 4 is the dead state; update then holds the position on spawnX and spawnY.
    this.state4 = 4;
    this.spawnX = this.posX;
    this.spawnY = this.posY;
    this.displayX = this.spawnX;
    this.displayY = this.spawnY;
  }

  // Finds the nearest road point the player may walk to, or null.
  private static Position findNearestPoint(Position from) {
    // Walks every road polygon in the PacketHandler children, using its first two vertices as a
    // segment. At the end of each pass chosen and best hold the same point and bestDist its
    // distance.
    int fallbackIndex = 0;
    int bestDist = Integer.MAX_VALUE;
    int index = 0;
    Position best = null;
    Position chosen = null;
    try {
      while (index < PacketHandler.getInstance().children.size()) {
        Polygon road = (Polygon) PacketHandler.getInstance().children.get(index);
        Position start = road.vertices[0];
        Position end = road.vertices[1];
        Position foot = GameUtil.perpendicularFoot(from, start, end);
        int dist;
        Position nextBest;
        // A road counts only if the foot of the perpendicular lies within 30 and is nearer than
        // the best so far; the endpoint taken then depends on DragMover.heading and on which axis
        // the segment runs along.
        if (foot != null && (dist = GameUtil.distance(from.posX, from.posY, foot.posX, foot.posY)) < bestDist && dist < 30) {
          if (GameUtil.absDiff(start.posX, end.posX) > GameUtil.absDiff(start.posY, end.posY)) {
            if (DragMover.heading == 0) {
              if (end.posX > start.posX) {
                if (start.posY < end.posY) {
                  chosen = start;
                } else {
                  chosen = end;
                }
              } else if (start.posY >= end.posY) {
                chosen = start;
              } else {
                chosen = end;
              }
            } else if (DragMover.heading != 180) {
              if (DragMover.heading == 90) {
                if (end.posY > start.posY) {
                  chosen = start;
                } else {
                  chosen = end;
                }
              } else if (DragMover.heading == 270) {
                if (end.posY < start.posY) {
                  chosen = start;
                } else {
                  chosen = end;
                }
              }
            } else if (end.posX >= start.posX) {
              if (start.posY < end.posY) {
                chosen = start;
              } else {
                chosen = end;
              }
            } else if (start.posY >= end.posY) {
              chosen = start;
            } else {
              chosen = end;
            }
          } else if (DragMover.heading == 90) {
            if (end.posY < start.posY) {
              if (start.posX < end.posX) {
                chosen = start;
              } else {
                chosen = end;
              }
            } else if (start.posX >= end.posX) {
              chosen = start;
            } else {
              chosen = end;
            }
          } else if (DragMover.heading == 270) {
            if (end.posY <= start.posY) {
              if (start.posX < end.posX) {
                chosen = start;
              } else {
                chosen = end;
              }
            } else if (start.posX >= end.posX) {
              chosen = start;
            } else {
              chosen = end;
            }
          } else if (DragMover.heading == 0) {
            if (end.posX < start.posX) {
              chosen = start;
            } else {
              chosen = end;
            }
          } else if (DragMover.heading == 180) {
            if (end.posX > start.posX) {
              chosen = start;
            } else {
              chosen = end;
            }
          }
          // An endpoint exactly at the local player's position is rejected, keeping the previous
          // best point and distance.
          if (getInstance().posX == chosen.posX && getInstance().posY == chosen.posY) {
            dist = bestDist;
            nextBest = best;
          } else {
            nextBest = chosen;
            best = chosen;
          }
        } else {
          dist = bestDist;
          nextBest = best;
          best = chosen;
        }
        index++;
        chosen = best;
        best = nextBest;
        bestDist = dist;
      }
      // With no road within 30, the fallback keeps vertices[1] of the road whose vertices[0] is
      // nearest to the start point, using plain point distance.
      if (chosen == null) {
        int nearest = Integer.MAX_VALUE;
        while (fallbackIndex < PacketHandler.getInstance().children.size()) {
          Polygon road = (Polygon) PacketHandler.getInstance().children.get(fallbackIndex);
          Position start = road.vertices[0];
          Position end = road.vertices[1];
          int dist = GameUtil.pointDistance(start, from);
          if (dist >= nearest) {
            dist = nearest;
            end = chosen;
          }
          fallbackIndex++;
          chosen = end;
          nearest = dist;
        }
      }
    } catch (Exception e) {
      GameUtil.handleError();
    }
    // Rejects a point behind the local player's facing along the dominant axis: facing right (2)
    // with the point to the left, left (3) with it to the right, down (0) with it above, or up (1)
    // with it below.
    if (chosen != null) {
      if (GameUtil.absDiff(chosen.posX, getInstance().posX) > GameUtil.absDiff(chosen.posY, getInstance().posY)) {
        if (getInstance().posX > chosen.posX && getInstance().direction == 2 || getInstance().posX < chosen.posX && getInstance().direction == 3)
          chosen = null;
      } else if (getInstance().posY > chosen.posY && getInstance().direction == 0 || getInstance().posY < chosen.posY && getInstance().direction == 1) {
        chosen = null;
      }
    }
    return chosen;
  }

  // Sorts the parts by layer and offsets, then draws them in that order.
  public static void drawSortedList(GameCanvas canvas, int x, int y, Vector vector, int frame, boolean mirrored) {
    // Sorts the list in place, so the caller's vector keeps the new order: ascending by the
    // frame's layer value, then descending offsetY, then descending offsetX; later entries draw
    // over earlier ones. An exception stops the sort but drawing still runs.
    try {
      for (int i = 0; i < vector.size() - 1; i++) {
        Animation first = (Animation) vector.elementAt(i);
        int j = i + 1;
        while (j < vector.size()) {
          Animation second = (Animation) vector.elementAt(j);
          // first always tracks whichever element currently sits at index i, so each swap compares
          // later elements against the new front.
          if (first.frames[frame].frame > second.frames[frame].frame) {
            vector.setElementAt(second, i);
            vector.setElementAt(first, j);
          } else if (first.frames[frame].frame == second.frames[frame].frame) {
            if (first.frames[frame].offsetY < second.frames[frame].offsetY) {
              vector.setElementAt(second, i);
              vector.setElementAt(first, j);
            } else if (first.frames[frame].offsetY == second.frames[frame].offsetY && first.frames[frame].offsetX < second.frames[frame].offsetX) {
              vector.setElementAt(second, i);
              vector.setElementAt(first, j);
            } else {
              second = first;
            }
          } else {
            second = first;
          }
          j++;
          first = second;
        }
      }
    } catch (Exception e) {}
    for (int i = 0; i < vector.size(); i++) {
      Animation anim = (Animation) vector.elementAt(i);
      canvas.setBlendColor(anim.tint);
      // Mirrored parts flip the x offset around the anchor and use the reversed angle code.
      if (mirrored) {
        SpriteCache.drawChar(canvas, anim.frames[frame].id, GameUtil.codeToReverseAngle(anim.frames[frame].flag), x - anim.frames[frame].offsetX, y + anim.frames[frame].offsetY, 33);
      } else {
        SpriteCache.drawChar(canvas, anim.frames[frame].id, GameUtil.codeToAngle(anim.frames[frame].flag), anim.frames[frame].offsetX + x, y + anim.frames[frame].offsetY, 33);
      }
      // Each part sets its own tint, so the colour is reset after every draw.
      canvas.resetColor();
    }
  }

  public static void readWornItems(Packet packet, Item[] slots) throws IOException {
    // Clears every slot first, so slots absent from the packet end up empty; each item lands at
    // its template's subtype, so a later item of the same subtype replaces an earlier one, and the
    // subtype must be below the array length.
    int i = 0;
    for (int j = 0; j < slots.length; j++)
      slots[j] = null;
    byte count = packet.readByte();
    for (; i < count; i++) {
      Item item = new Item();
      item.templateId = packet.readShort();
      item.equipped = packet.readBoolean();
      item.obtainedTime = packet.readLong();
      item.type = packet.readByte();
      item.upgradeLevel = packet.readByte();
      item.sortIndex = item.getTemplate().subtype;
      item.bonusText = packet.readString();
      slots[item.sortIndex] = item;
    }
  }

  /**
   * Mounted and unmounted sprites come from values[1] and values[0] of the zone, each an index
   * into animationSets.
   */
  private void addSpriteFrame(Vector vector, int partIndex) {
    if (isRiding()) {
      GameData.getInstance().animationSets[GameData.getInstance().zones[partIndex].values[1]].addAnimations(vector, 0);
    } else {
      GameData.getInstance().animationSets[GameData.getInstance().zones[partIndex].values[0]].addAnimations(vector, 0);
    }
  }

  public static void updateStrength(int value, boolean showText) {
    // Compares the new value with the stored one: a rise logs an increase message with
    // currencyNames[2] and can pop "+diff"; a fall logs the absolute difference. For example 10 to
    // 13 shows "+3"; an unchanged value logs nothing. The value is stored in every case.
    if (value - getInstance().strength > 0) {
      BufferCursor.addMessage(7, Strings.statusLabel, Strings.increaseText + " " + GameUtil.formatInt(value - getInstance().strength) + " " + Strings.currencyNames[2]);
      if (showText)
        FloatingText.addPopup("+" + (value - getInstance().strength), getInstance(), getInstance().textOffset, 7);
    } else if (value - getInstance().strength < 0) {
      BufferCursor.addMessage(7, Strings.statusLabel, Strings.decreaseText + " " + GameUtil.formatInt(-(value - getInstance().strength)) + " " + Strings.currencyNames[2]);
      if (showText)
        FloatingText.addPopup("" + (value - getInstance().strength), getInstance(), getInstance().textOffset, 7);
    }
    getInstance().strength = value;
  }

  private void drawBody(GameCanvas canvas) {
    // A dead player whose respawnTimer has run out draws as one fixed image picked by jobClass and
    // gender; an unknown class draws image 0. A dirty flag mirrors it by passing -360.
    if (this.state4 == 4 && this.respawnTimer == 0) {
      int imageId = 0;
      switch (this.jobClass) {
        case 0:
          if (this.gender == 0) {
            imageId = 1980;
            break;
          }
          if (this.gender == 1)
            imageId = 1983;
          break;
        case 1:
          if (this.gender == 0) {
            imageId = 1980;
            break;
          }
          if (this.gender == 1)
            imageId = 1986;
          break;
        case 2:
          if (this.gender == 0) {
            imageId = 1980;
            break;
          }
          if (this.gender == 1)
            imageId = 1985;
          break;
        case 3:
          imageId = 1981;
          break;
        case 4:
          if (this.gender == 0) {
            imageId = 1980;
            break;
          }
          if (this.gender == 1)
            imageId = 1982;
          break;
        case 5:
          imageId = 1984;
          break;
        default:
          break;
      }
      SpriteCache.drawChar(canvas, imageId, this.dirty ? -360 : 0, this.posX, this.posY + 7, 33);
    } else {
      // During a chase the body is drawn once per trail point: a point equal to this player at
      // alpha 100, the others at (7 - i) * 10, so index 0 gets 70 and index 7 or later gets zero
      // or less. The status tints below are skipped while chasing.
      if (this.chase != null) {
        if (this.trailPoints.size() > 0) {
          Collections.sort(this.trailPoints, Position.ROW_ORDER);
          this.trailPoints.firstElement();
          for (int i = 0; i < this.trailPoints.size(); i++) {
            Position point = (Position) this.trailPoints.elementAt(i);
            if (point.equals(this)) {
              canvas.setAlpha(100);
            } else {
              canvas.setAlpha((7 - (point.equals(this) ? this.trailPoints.size() - i : i)) * 10);
            }
            drawSortedList(canvas, point.posX, point.posY, this.drawables, this.frameIndex, this.direction != 3 && this.direction != 1);
            canvas.resetAlpha();
          }
        }
      } else if (this.isStunned) {
        canvas.setBlendColor(-1090781674);
      } else if (this.isPoisoned) {
        canvas.setBlendColor(-419606318);
      } else if (this.isBlessed || this.isSleeping) {
        if (this.jobClass == 5) {
          canvas.setBlendColor(-12338434);
        } else {
          canvas.setBlendColor(-263996674);
        }
      }
      if (isTransformed() && !isIncapacitated()) {
        // isTransformed guarantees a negative sprite index (strength), so negating it gives the
        // table index. A sprite index of -3 reads units[3].
        ActorData anim = GameData.getInstance().units[-this.equipped[14].getTemplate().strength];
        this.transformFrame++;
        byte row = this.animState;
        // While an action runs, the transform uses attack rows 6, 7 or 8 by direction instead of
        // the movement row.
        if (this.action != null) {
          if (this.direction == 0) {
            row = 6;
          } else if (this.direction == 1) {
            row = 7;
          } else {
            row = 8;
          }
        }
        try {
          // Only the bounds check is inside the try; when it fails, the table is printed and the
          // lookup below still runs.
          if (this.transformFrame >= anim.animations[row].length)
            this.transformFrame = 0;
        } catch (Exception e) {
          System.out.println(anim);
          System.out.println(anim.animations);
        }
        this.frameIndex = anim.animations[row][this.transformFrame];
        for (int i = 0; i < this.drawables.size(); i++)
          canvas.setBlendColor(((Animation) this.drawables.elementAt(i)).tint);
        MeshData frame = anim.parts[this.frameIndex];
        for (int i = 0; i < frame.triangles.length; i++) {
          // dirty mirrors each triangle: x offset subtracted and angle reversed.
          if (this.dirty) {
            SpriteCache.drawChar(canvas, frame.triangles[i].coordX, GameUtil.codeToReverseAngle(frame.triangles[i].kind), this.posX - frame.triangles[i].coordY, frame.triangles[i].coordZ + this.posY, 33);
          } else {
            SpriteCache.drawChar(canvas, frame.triangles[i].coordX, GameUtil.codeToAngle(frame.triangles[i].kind), frame.triangles[i].coordY + this.posX, frame.triangles[i].coordZ + this.posY, 33);
          }
        }
        canvas.resetColor();
      } else if (this.isSleeping) {
        drawSortedList(canvas, this.posX, this.posY, this.drawables, this.savedFrame, this.direction != 3 && this.direction != 1);
      } else {
        // The mirrored flag is true for directions 0 and 2 and false for 1 and 3.
        drawSortedList(canvas, this.posX, this.posY, this.drawables, this.frameIndex, this.direction != 3 && this.direction != 1);
      }
      canvas.resetColor();
    }
  }

  /**
   * The count is a short, and each item's readFrom sets its own sortIndex.
   */
  public static void readItemSlots(Packet packet, Item[] slots) throws IOException {
    // A later item with the same sortIndex replaces an earlier one.
    int i = 0;
    for (int j = 0; j < slots.length; j++)
      slots[j] = null;
    short count = packet.readShort();
    for (; i < count; i++) {
      Item item = new Item();
      item.readFrom(packet);
      slots[item.sortIndex] = item;
    }
  }

  public static void updateVitality(int value, boolean showText) {
    // Same flow as updateStrength, using currencyNames[3] and popup style 8.
    if (value - getInstance().vitality > 0) {
      BufferCursor.addMessage(7, Strings.statusLabel, Strings.increaseText + " " + GameUtil.formatInt(value - getInstance().vitality) + " " + Strings.currencyNames[3]);
      if (showText)
        FloatingText.addPopup("+" + (value - getInstance().vitality), getInstance(), getInstance().textOffset, 8);
    } else if (value - getInstance().vitality < 0) {
      BufferCursor.addMessage(7, Strings.statusLabel, Strings.decreaseText + " " + GameUtil.formatInt(-(value - getInstance().vitality)) + " " + Strings.currencyNames[3]);
      if (showText)
        FloatingText.addPopup("" + (value - getInstance().vitality), getInstance(), getInstance().textOffset, 8);
    }
    getInstance().vitality = value;
  }

  public static void updateDexterity(int value, boolean showText) {
    // Same flow as updateStrength, using currencyNames[0] and popup style 9.
    if (value - getInstance().dexterity > 0) {
      BufferCursor.addMessage(7, Strings.statusLabel, Strings.increaseText + " " + GameUtil.formatInt(value - getInstance().dexterity) + " " + Strings.currencyNames[0]);
      if (showText)
        FloatingText.addPopup("+" + (value - getInstance().dexterity), getInstance(), getInstance().textOffset, 9);
    } else if (value - getInstance().dexterity < 0) {
      BufferCursor.addMessage(7, Strings.statusLabel, Strings.decreaseText + " " + GameUtil.formatInt(-(value - getInstance().dexterity)) + " " + Strings.currencyNames[0]);
      if (showText)
        FloatingText.addPopup("" + (value - getInstance().dexterity), getInstance(), getInstance().textOffset, 9);
    }
    getInstance().dexterity = value;
  }

  public static void updateWisdom(int value, boolean showText) {
    // Same flow as updateStrength, using currencyNames[1] and popup style 10.
    if (value - getInstance().wisdom > 0) {
      BufferCursor.addMessage(7, Strings.statusLabel, Strings.increaseText + " " + GameUtil.formatInt(value - getInstance().wisdom) + " " + Strings.currencyNames[1]);
      if (showText)
        FloatingText.addPopup("+" + (value - getInstance().wisdom), getInstance(), getInstance().textOffset, 10);
    } else if (value - getInstance().wisdom < 0) {
      BufferCursor.addMessage(7, Strings.statusLabel, Strings.decreaseText + " " + GameUtil.formatInt(-(value - getInstance().wisdom)) + " " + Strings.currencyNames[1]);
      if (showText)
        FloatingText.addPopup("" + (value - getInstance().wisdom), getInstance(), getInstance().textOffset, 10);
    }
    getInstance().wisdom = value;
  }

  /**
   * Same zone lookup as addSpriteFrame, but appends to drawables directly.
   */
  private void addAnimation(int partIndex) {
    if (isRiding()) {
      GameData.getInstance().animationSets[GameData.getInstance().zones[partIndex].values[1]].addAnimations(this.drawables, 0);
    } else {
      GameData.getInstance().animationSets[GameData.getInstance().zones[partIndex].values[0]].addAnimations(this.drawables, 0);
    }
  }

  public static Player getInstance() {
    // The lazily created player uses the no-argument constructor and so starts with the 30 by 60
    // size.
    if (instance == null)
      instance = new Player();
    return instance;
  }

  public final void cancelMovement() {
    // Only the local player drops its path; calls on other players do nothing.
    if (isLocalPlayer()) {
      this.target = null;
      this.waypoints.clear();
      stopMoving();
      PathPlanner.stop();
    }
  }

  public final void resetTarget() {
    // Clears the shared target and auto-move before stopping, so no auto-travel restarts the walk.
    PacketHandler.getInstance().target = null;
    PacketHandler.getInstance().autoMove = false;
    cancelMovement();
  }

  public final void syncPosition() {
    // true forces the send even when the position has not changed.
    if (isLocalPlayer())
      PositionSync.sendMove(true);
  }

  public final boolean isActionBlocked() {
    // Dead or returning players are always blocked; otherwise effect slots 12, 36 and 38 block.
    // Slot 35 immobilizes in update but does not block here.
    boolean blocked = false;
    if (!isIncapacitated()) {
      for (int i = 0; i < this.effects.size(); i++) {
        switch (((TimedBar) this.effects.elementAt(i)).slot) {
          case 12:
          case 36:
          case 38:
            return true;
          default:
            break;
        }
      }
      return blocked;
    }
    return true;
  }

  public final boolean isMoving() {
    // Also true while PathPlanner still has steps pending, even with no target or waypoints.
    return this.waypoints.size() != 0 || this.target != null || PathPlanner.hasPending();
  }

  public final Vector buildAnimationList() {
    Vector vector = new Vector<>();
    // Picks the base body zone: gender 0 uses zone 1 for every class but 3; otherwise class 0 uses
    // zone 0, 1 uses 2, 2 uses 3, 3 uses 4, 4 uses 5 and 5 uses 6. An unknown class gives an empty
    // list.
    switch (this.jobClass) {
      case 0:
        if (this.gender == 0) {
          addSpriteFrame(vector, 1);
          break;
        }
        addSpriteFrame(vector, 0);
        break;
      case 1:
        if (this.gender == 0) {
          addSpriteFrame(vector, 1);
          break;
        }
        addSpriteFrame(vector, 2);
        break;
      case 2:
        if (this.gender == 0) {
          addSpriteFrame(vector, 1);
          break;
        }
        addSpriteFrame(vector, 3);
        break;
      case 3:
        addSpriteFrame(vector, 4);
        break;
      case 4:
        if (this.gender == 0) {
          addSpriteFrame(vector, 1);
          break;
        }
        addSpriteFrame(vector, 5);
        break;
      case 5:
        if (this.gender == 0) {
          addSpriteFrame(vector, 1);
          break;
        }
        addSpriteFrame(vector, 6);
        break;
      default:
        break;
    }
    return vector;
  }

  @Override
  public final int copy() {
    // Left edge of the bounds: posX minus half the width, so 85 for posX 100 and width 30.
    return this.posX - this.width / 2;
  }

  public final int hpBarWidth(int fullWidth) {
    int barWidth;
    try {
      // Scales hp to the bar and clamps it to 0 through fullWidth; for example hp 50 of 200 on an
      // 80-pixel bar gives 20. A maxHp of 0 throws, which gives width 0.
      int scaled = this.hp * fullWidth / this.maxHp;
      barWidth = scaled <= fullWidth ? scaled : fullWidth;
    } catch (Exception e) {
      barWidth = 0;
      GameUtil.handleError();
    }
    return barWidth < 0 ? 0 : barWidth;
  }

  public final int countUnboundSpecialItems(int unusedId, boolean unusedFlag) {
    int total = 0;
    // Sums getEnchantLevel over unequipped items with template 160, not a count of slots.
    for (int i = 0; i < this.inventory.length; i++) {
      if (this.inventory[i] != null && this.inventory[i].templateId == 160 && !this.inventory[i].equipped)
        total += this.inventory[i].getEnchantLevel();
    }
    return total;
  }

  @Override
  public final void draw2(GameCanvas canvas) {
    try {
      // Draws only while GameUtil.isPlayableScreen is false; other players are also hidden when
      // config flag 10 is set.
      if (!GameUtil.isPlayableScreen()) {
        if (isLocalPlayer()) {
          drawBody(canvas);
        } else if (!ConfigStore.getInstance().isFlagSet(10)) {
          drawBody(canvas);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public final void onInteract(MapObject other) {
    // Turns only when actions are not blocked.
    if (!isActionBlocked())
      faceToward(other);
  }

  public final void sendSkillUse(MapObject other, Spell spell) {
    try {
      if (isLocalPlayer()) {
        // Syncs the position first so the skill packet follows the latest move.
        syncPosition();
        // Player targets go in a type-20 packet with the priority as an int; anything else goes in
        // type 61 with a short priority, omitted when there is no target.
        if (other != null && other instanceof Player) {
          Packet packet = new Packet((byte) 20);
          packet.writeShort(spell.dataIndex);
          packet.writeInt(other.priority);
          packet.send();
        } else {
          Packet packet = new Packet((byte) 61);
          packet.writeShort(spell.dataIndex);
          if (other != null)
            packet.writeShort(other.priority);
          packet.send();
        }
      }
    } catch (Exception e) {
      GameUtil.handleError();
    }
  }

  public final void readFullState(Packet packet) throws IOException {
    // Resets effects and item arrays before reading; inventory and reserve stay null here, so code
    // that loops over inventory needs readWorldState to have run.
    this.effects.clear();
    this.inventory = null;
    this.reserve = null;
    this.equipped = new Item[16];
    this.storage = new Item[16];
    this.quickSlots = new Item[3];
    this.state4 = packet.readByte();
    this.name = packet.readString();
    this.mapLayer = packet.readByte();
    this.gender = packet.readByte();
    this.jobClass = packet.readByte();
    this.faceStyle = packet.readByte();
    this.hairStyle = packet.readByte();
    // The speed arrives scaled by 100 and is truncated: 350 becomes 3.
    this.moveSpeed = (short) (packet.readShort() / 100);
    this.hp = packet.readInt();
    this.maxHp = packet.readInt();
    this.mp = packet.readInt();
    this.maxMp = packet.readInt();
    this.experience = packet.readLong();
    this.posX = this.displayX = packet.readShort();
    this.posY = this.displayY = packet.readShort();
    this.mood = packet.readByte();
    // Each of the three items is always read to keep the stream in step, but kept only when its
    // templateId is zero or more.
    Item primary = new Item();
    primary.readFrom(packet);
    if (primary.templateId >= 0)
      this.equipped[1] = primary;
    Item ride = new Item();
    ride.readFrom(packet);
    if (ride.templateId >= 0) {
      this.equipped[10] = ride;
      // A mount read here starts at readiness 50, so isRiding holds at once.
      this.chargeLevel = 50;
    }
    Item accessory = new Item();
    accessory.readFrom(packet);
    if (accessory.templateId >= 0)
      this.equipped[12] = accessory;
    setSize(30, 60);
    // A player sent as dead takes the read position as its spawn point.
    if (this.state4 == 4)
      rememberSpawn();
    byte count = packet.readByte();
    for (int i = 0; i < count; i++) {
      // Constructor arguments are read left to right, fixing the order: short, int, long, int.
      TimedBar effect = new TimedBar(packet.readShort(), packet.readInt(), packet.readLong(), packet.readInt(), this);
      this.effects.add(effect);
    }
  }

  public final void faceToward(Spawner point) {
    int distX = GameUtil.absDiff(this.posX, point.posX);
    int distY = GameUtil.absDiff(this.posY, point.posY);
    // Within 20 on both axes the direction only flips when it points straight away: facing up with
    // the point below turns down, facing down with it above turns up, and a horizontal flip
    // happens only when y is equal.
    if (GameUtil.chebyshevDistance(this.posX, this.posY, point.posX, point.posY) < 20) {
      if (this.posY < point.posY) {
        if (this.direction == 1)
          this.direction = 0;
        return;
      }
      if (this.posY <= point.posY) {
        if (this.posX < point.posX) {
          if (this.direction == 3)
            this.direction = 2;
          return;
        }
        if (this.posX > point.posX && this.direction == 2)
          this.direction = 3;
        return;
      }
      if (this.direction != 0)
        return;
    } else {
      // Farther away the dominant axis decides: for example a point 40 to the right and 10 below
      // gives direction 2. Equal distances leave the direction unchanged.
      if (distX > distY) {
        if (point.posX > this.posX) {
          this.direction = 2;
          return;
        }
        this.direction = 3;
        return;
      }
      if (distY <= distX)
        return;
      if (point.posY > this.posY) {
        this.direction = 0;
        return;
      }
    }
    this.direction = 1;
  }

  public final void useSkill(Spell spell, MapObject other) {
    try {
      // Another player's pending step is dropped so the skill starts from where it stands; the
      // indexOf result is discarded.
      if (!isLocalPlayer() && this.target != null) {
        this.waypoints.indexOf(this.target, 0);
        this.target = null;
      }
      // Nothing happens while blocked or already in state 3, which keeps a second skill from
      // starting over a running one.
      if (!isActionBlocked() && this.state4 != 3) {
        if (spell != null) {
          if (spell.isReady(this)) {
            stopMoving();
            onInteract(other);
            // Skill 28 needs a target: within 50 it acts at once, beyond 50 it starts a chase. The
            // chase is refused while dead or with effect slot 12, 35, 36 or 38. Only this branch
            // sends the skill packet here.
            if (spell.dataIndex == 28) {
              if (other == null)
                return;
              int distance = GameUtil.chebyshevDistance(this.posX, this.posY, other.posX, other.posY);
              if (distance > 50) {
                boolean blocked = isIncapacitated();
                if (!blocked) {
                  for (int i = 0; i < this.effects.size(); i++) {
                    int type = ((TimedBar) this.effects.elementAt(i)).slot;
                    if (type == 12 || type == 35 || type == 36 || type == 38) {
                      blocked = true;
                      break;
                    }
                  }
                }
                if (blocked)
                  return;
              }
              if (distance <= 50) {
                this.action = new PursuitEffect(spell, this.direction, this, other);
              } else {
                this.chase = new PursuitCommand(this, other, spell);
              }
              sendSkillUse(other, spell);
            } else {
              this.action = new PursuitEffect(spell, this.direction, this, other);
            }
            // Commits the skill: state 3, cooldown started and mount readiness reset to -1, which
            // also dismounts.
            this.state4 = 3;
            spell.startCooldown();
            this.chargeLevel = -1;
            // The sound plays for the local player always, and for others only when their bounds
            // overlap the view rectangle.
            if (isLocalPlayer() || !isLocalPlayer() && GameUtil.rectsOverlap(copy(), getTop(), getRight(), this.posY, GameData.getInstance().offsetX, GameData.getInstance().offsetY,
                GameData.getInstance().viewWidth, GameData.getInstance().viewHeight))
              SoundManager.getInstance().playSecondSound();
          }
        } else {
          GameData.getInstance().getScreen().showStatus(Strings.noTargetMessage, -2560);
        }
      }
    } catch (Exception e) {
      GameUtil.handleError();
    }
  }

  public final void beginRespawn(String message) {
    // An empty message leaves the old status text in place.
    PacketHandler.getInstance().autoMove = false;
    if (message.length() > 0)
      PacketHandler.statusText = message;
    // State 5 starts the return flight; movePhase 0 begins with the lift toward the point above
    // the spawn.
    this.state4 = 5;
    this.frameIndex = 0;
    this.movePhase = 0;
    this.target = null;
    this.waypoints.clear();
    this.chargeLevel = -1;
  }

  public final boolean redirectIfBlocked(int x, int y, short speed) {
    boolean redirected;
    // When contains(x, y) is false, the target becomes the nearest road point at half speed, e.g.
    // 3 for speed 6. The method returns true even when no road point is found, so callers never
    // set their own step then.
    if (!contains(x, y)) {
      Position nearest = findNearestPoint(Position.of(this.posX, this.posY));
      if (nearest != null)
        this.target = new Spawner(nearest.posX, nearest.posY, speed / 2);
      redirected = true;
    } else {
      redirected = false;
    }
    return redirected;
  }

  public final boolean isInventoryFull(FloatingItem dropped) {
    boolean full = false;
    // Full only when every slot holds an item and none of them stacks with the dropped item's
    // template; a null drop checks for empty slots only.
    for (int i = 0; i < this.inventory.length; i++) {
      Item item = this.inventory[i];
      if (item == null || dropped != null && dropped.item.templateId == item.templateId && item.getTemplate().stackable)
        return full;
    }
    full = true;
    return full;
  }

  @Override
  public final int getRight() {
    // Right edge: posX plus half the width.
    return this.posX + this.width / 2;
  }

  public final int mpBarWidth(int fullWidth) {
    int barWidth;
    try {
      // Same scaling and clamping as hpBarWidth, using mp and maxMp.
      int scaled = this.mp * fullWidth / this.maxMp;
      barWidth = scaled <= fullWidth ? scaled : fullWidth;
    } catch (Exception e) {
      barWidth = 0;
      GameUtil.handleError();
    }
    return barWidth < 0 ? 0 : barWidth;
  }

  public final void moveToPoint(int x, int y) {
    if (PacketHandler.getInstance().getMapTile().kind == 10) {
      // Area on map type 10 where a move request is ignored.
      Polygon area = new Polygon();
      area.vertices = new Position[5];
      area.vertices[0] = new Position();
      area.vertices[0].set(481, 674);
      area.vertices[1] = new Position();
      area.vertices[1].set(1029, 395);
      area.vertices[2] = new Position();
      area.vertices[2].set(1029, 446);
      area.vertices[3] = new Position();
      area.vertices[3].set(489, 705);
      area.vertices[4] = new Position();
      area.vertices[4].set(481, 674);
      // The polygon closes by repeating its first vertex.
      if (area.contains(x, y))
        return;
    }
    // Hands the point to PathPlanner on the current map; followPath in update then feeds the
    // steps.
    if (!isActionBlocked()) {
      stopMoving();
      PathPlanner.setTarget(PacketHandler.getInstance().mapId, x, y);
    }
  }

  public final void readWorldState(Packet packet) throws IOException {
    int i = 0;
    // Clears effects first; the fields below must be read exactly in the sender's order.
    this.effects.clear();
    this.priority = packet.readInt();
    this.name = packet.readString();
    this.gender = packet.readByte();
    this.mapLayer = packet.readByte();
    this.subClass = packet.readByte();
    this.jobClass = packet.readByte();
    this.faceStyle = packet.readByte();
    this.hairStyle = packet.readByte();
    this.skillPoints = packet.readInt();
    this.moveSpeed = (short) (packet.readShort() / 100);
    this.hp = packet.readInt();
    this.maxHp = packet.readInt();
    this.mp = packet.readInt();
    this.maxMp = packet.readInt();
    this.experience = packet.readLong();
    this.strength = packet.readInt();
    this.vitality = packet.readInt();
    this.dexterity = packet.readInt();
    this.wisdom = packet.readInt();
    // These read values go into shared PacketHandler fields rather than this player.
    PacketHandler.getInstance().activeIndex = packet.readShort();
    PacketHandler.getInstance().subState = packet.readByte();
    PacketHandler.getInstance().currentName = packet.readUnsignedShort();
    this.weight = packet.readInt();
    PacketHandler.getInstance().refreshSlots();
    // The inventory length comes from the packet. readItemSlots later writes into it by sortIndex,
    // so every index must be below this length.
    this.inventory = new Item[packet.readShort()];
    // Quick slots are read in a short form of templateId, equipped and sortIndex; the sortIndex
    // byte must be 0 to 2.
    Item[] slots = this.quickSlots;
    for (int j = 0; j < slots.length; j++)
      slots[j] = null;
    byte quickCount = packet.readByte();
    for (int j = 0; j < quickCount; j++) {
      Item item = new Item();
      item.templateId = packet.readShort();
      item.equipped = packet.readBoolean();
      item.sortIndex = packet.readByte();
      slots[item.sortIndex] = item;
    }
    // Worn items, storage and inventory come in that order in the stream.
    readWornItems(packet, this.equipped);
    readWornItems(packet, this.storage);
    readItemSlots(packet, this.inventory);
    // A mount read here makes the player ridable at once.
    if (this.equipped[10] != null)
      this.chargeLevel = 50;
    byte effectCount = packet.readByte();
    for (int j = 0; j < effectCount; j++) {
      TimedBar effect = new TimedBar(packet.readShort(), packet.readInt(), packet.readLong(), packet.readInt(), this);
      this.effects.add(effect);
    }
    // Each shared list is cleared before its count and entries are read, so the server's lists
    // replace the old ones.
    PacketHandler.getInstance().foes.clear();
    short rewardCount = packet.readShort();
    for (int j = 0; j < rewardCount; j++) {
      SaveRecord reward = new SaveRecord();
      reward.read(packet);
      PacketHandler.getInstance().foes.add(reward);
    }
    PacketHandler.getInstance().attachments.clear();
    short sortCount = packet.readShort();
    for (int j = 0; j < sortCount; j++) {
      SortEntry entry = new SortEntry();
      entry.label = packet.readString();
      entry.priority = packet.readByte();
      entry.highlight = packet.readBoolean();
      PacketHandler.getInstance().attachments.add(entry);
    }
    PacketHandler.getInstance().heroes.clear();
    short namedCount = packet.readShort();
    for (; i < namedCount; i++) {
      NamedEntry entry = new NamedEntry();
      entry.name = packet.readString();
      entry.directory = packet.readBoolean();
      PacketHandler.getInstance().heroes.add(entry);
    }
    readSkills(packet);
    // Transient movement and drawing lists are cleared last, so update rebuilds drawables on its
    // next run.
    this.commands.clear();
    this.trailPoints.clear();
    this.waypoints.clear();
    this.drawables.clear();
  }

  public final void readSkills(Packet packet) throws IOException {
    // shops[1] is the default skill when no read spell matches the selected id.
    this.currentSkill = GameData.getInstance().shops[1].copy();
    short selectedId = packet.readShort();
    PacketHandler.getInstance().skills = new Spell[packet.readShort()];
    for (int i = 0; i < PacketHandler.getInstance().skills.length; i++) {
      short templateIndex = packet.readShort();
      Spell spell = GameData.getInstance().shops[templateIndex].copy();
      PacketHandler.getInstance().skills[i] = spell;
      if (selectedId == spell.dataIndex)
        this.currentSkill = spell;
    }
    // Sorting happens after the selection, so currentSkill keeps pointing at the chosen spell
    // while array positions change.
    Arrays.sort(PacketHandler.getInstance().skills, Spell.ORDER_ASCENDING);
  }

  // Pixel position of the item's cell in a grid of 9 columns and 32-pixel cells.
  public final int[] findItemCell(int templateId) {
    // Example: slot 11 is column 2, row 1, so the cell is {64, 32}; null when no slot holds the
    // template.
    int[] cell;
    for (int i = 0; i < getInstance().inventory.length; i++) {
      if (this.inventory[i] != null && this.inventory[i].templateId == templateId) {
        cell = new int[] { i % 9 << 5, i / 9 << 5 };
        return cell;
      }
    }
    cell = null;
    return cell;
  }

  @Override
  public final int getTop() {
    // A dead or returning player counts as half height: posY 200 with height 60 gives 170 instead
    // of 140.
    return isIncapacitated() ? this.posY - this.height / 2 : this.posY - this.height;
  }

  public final Item findItem(int templateId) {
    // Returns the first matching slot in inventory order.
    for (int i = 0; i < this.inventory.length; i++) {
      Item item = this.inventory[i];
      if (item != null && item.templateId == templateId)
        return item;
    }
    return null;
  }

  @Override
  public final int getBottom() {
    return this.posY;
  }

  public final int countItem(int templateId) {
    // Adds each matching item's getEnchantLevel rather than counting slots.
    int total = 0;
    for (int i = 0; i < this.inventory.length; i++) {
      if (this.inventory[i] != null && this.inventory[i].templateId == templateId)
        total += this.inventory[i].getEnchantLevel();
    }
    return total;
  }

  @Override
  public final String getName() {
    // getLevel walks the experience table on each call.
    return this.name + " (Lv " + getLevel() + ")";
  }

  public final boolean hasEffect(int effectId) {
    boolean found = false;
    // Matches on the effect info id, not on the slot value used elsewhere.
    for (int i = 0; i < this.effects.size(); i++) {
      if (((TimedBar) this.effects.elementAt(i)).getInfo().id == effectId) {
        found = true;
        break;
      }
    }
    return found;
  }

  @Override
  public final String getSummary() {
    return this.hp + "/" + this.maxHp;
  }

  @Override
  public final String getKind() {
    return this.mp + "/" + this.maxMp;
  }

  public final void showHitEffect() {
    // The effect goes into commands, which updateCommands animates and drops once expired.
    this.commands.addElement(new SkillEffect(81, getCenterX(), getCenterY()));
  }

  public final void stopMoving() {
    // A pending action keeps state 3 and the target; otherwise the state goes idle and the target
    // is dropped. Waypoints are left as they are.
    if (this.action != null) {
      this.state4 = 3;
    } else {
      this.state4 = 0;
      this.target = null;
    }
  }

  public final int getAccessoryLevel() {
    // Example: an accessory with templateId 125 gives 2; no accessory gives 0.
    return this.equipped[12] != null ? this.equipped[12].templateId - 123 : 0;
  }

  public final void clearWaypoints() {
    // Stops the singleton, so waypoints of another player are cleared but that player keeps
    // walking.
    this.waypoints.removeAllElements();
    getInstance().stopMoving();
  }

  /** A shop mode has been applied: the name bar shows the open shop. */
  public final boolean hasOpenShop() {
    return this.shopMode >= 0;
  }

  public final boolean isLocalPlayer() {
    // Identity with the singleton via equals.
    return getInstance().equals(this);
  }

  public final int getLevel() {
    // Each table entry is the experience needed for the next level and is subtracted in turn. For
    // example with entries 100 and 200, 250 experience passes the first (150 left) but not the
    // second, giving level 1; the level never exceeds the table length.
    long remaining = this.experience;
    int level = 0;
    for (; level < GameData.getInstance().longTableE.length && remaining >= GameData.getInstance().longTableE[level]; remaining -= GameData.getInstance().longTableE[level], level++) {}
    return level;
  }

  public final void update() {
    // placeAt returning true ends the bubble, which is then dropped.
    if (this.speechBubble != null && this.speechBubble.placeAt(getCenterX(), this.posY - this.height - 6))
      this.speechBubble = null;
    int now = GameUtil.nowSeconds();
    if (this.idleDeadline < now)
      this.idleTicks = 0;
    // Zero hp outside states 4 and 5 starts death once; the local player then asks for a revive.
    if (this.hp <= 0 && this.state4 != 4 && this.state4 != 5) {
      rememberSpawn();
      if (isLocalPlayer())
        requestRevive();
    } else if (this.action != null) {
      this.state4 = 3;
    } else if (this.target != null && this.state4 <= 2) {
      // a hit (resetState: state 1) does not end a walk, or a walk to a tapped NPC stopped for good
      this.state4 = 2;
    }
    if (isLocalPlayer()) {
      // Thresholds are percentages: with 30 and maxHp 1000, hp below 300 uses an item unless
      // effect id 6 is active. The mp check works the same with effect id 7.
      if (ShopMenu.getInstance().getHpThreshold() > 0 && this.hp < (int) (this.maxHp * (ShopMenu.getInstance().getHpThreshold() / 100.0F)) && !hasEffect(6))
        PacketHandler.getInstance().useBestItem();
      if (ShopMenu.getInstance().getMpThreshold() > 0 && this.mp < (int) (this.maxMp * (ShopMenu.getInstance().getMpThreshold() / 100.0F)) && !hasEffect(7))
        PacketHandler.getInstance().useBestCharm();
      if (ShopMenu.getInstance().isAutoBuffOn() && !hasEffect(0)) {
        PacketHandler world = PacketHandler.getInstance();
        // world.count works as the auto-use cooldown and must be zero or less before another item
        // is used.
        if (world.count <= 0 && !getInstance().isIncapacitated() && !getInstance().hasEffect(0)) {
          Vector candidates = new Vector<>();
          for (int i = 0; i < getInstance().inventory.length; i++) {
            if (getInstance().inventory[i] != null && getInstance().inventory[i].getTemplate().subtype == 24)
              candidates.add(getInstance().inventory[i]);
          }
          // The first candidate in Item.itemOrder whose level requirement is met gets used.
          // potionCooldown 50 keeps the next auto use from firing right away.
          Collections.sort(candidates, Item.itemOrder);
          int i = 0;
          while (true) {
            if (i >= candidates.size()) {
              candidates.size();
              break;
            }
            Item item = (Item) candidates.elementAt(i);
            if (item.getTemplate().levelRequirement <= getInstance().getLevel()) {
              world.count = 50;
              PacketHandler.sendPacket(item);
              break;
            }
            i++;
          }
        }
      }
    }
    // Status flags are rebuilt from scratch every update, so an expired effect clears its flag at
    // once.
    this.isSleeping = false;
    this.isBlessed = false;
    this.isPoisoned = false;
    this.isStunned = false;
    boolean immobilized = false;
    for (int i = 0; i < this.effects.size(); i++) {
      TimedBar effect = (TimedBar) this.effects.elementAt(i);
      switch (effect.slot) {
        case 8:
          this.isStunned = true;
          break;
        case 9:
          this.isPoisoned = true;
          break;
        case 10:
          this.isBlessed = true;
          break;
        case 12:
        case 35:
        case 36:
          immobilized = true;
          break;
        case 38:
          this.isSleeping = true;
          if (this.savedFrame == -1)
            this.savedFrame = this.frameIndex;
          immobilized = true;
          break;
        default:
          break;
      }
      effect.update(this);
    }
    if (!this.isSleeping)
      this.savedFrame = -1;
    // Immobilizing effects drop the path so walking cannot resume when they end.
    if (immobilized) {
      this.target = null;
      this.waypoints.clear();
    }
    // Walking uses rows 3 to 5 and idle uses rows 0 to 2. Directions 2 and 3 share a row, and
    // dirty (set for direction 2) mirrors it.
    if (this.state4 != 0 && !immobilized) {
      if (this.state4 == 2) {
        if (this.direction == 0) {
          this.animState = 3;
        } else if (this.direction == 1) {
          this.animState = 4;
        } else if (this.direction == 3) {
          this.animState = 5;
        } else if (this.direction == 2) {
          this.animState = 5;
        }
      }
    } else if (this.direction == 0) {
      this.animState = 0;
    } else if (this.direction == 1) {
      this.animState = 1;
    } else if (this.direction == 3) {
      this.animState = 2;
    } else if (this.direction == 2) {
      this.animState = 2;
    }
    // Drawables are rebuilt in layer-adding order: body, then weapon glow, weapon, slot-14 item,
    // accessory and mount.
    this.drawables.removeAllElements();
    if (this.respawnTimer > 0)
      this.respawnTimer--;
    this.drawables.addAll(buildAnimationList());
    if (this.equipped[1] != null) {
      // Upgrade level 12 and up adds a glow picked by class, gender and riding; class 0 gets none.
      if (this.equipped[1].upgradeLevel >= 12) {
        Animation glow = null;
        switch (this.jobClass) {
          case 1:
            glow = this.gender == 0 ? isRiding() ? GameData.getInstance().rows[170].copy() : GameData.getInstance().rows[160].copy()
                : isRiding() ? GameData.getInstance().rows[167].copy() : GameData.getInstance().rows[155].copy();
            break;
          case 2:
            glow = this.gender == 0 ? isRiding() ? GameData.getInstance().rows[169].copy() : GameData.getInstance().rows[161].copy()
                : isRiding() ? GameData.getInstance().rows[168].copy() : GameData.getInstance().rows[156].copy();
            break;
          case 3:
            glow = isRiding() ? GameData.getInstance().rows[173].copy() : GameData.getInstance().rows[163].copy();
            break;
          case 4:
            glow = this.gender == 0 ? isRiding() ? GameData.getInstance().rows[166].copy() : GameData.getInstance().rows[162].copy()
                : isRiding() ? GameData.getInstance().rows[165].copy() : GameData.getInstance().rows[159].copy();
            break;
          case 5:
            glow = isRiding() ? GameData.getInstance().rows[172].copy() : GameData.getInstance().rows[158].copy();
            break;
          default:
            break;
        }
        if (glow != null)
          this.drawables.addElement(glow);
      }
      // The weapon animation zone comes from the template's agility for gender-0 classes other
      // than 0 and 3, and from strength otherwise.
      if (this.gender == 0 && this.jobClass != 3 && this.jobClass > 0) {
        addAnimation(this.equipped[1].getTemplate().agility);
      } else {
        addAnimation(this.equipped[1].getTemplate().strength);
      }
    }
    // A slot-14 item with a non-negative strength adds a zone offset by jobClass + 1 for most
    // cases, or by gender for class 0 and for gender-0 classes 1, 2 and 4.
    if (this.equipped[14] != null && this.equipped[14].getTemplate().strength >= 0) {
      if (this.jobClass != 0 && (this.gender != 0 || this.jobClass != 0 && this.jobClass != 1 && this.jobClass != 2 && this.jobClass != 4)) {
        addAnimation(this.equipped[14].getTemplate().strength + (this.jobClass + 1));
      } else {
        addAnimation(this.equipped[14].getTemplate().strength + this.gender);
      }
    }
    // Class 0 shows no accessory; gender-0 classes 1, 2 and 4 take its agility zone, the rest its
    // strength zone offset by jobClass - 1.
    if (this.equipped[12] != null && this.jobClass != 0) {
      if (this.gender == 0 && (this.jobClass == 0 || this.jobClass == 1 || this.jobClass == 2 || this.jobClass == 4)) {
        addAnimation(this.equipped[12].getTemplate().agility);
      } else {
        addAnimation(this.equipped[12].getTemplate().strength + (this.jobClass - 1));
      }
    }
    if (isRiding())
      GameData.getInstance().animationSets[this.equipped[10].getTemplate().strength].addAnimations(this.drawables, 0);
    // Another player with queued waypoints but not walking takes one step here, which also pulls
    // the next waypoint into target.
    if (!isLocalPlayer() && this.waypoints.size() > 0 && this.state4 != 2)
      moveAlongPath();
    boolean moved;
    switch (this.state4) {
      // Idle: keeps the position synced, loops the idle animation and pushes the player out of the
      // hero area to a free spot.
      case 0:
        syncPosition();
        this.stateTimer++;
        if (this.stateTimer >= GameData.getInstance().tileData[this.animState].length)
          this.stateTimer = 0;
        this.frameIndex = GameData.getInstance().tileData[this.animState][this.stateTimer];
        if (PacketHandler.getInstance().hero != null && PacketHandler.getInstance().hero.contains(this.posX, this.posY)) {
          Position free = PacketHandler.getInstance().hero.findFreeSpot(this.posX, this.posY);
          this.posX = free.posX;
          this.posY = free.posY;
        }
        this.displayX = this.posX;
        this.displayY = this.posY;
        moved = false;
        break;
      case 1:
        moved = false;
        break;
      // Walking steps only while not immobilized; moved reports whether a move packet should be
      // flagged.
      case 2:
        if (!immobilized) {
          moved = moveAlongPath();
          break;
        }
        stopMoving();
        moved = false;
        break;
      // Acting: a queued target takes priority over the action, and with neither the state falls
      // back through stopMoving.
      case 3:
        syncPosition();
        if (this.queuedTarget != null) {
          this.target = this.queuedTarget;
          this.queuedTarget = null;
          moveAlongPath();
        } else if (this.action != null) {
          this.action.execute();
        } else {
          stopMoving();
        }
        this.displayX = this.posX;
        this.displayY = this.posY;
        moved = false;
        break;
      // Dead: holds the spawn point and clears the local player's pending auto-travel.
      case 4:
        this.posX = this.spawnX;
        this.posY = this.spawnY;
        if (isLocalPlayer())
          PacketHandler.getInstance().pendingAction = null;
        this.displayX = this.posX;
        this.displayY = this.posY;
        moved = false;
        break;
      case 5:
        // Phase 0 moves a quarter of the remaining distance per axis, at least 1, toward the point
        // 60 above the spawn. For example (100, 200) with spawn (140, 200): target y 140, steps 10
        // and 15, new position (110, 185).
        if (this.movePhase == 0) {
          int liftY = this.spawnY - 60;
          int distX = GameUtil.abs(this.spawnX - this.posX);
          int distY = GameUtil.abs(liftY - this.posY);
          this.stepX = distX / 4;
          this.stepY = distY / 4;
          if (this.stepX <= 0)
            this.stepX = 1;
          if (this.stepY <= 0)
            this.stepY = 1;
          if (this.posX > this.spawnX) {
            this.posX -= this.stepX;
          } else if (this.posX < this.spawnX) {
            this.posX += this.stepX;
          }
          if (this.posY > liftY) {
            this.posY -= this.stepY;
          } else if (this.posY < liftY) {
            this.posY += this.stepY;
          }
          if (this.posX == this.spawnX && this.posY == liftY) {
            this.movePhase = 1;
            this.stepY = 0;
          }
        } else {
          // Phase 1 falls with speed 0, 1, 2 and so on, clamped to spawnY; landing sets
          // respawnTimer 10 and state 4, adds the landing sprite and asks for a revive for the
          // local player.
          this.posY += this.stepY;
          this.stepY++;
          if (this.posY > this.spawnY)
            this.posY = this.spawnY;
          if (this.posX == this.spawnX && this.posY == this.spawnY) {
            this.respawnTimer = 10;
            this.state4 = 4;
            PacketHandler.getInstance().effects3.addElement(new AnimatedSprite2(143, getCenterX(), this.posY - 20));
            if (isLocalPlayer())
              getInstance().requestRevive();
          }
        }
        if (this.spawnX == this.posX)
          this.displayX = this.posX;
        this.displayY = (short) (this.posY + 50);
        if (this.displayY > this.spawnY)
          this.displayY = this.spawnY;
        moved = false;
        break;
      case 6:
        this.displayX = this.posX;
        this.displayY = this.posY;
        moved = false;
        break;
      default:
        moved = false;
        break;
    }
    // Path following runs every update, so a planned path keeps feeding steps even in states that
    // do not walk.
    PathPlanner.followPath();
    if (isLocalPlayer())
      PositionSync.sendMove(moved);
    // dirty marks direction 2, the mirrored sideways facing used by the drawing code.
    if (this.direction == 2) {
      this.dirty = true;
    } else {
      this.dirty = false;
    }
    updateCommands();
    // After-images fade on every update; each removes itself once invisible.
    for (int i = this.afterImages.size() - 1; i >= 0; i--)
      ((TimedEffect) this.afterImages.elementAt(i)).tick();
    if (this.chase != null) {
      this.chargeLevel = -1;
      // execute returning false ends the chase, and the final position is synced.
      if (!this.chase.execute()) {
        this.chase = null;
        syncPosition();
      }
    }
    // After more than 5000 ms without a move, a queued point equal to the current position becomes
    // the target, then the queue is cleared; either coordinate being 0 disables this.
    if (isLocalPlayer() && GameUtil.now() - PacketHandler.getInstance().lastMoveTime > 5000L && PacketHandler.getInstance().queuedX != 0 && PacketHandler.getInstance().queuedY != 0
        && PacketHandler.getInstance().queuedX == this.posX && PacketHandler.getInstance().queuedY == this.posY) {
      this.target = new Spawner(PacketHandler.getInstance().queuedX, PacketHandler.getInstance().queuedY, this.moveSpeed);
      PacketHandler world = PacketHandler.getInstance();
      PacketHandler.getInstance().queuedY = 0;
      world.queuedX = 0;
    }
    // Other players on map type 7 with faceStyle 0 and no path are snapped to the first spot
    // unless they already stand on one of the seven.
    if (!isLocalPlayer() && PacketHandler.getInstance().getMapTile().kind == 7 && this.faceStyle == 0 && this.waypoints.size() == 0 && this.target == null) {
      // Fixed spots that other players on map type 7 are kept on.
      short[][] spots = { { 528, 668 }, { 604, 631 }, { 696, 585 }, { 783, 542 }, { 869, 499 }, { 943, 462 }, { 994, 437 } };
      boolean onSpot = false;
      for (int i = 0; i < 7; i++) {
        short spotX = spots[i][0];
        short spotY = spots[i][1];
        if (spotX == this.posX && spotY == this.posY) {
          onSpot = true;
          break;
        }
      }
      if (!onSpot) {
        short[] first = spots[0];
        stopMoving();
        this.posX = this.displayX = first[0];
        this.posY = this.displayY = first[1];
      }
      return;
    }
  }

  /**
   * Dead (state 4) or on the way back to the spawn (state 5).
   */
  public final boolean isIncapacitated() {
    return this.state4 == 4 || this.state4 == 5;
  }

  public final boolean isRiding() {
    // Riding needs to be alive, untransformed, to have a mount in slot 10 and readiness at least
    // 50.
    return !isIncapacitated() && !isTransformed() && this.equipped[10] != null && this.chargeLevel >= 50;
  }

  /** The local player is walking on an auto-travel (its next leg is set once this one ends). */
  public final boolean hasPendingAction() {
    return isLocalPlayer() && PacketHandler.getInstance().pendingAction != null && this.target != null;
  }

  public final void requestRevive() {
    // With auto revive off, the dialog opens at most once every 3000 ms; with it on and both
    // wisdom and dexterity zero, auto revive is turned off instead of sending the revive packet.
    if (!ShopMenu.getInstance().isAutoReviveOn()) {
      if (GameUtil.now() - this.lastReviveDialogTime > 3000L) {
        this.lastReviveDialogTime = GameUtil.now();
        PacketHandler.getInstance().pushScreen(new MainMenu(PacketHandler.getInstance()));
      }
    } else if (getInstance().wisdom == 0 && getInstance().dexterity == 0) {
      if (ShopMenu.getInstance().isAutoReviveOn())
        ShopMenu.getInstance().disableAutoRevive();
    } else {
      new Packet((byte) 49).send();
    }
  }

  public final boolean moveLeft() {
    boolean handled = false;
    // Any arrow press cancels auto-travel and auto-move; a dead player presses to request a
    // revive.
    PacketHandler.getInstance().pendingAction = null;
    PacketHandler.getInstance().autoMove = false;
    if (getInstance().state4 == 4) {
      getInstance().requestRevive();
    } else if (this.action == null && !isActionBlocked()) {
      getInstance().stopMoving();
      // The first press only turns to face left; a press while already facing left steps moveSpeed
      // to the left, e.g. from x 100 with speed 5 to 95. Returns false when the step was
      // redirected to a road point or the player is busy.
      if (this.direction != 3) {
        this.direction = 3;
        handled = true;
      } else {
        this.state4 = 2;
        PacketHandler.getInstance().input.setEnabled(true);
        Spawner step = new Spawner((short) (this.posX - this.moveSpeed), this.posY, this.moveSpeed, this.moveSpeed);
        if (!redirectIfBlocked(step.posX, step.posY, this.moveSpeed)) {
          this.target = step;
          handled = true;
        }
      }
    }
    return handled;
  }

  public final boolean moveRight() {
    boolean handled = false;
    PacketHandler.getInstance().pendingAction = null;
    PacketHandler.getInstance().autoMove = false;
    if (getInstance().state4 == 4) {
      getInstance().requestRevive();
    } else if (this.action == null && !isActionBlocked()) {
      getInstance().stopMoving();
      // Same as moveLeft toward the right (direction 2, x plus moveSpeed).
      if (this.direction != 2) {
        this.direction = 2;
        handled = true;
      } else {
        this.state4 = 2;
        PacketHandler.getInstance().input.setEnabled(true);
        Spawner step = new Spawner((short) (this.posX + this.moveSpeed), this.posY, this.moveSpeed, this.moveSpeed);
        if (!redirectIfBlocked(step.posX, step.posY, this.moveSpeed)) {
          this.target = step;
          handled = true;
        }
      }
    }
    return handled;
  }

  public final boolean moveUp() {
    boolean handled = false;
    PacketHandler.getInstance().pendingAction = null;
    PacketHandler.getInstance().autoMove = false;
    if (getInstance().state4 == 4) {
      getInstance().requestRevive();
    } else if (this.action == null && !isActionBlocked()) {
      getInstance().stopMoving();
      // Same as moveLeft upward (direction 1, y minus moveSpeed).
      if (this.direction != 1) {
        this.direction = 1;
        handled = true;
      } else {
        this.state4 = 2;
        PacketHandler.getInstance().input.setEnabled(true);
        Spawner step = new Spawner(this.posX, (short) (this.posY - this.moveSpeed), this.moveSpeed, this.moveSpeed);
        if (!redirectIfBlocked(step.posX, step.posY, this.moveSpeed)) {
          this.target = step;
          handled = true;
        }
      }
    }
    return handled;
  }

  public final boolean moveDown() {
    boolean handled = false;
    PacketHandler.getInstance().pendingAction = null;
    PacketHandler.getInstance().autoMove = false;
    if (getInstance().state4 == 4) {
      getInstance().requestRevive();
    } else if (this.action == null && !isActionBlocked()) {
      getInstance().stopMoving();
      // Same as moveLeft downward (direction 0, y plus moveSpeed).
      if (this.direction != 0) {
        this.direction = 0;
        handled = true;
      } else {
        this.state4 = 2;
        PacketHandler.getInstance().input.setEnabled(true);
        Spawner step = new Spawner(this.posX, (short) (this.posY + this.moveSpeed), this.moveSpeed, this.moveSpeed);
        if (!redirectIfBlocked(step.posX, step.posY, this.moveSpeed)) {
          this.target = step;
          handled = true;
        }
      }
    }
    return handled;
  }
}
