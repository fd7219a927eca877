package com.belvonex.controlcenter.api;

import com.belvonex.controlcenter.model.AdItem;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.Call;

import java.util.List;

/**
 * Retrofit service for the banner feed; the Gson converter set in ApiClient parses the JSON reply
 * into AdItem objects.
 */
public interface BannerApi {

    /**
     * Obtain a list of {@link AdItem}
     * @param prod Value sent as the "user" query parameter
     * @return {@link List<AdItem>}
     */
    @GET("ads/banner1.1.php")
    Call<List<AdItem>> fetchBanners(@Query("user") Integer prod);
}
