/*
 * Body of the update check request, written out by Moshi under the Json wire keys. Builder
 * collects the device fields and at least one package, and build checks that each of them is
 * there.
 */
package de.melledor.cop.zx1companion.updatecheck;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.squareup.moshi.Json;

public class AppUpdateRequest {

    @Json(name = "serialno")
    public final String serialNumber;

    @Json(name = "HW-id")
    public final String hardwareId;

    @Json(name = "variantid")
    public final String variantId;

    @Json(name = "androidsdk")
    public final int sdkVersion;

    @Json(name = "pckges")
    public final AppUpdatePackage[] packages;

    private AppUpdateRequest(String serialNumber, String hardwareId, String variantId, int sdkVersion, AppUpdatePackage[] packages) {
        this.serialNumber = serialNumber;
        this.hardwareId = hardwareId;
        this.variantId = variantId;
        this.sdkVersion = sdkVersion;
        this.packages = packages;
    }

    public static class Builder {
        private String serialNumber;
        private String hardwareId;
        private String variantId;
        /**
         * Boxed so build can tell an SDK version that was never set apart from 0.
         */
        private Integer sdkVersion;
        /**
         * Packages keep the order they were added in, and duplicates are allowed.
         */
        private final List<AppUpdatePackage> packages = new ArrayList<>();

        public Builder setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
            return this;
        }

        public Builder setHardwareId(String hardwareId) {
            this.hardwareId = hardwareId;
            return this;
        }

        public Builder setVariantId(String variantId) {
            this.variantId = variantId;
            return this;
        }

        public Builder setSdkVersion(int sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public Builder addPackage(AppUpdatePackage pkg) {
            this.packages.add(pkg);
            return this;
        }

        /**
         * Checks run in order: an empty package list gives IllegalStateException first, then
         * requireNonNull throws NullPointerException for serial number, hardware id, variant id
         * and SDK version, in that order; a builder with one package but no variant id fails at
         * the variantId line.
         */
        public AppUpdateRequest build() {
            if (this.packages.isEmpty()) {
                throw new IllegalStateException("No packages");
            }
            // Copying into a new array means later addPackage calls on this Builder do not change
            // a request that was already built.
            final AppUpdatePackage[] packages = this.packages.toArray(new AppUpdatePackage[0]);
            final String serialNumber = Objects.requireNonNull(this.serialNumber);
            final String hardwareId = Objects.requireNonNull(this.hardwareId);
            final String variantId = Objects.requireNonNull(this.variantId);
            final int sdkVersion = Objects.requireNonNull(this.sdkVersion);
            return new AppUpdateRequest(serialNumber, hardwareId, variantId, sdkVersion, packages);
        }
    }
}
