/*
 * Describes one app package, both in the update request and in its response, and Moshi maps each
 * field to its wire key through the Json names. Code creates one through Builder, which sets only
 * the package id and version code.
 */
package de.melledor.cop.zx1companion.updatecheck;

import java.util.Objects;

import com.squareup.moshi.Json;

public class AppUpdatePackage {

    @Json(name = "pkgid")
    public final String packageId;

    @Json(name = "versioncode")
    public final int versionCode;

    @Json(name = "uri")
    public final String uri;

    @Json(name = "checksum")
    public final String checksum;

    @Json(name = "versionname")
    public final String versionName;

    private AppUpdatePackage(String packageId, int versionCode, String uri, String checksum, String versionName) {
        this.packageId = packageId;
        this.versionCode = versionCode;
        this.uri = uri;
        this.checksum = checksum;
        this.versionName = versionName;
    }

    @Override
    public String toString() {
        return "AppUpdatePackage{" +
                "packageId='" + packageId + '\'' +
                ", versionCode=" + versionCode +
                ", uri='" + uri + '\'' +
                ", checksum='" + checksum + '\'' +
                ", versionName='" + versionName + '\'' +
                '}';
    }

    public static final class Builder {
        private String packageId;
        /**
         * Boxed so build can tell a version code that was never set, which is null, apart from 0.
         */
        private Integer versionCode;
        private String uri;
        private String checksum;
        private String versionName;

        public Builder setPackageId(String packageId) {
            this.packageId = packageId;
            return this;
        }

        public Builder setVersionCode(int versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        /**
         * A missing package id or version code makes requireNonNull throw NullPointerException.
         * Builder has no setters for uri, checksum or versionName, so a built package always has
         * them null.
         */
        public AppUpdatePackage build() {
            final String packageId = Objects.requireNonNull(this.packageId);
            // Unboxing happens only after the null check, so a missing value fails with
            // requireNonNull rather than inside the unboxing.
            final int versionCode = Objects.requireNonNull(this.versionCode);
            final String uri = this.uri;
            final String checksum = this.checksum;
            final String versionName = this.versionName;
            return new AppUpdatePackage(packageId, versionCode, uri, checksum, versionName);
        }
    }
}
