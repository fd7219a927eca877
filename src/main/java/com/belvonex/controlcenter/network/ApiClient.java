package com.belvonex.controlcenter.network;

import com.belvonex.controlcenter.api.BannerApi;

import i.w;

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
     * Initialize {@link ApiClient}
     */
    private ApiClient() {
        w.Builder builder = new w.Builder();
        builder.a("https://ads.example/");
        builder.a(i.a.a.a_2.a());
        service = builder.a().a(BannerApi.class);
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
