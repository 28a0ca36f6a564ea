package app.filetransfer;

import java.util.List;

import de.melledor.cop.zx1companion.filetransfer.PartialUploadItem;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Path;
import s4.p_2;

/**
 * The two annotations on update and delete are kept as written and declare each call's HTTP
 * binding.
 */
public interface UploadApi {
    @GET("upload/items")
    Call<List<UploadItem>> getUploadItems();

    @p_2("upload/items/{id}")
    Call<Void> updateUploadItem(@Path("id") int id, @Body PartialUploadItem partial);

    @s4.b_2("upload/items")
    Call<Void> deleteUploadItems();
}
