/*
 * Implements UploadApi by forwarding to a Retrofit service that exists only after setBaseUrl
 * succeeds. Until then every call logs a warning and returns null instead of a Call, so callers
 * must check for null. Changing the base URL rebuilds both the Retrofit instance and the service.
 */
package app.filetransfer;

import com.squareup.moshi.Moshi;

import de.melledor.cop.zx1companion.filetransfer.PartialUploadItem;
import de.melledor.cop.zx1companion.filetransfer.UploadStatusAdapter;

import java.util.List;

import app.connectivity.Logger;
import okhttp3.HttpUrl;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

public class UploadApiClient implements UploadApi {

    private Retrofit retrofit;
    private UploadApi service;

    /**
     * JSON goes through Moshi with UploadStatusAdapter added and lenient parsing. Retrofit
     * requires the base URL path to end in '/', or its builder throws IllegalArgumentException.
     */
    private void rebuildService(HttpUrl baseUrl) {
        Moshi customMoshi = new Moshi.Builder()
                .add(new UploadStatusAdapter())
                .build();
        MoshiConverterFactory converterFactory = MoshiConverterFactory.create(customMoshi).asLenient();

        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl) // the base URL for the service
                .addConverterFactory(converterFactory) // convert JSON to java
                .build(); // create the Retrofit object
        service = retrofit.create(UploadApi.class);
    }

    @Override
    public Call<List<UploadItem>> getUploadItems() {
        if (service != null) {
            return service.getUploadItems();
        } else {
            Logger.warn("CameraRestApiHelper", "Base URL not set");
            return null;
        }
    }

    @Override
    public Call<Void> updateUploadItem(int id, PartialUploadItem partial) {
        if (service != null) {
            return service.updateUploadItem(id, partial);
        } else {
            Logger.warn("CameraRestApiHelper", "Base URL not set");
            return null;
        }
    }

    @Override
    public Call<Void> deleteUploadItems() {
        if (service != null) {
            return service.deleteUploadItems();
        } else {
            Logger.warn("CameraRestApiHelper", "Base URL not set");
            return null;
        }
    }

    /**
     * Null until the first successful setBaseUrl.
     */
    public HttpUrl getBaseUrl() {
        return (retrofit != null) ? retrofit.baseUrl() : null;
    }

    public boolean setBaseUrl(String baseUrl) {
        HttpUrl url = HttpUrl.parse(baseUrl);
        if (url != null) {
            // Returns true only when the URL parses and differs from the current one; for example,
            // setting the same URL twice rebuilds once, and the second call returns false.
            if (!url.equals(getBaseUrl())) {
                rebuildService(url);
                return true;
            }
        } else {
            // HttpUrl.parse returns null for input it cannot parse, such as text without an http
            // or https scheme.
            Logger.warn("CameraRestApiHelper", "Invalid base URL: " + baseUrl);
        }
        return false;
    }
}
