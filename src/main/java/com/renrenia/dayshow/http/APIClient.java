/*
 * Holds one lazily created client with a Gson that uses DateSerializerUtils for Date values. Each
 * getAPIService call builds a fresh Retrofit RestAdapter against Urls.BASE_URL, and its converter
 * always parses bodies to one type fixed from cls.
 */
package com.renrenia.dayshow.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.$Gson$Types;
import com.renrenia.dayshow.constant.Urls;

import java.lang.reflect.Type;
import java.util.Date;

import retrofit.RestAdapter;
import retrofit.converter.ConversionException;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedInput;

public class APIClient {

    private static APIClient instance;

    private final Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateSerializerUtils()).create();

    /**
     * synchronized so two threads calling first at the same time cannot create two instances.
     */
    public static synchronized APIClient getInstance() {
        if (instance == null) {
            instance = new APIClient();
        }
        return instance;
    }

    /**
     * Bodies are read as APIResponse<cls>, so data.list holds cls objects; cls null gives a plain APIResponse.
     */
    public APIService getAPIService(Class cls) {
        // For example, cls = String.class gives the type APIResponse<String>.
        final Type type = cls == null ? APIResponse.class : $Gson$Types.newParameterizedTypeWithOwner(null, APIResponse.class, cls);
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(Urls.BASE_URL)
                .setConverter(new GsonConverter(gson) {
                    @Override
                    public Object fromBody(TypedInput body, Type ignored) throws ConversionException {
                        // The type Retrofit passes is ignored, so every method of the returned
                        // service parses to the same type.
                        return super.fromBody(body, type);
                    }
                })
                .build();
        // Nothing is cached, so each call builds a new adapter and service.
        return restAdapter.create(APIService.class);
    }
}
