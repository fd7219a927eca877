/*
 * Checks that the Today page of the notification shade shows weather for the device's last known
 * location, taken from a local HTTP server, and that no request is sent without location
 * permission. Setup points WeatherService at the server, selects the weather widget and sets a
 * network location. Each test opens the shade, finds the WeatherService start the page issued,
 * runs it, and polls the layout until the city text appears or the wait runs out. Teardown
 * restores the service's static URL.
 */
package com.belvonex.controlcenter.openweathermap;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvonex.controlcenter.service.NotificationView;
import com.belvonex.controlcenter.settings.AppPreferences;
import com.belvonex.controlcenter.widgets.WidgetItem;
import com.belvonex.controlcenter.widgets.data.WidgetRepository;
import com.tenstudio.launcher.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;

import server.weather.WeatherStandInServer;

import static com.belvonex.controlcenter.service.ShadeTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeatherServiceTest {

    private WeatherStandInServer server;
    /**
     * Captured when the instance is built, which is before setUp overwrites the static field, so
     * tearDown can put back the value it had. JUnit builds a new instance for every test.
     */
    private final String originalUrl = WeatherService.baseUrl;

    @Before
    public void setUp() throws Exception {
        server = new WeatherStandInServer();
        WeatherService.baseUrl = server.baseUrl();
        startListener();
        ArrayList<WidgetItem> widgets = WidgetRepository.getWidgets(app());
        // The weather widget is taken to be index 3 of the repository's list, so the test depends
        // on that position.
        widgets.get(3).setSelected(true); // Weather
        AppPreferences.setWidgets(app(), widgets);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(37.3230);
        here.setLongitude(-122.0322);
        // Only the network provider gets a last known location, at 37.3230, -122.0322; the request
        // assertions expect these same values back as the lat and lon query parameters.
        shadowOf((LocationManager) app().getSystemService(LocationManager.class))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
    }

    @After
    public void tearDown() {
        stopService();
        server.stop();
        // baseUrl is static, so without this restore a later test in the same JVM would still send
        // its requests to this test's stopped server.
        WeatherService.baseUrl = originalUrl;
    }

    /** Opens the Today page and runs the weather service the page started, as Android does. */
    private RecyclerView openTodayAndRunWeather() throws InterruptedException {
        startService();
        NotificationView shade = openShade();
        // Page 0 is the Today page, and false turns off smooth scrolling so the page changes at
        // once.
        pager(shade).setCurrentItem(0, false);
        // The shade can start other services before the weather one, so started intents are
        // drained until one names WeatherService. If none does, started ends up null and the
        // assertNotNull fails.
        Intent started = shadowOf(app()).getNextStartedService();
        while (started != null && !started.getComponent().getClassName().equals(WeatherService.class.getName())) {
            started = shadowOf(app()).getNextStartedService();
        }
        assertNotNull(started);
        // The start the page requested is delivered by hand, through the controller that
        // ShadeTestSupport.startService stored in its static weather field.
        weather.startCommand(0, 1);
        RecyclerView today = todayList(shade);
        // Polls at most 50 times with real 50 ms sleeps, about 2.5 s of wall time, so work running
        // outside the main looper gets clock time. Each pass runs the looper and lays the shade
        // out again so the list binds its rows, and the loop stops once the city text is
        // non-empty.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(50);
            idle();
            layout(shade);
            if (((TextView) today.findViewById(R.id.weather_city)).length() > 0) {
                break;
            }
        }
        return today;
    }

    @Test
    public void weatherTileShowsTheCurrentWeatherAtTheDevicesLocation() throws Exception {
        // Coarse location is granted only in this test, and that is the whole difference from the
        // no-permission test below.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        RecyclerView today = openTodayAndRunWeather();

        assertEquals("Cupertino", ((TextView) today.findViewById(R.id.weather_city)).getText().toString());
        assertEquals("Clear sky", ((TextView) today.findViewById(R.id.weather_description)).getText().toString());
        assertEquals("21°C", ((TextView) today.findViewById(R.id.weather_temp)).getText().toString());
        assertEquals("Wind 4 m/s", ((TextView) today.findViewById(R.id.weather_wind)).getText().toString());
        // The icon is checked by the drawable resource it was created from, not by its pixels.
        assertEquals(R.drawable.ic_weather_clear, shadowOf(((ImageView) today.findViewById(R.id.weather_icon))
                .getDrawable()).getCreatedFromResId());

        // The request asked for the device's place with one of the app's keys.
        assertEquals("37.3230", server.lastQuery.get("lat"));
        assertEquals("-122.0322", server.lastQuery.get("lon"));
        // The appid sent has to be one of the comma-separated keys in weather_apikeys_id, so the
        // test accepts whichever key from that list the app picks.
        assertTrue(Arrays.asList(app().getString(R.string.weather_apikeys_id).split(","))
                .contains(server.lastQuery.get("appid")));
    }

    @Test
    public void withoutLocationPermissionNothingIsAsked() throws Exception {
        RecyclerView today = openTodayAndRunWeather();
        // lastQuery is still null when the server received no request at all, and the city stays
        // empty even after the full polling wait.
        assertNull(server.lastQuery);
        assertEquals("", ((TextView) today.findViewById(R.id.weather_city)).getText().toString());
    }
}
