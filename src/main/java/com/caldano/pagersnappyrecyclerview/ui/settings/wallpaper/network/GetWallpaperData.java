/*
 * Fetches the wallpaper list for one PremiumTier with Retrofit and Gson, as a GET of "wallpapers"
 * under baseUrl with the tier query set to the tier's name in lower case. getData reports the
 * start to the listener and queues the call with this object as its callback, so onResponse or
 * onFailure later passes the list or an error to that same listener. The listener must be set
 * before getData, as no method checks it for null.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings.wallpaper.network;

import com.caldano.pagersnappyrecyclerview.ui.settings.PremiumTier;
import com.caldano.pagersnappyrecyclerview.ui.settings.wallpaper.WallpaperData;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class GetWallpaperData implements Callback<List<WallpaperData>> {

    /** The wallpaper server; tests point it at a local stand-in server. */
    public static String baseUrl = "https://wallpapers.example/";

    private final PremiumTier tier;
    private WallpaperDataLoadedListener listener;

    public GetWallpaperData(PremiumTier tier) {
        this.tier = tier;
    }

    public void setWallpaperDataLoadedListener(WallpaperDataLoadedListener listener) {
        this.listener = listener;
    }

    public void getData() {
        listener.onWallpaperDataStartLoading();
        // baseUrl is read on each call, so changing the static field affects later requests;
        // Retrofit rejects a base URL that doesn't end in a slash.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        retrofit.create(WallpaperApi.class).getWallpapers(tier.name().toLowerCase()).enqueue(this);
    }

    @Override
    public void onResponse(Call<List<WallpaperData>> call, Response<List<WallpaperData>> response) {
        // Any non-2xx status, or a response with no body, becomes a failure named by its code: a
        // 404 gives "HTTP 404".
        if (response.isSuccessful() && response.body() != null) {
            listener.onWallpaperDataLoaded(response.body());
        } else {
            listener.onWallpaperLoadFailure(new Exception("HTTP " + response.code()));
        }
    }

    @Override
    public void onFailure(Call<List<WallpaperData>> call, Throwable throwable) {
        listener.onWallpaperLoadFailure(throwable);
    }

    interface WallpaperApi {
        @GET("wallpapers")
        Call<List<WallpaperData>> getWallpapers(@Query("tier") String tier);
    }

    public interface WallpaperDataLoadedListener {
        void onWallpaperDataStartLoading();

        void onWallpaperDataLoaded(List<WallpaperData> list);

        void onWallpaperLoadFailure(Throwable throwable);
    }
}
