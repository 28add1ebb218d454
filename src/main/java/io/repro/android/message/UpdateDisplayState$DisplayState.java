package io.repro.android.message;

import android.os.Parcelable;

/**
 * The update states that we support displaying.
 */
public abstract class UpdateDisplayState$DisplayState implements Parcelable {

    /**
     * Only the package-visible byte constructor can reach this one, which keeps subclasses inside
     * this package.
     */
    private UpdateDisplayState$DisplayState() {
    }

    // Lets subclasses in this package reach the private constructor.
    UpdateDisplayState$DisplayState(final byte dummy) {
        this();
    }

    /**
     * Human-readable state name, for debugging.
     *
     * @return state name
     */
    public abstract String getName();

    /**
     * The base type exposes a CREATOR so it can be read from a parcel.
     */
    public static final Creator CREATOR = new DisplayStateCreator();
}
