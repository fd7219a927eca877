package com.belvonex.controlcenter.service.tiles.viewholder;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.a_2;
import com.belvonex.controlcenter.ViewIds;
import com.belvonex.controlcenter.openweathermap.TemperatureUnit;
import com.belvonex.controlcenter.openweathermap.model.CurrentWeather;
import com.belvonex.controlcenter.service.tiles.TileController;
import com.belvonex.controlcenter.service.tiles.WeatherItem;

import util.debug.log.AppLaunchTracker;

public class WeatherViewHolder extends TileViewHolder<WeatherItem> {

    private final AppCompatImageView icon;
    private final TextView city, description, temperature, temperatureMinMax, wind;

    public WeatherViewHolder(TileController controller, View itemView) {
        super(controller, itemView);
        icon = ((AppCompatImageView) itemView.findViewById(ViewIds.weather_icon));
        city = (itemView.findViewById(ViewIds.weather_city));
        description = (itemView.findViewById(ViewIds.weather_description));
        temperature = (itemView.findViewById(ViewIds.weather_temp));
        wind = (itemView.findViewById(ViewIds.weather_wind));
        temperatureMinMax = (itemView.findViewById(ViewIds.weather_temp_min_max));
    }

    @Override
    public void bind(WeatherItem data) {
        AppLaunchTracker.log("onBind");
        CurrentWeather currentWeather = data.getData();
        if (currentWeather != null) {
            try {
                AppLaunchTracker.log("currentWeather!=null");
                city.setText(currentWeather.getCity().getName());
                if (currentWeather.getWeather().length > 0) {
                    String desc = currentWeather.getWeather()[0].getDescription();
                    description.setText(desc.substring(0, 1).toUpperCase() + desc.substring(1));
                    icon.setImageResource(currentWeather.getWeather()[0].getIcon().getDrawable());
                }

                int temp = Math.round(currentWeather.getMain().getTemp(TemperatureUnit.Celsius));

                temperature.setText(temp + TemperatureUnit.Celsius.getSymbol());

                wind.setText(String.valueOf("Wind " + Math.round(currentWeather.getWind().getSpeed()) + " m/s"));

            } catch (NullPointerException ex) {
                a_2.a("LeftWeather: there is not data for weather from " + currentWeather.getDebugString() + " cod:" + currentWeather.getCod());
            }
        } else {
            AppLaunchTracker.log("currentWeather null");
        }
    }
}
