/*
 * A scroll view that handles presses, drags and releases itself and also forwards each one to a
 * second ScrollView. It clears its own pending index after a drag or a release.
 */
package com.game.bubble;

public final class DelegatingSprite extends ScrollView {
    private ScrollView delegate;

    public DelegatingSprite(byte type, int left, int top, int w, int h, int columns, int rows, ScrollView delegate) {
        super((byte)1, 0, 0, w, h, columns, 1);
        this.delegate = delegate;
    }

    @Override
    public final void animate() {
        super.animate();
    }

    @Override
    public final void onPress(int x, int y) {
        super.onPress(x, y);
        this.delegate.onPress(x, y);
    }

    @Override
    public final void scrollBy(int dx, int dy) {
        super.scrollBy(dx, dy);
        this.delegate.scrollBy(dx, dy);
        this.pendingIndex = -1;
    }

    @Override
    public final void onRelease(int x, int y) {
        // A release is sent to both views as a press at the release point.
        super.onPress(x, y);
        this.delegate.onPress(x, y);
        this.pendingIndex = -1;
    }
}
