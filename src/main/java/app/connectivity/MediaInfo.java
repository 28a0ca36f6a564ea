/*
 * Carries one media item between components as a Parcelable. Four values are fixed at
 * construction; the uri and the deleted flag are set later through setters and travel with the
 * parcel. A null type and a null file survive a round trip, because both are written as nullable
 * strings.
 */
package app.connectivity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * One item captured by the camera: the local thumbnail file assembled from the received chunks,
 * the camera's file name and the URL of the full file. The uri is set once the full file has been
 * downloaded to the phone, and deleted once the item was deleted on the camera.
 */
public class MediaInfo implements Parcelable {

    public enum MediaType {
        IMAGE, VIDEO
    }

    private final MediaType mediaType;
    private final File file;
    private final String fileName;
    private final String downloadUrl;
    private Uri uri;
    private boolean deleted;

    public MediaInfo(MediaType mediaType, File file, String fileName, String downloadUrl) {
        this.mediaType = mediaType;
        this.file = file;
        this.fileName = fileName;
        this.downloadUrl = downloadUrl;
    }

    /**
     * The read order must match writeToParcel exactly: type, file path, file name, download URL,
     * uri, deleted flag.
     */
    protected MediaInfo(Parcel in) {
        String type = in.readString();
        // valueOf throws IllegalArgumentException for a name that is not a MediaType constant; a
        // null string restores a null type.
        mediaType = type != null ? MediaType.valueOf(type) : null;
        String path = in.readString();
        file = path != null ? new File(path) : null;
        fileName = in.readString();
        downloadUrl = in.readString();
        // Uri's class loader lets readParcelable rebuild the Uri that writeParcelable stored; a
        // null uri reads back as null.
        uri = in.readParcelable(Uri.class.getClassLoader());
        // Any non-zero int reads as true; writeToParcel writes only 0 or 1.
        deleted = in.readInt() != 0;
    }

    public static final Creator<MediaInfo> CREATOR = new Creator<MediaInfo>() {
        @Override
        public MediaInfo createFromParcel(Parcel in) {
            return new MediaInfo(in);
        }

        @Override
        public MediaInfo[] newArray(int size) {
            return new MediaInfo[size];
        }
    };

    public MediaType getMediaType() {
        return mediaType;
    }

    /**
     * The local thumbnail file.
     */
    public File getFile() {
        return file;
    }

    /**
     * The file name the camera gave the item; it names the item in a delete request.
     */
    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return fileName;
    }

    /**
     * The URL of the full file on the camera.
     */
    public String getUrl() {
        return downloadUrl;
    }

    /**
     * Names the item by its download URL, the name a running download is known by.
     */
    public String getName() {
        return downloadUrl;
    }

    /**
     * An item without a local thumbnail file exists only on the camera.
     */
    public boolean isRemote() {
        return file == null;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum is written by name, so reading matches constants by name and not by ordinal;
        // for example, VIDEO is written as the string "VIDEO".
        dest.writeString(mediaType != null ? mediaType.name() : null);
        dest.writeString(file != null ? file.getPath() : null);
        dest.writeString(fileName);
        dest.writeString(downloadUrl);
        // flags are passed through, so the Uri writes itself under the same parcel flags.
        dest.writeParcelable(uri, flags);
        dest.writeInt(deleted ? 1 : 0);
    }
}
