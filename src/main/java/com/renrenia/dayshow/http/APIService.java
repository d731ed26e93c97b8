/*
 * Retrofit interface with asynchronous calls: each returns void and delivers its result to the
 * Callback. The endpoint comes from the action path parameter, with encode set to false so slashes
 * in action values stay as path separators.
 */
package com.renrenia.dayshow.http;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.PartMap;
import retrofit.http.Path;
import retrofit.http.QueryMap;
import retrofit.mime.TypedFile;

/**
 * The GET overloads differ only by whether query parameters are sent; each map entry becomes one
 * name=value pair in the query string.
 */
public interface APIService {

    /*************************************GET METHOD**********************************/
    @GET("/{action}")
    void GetAPI(@Path(value="action", encode=false) String action, @QueryMap Map<String, String> options, Callback<APIResponse> cb);

    /**
     * Sends no query string at all.
     */
    @GET("/{action}")
    void GetAPI(@Path(value="action", encode=false) String action, Callback<APIResponse> cb);



    /*************************************POST METHOD**********************************/


    /**
     * Send post data use form-urlencode type
     * @param action
     * @param options
     * @param cb
     */
    @FormUrlEncoded
    @POST("/{action}")
    void PostAPI(@Path(value="action", encode=false) String action, @FieldMap Map<String, String> options, Callback<APIResponse> cb);

    /**
     * POST with no body parameters; unlike the form overload it is not annotated FormUrlEncoded.
     */
    @POST("/{action}")
    void PostAPI(@Path(value="action", encode=false) String action, Callback<APIResponse> cb);

    /**
     * Multipart upload where the file goes under the fixed part name "head" and each entry of
     * options becomes its own text part.
     */
    @Multipart
    @POST("/{action}")
    void PostAPI(@Path(value="action", encode=false) String action, @Part("head") TypedFile profileImage,
                 @PartMap Map<String, String> options, Callback<APIResponse> cb);

    /**
     * Send post data use multipart
     * @param action
     * @param options
     * @param cb
     */
    @Multipart
    @POST("/{action}")
    void PostAPI(@Path(value="action", encode=false) String action, @PartMap Map<String, TypedFile> image,
                 @PartMap Map<String, String> options, Callback<APIResponse> cb);
}
