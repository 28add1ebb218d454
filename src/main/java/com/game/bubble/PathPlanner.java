/*
 * Plans walking routes for the player together with a background PathWorker thread, sharing static
 * fields with it. setTarget records a request (target, map id, player position) and, through
 * signal, either wakes the worker or makes it start over. The worker writes the resulting
 * waypoints into pending, and followPath, called repeatedly, turns the farthest waypoint the
 * player can reach in a straight line into the player's movement target. findFreeTile and
 * findNearest move points that Player.contains rejects onto nearby accepted spots or obstacle
 * edges.
 */
package com.game.bubble;

import com.app.login.PacketHandler;
import com.ui.screen.Position;
import java.util.Vector;

public final class PathPlanner {
    /**
     * Last requested path type; it is only compared in setTarget, where a change forces a new
     * computation.
     */
    private static int pathType;
    static int targetX;
    static int targetY;
    private static int cachedMapId;
    /**
     * Player position when the request was made; the worker may move it onto a free spot before
     * planning.
     */
    static int startX;
    static int startY;
    /**
     * When false, followPath empties pending and the worker publishes no route.
     */
    static boolean active;
    /**
     * Waypoints written by the worker, starting from the player's end; followPath removes them as
     * they are reached or skipped.
     */
    static Vector pending = new Vector();
    /**
     * Monitor that the worker waits on and that signal notifies.
     */
    static Object lock = new Object();
    /**
     * Failed attempts for the current request; the worker retries once after moving the ends onto
     * obstacle edges, and setTarget sets it back to 0.
     */
    static int retryCount = 0;
    // 1: worker waits for a request, 0: worker is computing, 2: the running computation must start over
    static int workerState = 0;

    /**
     * Takes the foot of the perpendicular from position onto the line through the first two
     * vertices of each polygon in the current children list. It keeps the nearest foot and moves
     * it onto a free spot with findFreeTile at step 5. It returns null when no foot exists, when
     * no free spot is found, or when a restart is requested mid-scan.
     */
    public static Position findNearest(Position position) {
        Position result = null;
        Position nearest = null;
        int i = 0;
        while (true) {
            if (i >= PacketHandler.updateCurrent().children.size()) {
                break;
            } else if (workerState == 2) {
                return null;
            } else {
                Polygon polygon = (Polygon) PacketHandler.updateCurrent().children.get(i);
                Position foot = GameUtil.perpendicularFoot(position, polygon.vertices[0], polygon.vertices[1]);
                if (workerState == 2) {
                    return null;
                }
                if (foot != null) {
                    if (nearest == null) {
                        nearest = foot;
                    } else {
                        int bestDistance = GameUtil.distance(position.posX, position.posY, nearest.posX, nearest.posY);
                        int distance = GameUtil.distance(position.posX, position.posY, foot.posX, foot.posY);
                        if (distance < bestDistance) {
                            nearest = foot;
                        }
                    }
                }
                i++;
            }
        }
        if (nearest != null) {
            result = findFreeTile(nearest, 5);
        }
        return result;
    }

    // Returns a two-point path if the straight line between both points is free, else null.
    static Vector directPath(Position from, Position to) {
        Vector vector;
        if (PacketHandler.updateCurrent().isOnPath(from, to)) {
            vector = null;
        } else {
            vector = new Vector();
            vector.add(from);
            vector.add(to);
        }
        return vector;
    }

    /**
     * Resets state and starts the background planner; if thread creation throws, the error is
     * swallowed and no worker runs.
     */
    public static void startWorker() {
        active = true;
        pending.removeAllElements();
        try {
            Thread worker = new Thread(new PathWorker());
            worker.setDaemon(true); // it never ends, so it must not keep the program alive after the exit
            worker.start();
        } catch (Exception e) {
            GameUtil.noOp4();
        }
    }

    /**
     * While the worker is busy, a call with the same type, target, map and player position does
     * nothing, so calling this every frame doesn't keep restarting the search; while the worker is
     * idle, any call starts a new computation.
     */
    public static void setTarget(int type, int x, int y) {
        if (workerState == 1 || type != pathType || x != targetX || y != targetY || cachedMapId != PacketHandler.updateCurrent().mapId || startX != Player.getInstance().posX || startY != Player.getInstance().posY) {
            pathType = type;
            targetX = x;
            targetY = y;
            pending.removeAllElements();
            cachedMapId = PacketHandler.updateCurrent().mapId;
            startX = Player.getInstance().posX;
            startY = Player.getInstance().posY;
            active = true;
            retryCount = 0;
            signal();
        }
    }

    // Probes the eight directions at growing distances and moves the point to the first walkable spot.
    static Position findFreeTile(Position origin, int stepSize) {
        // Distances grow by stepSize per attempt, so step 10 probes at 10, 20 and so on up to
        // 4990. Each ring tries +x, -x, +y and -y, then the four diagonals. The passed Position is
        // changed in place and returned.
        for (int attempt = 1; attempt < 500; attempt = attempt + 1) {
            int offset = attempt * stepSize;
            short originX = origin.posX;
            short originY = origin.posY;
            if (Player.getInstance().contains(originX + offset, originY)) {
                origin.set(originX + offset, originY);
                return origin;
            }
            int offsetNeg = attempt * stepSize;
            if (Player.getInstance().contains(origin.posX - offsetNeg, origin.posY)) {
                origin.set(origin.posX - offsetNeg, origin.posY);
                return origin;
            }
            int offsetY = attempt * stepSize;
            if (Player.getInstance().contains(origin.posX, origin.posY + offsetY)) {
                origin.set(origin.posX, origin.posY + offsetY);
                return origin;
            }
            int offsetYNeg = attempt * stepSize;
            if (Player.getInstance().contains(origin.posX, origin.posY - offsetYNeg)) {
                origin.set(origin.posX, origin.posY - offsetYNeg);
                return origin;
            }
            int diagOffset = attempt * stepSize;
            if (Player.getInstance().contains(origin.posX + diagOffset, origin.posY - diagOffset)) {
                origin.set(origin.posX + diagOffset, origin.posY - diagOffset);
                return origin;
            }
            int diagOffset2 = attempt * stepSize;
            if (Player.getInstance().contains(origin.posX + diagOffset2, origin.posY + diagOffset2)) {
                origin.set(origin.posX + diagOffset2, origin.posY + diagOffset2);
                return origin;
            }
            int diagOffset3 = attempt * stepSize;
            if (Player.getInstance().contains(origin.posX - diagOffset3, origin.posY - diagOffset3)) {
                origin.set(origin.posX - diagOffset3, origin.posY - diagOffset3);
                return origin;
            }
            int diagOffset4 = attempt * stepSize;
            if (Player.getInstance().contains(origin.posX - diagOffset4, origin.posY + diagOffset4)) {
                origin.set(origin.posX - diagOffset4, origin.posY + diagOffset4);
                return origin;
            }
        }
        return null;
    }

    /**
     * Pending is cleared and a running computation is made to start over; on restart it finds
     * active false and publishes nothing.
     */
    public static void stop() {
        active = false;
        pending.removeAllElements();
        signal();
    }

    /**
     * Returns the live list shared with the worker, not a copy.
     */
    public static Vector getPending() {
        return pending;
    }

    /**
     * Searches from the last waypoint backward for the farthest one the player can reach in a
     * straight line, makes it the target, and removes it and every earlier one. Failing that, it
     * tries the perpendicular foot on the segment to the previous waypoint, targets the foot and
     * keeps that waypoint as the next element. Example: with pending [A, B, C] and C in sight, the
     * player heads to C and pending becomes empty.
     */
    public static void followPath() {
        if (active) {
            Position player = Position.of(Player.getInstance().posX, Player.getInstance().posY);
            for (int i = pending.size() - 1; i >= 0; i--) {
                Position waypoint = (Position) pending.elementAt(i);
                if (!PacketHandler.updateCurrent().isOnPath(player, waypoint)) {
                    Player.getInstance().target = new Spawner(waypoint.posX, waypoint.posY, Player.getInstance().moveSpeed);
                    Player.getInstance().faceToward(Player.getInstance().target);
                    while (i >= 0) {
                        pending.removeElementAt(i);
                        i--;
                    }
                    return;
                }
                if (i > 0) {
                    Position foot = GameUtil.perpendicularFoot(player, waypoint, (Position) pending.elementAt(i - 1));
                    if (foot != null && !PacketHandler.updateCurrent().isOnPath(player, foot)) {
                        Player.getInstance().target = new Spawner(foot.posX, foot.posY, Player.getInstance().moveSpeed);
                        Player.getInstance().faceToward(Player.getInstance().target);
                        for (int i2 = i; i2 >= 0; i2--) {
                            pending.removeElementAt(i2);
                        }
                        pending.insertElementAt(waypoint, 0);
                        return;
                    }
                }
            }
            // With nothing in sight, the first waypoint counts as reached only once the player has
            // no target, and the player then heads to the next one.
            if (pending.size() <= 0 || Player.getInstance().target != null) {
                return;
            }
            pending.removeElementAt(0);
            if (pending.size() > 0) {
                Position next = (Position) pending.firstElement();
                Player.getInstance().target = new Spawner(next.posX, next.posY, Player.getInstance().moveSpeed, Player.getInstance().moveSpeed);
                Player.getInstance().faceToward(Player.getInstance().target);
                return;
            }
            return;
        }
        pending.clear();
    }

    public static boolean hasPending() {
        return pending.size() > 0;
    }

    /**
     * A waiting worker is woken; a busy one gets state 2, which its loops check so they drop the
     * current computation and start over with the new request.
     */
    private static void signal() {
        if (workerState == 1) {
            synchronized (lock) {
                lock.notify();
            }
        } else {
            workerState = 2;
        }
    }
}
