package com.belvonex.controlcenter.network;

import com.belvonex.controlcenter.api.BannerApi;

import retrofit2.Retrofit;

/**
 * Lazily built singleton around the Retrofit service.
 */
public class ApiClient {

    /**
     * Single instance of {@link ApiClient}
     */
    private static ApiClient instance;

    /**
     * Service managed by ApiClient
     */
    public BannerApi service;

    /**
     * Base URL of the banner feed (runs and tests may point it at a local stand-in)
     */
    public static String baseUrl = "https://ads.example/";

    /**
     * Initialize {@link ApiClient}
     */
    private ApiClient() {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(baseUrl);
        builder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        service = builder.build().create(BannerApi.class);
    }

    /**
     * Get single instance of {@link ApiClient}
     * @return {@link ApiClient} single instance
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }
}
