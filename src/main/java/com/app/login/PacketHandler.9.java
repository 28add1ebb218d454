package com.app.login;
import com.game.screens.BufferCursor;
import com.game.screens.ItemScreen;
import com.game.menu.LoadingTipPanel;
import com.game.menu.MessageScreen2;
import com.game.menu.ProgressDialog;
import com.game.bubble.FloatingText;
import com.game.bubble.FloatingItem;
import com.game.bubble.SelectionBox;
import com.game.bubble.Enemy;
import com.game.bubble.AnimatedSprite;
import com.game.bubble.SkillEffect;
import com.game.bubble.MarkerSprite;
import com.game.bubble.Portal;
import com.game.bubble.Hero;
import com.game.bubble.PlayerNameBar;
import com.game.bubble.ObjectSprite;
import com.game.bubble.SpriteInfo;
import com.game.bubble.GameUtil;
import com.game.bubble.Notification;
import com.game.bubble.Player;
import com.game.bubble.PositionSync;
import com.game.bubble.AnimatedSprite2;
import com.game.bubble.TimedBar;
import com.game.bubble.SaveRecord;
import com.game.bubble.Cursor2;
import com.game.bubble.Projectile;
import com.game.bubble.PathPlanner;
import com.app.screen.VietKeyboard;
import com.e.network.GameData;
import com.ui.screen.MapObject;
import com.ui.screen.Position;
import com.ui.screen.ScreenManager;
import com.ui.ActionButton;
import com.ui.PanelItem;
import com.ui.RingMenu;
import java.util.Collections;
import java.util.Vector;

/**
 * The per-frame world screen: it tallies inventory, runs pending actions, builds and sorts the
 * draw list, checks the target and steers the session path.
 */
public final class PacketHandler extends ScreenManager {
   /**
    * Set when a trigger box fires, and checked before any box is tested. Being static, it is
    * shared by all instances.
    */
   public static boolean busy2 = false;
   private static PacketHandler instance = null;
   public ItemScreen menuHandler;
   public SpriteInfo[] slots;
   public int count;
   public int colCount;
   public int kind;
   public int cursorX2;
   public int cursorIndex;
   public boolean paused;
   public long elapsed;
   public boolean facingFlag = false;
   public short healthValue;
   public int armor;
   private boolean runWithScene = false;
   private int bufferA;
   private int bufferB;
   private int bufferC;
   private int respawnTimer;
   private boolean cutsceneActive = false;
   private RingMenu leftButton;
   private RingMenu friendButton;
   private RingMenu bottomPanel;
   private RingMenu sidePanel;
   private RingMenu toolPanel;
   private PanelItem playerState;
   private ActionButton backButton;
   private BufferCursor dialogBox;
   private int tickCounter;
   public long counter;
   public int level2;
   public short mapId;
   public short mapWidth;
   public short mapHeight;
   public short mapParam;
   public LoadingTipPanel activeScene;
   public ActionButton actionButton;
   private Vector deadEntities = new Vector<>();
   public Vector monsters;
   public Vector children;
   public Vector effects;
   private int activePanel;
   private int actionRange;
   public AnimatedSprite2 cursor;
   private AnimatedSprite2 defaultCursor;
   private int lastIndex;
   private int idleCountdown;
   public String title;
   public Vector removedNpcs;
   public Vector effects2;
   private boolean busy3 = false;
   public boolean busy = false;
   public boolean autoMove;
   public boolean dialogOpen;
   public int actionCount;
   public MapObject target;
   public int activeIndex;
   public int subState;
   public int subMode;
   public Cursor2 pendingAction;
   public Hero cursorX;
   public Hero cursorY;
   public int activeTurn;
   public Vector characters;
   private Vector effectList;
   public Vector cardSlots;
   public Vector actionList;
   public Vector effects3;
   public Vector particles;
   private Vector dropped;
   private Vector components;
   private Vector buffs;
   public Vector foes;
   public Vector attachments;
   public Vector history;
   private Vector bullets;
   public Vector auxList;

   @Override
   public final void update() {
      // Last stage reached, reported when the frame fails
      int step = 0;

      try {
         // The countdown only runs once it is below 1000. On dropping under 0 it parks at 1000
         // until something lowers it again. For example, a value of 3 goes 2, 1, 0, -1, then 1000
         // on the fourth frame.
         if (this.idleCountdown < 1000) {
            --this.idleCountdown;
            if (this.idleCountdown < 0) {
               this.idleCountdown = 1000;
            }
         }

         this.kind = 0;
         this.cursorIndex = 0;
         this.cursorX2 = 0;
         this.colCount = 0;

         try {
            for (int slot = 0; slot < Player.getInstance().inventory.length; ++slot) {
               if (Player.getInstance().inventory[slot] != null) {
                  // The else-if chain counts a slot into only the first total it matches, so the
                  // category 22 and 23 checks win over the item id checks. If one slot throws, the
                  // catch leaves the totals partly summed and the frame goes on.
                  if (Player.getInstance().inventory[slot].getDef().category == 22) {
                     this.colCount += Player.getInstance().inventory[slot].getQuantity();
                  } else if (Player.getInstance().inventory[slot].getDef().category == 23) {
                     this.cursorX2 += Player.getInstance().inventory[slot].getQuantity();
                  } else if (Player.getInstance().inventory[slot].itemId == this.activeTurn) {
                     this.cursorIndex += Player.getInstance().inventory[slot].getQuantity();
                  } else if (Player.getInstance().inventory[slot].itemId == 160) {
                     this.kind += Player.getInstance().inventory[slot].getQuantity();
                  }
               }
            }
         } catch (Exception e) {
            GameUtil.handleError();
         }

         // While a loading scene is up, the current panel is closed every frame. Progress advances
         // only on even updateCount values and stops at 95. Scene exceptions are swallowed.
         if (this.activeScene != null) {
            this.closeCurrentPanel();

            try {
               this.activeScene.update();
               if (GameData.getInstance().updateCount % 2 == 0 && this.activeScene.progress < 95) {
                  this.activeScene.advance();
               }
            } catch (Exception ignored) {
            }

            // Without runWithScene, the world is neither updated nor redrawn while a scene is
            // shown.
            if (!this.runWithScene) {
               return;
            }
         }

         // The panel closes only on the frame the timer reaches 0. At 0 nothing happens.
         if (this.respawnTimer > 0) {
            --this.respawnTimer;
            if (this.respawnTimer == 0) {
               this.closeCurrentPanel();
            }
         }

         // Fires once per cutscene: the flag is cleared when movement is cancelled.
         if (this.playerState != null && !this.playerState.isActive() && this.cutsceneActive) {
            this.cutsceneActive = false;
            Player.getInstance().cancelMovement();
         }

         // Only the first trigger box containing the player fires each frame. Setting the static
         // busy2 stops all further trigger checks until it is cleared.
         if (!busy2 && !this.paused) {
            for (int i = 0; i < this.dropped.size(); ++i) {
               SelectionBox box = (SelectionBox)this.dropped.elementAt(i);
               if (box != null) {
                  short playerX = Player.getInstance().posX;
                  short playerY = Player.getInstance().posY;
                  if (GameUtil.pointInRect(
                     box.boundX, box.boundY, box.boundWidth, box.boundHeight, playerX, playerY
                  )) {
                     PositionSync.sendMove(true);
                     PositionSync.sendInit();
                     busy2 = true;
                     this.beginCutscene();
                     break;
                  }
               }
            }
         }

         if (!(getCurrent() instanceof VietKeyboard) && VietKeyboard.current != null) {
            VietKeyboard.current.refresh();
         }

         step = 1;
         // The draw list (components) and the targetable list (bullets) are rebuilt from scratch
         // every frame. A target not re-added to bullets this frame fails the check further down.
         this.components.removeAllElements();
         this.bullets.removeAllElements();
         this.buffs.removeAllElements();
         // A target is dropped at once if it is an Enemy whose isDead() returns false, or a
         // FloatingItem holding item 224. Any other target survives only while it is still in one
         // of the four entity lists.
         if (this.target != null) {
            if ((!(this.target instanceof Enemy) || ((Enemy)this.target).isDead())
               && (!(this.target instanceof FloatingItem) || ((FloatingItem)this.target).item.itemId != 224)) {
               if (!this.actionList.contains(this.target)
                  && !this.characters.contains(this.target)
                  && !this.cardSlots.contains(this.target)
                  && !this.effectList.contains(this.target)) {
                  this.target = null;
               }
            } else {
               this.target = null;
            }
         }

         step = 3;
         if (!this.paused) {
            for (int i = 0; i < updateCurrent().dropped.size(); ++i) {
               SelectionBox box = (SelectionBox)updateCurrent().dropped.elementAt(i);
               if (box != null) {
                  box.update();
                  if (GameUtil.rectsOverlap(
                     box.getLeft(),
                     box.getTop(),
                     box.getRight(),
                     box.getBottom(),
                     GameData.getInstance().viewWidth,
                     GameData.getInstance().viewHeight,
                     GameData.getInstance().frame,
                     GameData.getInstance().tick
                  )) {
                     this.components.addElement(box);
                  }
               }
            }
         }

         // Dead entities refresh even while paused. Their bottom edge is posY.
         for (int i = 0; i < updateCurrent().deadEntities.size(); ++i) {
            ObjectSprite object = (ObjectSprite)updateCurrent().deadEntities.elementAt(i);
            if (object != null) {
               object.refreshAnimation();
               if (GameUtil.rectsOverlap(
                  object.getLeft(),
                  object.getTop(),
                  object.getRight(),
                  object.posY,
                  GameData.getInstance().viewWidth,
                  GameData.getInstance().viewHeight,
                  GameData.getInstance().frame,
                  GameData.getInstance().tick
               )) {
                  this.components.addElement(object);
               }
            }
         }

         step = 5;
         Player player = Player.getInstance();
         // Pending actions and player.update() run only while isIdle() holds. The player is still
         // drawn below.
         if (this.isIdle()) {
            if (this.pendingAction != null) {
               if (this.mapId == this.pendingAction.current) {
                  if (this.pendingAction.anchor >= 0) {
                     step = 51;
                     // Only the first sprite of the anchor kind is used: the break runs whether or
                     // not it was in range. In range, count picks an option index 0 to 4. For
                     // example, anchor 45 with count 25 sends 2. A count not listed sends nothing
                     // but still ends the pending action.
                     for (int i = 0; i < updateCurrent().cardSlots.size(); ++i) {
                        AnimatedSprite sprite = (AnimatedSprite)updateCurrent().cardSlots.elementAt(i);
                        if (sprite.kind == this.pendingAction.anchor) {
                           this.pendingAction.x = sprite.posX;
                           this.pendingAction.y = sprite.posY;
                           if (sprite.stateCode != 6
                              && GameUtil.chebyshevDistance(
                                    Player.getInstance().posX, Player.getInstance().posY, sprite.posX, sprite.posY
                                 )
                                 <= this.actionRange) {
                              this.target = sprite;
                              Player.getInstance().cancelMovement();
                              this.handleTarget(false);
                              if (this.pendingAction.anchor == 101) {
                                 if (this.pendingAction.count == 13) {
                                    this.sendTransactionRequest(this.target.priority, 0);
                                 } else if (this.pendingAction.count == 16) {
                                    this.sendTransactionRequest(this.target.priority, 1);
                                 } else if (this.pendingAction.count == 24) {
                                    this.sendTransactionRequest(this.target.priority, 2);
                                 } else if (this.pendingAction.count == 28) {
                                    this.sendTransactionRequest(this.target.priority, 3);
                                 } else if (this.pendingAction.count == 34) {
                                    this.sendTransactionRequest(this.target.priority, 4);
                                 }
                              } else if (this.pendingAction.anchor == 45) {
                                 if (this.pendingAction.count == 11) {
                                    this.sendTransactionRequest(this.target.priority, 0);
                                 } else if (this.pendingAction.count == 35) {
                                    this.sendTransactionRequest(this.target.priority, 1);
                                 } else if (this.pendingAction.count == 25) {
                                    this.sendTransactionRequest(this.target.priority, 2);
                                 } else if (this.pendingAction.count == 21) {
                                    this.sendTransactionRequest(this.target.priority, 3);
                                 } else if (this.pendingAction.count == 38) {
                                    this.sendTransactionRequest(this.target.priority, 4);
                                 }
                              }

                              this.pendingAction = null;
                           }
                           break;
                        }
                     }
                  }

                  // A destination of (0, 0) counts as none and ends the pending action, as does
                  // standing on the destination. Otherwise the player is walked there only when it
                  // has no queued actions, target, waypoints or planner work. This also walks
                  // toward an anchor sprite that was out of range, and the range test repeats next
                  // frame.
                  if (this.pendingAction != null) {
                     step = 53;
                     if ((this.pendingAction.x != 0 || this.pendingAction.y != 0)
                        && (Player.getInstance().posX != this.pendingAction.x || Player.getInstance().posY != this.pendingAction.y)) {
                        if (!Player.getInstance().hasPendingActions()) {
                           step = 55;
                           if (Player.getInstance().target == null
                              && Player.getInstance().waypoints.size() == 0
                              && PathPlanner.getPending().size() == 0) {
                              step = 56;
                              Player.getInstance().moveToPoint(this.pendingAction.x, this.pendingAction.y);
                           }
                        }
                     } else {
                        step = 54;
                        this.pendingAction = null;
                     }
                  }
               } else {
                  step = 57;
                  if (this.isBusyState()) {
                     this.pendingAction = null;
                  } else {
                     // The route is computed once and cached in items. If it comes back empty, the
                     // pending action is abandoned. Later frames only walk to the first box whose
                     // style matches the current mapId, and only when nothing else is moving the
                     // player.
                     if (this.pendingAction.items == null) {
                        step = 58;
                        this.pendingAction.items = this.collectMatches(
                           GameData.collectShorts(), this.mapId, this.pendingAction.current, true
                        );
                        if (this.pendingAction.items.size() == 0) {
                           step = 59;
                           this.pendingAction.items = null;
                           this.pendingAction = null;
                        }
                     }

                     step = 591;
                     if (this.pendingAction != null && this.pendingAction.items != null) {
                        step = 592;
                        if (!Player.getInstance().hasPendingActions() && !PathPlanner.hasPending()) {
                           step = 593;
                           for (int i = 0; i < this.pendingAction.items.size(); ++i) {
                              SelectionBox box = (SelectionBox)this.pendingAction.items.elementAt(i);
                              if (box.style == this.mapId) {
                                 Player.getInstance().moveToPoint(box.posX, box.posY);
                                 break;
                              }
                           }
                        }
                     }
                  }
               }
            }

            step = 595;
            player.update();
         }

         // The local player is always drawn with no view culling. Its marker and name bar are left
         // out in state 6 or while respawning, and the marker alone is left out while mounted.
         this.components.addElement(player);
         if (player.stateCode != 6 && player.respawnTimer == 0) {
            if (!player.isMounted()) {
               this.components.addElement(new MarkerSprite(player.tag, player.targetX, player.targetY, player));
            }

            this.components.addElement(new PlayerNameBar(player));
         }

         step = 596;
         for (int i = 0; i < player.notifications.size(); ++i) {
            Notification notification = (Notification)player.notifications.elementAt(i);
            notification.tick();
            this.components.addElement(notification);
         }

         step = 597;
         // Other players update even off screen. Only on-screen ones become targetable, but their
         // notifications are drawn either way.
         for (int i = 0; i < this.characters.size(); ++i) {
            Player other = (Player)this.characters.elementAt(i);
            other.update();
            if (GameUtil.rectsOverlap(
               other.getLeft(),
               other.getTop(),
               other.getRight(),
               other.posY,
               GameData.getInstance().viewWidth,
               GameData.getInstance().viewHeight,
               GameData.getInstance().frame,
               GameData.getInstance().tick
            )) {
               this.components.addElement(other);
               if (other.stateCode != 6 && other.respawnTimer == 0) {
                  if (!other.isMounted()) {
                     this.components.addElement(new MarkerSprite(other.tag, other.targetX, other.targetY, other));
                  }

                  this.components.addElement(new PlayerNameBar(other));
               }

               this.bullets.add(other);
            }

            for (int j = 0; j < other.notifications.size(); ++j) {
               Notification notification = (Notification)other.notifications.elementAt(j);
               notification.tick();
               this.components.addElement(notification);
            }
         }

         step = 598;
         // This loop runs backwards so removals do not skip entries. A listed NPC leaves
         // characters only after it stops, with no target and no waypoints, so it finishes walking
         // first.
         for (int i = this.removedNpcs.size() - 1; i >= 0; --i) {
            Player npc = (Player)this.removedNpcs.elementAt(i);
            if (!this.characters.contains(npc)) {
               this.removedNpcs.removeElementAt(i);
            } else if (npc.target == null && npc.waypoints.size() == 0) {
               this.removedNpcs.removeElementAt(i);
               this.characters.remove(npc);
            }
         }

         step = 6;
         // Enemies in states 4 and 6, or of kind 83, get no marker. States 4, 5 and 6 are not
         // targetable.
         for (int i = 0; i < this.effectList.size(); ++i) {
            Enemy enemy = (Enemy)this.effectList.elementAt(i);
            enemy.move();
            if (GameUtil.rectsOverlap(
               enemy.getLeft(),
               enemy.getTop(),
               enemy.getRight(),
               enemy.getBottomEdge(),
               GameData.getInstance().viewWidth,
               GameData.getInstance().viewHeight,
               GameData.getInstance().frame,
               GameData.getInstance().tick
            )) {
               this.components.addElement(enemy);
               if (enemy.stateCode != 4 && enemy.stateCode != 6 && enemy.kind != 83) {
                  this.components.addElement(new MarkerSprite(enemy.tag, enemy.anchorX, enemy.anchorY, enemy));
               }

               if (enemy.stateCode == 4 || enemy.stateCode == 6 || enemy.stateCode == 5) {
                  // This continue also skips the notification loop below, so on-screen enemies in
                  // states 4, 5 and 6 do not tick or draw their notifications. Off-screen ones
                  // still do.
                  continue;
               }

               this.bullets.add(enemy);
            }

            for (int j = 0; j < enemy.notifications.size(); ++j) {
               Notification notification = (Notification)enemy.notifications.elementAt(j);
               notification.tick();
               this.components.addElement(notification);
            }
         }

         step = 7;
         // Card sprites reach down to posY plus height. A marker is drawn unless the sprite is in
         // state 6.
         for (int i = 0; i < this.cardSlots.size(); ++i) {
            AnimatedSprite sprite = (AnimatedSprite)this.cardSlots.elementAt(i);
            sprite.advanceFrame();
            if (GameUtil.rectsOverlap(
               sprite.getLeft(),
               sprite.getTop(),
               sprite.getRight(),
               sprite.posY + sprite.height,
               GameData.getInstance().viewWidth,
               GameData.getInstance().viewHeight,
               GameData.getInstance().frame,
               GameData.getInstance().tick
            )) {
               this.components.addElement(sprite);
               if (sprite.stateCode != 6) {
                  this.components.addElement(new MarkerSprite(sprite.tag, sprite.posX, sprite.posY, sprite));
               }

               if (sprite.stateCode != 4 && sprite.stateCode != 6 && sprite.stateCode != 5) {
                  this.bullets.add(sprite);
               }
            }
         }

         step = 8;
         for (int i = this.actionList.size() - 1; i >= 0; --i) {
            FloatingItem item = (FloatingItem)this.actionList.elementAt(i);
            item.tick();
            if (GameUtil.rectsOverlap(
               item.getLeft(),
               item.getTop(),
               item.getRight(),
               item.posY,
               GameData.getInstance().viewWidth,
               GameData.getInstance().viewHeight,
               GameData.getInstance().frame,
               GameData.getInstance().tick
            )) {
               this.components.addElement(item);
               // Item 224 is drawn but never targetable, in line with the check near the top of
               // the frame.
               if (item.item.itemId != 224) {
                  this.bullets.add(item);
               }
            }
         }

         step = 9;
         // Backward iteration keeps the index valid after a blocked projectile is removed.
         for (int i = this.effects2.size() - 1; i >= 0; --i) {
            Projectile projectile = (Projectile)this.effects2.elementAt(i);
            projectile.advance();
            if (projectile.isBlocked()) {
               this.effects2.removeElement(projectile);
            } else if (GameUtil.rectsOverlap(
               projectile.getLeft(),
               projectile.getTop(),
               projectile.getRight(),
               projectile.getBottom(),
               GameData.getInstance().viewWidth,
               GameData.getInstance().viewHeight,
               GameData.getInstance().frame,
               GameData.getInstance().tick
            )) {
               this.components.addElement(projectile);
            }
         }

         step = 10;
         // The 50 margin keeps large effects drawn while partly off view. Null entries are skipped
         // but stay in the list.
         for (int i = this.particles.size() - 1; i >= 0; --i) {
            SkillEffect effect = (SkillEffect)this.particles.elementAt(i);
            if (effect != null) {
               effect.releaseChildren();
               if (effect.isExpired()) {
                  this.particles.removeElement(effect);
               } else if (GameUtil.rectsOverlap(
                  effect.getLeft() - 50,
                  effect.getTop() - 50,
                  effect.getRight() + 50,
                  effect.getBottom() + 50,
                  GameData.getInstance().viewWidth,
                  GameData.getInstance().viewHeight,
                  GameData.getInstance().frame,
                  GameData.getInstance().tick
               )) {
                  this.components.addElement(effect);
               }
            }
         }

         step = 11;
         for (int i = this.effects3.size() - 1; i >= 0; --i) {
            AnimatedSprite2 animation = (AnimatedSprite2)this.effects3.elementAt(i);
            animation.nextFrame();
            if (animation.isFinished()) {
               this.effects3.removeElement(animation);
            } else if (GameUtil.rectsOverlap(
               animation.getLeft() - 50,
               animation.getTop() - 50,
               animation.getRight() + 50,
               animation.getBottom() + 50,
               GameData.getInstance().viewWidth,
               GameData.getInstance().viewHeight,
               GameData.getInstance().frame,
               GameData.getInstance().tick
            )) {
               this.components.addElement(animation);
            }
         }

         step = 12;
         // The default cursor is added before nextFrame(), so its current frame is drawn.
         if (!this.defaultCursor.isFinished()) {
            this.components.addElement(this.defaultCursor);
         }

         this.cursor.nextFrame();
         this.defaultCursor.nextFrame();
         // The cursor is raised 5 over a mounted player and lowered 5 under an item. A busy player
         // gets it at the target point.
         if (this.target != null) {
            if (this.target instanceof FloatingItem) {
               this.cursor.setPosition(this.target.posX, this.target.posY + 5);
               this.components.addElement(this.cursor);
            } else if (this.target instanceof Player) {
               Player selected = (Player)this.target;
               if (selected.isBusy()) {
                  this.cursor.setPosition(selected.targetX, selected.targetY);
               } else if (selected.isMounted()) {
                  this.cursor.setPosition(this.target.posX, this.target.posY - 5);
               } else {
                  this.cursor.setPosition(this.target.posX, this.target.posY);
               }

               this.components.addElement(this.cursor);
            } else {
               this.cursor.setPosition(this.target.posX, this.target.posY);
               // typeId stays -1 for targets that are neither Enemy nor AnimatedSprite, so no
               // offset is applied.
               short typeId = -1;
               if (this.target instanceof Enemy) {
                  typeId = ((Enemy)this.target).getTemplate().typeId;
               } else if (this.target instanceof AnimatedSprite) {
                  typeId = ((AnimatedSprite)this.target).getData().typeId;
               }

               switch (typeId) {
                  case 45:
                     this.cursor.setPosition(this.cursor.posX + 2, this.cursor.posY - 4);
                     break;
                  case 107:
                  case 108:
                     this.cursor.setPosition(this.cursor.posX + 3, this.cursor.posY + 2);
                     break;
                  case 127:
                     this.cursor.setPosition(this.cursor.posX, this.cursor.posY - 4);
                     break;
                  default:
                     break;
               }

               this.components.addElement(this.cursor);
            }
         }

         // These counters count down one per frame and stop at 0.
         if (this.bufferA > 0) {
            --this.bufferA;
         }

         if (this.bufferB > 0) {
            --this.bufferB;
         }

         if (this.count > 0) {
            --this.count;
         }

         if (this.bufferC > 0) {
            --this.bufferC;
         }

         Player.getInstance();
         Player.updateGlobalState();

         // Sorting must follow every addition to components. If the sort fails, the error is
         // reported and the frame goes on in insertion order.
         try {
            Collections.sort(this.components, Position.PRIORITY_ORDER);
         } catch (Exception e) {
            GameUtil.handleError();
         }

         // The toolPanel null check guards all five panels. When no branch matches, activePanel
         // keeps its previous value.
         if (this.toolPanel != null) {
            this.toolPanel.tick();
            this.sidePanel.tick();
            this.leftButton.tick();
            this.friendButton.tick();
            this.bottomPanel.tick();
            step = 13;
            if (!this.leftButton.isAnimating() && !this.leftButton.isIdle()) {
               this.activePanel = 2;
            } else if (!this.friendButton.isAnimating()) {
               this.activePanel = 1;
            } else if (!this.leftButton.isIdle() && !this.friendButton.isIdle()) {
               this.activePanel = 0;
            }

            step = 14;
         } else {
            step = 12;
         }

         FloatingText.tick();
         // Target validation is skipped while autoMove is set. On tile types 6, 5 and 10, a Player
         // target is kept without a distance check unless it is busy or carries a TimedBar in slot
         // 46. Elsewhere a target must have been targetable this frame (or busy3 be set), must not
         // be a busy Enemy, and must lie within Chebyshev distance 400.
         if (this.autoMove && this.target != null) {
            this.handleTarget(false);
         } else if (this.target != null) {
            if (this.target instanceof AnimatedSprite) {
               boolean walking = Player.getInstance().isWalking;
            }

            if ((this.getMapTile().type == 6 || this.getMapTile().type == 5 || this.getMapTile().type == 10)
               && this.target != null
               && this.target instanceof Player) {
               Player selected = (Player)this.target;
               if (selected.isBusy()) {
                  this.target = null;
               } else {
                  for (int i = 0; i < selected.effects.size(); ++i) {
                     if (((TimedBar)selected.effects.elementAt(i)).slot == 46) {
                        this.target = null;
                        break;
                     }
                  }
               }
            } else if ((this.bullets.indexOf(this.target) >= 0 || this.busy3)
               && (!(this.target instanceof Enemy) || !this.target.isBusy())) {
               if (GameUtil.chebyshevDistance(
                     Player.getInstance().posX, Player.getInstance().posY, this.target.posX, this.target.posY
                  )
                  > 400) {
                  this.target = null;
               }
            } else {
               this.target = null;
            }
         } else {
            this.findNearestInteractable(false);
         }

         // busy is true while any SaveRecord in foes is unpaid. It is recomputed each frame.
         this.busy = false;

         for (int i = 0; i < this.foes.size(); ++i) {
            if (!((SaveRecord)this.foes.elementAt(i)).paid) {
               this.busy = true;
               break;
            }
         }

         if (!(this.screenStack.lastElement() instanceof ProgressDialog) && this.activeScene == null) {
            // Steps in which a selected enemy is matched against the current slot
            boolean enemyStep = (this.activeIndex == 0 || this.activeIndex == 1) && this.subState == 1
               || this.activeIndex == 2 && this.subState == 0
               || this.activeIndex == 3 && (this.subState == 0 || this.subState == 2)
               || (this.activeIndex == 7 || this.activeIndex == 8) && (this.subState == 0 || this.subState == 2);
            if (enemyStep
               && this.target != null
               && this.target instanceof Enemy
               && this.screenStack.lastElement().equals(this)) {
               // This runs once: lastIndex moves from -1 to 0 when the player reaches the slot
               // destination.
               if (this.activeIndex == 1 && this.subState == 1 && this.subMode == 0 && this.lastIndex == -1) {
                  Portal slot = this.currentSlot();
                  if (slot != null && Player.getInstance().posX == slot.destX && Player.getInstance().posY == slot.destY) {
                     this.facingFlag = true;
                     this.lastIndex = 0;
                  }
               }

               if (this.subMode == 0 && this.target instanceof Enemy && this.currentSlot() != null && ((Enemy)this.target).kind == this.currentSlot().kind) {
                  // The session target sits 20 in from the right and bottom edges. For example,
                  // width 320 and height 240 give (300, 220).
                  GameData.getInstance().session.setTarget(this.width - 20, this.height - 20);
                  GameData.getInstance().session.clearPath();
               }
            } else if (this.activeIndex == 5 && this.subState == 3 || this.activeIndex == 0 && this.subState == 0) {
               GameData.getInstance().session.setTarget(20, 20);
               GameData.getInstance().session.clearPath();
            } else if (this.activeIndex == 9 && (this.subState == 1 || this.subState == 2)) {
               Portal slot = this.currentSlot();
               if (slot != null && Player.getInstance().posX == slot.destX && Player.getInstance().posY == slot.destY) {
                  GameData.getInstance().session.setTarget(20, 20);
                  GameData.getInstance().session.clearPath();
               }
            }

            // A queued title is shown once and then cleared. It must not be null.
            if (this.title.length() > 0) {
               this.showDialog(new MessageScreen2(this.title, this));
               this.title = "";
            }
         } else {
            // The path is reset whenever a ProgressDialog is on top or a scene is active.
            GameData.getInstance().session.resetPath();
         }
      } catch (Exception e) {
         e.printStackTrace();
         new StringBuilder("steeep: ").append(step).append(",").append(updateCurrent().deadEntities).append(",").append(this.components);
         GameUtil.reportError();
      }
   }

}
