package com.belvonex.controlcenter.openweathermap.model;

import java.util.List;

/**
 * OpenWeatherMap answer of /forecast: the coming weather at one place
 */
public class ForecastList {
    WeatherResponse.City city;
    List<WeatherResponse> list;
}
