/*
 * Retrofit endpoint declarations for listing all upload items, updating one by id and deleting all
 * of them; paths resolve against the client's base URL.
 */
package app.filetransfer;

import java.util.List;

import de.melledor.cop.zx1companion.filetransfer.PartialUploadItem;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface UploadApi {
    @GET("upload/items")
    Call<List<UploadItem>> getUploadItems();

    @PUT("upload/items/{id}")
    Call<Void> updateUploadItem(@Path("id") int id, @Body PartialUploadItem partial);

    @DELETE("upload/items")
    Call<Void> deleteUploadItems();
}
