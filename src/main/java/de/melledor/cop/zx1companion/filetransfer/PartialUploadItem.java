/*
 * Carries only the fields of an upload item that change when its status is updated; values are
 * collected in Builder and frozen into final fields that Moshi writes under the server's field
 * names.
 */
package de.melledor.cop.zx1companion.filetransfer;

import com.squareup.moshi.Json;

import app.filetransfer.UploadStatus;

/**
 * Partial data structure (when updating the item status).
 */
public class PartialUploadItem {

    /**
     * Private, so instances come only from Builder.build.
     */
    private PartialUploadItem(UploadStatus status, Integer amountUploaded, Boolean allDone) {
        this.status = status;
        this.amountUploaded = amountUploaded;
        this.allDone = allDone;
    }

    /**
     * Field names sent are the ones in the Json annotations, not the Java names.
     */
    @Json(name = "phaseAndStatusOfUpload")
    public final UploadStatus status;

    /**
     * Boxed types let a field the builder never set stay null instead of becoming 0 or false.
     */
    @Json(name = "amountOfDataUploaded")
    public final Integer amountUploaded;

    @Json(name = "allDone")
    public final Boolean allDone;

    public static class Builder {

        private UploadStatus status;

        private Integer amountUploaded;

        private Boolean allDone;

        public Builder setStatus(UploadStatus status) {
            this.status = status;
            return this;
        }

        /**
         * Takes a primitive, so once set the stored value is never null.
         */
        public Builder setAmountUploaded(int value) {
            amountUploaded = value;
            return this;
        }

        public Builder setAllDone(boolean value) {
            allDone = value;
            return this;
        }

        public PartialUploadItem build() {
            return new PartialUploadItem(status, amountUploaded, allDone);
        }

        @Override
        public String toString() {
            return "PartialUploadItem.Builder[status=" + status +
                    ", amountUploaded=" + amountUploaded +
                    ", allDone=" + allDone + "]";
        }
    }

    /**
     * The PartialUploadItem@ prefix tells a built item apart from a builder in logs.
     */
    @Override
    public String toString() {
        return "PartialUploadItem@[status=" + status +
                ", amountUploaded=" + amountUploaded +
                ", allDone=" + allDone + "]";
    }

}
