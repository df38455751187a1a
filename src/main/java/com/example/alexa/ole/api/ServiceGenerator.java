/*
 * Creates Retrofit service proxies using Gson for bodies, against a base URL taken from the
 * ole.server system property or a fixed default. The first createService call attaches an HTTP
 * logging interceptor and rebuilds the shared Retrofit instance; the interceptor logs full bodies
 * only in debug builds.
 */
package com.example.alexa.ole.api;

import com.example.alexa.ole.BuildConfig;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {

    public static final String BASE_URL = System.getProperty("ole.server", "http://shop.example");

    private static Retrofit.Builder builder =
            new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create());

    private static Retrofit retrofit = builder.build();

    private static HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor()
            .setLevel(BuildConfig.DEBUG ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

    private static OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();

    public static <S> S createService(Class<S> serviceClass) {

            // This check makes the interceptor attach and the client rebuild happen once; later
            // calls reuse the rebuilt Retrofit instance.
            if (!httpClientBuilder.interceptors().contains(loggingInterceptor)) {
                httpClientBuilder.addInterceptor(loggingInterceptor);
                builder.client(httpClientBuilder.build());
                retrofit = builder.build();
            }

        return retrofit.create(serviceClass);
    }
}
