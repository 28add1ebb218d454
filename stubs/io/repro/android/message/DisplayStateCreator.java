// Stand-in for the Repro SDK's creator of the abstract display state: the in-app message state is
// the one kind there is, so it reads that.
package io.repro.android.message;

import android.os.Parcel;
import android.os.Parcelable;

final class DisplayStateCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel in) {
        return UpdateDisplayState$DisplayState$InAppMessageState.CREATOR.createFromParcel(in);
    }

    @Override
    public Object[] newArray(int size) {
        return new UpdateDisplayState$DisplayState[size];
    }
}
