/*
 * Parcelable summary of a transfer's counts plus the URIs involved, carried as an intent extra and
 * rebuilt through CREATOR. Serialization writes the three counts and then the URI array, and the
 * Parcel constructor reads them back in that order. Equality and hashing compare the URI arrays by
 * content, so two instances rebuilt from the same parcel are equal.
 */
package app.filetransfer;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Objects;

public class TransferProgress implements Parcelable {
    public final int totalCount;
    public final int uploadedCount;
    public final int failedCount;
    public final Uri[] uris;

    public TransferProgress(int totalCount, int uploadedCount, int failedCount, Uri[] uris) {
        this.totalCount = totalCount;
        this.uploadedCount = uploadedCount;
        this.failedCount = failedCount;
        this.uris = uris;
    }

    /**
     * The read order must match writeToParcel exactly: total, uploaded and failed counts, then
     * uris.
     */
    protected TransferProgress(Parcel in) {
        totalCount = in.readInt();
        uploadedCount = in.readInt();
        failedCount = in.readInt();
        uris = in.createTypedArray(Uri.CREATOR);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TransferProgress that = (TransferProgress) o;
        // Arrays.equals compares the URIs element by element; plain array equals would compare
        // identity.
        return totalCount == that.totalCount && uploadedCount == that.uploadedCount && failedCount == that.failedCount && Arrays.equals(uris, that.uris);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(totalCount, uploadedCount, failedCount);
        // Arrays.hashCode matches the content-based equals, so equal instances get equal hashes.
        result = 31 * result + Arrays.hashCode(uris);
        return result;
    }

    public static final Creator<TransferProgress> CREATOR = new Creator<TransferProgress>() {
        @Override
        public TransferProgress createFromParcel(Parcel in) {
            return new TransferProgress(in);
        }

        @Override
        public TransferProgress[] newArray(int size) {
            return new TransferProgress[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(totalCount);
        dest.writeInt(uploadedCount);
        dest.writeInt(failedCount);
        // writeTypedArray records a null array as a marker, which createTypedArray reads back as
        // null.
        dest.writeTypedArray(uris, flags);
    }
}
