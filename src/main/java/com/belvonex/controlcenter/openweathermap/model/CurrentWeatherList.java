package com.belvonex.controlcenter.openweathermap.model;

import java.util.List;

/**
 * OpenWeatherMap answer of /group: the current weather of several places
 */
public class CurrentWeatherList {
    List<CurrentWeather> list;
}
