package io.repro.android.message;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import io.repro.android.Logger;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Holds the state waiting to be displayed, shared across threads under a lock.
 */
public class UpdateDisplayState implements Parcelable {

    /* Shared data
     */
    private static final ReentrantLock lock = new ReentrantLock();

    private static long shownAt = -1; // epoch milliseconds when currentState was last set or claimed
    private static UpdateDisplayState currentState = null; // non-null means there is something to display
    /**
     * Only ever increases. Its value is the id that start returns.
     */
    private static int showCount = 0;
    /**
     * -1 means nobody holds the current state.
     */
    private static int claimedId = -1;

    /**
     * Sets the state to be shown. If already active, does nothing and returns -1.
     * <p/>
     * Must be called when (and only when) the lock is held by the current thread.
     *
     * @param showingState the state to show
     * @param errorMsg     unused
     * @return the new show count, or -1 if something is already active
     */
    static int start(final UpdateDisplayState$DisplayState showingState, final String errorMsg) {

        // Callers must take getLock() around this call.
        if (!lock.isHeldByCurrentThread()) {
            throw new AssertionError();
        }

        final int rv;
        if (!isActive()) {
            // Okay to show: this is the first one we give permission to show.
            shownAt = System.currentTimeMillis();
            currentState = new UpdateDisplayState(showingState);

            // Ids start at 1, so they never equal the -1 used for "none" and "declined".
            rv = ++showCount;

        } else {
            // Someone tried to show another one, but we already have something being shown.
            Logger.info("Already showing (or cooking) a Repro update, declining to show another.");
            rv = -1;
        }
        return rv;
    }

    /**
     * Callers lock this around start and isActive to keep check-then-set atomic.
     */
    static ReentrantLock getLock() {
        return lock;
    }

    public static void dismiss(int id) {
        lock.lock();
        try {
            // -1 dismisses whatever is showing. Any other id dismisses only if it is the current
            // claimant.
            if (id == -1 || id == claimedId) {
                claimedId = -1;
                currentState = null;
            }
        } finally {
            lock.unlock();
        }
    }

    public static UpdateDisplayState claim(int id) {
        UpdateDisplayState state = null;
        lock.lock();
        try {
            // A state that is unclaimed, or held by this same id, can be claimed. Any other id
            // gets null.
            if (claimedId <= 0 || claimedId == id) {
                if (currentState != null) {
                    // Each claim restarts the 12-hour expiry window.
                    shownAt = System.currentTimeMillis();
                    claimedId = id;
                    state = currentState;
                }
            }
        } finally {
            lock.unlock();
        }
        return state;
    }

    /**
     * Returns true if a thing is being shown (or cooked) and we do not accept another one.
     * <p/>
     * Must be called when (and only when) the lock is held by the current thread.
     * <p/>
     * Also, if the state was set or last claimed (via {@link #claim}) more than
     * 12 hours ago, it is cleared.
     *
     * @return true if something is being shown
     */
    static boolean isActive() {
        if (!lock.isHeldByCurrentThread()) {
            throw new AssertionError();
        }
        long now = System.currentTimeMillis();
        long ago = now - shownAt;
        // 43200000 ms is 12 hours. The showCount guard skips the check while start has never
        // succeeded and shownAt is still -1.
        if (showCount > 0 && ago > 43200000) {
            Logger.warn("UpdateDisplayState set long, long ago, without showing. Update state will be cleared.");
            currentState = null;
        }
        return currentState != null;
    }

    /* Instance data and methods
     * An instance of this class is returned from claim() so that we can chain calls:
     * UpdateDisplayState.claim(id).getDisplayState()
     */
    private final UpdateDisplayState$DisplayState displayState;

    private UpdateDisplayState(final Bundle bundle) {
        // The key must match the one written in writeToParcel.
        displayState = bundle.getParcelable("io.repro.android.message.UpdateDisplayState.DISPLAYSTATE_BUNDLE_KEY");
    }

    // Lets the Parcelable creator reach the private constructor.
    UpdateDisplayState(final Bundle bundle, final byte dummy) {
        this(bundle);
    }

    private UpdateDisplayState(final UpdateDisplayState$DisplayState state) {
        displayState = state;
    }

    public final UpdateDisplayState$DisplayState getDisplayState() {
        return displayState;
    }

    // Parcelable

    public static final Parcelable.Creator CREATOR = new UpdateDisplayStateCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        // Wrapping the state in a Bundle lets the reading constructor fetch it by the same key.
        final Bundle bundle = new Bundle();
        bundle.putParcelable("io.repro.android.message.UpdateDisplayState.DISPLAYSTATE_BUNDLE_KEY",
                displayState);
        parcel.writeBundle(bundle);
    }
}
