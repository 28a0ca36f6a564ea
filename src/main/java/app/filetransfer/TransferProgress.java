package app.filetransfer;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Objects;

/**
 * uris is stored without copying, so the array's contents stay shared with the caller.
 */
public class TransferProgress implements Parcelable {
    public final int uploadedCount;
    public final int totalCount;
    public final int failedCount;
    public final Uri[] uris;

    public TransferProgress(int uploadedCount, int totalCount, int failedCount, Uri[] uris) {
        this.uploadedCount = uploadedCount;
        this.totalCount = totalCount;
        this.failedCount = failedCount;
        this.uris = uris;
    }

    /**
     * The read order must match writeToParcel exactly: uploaded, total and failed counts, then
     * uris.
     */
    protected TransferProgress(Parcel in) {
        uploadedCount = in.readInt();
        totalCount = in.readInt();
        failedCount = in.readInt();
        uris = in.createTypedArray(Uri.CREATOR);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TransferProgress that = (TransferProgress) o;
        // Arrays.equals compares the uris by content, and two null arrays are equal.
        return uploadedCount == that.uploadedCount && totalCount == that.totalCount && failedCount == that.failedCount && Arrays.equals(uris, that.uris);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(uploadedCount, totalCount, failedCount);
        // Hashes uris by content, keeping hashCode consistent with equals.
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
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uploadedCount);
        dest.writeInt(totalCount);
        dest.writeInt(failedCount);
        dest.writeTypedArray(uris, flags);
    }
}
