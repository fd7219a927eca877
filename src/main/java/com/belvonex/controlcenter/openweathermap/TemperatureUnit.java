/*
 * Converts between the three units by way of Kelvin: the source value is turned into Kelvin first,
 * then Kelvin into the target, and each unit carries its display symbol.
 */
package com.belvonex.controlcenter.openweathermap;

/**
 * Temperature units of the OpenWeatherMap answers (Kelvin unless asked otherwise)
 */
public enum TemperatureUnit {
    Kelvin("K"), Celsius("°C"), Fahrenheit("°F");

    private final String symbol;

    TemperatureUnit(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }

    public float convertTo(float value, TemperatureUnit target) {
        float kelvin;
        switch (this) {
            case Celsius:
                kelvin = value + 273.15f;
                break;
            case Fahrenheit:
                // Example: 68 °F gives (68 − 32) × 5 / 9 + 273.15 = 293.15 K, which a Celsius
                // target turns back into about 20.
                kelvin = (value - 32f) * 5f / 9f + 273.15f;
                break;
            default:
                kelvin = value;
        }
        switch (target) {
            case Celsius:
                return kelvin - 273.15f;
            case Fahrenheit:
                return (kelvin - 273.15f) * 9f / 5f + 32f;
            default:
                return kelvin;
        }
    }

    public interface UnitsHolder {
        TemperatureUnit getTemperatureUnits();
    }

    public interface UnitsHolderAndSetter extends UnitsHolder {
        void setTemperatureUnits(TemperatureUnit temperatureUnits);
    }
}
