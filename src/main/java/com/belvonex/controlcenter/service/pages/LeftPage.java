/*
 * A ViewPager page listing tiles whose weather item is fed by a bound WeatherService. On show it
 * builds a fresh TileController as the list's adapter, starts and binds the service, and takes the
 * controller's weather item as the update target. When the connection arrives it registers as a
 * listener and pushes the current weather at once. On hide it drops the adapter, removes itself as
 * listener and unbinds. Only current-weather updates are forwarded. Scrolling the list asks the
 * panel for page 0.
 */
package com.belvonex.controlcenter.service.pages;

import com.tenstudio.launcher.R;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.belvonex.controlcenter.LayoutIds;
import com.belvonex.controlcenter.openweathermap.WeatherService;
import com.belvonex.controlcenter.openweathermap.model.CurrentWeather;
import com.belvonex.controlcenter.openweathermap.model.CurrentWeatherList;
import com.belvonex.controlcenter.openweathermap.model.ForecastList;
import com.belvonex.controlcenter.service.ContentLifecycle;
import com.belvonex.controlcenter.service.NotificationView;
import com.belvonex.controlcenter.service.tiles.TileController;
import com.belvonex.controlcenter.service.tiles.WeatherItem;

import dev.tools.log.Logger;

public class LeftPage extends FrameLayout implements ContentLifecycle, ServiceConnection, WeatherService.WeatherUpdateListener {
    /**
     * Holds the result of bindService. Unbinding is only attempted while it is true, since
     * unbindService on a connection that was never bound throws.
     */
    private boolean bound;
    private RecyclerView recycler;
    /**
     * Package-private so LeftScrollListener can reach the panel's swipe controller.
     */
    final NotificationView panel;
    private PageAdapter pager;
    /**
     * Replaced with a new instance on every show, so onRefresh always targets the latest one.
     */
    private TileController weatherAdapter;
    private WeatherItem weatherListener;
    /**
     * Non-null only between onServiceConnected and a hide or a disconnect.
     */
    private WeatherService weatherService;

    public LeftPage(PageAdapter pager, NotificationView panel) {
        super(panel.getContext());
        this.pager = pager;
        this.panel = panel;
        initView();
    }

    private void bindWeatherService() {
        Intent serviceIntent = new Intent(getContext(), WeatherService.class);
        // Starting the service as well as binding it means that unbinding on hide does not by
        // itself stop it.
        getContext().startService(serviceIntent);
        // BIND_AUTO_CREATE creates the service if needed. A false return means no connection
        // callbacks will come.
        this.bound = getContext().bindService(serviceIntent, this, Context.BIND_AUTO_CREATE);
        if (!this.bound) {
            Logger.log("onDeviceScreenOn: failed to bind to weather service");
        }
    }

    private void initView() {
        inflate(getContext(), LayoutIds.v_viewpager_left, this);
        initRecycler();
    }

    private void initRecycler() {
        this.recycler = findViewById(R.id.lefPageRecycler);
        this.recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        this.recycler.addOnScrollListener(new LeftScrollListener(this));
    }

    private void unbindWeatherService() {
        // The listener is removed before the reference is cleared, so the service stops calling
        // this page after hide.
        if (this.weatherService != null) {
            this.weatherService.removeListener(this);
            this.weatherService = null;
        }
        if (this.bound) {
            getContext().unbindService(this);
            this.bound = false;
        }
    }

    @Override
    public void onContentShow() {
        this.weatherAdapter = new TileController(this.panel, getContext());
        this.recycler.setAdapter(this.weatherAdapter);
        bindWeatherService();
        // Assigned after bindService. onServiceConnected reads it, and that callback is delivered
        // asynchronously on the main thread after this method returns.
        this.weatherListener = this.weatherAdapter.getWeatherItem();
    }

    @Override
    public void onContentHide() {
        // Detaches the controller, which is discarded; the next show builds a new one.
        this.recycler.setAdapter(null);
        unbindWeatherService();
    }

    public void onRefresh() {
        this.weatherAdapter.refresh();
    }

    @Override
    public void onCurrentWeatherUpdated(CurrentWeather weather) {
        Logger.log("onCurrentWeatherUpdated");
        this.weatherListener.onCurrentWeatherUpdated(weather);
    }

    @Override
    public void onCurrentWeatherListUpdated(CurrentWeatherList weatherList) {
    }

    @Override
    public void onForecastListUpdated(ForecastList forecastList) {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.log("on service connected");
        // The binder must be WeatherService.DirectBinder, which gives direct access to the service
        // object.
        this.weatherService = ((WeatherService.DirectBinder) service).getService();
        this.weatherService.addListener(this);
        // Pushes the service's current weather immediately, so the tile need not wait for the next
        // update.
        this.weatherListener.onCurrentWeatherUpdated(this.weatherService.getCurrentWeather());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the reference is cleared. bound stays true, so a later hide still unbinds.
        this.weatherService = null;
    }
}
