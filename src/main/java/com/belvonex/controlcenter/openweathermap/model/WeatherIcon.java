/*
 * Gson fills this enum from the icon code in an OpenWeatherMap answer by matching each constant's
 * @SerializedName, and getDrawable gives the image resource to show. Codes come in day and night
 * pairs that differ only in the final letter, and both members of a pair share one drawable, so
 * the image shown ignores the time of day.
 */
package com.belvonex.controlcenter.openweathermap.model;

import com.google.gson.annotations.SerializedName;
import com.tenstudio.launcher.R;

/**
 * OpenWeatherMap icon codes and the drawables the app shows for them
 */
public enum WeatherIcon {
    @SerializedName("01d") ClearDay(R.drawable.ic_weather_clear),
    @SerializedName("01n") ClearNight(R.drawable.ic_weather_clear),
    @SerializedName("02d") FewCloudsDay(R.drawable.ic_weather_clouds),
    @SerializedName("02n") FewCloudsNight(R.drawable.ic_weather_clouds),
    @SerializedName("03d") ScatteredCloudsDay(R.drawable.ic_weather_clouds),
    @SerializedName("03n") ScatteredCloudsNight(R.drawable.ic_weather_clouds),
    @SerializedName("04d") BrokenCloudsDay(R.drawable.ic_weather_clouds),
    @SerializedName("04n") BrokenCloudsNight(R.drawable.ic_weather_clouds),
    @SerializedName("09d") ShowerRainDay(R.drawable.ic_weather_rain),
    @SerializedName("09n") ShowerRainNight(R.drawable.ic_weather_rain),
    @SerializedName("10d") RainDay(R.drawable.ic_weather_rain),
    @SerializedName("10n") RainNight(R.drawable.ic_weather_rain),
    @SerializedName("11d") ThunderstormDay(R.drawable.ic_weather_storm),
    @SerializedName("11n") ThunderstormNight(R.drawable.ic_weather_storm),
    @SerializedName("13d") SnowDay(R.drawable.ic_weather_snow),
    @SerializedName("13n") SnowNight(R.drawable.ic_weather_snow),
    @SerializedName("50d") MistDay(R.drawable.ic_weather_mist),
    @SerializedName("50n") MistNight(R.drawable.ic_weather_mist);

    /**
     * Drawable resource id from the app's R class; several constants hold the same id.
     */
    private final int drawable;

    WeatherIcon(int drawable) {
        this.drawable = drawable;
    }

    public int getDrawable() {
        return drawable;
    }
}
