/*
 * Retrofit builds the implementation: the request becomes the POST body through the configured
 * converter, and the returned Call is then executed or enqueued.
 */
package update;

import de.melledor.cop.zx1companion.updatecheck.AppUpdateRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The update server's check call. The path is resolved against config_update_check_base_url.
 */
public interface AppUpdateService {
    @POST("update/check")
    Call<AppUpdateResponse> checkForUpdates(@Body AppUpdateRequest request);
}
