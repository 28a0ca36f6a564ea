/*
 * Immutable description of an available update: its version code and name and the URI to fetch it
 * from; toString prints all three.
 */
package appupdate;

import android.net.Uri;

/**
 * A newer version of the app and where to download it.
 */
public class AppUpdateInfo {

    public final int versionCode;

    public final String versionName;

    public final Uri downloadUri;

    /**
     * Values are stored unchecked, so versionName or downloadUri may be null.
     */
    public AppUpdateInfo(int versionCode, String versionName, Uri downloadUri) {
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.downloadUri = downloadUri;
    }

    @Override
    public String toString() {
        return "AppUpdateInfo[versionCode=" + versionCode +
                ", versionName=" + versionName +
                ", downloadUri=" + downloadUri + "]";
    }
}
