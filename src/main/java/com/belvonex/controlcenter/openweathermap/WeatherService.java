/*
 * A start request begins a fetch when none is running and the last successful one is more than
 * fifteen minutes old. The fetch takes the last known location, builds a /weather URL, then
 * downloads and parses it on a background thread and posts the result to the main looper, where
 * the cached weather, the fetch flag and the listeners are updated. Components in the same process
 * bind, get the service from the binder and add themselves as listeners; getCurrentWeather gives
 * the last successful result.
 */
package com.belvonex.controlcenter.openweathermap;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.belvonex.controlcenter.StringIds;
import com.belvonex.controlcenter.openweathermap.model.CurrentWeather;
import com.belvonex.controlcenter.openweathermap.model.CurrentWeatherList;
import com.belvonex.controlcenter.openweathermap.model.ForecastList;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import dev.tools.log.Logger;

/**
 * Fetches the current weather of the device's location from OpenWeatherMap and hands it to the
 * bound listeners.
 */
public class WeatherService extends Service {

    /** Base URL of the OpenWeatherMap API; runs and tests point it at a local stand-in. */
    public static String baseUrl = "https://api.openweathermap.org/data/2.5/";

    /**
     * Fifteen minutes in milliseconds: 15 × 60 × 1000 = 900000.
     */
    private static final long REFRESH_INTERVAL = 15 * 60 * 1000L;

    private final ArrayList<WeatherUpdateListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CurrentWeather currentWeather;
    /**
     * Stays 0 until a fetch succeeds, so the first start passes the interval check; a failed fetch
     * leaves it unchanged, so the next start retries.
     */
    private long lastFetch;
    /**
     * True while a download is in flight so overlapping starts don't launch a second thread;
     * cleared on the main thread when the result arrives, success or not.
     */
    private boolean fetching;

    public interface WeatherUpdateListener {
        void onCurrentWeatherUpdated(CurrentWeather weather);

        void onCurrentWeatherListUpdated(CurrentWeatherList weatherList);

        void onForecastListUpdated(ForecastList forecastList);
    }

    public class DirectBinder extends Binder {
        public WeatherService getService() {
            return WeatherService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new DirectBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!fetching && System.currentTimeMillis() - lastFetch > REFRESH_INTERVAL) {
            fetchCurrentWeather();
        }
        return START_NOT_STICKY;
    }

    public void addListener(WeatherUpdateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(WeatherUpdateListener listener) {
        listeners.remove(listener);
    }

    public CurrentWeather getCurrentWeather() {
        return currentWeather;
    }

    private Location getLocation() {
        // the Today page's settings ask for the coarse location
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Providers are tried in this order and the first non-null last known location wins; a
        // provider that throws is logged and skipped.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER,
                LocationManager.GPS_PROVIDER}) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Logger.log("WeatherService", provider, e.getMessage());
            }
        }
        return null;
    }

    private String getApiKey() {
        // One key is picked at random from the comma-separated string and trimmed, so a space
        // after a comma does not end up in the URL.
        String[] keys = getString(StringIds.weather_apikeys_id).split(",");
        return keys[new Random().nextInt(keys.length)].trim();
    }

    private void fetchCurrentWeather() {
        final Location location = getLocation();
        if (location == null) {
            Logger.log("WeatherService: no location to fetch the weather for");
            return;
        }
        // Set only once a location exists; with no location the method returns before the flag
        // changes.
        fetching = true;
        // Locale.US keeps a dot as the decimal separator; units=metric is why download marks the
        // result as Celsius.
        final String url = String.format(Locale.US, "%sweather?lat=%.4f&lon=%.4f&units=metric&appid=%s",
                baseUrl, location.getLatitude(), location.getLongitude(), getApiKey());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final CurrentWeather weather = download(url);
                // Posting to the main-looper handler keeps every field update and listener call on
                // the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onCurrentWeatherFetched(weather);
                    }
                });
            }
        }, "WeatherService").start();
    }

    private static CurrentWeather download(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any status other than 200 yields null, as does any exception below, so the
                // caller sees one failure value.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Logger.log("WeatherService", "HTTP " + connection.getResponseCode());
                    return null;
                }
                try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                    CurrentWeather weather = new Gson().fromJson(reader, CurrentWeather.class);
                    if (weather != null) {
                        weather.setTemperatureUnits(TemperatureUnit.Celsius);
                        // The request URL is kept on the result as its debug text.
                        weather.setDebugString(url);
                    }
                    return weather;
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Logger.log("WeatherService", e);
            return null;
        }
    }

    private void onCurrentWeatherFetched(CurrentWeather weather) {
        fetching = false;
        if (weather == null) {
            return;
        }
        lastFetch = System.currentTimeMillis();
        currentWeather = weather;
        // Iterates over a copy so a listener may add or remove listeners during its callback
        // without a ConcurrentModificationException.
        for (WeatherUpdateListener listener : new ArrayList<>(listeners)) {
            listener.onCurrentWeatherUpdated(weather);
        }
    }
}
