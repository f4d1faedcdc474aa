// Stands in for firebase-auth's Parcelable creator of PlayGamesAuthCredential (the `auth` package
// is the tree's renamed com.google.firebase.auth): reads the token that
// PlayGamesCredential.writeToParcel writes as field 1.
package auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class PlayGamesCredentialCreator implements Parcelable.Creator<PlayGamesCredential> {

    @Override
    public PlayGamesCredential createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String token = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(header) == 1) {
                token = SafeParcelReader.createString(parcel, header);
            } else {
                SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new PlayGamesCredential(token);
    }

    @Override
    public PlayGamesCredential[] newArray(int size) {
        return new PlayGamesCredential[size];
    }
}
