/*
 * Runs PathPlanner's route computation on its own thread, in an endless loop: wait for a signal,
 * read the requested start and target from PathPlanner's static fields, and publish waypoints into
 * PathPlanner.pending. A straight line is used when the current map reports it unblocked.
 * Otherwise the route goes around the outline of the first polygon in the map's monsters list that
 * offers a visible point to both ends. The route is then shortened by dropping waypoints that a
 * straight line can skip, and throughout, workerState 2 abandons the work and makes the loop start
 * again without waiting.
 */
package com.game.bubble;

import com.app.login.PacketHandler;
import com.ui.screen.Position;
import java.util.Vector;

final class PathWorker implements Runnable {
    @Override
    public final void run() {
        // set when the next computation starts at once instead of waiting for a request
        boolean restart = false;
        while (true) {
            if (restart) {
                restart = false;
            } else {
                try {
                    synchronized (PathPlanner.lock) {
                        try {
                            // State 1 is set while holding the lock, just before waiting, so
                            // signal knows to notify rather than ask for a restart.
                            PathPlanner.workerState = 1;
                            // The timeout of 1,000,000 seconds, about 11.6 days, works as an
                            // untimed wait; any wakeup leads to the active check below.
                            PathPlanner.lock.wait(1000000000L);
                        } catch (Exception e) {
                            GameUtil.noOp4();
                        }
                    }
                } catch (Exception e) {
                    continue;
                }
            }
            try {
                // With active false, as after stop, nothing is computed and the loop goes back to
                // waiting.
                if (PathPlanner.active) {
                    // State 0 marks the worker as busy, so from here on a signal only sets state
                    // 2.
                    PathPlanner.workerState = 0;
                    Position requestedStart = Position.of(PathPlanner.startX, PathPlanner.startY);
                    Position target = Position.of(PathPlanner.targetX, PathPlanner.targetY);
                    Position start;
                    // A start that Player.contains rejects is first moved by findFreeTile at step
                    // 10, then onto the nearest obstacle edge, and the new spot is written back to
                    // PathPlanner.startX and startY.
                    if (Player.getInstance().contains(PathPlanner.startX, PathPlanner.startY)) {
                        start = requestedStart;
                    } else {
                        Position freeTile = PathPlanner.findFreeTile(requestedStart, 10);
                        if (freeTile == null) {
                            freeTile = PathPlanner.findNearest(requestedStart);
                        }
                        if (freeTile != null) {
                            PathPlanner.startX = freeTile.posX;
                            PathPlanner.startY = freeTile.posY;
                            start = freeTile;
                        } else {
                            start = requestedStart;
                        }
                    }
                    // The target gets the same treatment, and it stays where requested if both
                    // searches fail.
                    if (!Player.getInstance().contains(PathPlanner.targetX, PathPlanner.targetY)) {
                        Position freeTile2 = PathPlanner.findFreeTile(target, 10);
                        if (freeTile2 == null) {
                            freeTile2 = PathPlanner.findNearest(target);
                        }
                        if (freeTile2 != null) {
                            PathPlanner.targetX = freeTile2.posX;
                            PathPlanner.targetY = freeTile2.posY;
                            target = freeTile2;
                        }
                    }
                    GameUtil.now();
                    Vector vector;
                    // Same test as PathPlanner.directPath: isOnPath returning true means the
                    // straight line is blocked, which leaves vector null.
                    if (PacketHandler.updateCurrent().isOnPath(start, target)) {
                        vector = null;
                    } else {
                        vector = new Vector();
                        vector.add(start);
                        vector.add(target);
                    }
                    // These record whether any outline point was visible from each end; the retry
                    // below only moves an end that saw none.
                    boolean startVisible = false;
                    boolean targetVisible = false;
                    if (vector == null) {
                        int startSegment = 0;
                        int targetSegment = 0;
                        // route around an obstacle: find the closest visible points on its outline for both ends
                        for (int polygonIndex = 0; polygonIndex < PacketHandler.updateCurrent().monsters.size() && PathPlanner.workerState != 2; polygonIndex++) {
                            Position targetPoint = null;
                            Position startPoint = null;
                            // For each edge from vertex segment to vertex segment + 1, each end
                            // tries three candidates: the perpendicular foot and both vertices.
                            // The candidate nearest that end with a clear line to it wins, and its
                            // edge index is kept.
                            for (int segment = 0; segment < ((Polygon) PacketHandler.updateCurrent().monsters.get(polygonIndex)).vertices.length - 1 && PathPlanner.workerState != 2; segment++) {
                                Position from = ((Polygon) PacketHandler.updateCurrent().monsters.get(polygonIndex)).vertices[segment];
                                Position to = ((Polygon) PacketHandler.updateCurrent().monsters.get(polygonIndex)).vertices[segment + 1];
                                Position foot = GameUtil.perpendicularFoot(start, from, to);
                                if (PathPlanner.workerState == 2) {
                                    break;
                                }
                                if (foot != null && !PacketHandler.updateCurrent().isOnPath(start, foot)) {
                                    startVisible = true;
                                    if (startPoint == null) {
                                        startSegment = segment;
                                        startPoint = foot;
                                    } else {
                                        int bestDistance = GameUtil.distance(start.posX, start.posY, startPoint.posX, startPoint.posY);
                                        if (GameUtil.distance(start.posX, start.posY, foot.posX, foot.posY) < bestDistance) {
                                            startSegment = segment;
                                            startPoint = foot;
                                        }
                                    }
                                }
                                if (PathPlanner.workerState == 2) {
                                    break;
                                }
                                if (from != null && !PacketHandler.updateCurrent().isOnPath(start, from)) {
                                    startVisible = true;
                                    if (startPoint == null) {
                                        startSegment = segment;
                                        startPoint = from;
                                    } else {
                                        int bestDistance = GameUtil.distance(start.posX, start.posY, startPoint.posX, startPoint.posY);
                                        if (GameUtil.distance(start.posX, start.posY, from.posX, from.posY) < bestDistance) {
                                            startSegment = segment;
                                            startPoint = from;
                                        }
                                    }
                                }
                                if (PathPlanner.workerState == 2) {
                                    break;
                                }
                                if (to != null && !PacketHandler.updateCurrent().isOnPath(start, to)) {
                                    startVisible = true;
                                    if (startPoint == null) {
                                        startSegment = segment;
                                        startPoint = to;
                                    } else {
                                        int bestDistance = GameUtil.distance(start.posX, start.posY, startPoint.posX, startPoint.posY);
                                        if (GameUtil.distance(start.posX, start.posY, to.posX, to.posY) < bestDistance) {
                                            startSegment = segment;
                                            startPoint = to;
                                        }
                                    }
                                }
                                if (PathPlanner.workerState == 2) {
                                    break;
                                }
                                // The same three candidates are scored against the target.
                                Position targetFoot = GameUtil.perpendicularFoot(target, from, to);
                                if (targetFoot != null && !PacketHandler.updateCurrent().isOnPath(target, targetFoot)) {
                                    targetVisible = true;
                                    if (targetPoint == null) {
                                        targetSegment = segment;
                                        targetPoint = targetFoot;
                                    } else {
                                        int bestDistance = GameUtil.distance(target.posX, target.posY, targetPoint.posX, targetPoint.posY);
                                        if (GameUtil.distance(target.posX, target.posY, targetFoot.posX, targetFoot.posY) < bestDistance) {
                                            targetSegment = segment;
                                            targetPoint = targetFoot;
                                        }
                                    }
                                }
                                if (PathPlanner.workerState == 2) {
                                    break;
                                }
                                if (from != null && !PacketHandler.updateCurrent().isOnPath(target, from)) {
                                    targetVisible = true;
                                    if (targetPoint == null) {
                                        targetSegment = segment;
                                        targetPoint = from;
                                    } else {
                                        int bestDistance = GameUtil.distance(target.posX, target.posY, targetPoint.posX, targetPoint.posY);
                                        if (GameUtil.distance(target.posX, target.posY, from.posX, from.posY) < bestDistance) {
                                            targetSegment = segment;
                                            targetPoint = from;
                                        }
                                    }
                                }
                                if (PathPlanner.workerState == 2) {
                                    break;
                                }
                                if (to != null && !PacketHandler.updateCurrent().isOnPath(target, to)) {
                                    targetVisible = true;
                                    if (targetPoint == null) {
                                        targetSegment = segment;
                                        targetPoint = to;
                                    } else {
                                        int bestDistance = GameUtil.distance(target.posX, target.posY, targetPoint.posX, targetPoint.posY);
                                        if (GameUtil.distance(target.posX, target.posY, to.posX, to.posY) < bestDistance) {
                                            targetSegment = segment;
                                            targetPoint = to;
                                        }
                                    }
                                }
                            }
                            // A restart ends the polygon search. The route is built from the first
                            // polygon where both ends found a point, and later polygons are not
                            // tried.
                            if (PathPlanner.workerState == 2) {
                                restart = true;
                            } else if (startPoint != null && targetPoint != null) {
                                vector = new Vector();
                                vector.addElement(start);
                                vector.addElement(startPoint);
                                // The vertices between the two edges are followed along the
                                // outline. Start on edge 1 and target on edge 4 add vertices 2, 3
                                // and 4; start on edge 4 and target on edge 1 add vertices 4, 3
                                // and 2; on the same edge none are added.
                                if (startSegment < targetSegment) {
                                    for (int index = startSegment + 1; index <= targetSegment && PathPlanner.workerState != 2; index++) {
                                        vector.addElement(((Polygon) PacketHandler.updateCurrent().monsters.get(polygonIndex)).vertices[index]);
                                    }
                                } else {
                                    for (int index = startSegment; index > targetSegment && PathPlanner.workerState != 2; index--) {
                                        vector.addElement(((Polygon) PacketHandler.updateCurrent().monsters.get(polygonIndex)).vertices[index]);
                                    }
                                }
                                vector.addElement(targetPoint);
                                vector.addElement(target);
                                break;
                            }
                        }
                    }
                    if (vector != null) {
                        // drop waypoints that can be skipped by a straight line
                        // (a foot put in below is not swapped for a new one: that gains nothing and would repeat)
                        Vector feet = new Vector();
                        while (PathPlanner.workerState != 2) {
                            boolean changed = false;
                            // Each pass checks every point in order against later points, from the
                            // last backward; the first change starts a new pass, and the loop ends
                            // after a pass with no change. Example: [S, A, B, T] with T in sight
                            // from S becomes [S, T].
                            for (int fromIndex = 0; fromIndex < vector.size() && PathPlanner.workerState != 2; fromIndex++) {
                                Position origin = (Position) vector.get(fromIndex);
                                int toIndex = vector.size() - 1;
                                while (toIndex > fromIndex + 1 && PathPlanner.workerState != 2) {
                                    Position waypoint = (Position) vector.get(toIndex);
                                    if (PathPlanner.directPath(origin, waypoint) != null) {
                                        for (int index = toIndex - 1; index > fromIndex; index--) {
                                            vector.remove(index);
                                        }
                                        changed = true;
                                        break;
                                    }
                                    // Otherwise the perpendicular foot from origin onto the
                                    // segment ending at waypoint is tried; if origin can see it,
                                    // that foot replaces the points in between.
                                    Position foot = GameUtil.perpendicularFoot(origin, waypoint, (Position) vector.get(toIndex - 1));
                                    // A foot is skipped when it doesn't exist, when origin can't
                                    // see it, or when the single point it would replace is itself
                                    // an inserted foot.
                                    if (foot == null || toIndex == fromIndex + 2 && feet.contains(vector.get(fromIndex + 1)) || PathPlanner.directPath(origin, foot) == null) {
                                        toIndex--;
                                        continue;
                                    }
                                    for (int index = toIndex - 1; index > fromIndex; index--) {
                                        vector.remove(index);
                                    }
                                    vector.insertElementAt(foot, fromIndex + 1);
                                    feet.addElement(foot);
                                    changed = true;
                                    break;
                                }
                                if (changed) {
                                    break;
                                }
                            }
                            if (!changed) {
                                break;
                            }
                        }
                        // A restart here throws the shortened route away instead of publishing it.
                        if (PathPlanner.workerState == 2) {
                            restart = true;
                            continue;
                        }
                        // Appended rather than replaced; setTarget and startWorker empty pending
                        // beforehand.
                        PathPlanner.pending.addAll(vector);
                    } else {
                        // On the first failure for a request, each end that saw no outline point
                        // is moved onto the nearest obstacle edge and the computation runs again
                        // at once. A second failure clears the map's pendingAction.
                        if (PathPlanner.retryCount == 0) {
                            if (!startVisible) {
                                Position nearestStart = PathPlanner.findNearest(start);
                                if (PathPlanner.workerState == 2) {
                                    restart = true;
                                    continue;
                                }
                                if (nearestStart != null) {
                                    PathPlanner.startX = nearestStart.posX;
                                    PathPlanner.startY = nearestStart.posY;
                                }
                            }
                            if (!targetVisible) {
                                Position nearestTarget = PathPlanner.findNearest(target);
                                if (PathPlanner.workerState == 2) {
                                    restart = true;
                                    continue;
                                }
                                if (nearestTarget != null) {
                                    PathPlanner.targetX = nearestTarget.posX;
                                    PathPlanner.targetY = nearestTarget.posY;
                                }
                            }
                            restart = true;
                            PathPlanner.retryCount++;
                            continue;
                        }
                        PacketHandler.updateCurrent().pendingAction = null;
                    }
                    // stop may have run during the computation, and clearing here keeps the
                    // finished route from being followed after it.
                    if (!PathPlanner.active) {
                        PathPlanner.pending.clear();
                    }
                }
            } catch (Exception e) {
                // a failed computation is dropped; the worker keeps running
            }
        }
    }
}
