// Stand-in for the Repro SDK's in-app message model, which is not in the project: a Parcelable
// that carries the message's JSON text.
package io.repro.android.message;

import android.os.Parcel;
import android.os.Parcelable;

public class InAppMessage implements Parcelable {
    public final String json;

    public InAppMessage(String json) {
        this.json = json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(json);
    }

    public static final Parcelable.Creator<InAppMessage> CREATOR = new Parcelable.Creator<InAppMessage>() {
        @Override
        public InAppMessage createFromParcel(Parcel in) {
            return new InAppMessage(in.readString());
        }

        @Override
        public InAppMessage[] newArray(int size) {
            return new InAppMessage[size];
        }
    };
}
