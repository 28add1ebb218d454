/*
 * Carries one in-app message and a highlight integer as a parcelable display state. Both values
 * come either from the public constructor or from a Bundle. writeToParcel writes them back as a
 * single Bundle under the same two keys, so the Bundle constructor and writeToParcel must stay in
 * step.
 */
package io.repro.android.message;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The in-app message state we support displaying.
 */
public final class UpdateDisplayState$DisplayState$InAppMessageState
        extends
        UpdateDisplayState$DisplayState {

    private final InAppMessage inAppMessage;

    private final int highlight;

    private UpdateDisplayState$DisplayState$InAppMessageState(final Bundle bundle) {
        // Chains to the parent's byte-taking constructor, since the parent's no-argument
        // constructor is private.
        super((byte) 0);
        inAppMessage = bundle.getParcelable(INAPP_KEY);
        // A missing highlight key yields Bundle's default of 0.
        highlight = bundle.getInt(HIGHLIGHT_KEY);
    }

    // Lets the Parcelable creator reach the private constructor.
    UpdateDisplayState$DisplayState$InAppMessageState(final Bundle bundle, final byte dummy) {
        this(bundle);
    }

    /**
     * Constructs state with the provided values.
     *
     * @param aInAppMessage the in-app message
     * @param aHighlight    the highlight value
     */
    public UpdateDisplayState$DisplayState$InAppMessageState(final InAppMessage aInAppMessage,
                                                             final int aHighlight) {
        super((byte) 0);
        inAppMessage = aInAppMessage;
        highlight = aHighlight;
    }

    @Override
    public final String getName() {
        return "InAppMessageState";
    }

    public final int getHighlight() {
        return highlight;
    }

    public final InAppMessage getInAppMessage() {
        return inAppMessage;
    }

    // Parcelable stuff
    private static String INAPP_KEY = "io.repro.android.message.UpdateDisplayState.InAppMessageState.INAPP_KEY";
    private static String HIGHLIGHT_KEY = "io.repro.android.message.UpdateDisplayState.InAppMessageState.HIGHLIGHT_KEY";

    public static final Parcelable.Creator CREATOR = new InAppMessageStateCreator();

    @Override
    public final int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        // Everything goes into one Bundle, so the reading side must read a Bundle first and pass
        // it to the Bundle constructor.
        final Bundle bundle = new Bundle();
        bundle.putParcelable(INAPP_KEY, inAppMessage);
        bundle.putInt(HIGHLIGHT_KEY, highlight);
        parcel.writeBundle(bundle);
    }
}
