/*
 * Moshi-mapped record for one item returned by the upload API. Each @Json name gives the JSON key,
 * which often differs from the field name; for example, priority is read from uploadItemType.
 */
package app.filetransfer;

import com.squareup.moshi.Json;

public class UploadItem {
    @Json(name = "_id")
    public int id;

    @Json(name = "fileType")
    public String fileType;

    @Json(name = "uriToMedia")
    public String mediaUri;

    @Json(name = "uriToThumbnail")
    public String thumbnailUri;

    @Json(name = "phaseAndStatusOfUpload")
    public UploadStatus status;

    @Json(name = "amountOfDataUploaded")
    public int amountUploaded;

    @Json(name = "uploadItemType")
    public int priority;

    @Json(name = "timeModified")
    public long modified;

    @Json(name = "groupId")
    public long groupId;

    @Json(name = "allDone")
    public boolean allDone;

    /**
     * Lists every field on one line; fileType is shown under the label mimeType.
     */
    @Override
    public String toString() {
        return "UploadItem[id='" + id + "', mimeType='" + fileType + "', mediaUri='" + mediaUri + "', thumbnailUri='" + thumbnailUri + "', status=" + status + ", amountUploaded=" + amountUploaded + ", priority=" + priority + ", modified=" + modified + ", groupId=" + groupId + ", allDone=" + allDone + "]";
    }
}
