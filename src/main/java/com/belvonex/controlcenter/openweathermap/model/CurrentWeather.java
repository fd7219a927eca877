package com.belvonex.controlcenter.openweathermap.model;

/**
 * OpenWeatherMap answer of /weather: the current weather at one place
 */
public class CurrentWeather extends WeatherResponse {
    Coordinates coord;
    long id;
    String name;
    int cod;

    public City getCity() {
        City city = new City();
        city.coord = coord;
        city.id = id;
        city.name = name;
        return city;
    }

    public int getCod() {return cod;}
}
