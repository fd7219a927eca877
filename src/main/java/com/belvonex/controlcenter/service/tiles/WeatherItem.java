package com.belvonex.controlcenter.service.tiles;

import com.belvonex.controlcenter.LayoutIds;
import com.belvonex.controlcenter.openweathermap.model.CurrentWeather;

/**
 * Weather tile: shows the current weather WeatherService hands to the left page
 */
public class WeatherItem extends TileController.Item<CurrentWeather> {

    private final TileController controller;

    WeatherItem(TileController controller) {
        super(LayoutIds.vh_left_weather);
        this.controller = controller;
    }

    public void onCurrentWeatherUpdated(CurrentWeather weather) {
        this.data = weather;
        controller.onItemChanged(this);
    }
}
