/*
 * Runs as a sticky service that owns the corners overlay and turns it on and off. onCreate builds
 * the overlay manager, whose single overlay registers its own preference receiver, and then
 * registers the service's receiver. onDestroy releases the manager and unregisters both receivers.
 * Each start request moves the manager to state 1, which maps to the corners overlay, and a toggle
 * broadcast flips between state 1 and state 0, which falls back to the base manager's mapping.
 */
package com.caldano.pagersnappyrecyclerview.roundcorners;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.WindowManager;
import android.widget.Toast;

import com.caldano.pagersnappyrecyclerview.roundcorners.prefs.CornerPrefs;
import com.caldano.pagersnappyrecyclerview.roundcorners.overlay.Overlay;
import com.caldano.pagersnappyrecyclerview.roundcorners.overlay.OverlayManager;

public class CornersService extends Service {
	private CornersOverlayManager overlayManager;
	private LocalBroadcastReceiver receiver;
	/**
	 * Starts true to match the state 1 set when the service starts; toggleCorners flips it.
	 */
	private boolean visible = true;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		overlayManager = new CornersOverlayManager(this);
		receiver = new LocalBroadcastReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		overlayManager.releaseLazy();
		overlayManager.overlay.unregisterReceiver();
		LocalBroadcastManager.getInstance(this)
			.unregisterReceiver(receiver);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// If adding the window fails with either exception, a toast is shown and the service keeps
		// running.
		try {
			overlayManager.setState(1, false);
		} catch (SecurityException | WindowManager.BadTokenException e) {
			Toast.makeText(this, "Missing overlay permission.", Toast.LENGTH_SHORT)
				.show();
		}
		// START_STICKY asks the system to recreate the service if it is killed.
		return Service.START_STICKY;
	}

	/**
	 * Returns true as soon as any running service entry carries this class's name.
	 */
	public static boolean isServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (CornersService.class.getName()
				.equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	private void toggleCorners() {
		visible = !visible;
		// State 1 shows the corners overlay; state 0 is resolved by the base manager's
		// getOverlayForState.
		overlayManager.setState(visible ? 1 : 0, false);
	}

	private void refreshPremium() {
		if (!CornerPrefs.isPremium(this)) {
		}
	}

	class CornersOverlayManager extends OverlayManager<CornersService> {
		/**
		 * Java runs this initializer after super(service) returns, so the manager is already set
		 * up when the view asks it for a context.
		 */
		private final CornersOverlayView overlay = new CornersOverlayView(this);

		private CornersOverlayManager(CornersService service) {
			super(service);
		}

		@Override
		protected Overlay getOverlayForState(int state) {
			// Only state 1 is mapped here; every other state goes to the superclass.
			switch (state) {
				case 1:
					return overlay;
			}
			return super.getOverlayForState(state);
		}

		@Override
		public Overlay[] getOverlays() {
			return new Overlay[] {overlay};
		}

		void clearOverlays() {
			// Reattaching the single overlay is how a changed window type gets applied.
			reattachOverlay(overlay);
		}
	}

	private class LocalBroadcastReceiver extends BroadcastReceiver {
		private LocalBroadcastReceiver() {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.veara.roundcorners.GlobalBroadcastReceiver.BROADCAST_ACTION_TOGGLE_CORNERS");
			intentFilter.addAction("KEY_PREF_IS_PREMIUM");
			intentFilter.addAction("KEY_PREF_CONTROL_NOTIFICATION_ENABLED");
			LocalBroadcastManager.getInstance(CornersService.this)
				.registerReceiver(this, intentFilter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Actions with no matching branch are ignored.
			if (intent != null && intent.getAction() != null) {
				if ("com.veara.roundcorners.GlobalBroadcastReceiver.BROADCAST_ACTION_TOGGLE_CORNERS".equals(intent.getAction())) {
					toggleCorners();
				} else if ("KEY_PREF_IS_PREMIUM".equals(intent.getAction())) {
					refreshPremium();
				} else if ("KEY_PREF_CONTROL_NOTIFICATION_ENABLED".equals(intent.getAction())) {
				}
			}
		}
	}
}
