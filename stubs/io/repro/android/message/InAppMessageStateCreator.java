// Stand-in for the Repro SDK's creator of the in-app message display state: reads the Bundle that
// writeToParcel wrote and hands it to the package-private constructor.
package io.repro.android.message;

import android.os.Parcel;
import android.os.Parcelable;

final class InAppMessageStateCreator implements Parcelable.Creator {
    @Override
    public Object createFromParcel(Parcel in) {
        return new UpdateDisplayState$DisplayState$InAppMessageState(
                in.readBundle(InAppMessage.class.getClassLoader()), (byte) 0);
    }

    @Override
    public Object[] newArray(int size) {
        return new UpdateDisplayState$DisplayState$InAppMessageState[size];
    }
}
