/*
 * Holds the start and end angle, in degrees, of one SpinPanel wheel segment.
 */
package com.game.menu;

final class Segment {
    public int start;
    public int end;

    public Segment(SpinPanel spinPanel, int startAngle, int endAngle) {
        this.start = startAngle;
        this.end = endAngle;
    }
}
