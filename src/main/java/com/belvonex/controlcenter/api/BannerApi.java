package com.belvonex.controlcenter.api;

import com.belvonex.controlcenter.model.AdItem;

import i.b.f_2;
import i.b.t;
import i.b_2;

import java.util.List;

public interface BannerApi {

    /**
     * Obtain a list of {@link AdItem}
     * @param prod Value sent as the "user" query parameter
     * @return {@link List<AdItem>}
     */
    @f_2("ads/banner1.1.php")
    b_2<List<AdItem>> fetchBanners(@t("user") Integer prod);
}
