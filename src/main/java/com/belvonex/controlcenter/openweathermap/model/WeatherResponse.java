/*
 * Holds one weather reading that Gson fills from JSON: cloud cover, an array of weather
 * conditions, rain and snow volumes, a timestamp, main measurements and wind, each kept in a
 * nested static class and read through getters. The temperature unit is not stored on the response
 * itself. It lives in the Main object, and the outer class reads and writes it there, so main must
 * be populated before either call. A debug string can be attached after parsing.
 */
package com.belvonex.controlcenter.openweathermap.model;

import com.belvonex.controlcenter.openweathermap.TemperatureUnit;

import com.google.gson.annotations.SerializedName;

public abstract class WeatherResponse implements TemperatureUnit.UnitsHolderAndSetter, IDebugStringHost {
    Clouds clouds;
    Weather[] weather;
    Volume rain;
    Volume snow;

    long dt;

    Main   main;
    Wind   wind;
    /**
     * Marked transient, so Gson neither reads nor writes it.
     */
    private transient String debugString;

    public static class Volume {
        /**
         * Gson maps the JSON key "3h", which is not a legal Java identifier, onto this field.
         */
        @SerializedName("3h")
        float last3hVolume;

        public Volume(float last3hVolume) {this.last3hVolume = last3hVolume;}

        public float getLast3hVolume() {return last3hVolume;}
    }

    public Clouds getClouds() {return clouds;}

    public long getDt() {return dt;}

    @Override
    public String getDebugString() {return debugString;}

    /**
     * Scales dt by 1000, so a dt of 1,600,000,000 becomes 1,600,000,000,000; the product is
     * computed in long, so it stays in range.
     */
    public long getDtMs() {return getDt() * 1000;}

    public Main getMain() {return main;}

    public Volume getRain() {return rain;}

    public Volume getSnow() {return snow;}

    @Override
    public TemperatureUnit getTemperatureUnits() {return main.temperatureUnits;}

    public Weather[] getWeather() {return weather;}

    public Wind getWind() {return wind;}

    @Override
    public void setDebugString(String debugString) {this.debugString = debugString;}

    @Override
    public void setTemperatureUnits(TemperatureUnit temperatureUnits) {main.temperatureUnits = temperatureUnits;}

    public static class Clouds {
        float all;

        public float getAll() {return all;}
    }

    public static class Coordinates {
        float lat;
        float lon;

        public float getLat() {return lat;}

        public float getLon() {return lon;}
    }

    public static class Main implements TemperatureUnit.UnitsHolder {
        float  humidity;
        float  pressure;
        /**
         * The boxed Float fields stay null when the JSON omits them, unlike the primitive humidity
         * and pressure, which stay 0.
         */
        Float  sea_level;
        Float  temp;
        Float  temp_max;
        Float  temp_min;
        Float  grnd_level;
        /**
         * Gives the unit that temp, temp_max and temp_min are expressed in; the outer response's
         * setTemperatureUnits writes it.
         */
        TemperatureUnit temperatureUnits;

        public Float getGrnd_level() {return grnd_level;}

        public float getHumidity() {return humidity;}

        public float getPressure() {return pressure;}

        public Float getSea_level() {return sea_level;}

        /**
         * Unboxes temp, so temp must be present; the same holds for temp_max and temp_min.
         */
        public float getTemp() {return temp;}

        public float getTemp_max() {return temp_max;}

        public float getTemp_min() {return temp_min;}

        @Override
        public TemperatureUnit getTemperatureUnits() {return temperatureUnits;}

        /**
         * Converts the stored temp from temperatureUnits into the requested unit through
         * convertTo; temperatureUnits must be set first.
         */
        public float getTemp(TemperatureUnit temperatureUnit) {
            return temperatureUnits.convertTo(temp, temperatureUnit);
        }

        public float getTemp_max(TemperatureUnit temperatureUnit) {
            return temperatureUnits.convertTo(temp_max, temperatureUnit);
        }

        public float getTemp_min(TemperatureUnit temperatureUnit) {
            return temperatureUnits.convertTo(temp_min, temperatureUnit);
        }
    }


    public static class City {
        Coordinates coord;

        long  id;
        String country;
        String name;

        public Coordinates getCoord() {return coord;}

        public String getCountry() {return country;}

        public long getId() {return id;}

        public String getName() {return name;}
    }

    public static class System {
        long id;
        String  message;
        long    sunrise;
        long    sunset;
        int type;

        public long getId() {return id;}

        public String getMessage() {return message;}

        public long getSunrise() {return sunrise;}

        public long getSunset() {return sunset;}

        public int getType() {return type;}
    }

    public static class Weather {
        long   id;
        String description;
        String main;
        WeatherIcon icon;

        public String getDescription() {return description;}

        public WeatherIcon getIcon() {return icon;}

        public long getId() {return id;}

        public String getMain() {return main;}
    }

    public static class Wind {
        float speed;
        float deg;

        public float getDeg() {return deg;}

        public float getSpeed() {return speed;}
    }
}
