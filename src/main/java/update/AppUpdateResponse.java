/*
 * Moshi fills these public fields from the update server's JSON by the keys named in the
 * annotations, and toString prints all three.
 */
package update;

import com.squareup.moshi.Json;

import java.util.Arrays;

import de.melledor.cop.zx1companion.updatecheck.AppUpdatePackage;

/**
 * Response body of the update check: the newer packages, or a code and error message.
 */
public class AppUpdateResponse {

    /**
     * The annotation name must match the server's key exactly; the field name plays no part in
     * parsing.
     */
    @Json(name = "pckges")
    public AppUpdatePackage[] packages;

    @Json(name = "code")
    public String code;

    @Json(name = "errorMsg")
    public String errorMessage;

    @Override
    public String toString() {
        return "AppUpdateResponse[packages=" + Arrays.toString(packages) +
                ", code=" + code +
                ", errorMessage=" + errorMessage + "]";
    }
}
