/*
 * Fills the weather tile from the item's CurrentWeather. It sets the city name, the capitalised
 * description and icon from the first condition, the temperature rounded to whole degrees Celsius,
 * and the wind speed rounded in m/s. A null weather object changes nothing. A null anywhere in the
 * nested data stops the filling and is logged to Crashlytics.
 */
package com.belvonex.controlcenter.service.tiles.viewholder;

import com.tenstudio.launcher.R;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.belvonex.controlcenter.openweathermap.TemperatureUnit;
import com.belvonex.controlcenter.openweathermap.model.CurrentWeather;
import com.belvonex.controlcenter.service.tiles.TileController;
import com.belvonex.controlcenter.service.tiles.WeatherItem;

import dev.tools.log.Logger;

public class WeatherViewHolder extends TileViewHolder<WeatherItem> {

    private final AppCompatImageView icon;
    private final TextView city, description, temperature, temperatureMinMax, wind;

    public WeatherViewHolder(TileController controller, View itemView) {
        super(controller, itemView);
        icon = itemView.findViewById(R.id.weather_icon);
        city = itemView.findViewById(R.id.weather_city);
        description = itemView.findViewById(R.id.weather_description);
        temperature = itemView.findViewById(R.id.weather_temp);
        wind = itemView.findViewById(R.id.weather_wind);
        temperatureMinMax = itemView.findViewById(R.id.weather_temp_min_max);
    }

    @Override
    public void bind(WeatherItem data) {
        Logger.log("onBind");
        CurrentWeather currentWeather = data.getData();
        if (currentWeather != null) {
            try {
                Logger.log("currentWeather!=null");
                city.setText(currentWeather.getCity().getName());
                // Description and icon are set only when at least one condition exists; otherwise
                // they keep their earlier values.
                if (currentWeather.getWeather().length > 0) {
                    String desc = currentWeather.getWeather()[0].getDescription();
                    // Upper-cases only the first character, so "light rain" becomes "Light rain".
                    description.setText(desc.substring(0, 1).toUpperCase() + desc.substring(1));
                    icon.setImageResource(currentWeather.getWeather()[0].getIcon().getDrawable());
                }

                // Math.round of the Celsius value, so 21.6 shows as 22 followed by the unit
                // symbol.
                int temp = Math.round(currentWeather.getMain().getTemp(TemperatureUnit.Celsius));

                temperature.setText(temp + TemperatureUnit.Celsius.getSymbol());

                wind.setText("Wind " + Math.round(currentWeather.getWind().getSpeed()) + " m/s");

            } catch (NullPointerException ex) {
                // Views set before the null keep their new values; the rest keep whatever the
                // holder showed before.
                Crashlytics.log("LeftWeather: there is not data for weather from " + currentWeather.getDebugString() + " cod:" + currentWeather.getCod());
            }
        } else {
            Logger.log("currentWeather null");
        }
    }
}
