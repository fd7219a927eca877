/*
 * Runs the widget edit screen. It inflates the list, then starts a background loader that builds a
 * WidgetEditorAdapter from the saved widgets and the installed home-screen providers. That adapter
 * is installed on the RecyclerView by posting to it. While editing is open, package install and
 * remove events and bind or configure activity results are forwarded to the adapter. The save and
 * cancel buttons pop the back stack. finishEditing then writes the installed list back to the
 * widget manager, unless cancel was pressed, and deletes the ids of available items that are still
 * bound.
 */
package com.caldano.pagersnappyrecyclerview.widgetmanager;

import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldano.pagersnappyrecyclerview.MainLauncherActivity;
import com.caldano.pagersnappyrecyclerview.appmanager.AppManager;
import com.tenstudio.launcher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides the Fragment for the activity in edit mode
 */
public class WidgetEditorFragment extends Fragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<WidgetEditorAdapter>, AppManager.PackageInstallationCallback {
	public static String TAG = "WidgetEditorFragment";
	/**
	 * Request codes checked in onActivityResult; they must differ so bind and configure results
	 * reach the right adapter handler.
	 */
	static int BIND_REQUEST = 11;
	static int CONFIGURE_REQUEST = 12;
	RecyclerView recyclerView;
	WidgetEditorAdapter adapter;
	ItemTouchHelper itemTouchHelper;
	private ViewGroup rootView;
	private TextView cancelButton;
	TextView saveButton;
	ProgressBar loadingProgress;
	View statusBackground;
	/**
	 * finished makes finishEditing a one-shot call and stops package events from reaching the
	 * adapter afterwards; cancelled is set only by the cancel button and turns finishing into a
	 * no-op.
	 */
	private boolean finished;
	private boolean cancelled;
	static WidgetEditorFragment newInstance() {
		Bundle args = new Bundle();
		WidgetEditorFragment fragment = new WidgetEditorFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * this is called when editing the widgets is finished
	 *
	 * @return true if finishing was successful
	 */
	public boolean finishEditing() {
		// A second call only logs and returns false, without touching the widget manager again.
		if (finished) {
			Log.e(TAG, "finishEditing: Illegal state - was already finished");
			return false;
		}
		finished = true;
		// With no adapter (loading not done, or reset) nothing is saved, and false is returned
		// just as for cancel.
		if (!cancelled && adapter != null) {
			MainLauncherActivity activity = getLauncherActivity();
			activity.getWidgetManager().setWidgets(adapter.installedWidgets);
			AppWidgetHost host = getLauncherActivity().getWidgetManager().getWidgetHost();
			// Any available (not installed) item that still holds a bound id has that id deleted
			// from the host, so it is not left allocated.
			for (WidgetProviderItem i : adapter.availableWidgets) {
				if (i.isBound()) {
					host.deleteAppWidgetId(i.getWidgetId());
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * returns the item touch helper of this fragment
	 *
	 * @return the touch helper
	 */
	ItemTouchHelper getItemTouchHelper() {
		return itemTouchHelper;
	}

	MainLauncherActivity getLauncherActivity() {
		return (MainLauncherActivity) getActivity();
	}

	/**
	 * handles the on-click listener for save and cancel button
	 *
	 * @param v the element that was clicked
	 */
	@Override public void onClick(View v) {
		// Both buttons close the screen; only cancel sets the flag that finishEditing checks.
		if (v == cancelButton) {
			cancelled = true;
		}
		getActivity().getSupportFragmentManager().popBackStack();
	}

	@Override public Loader<WidgetEditorAdapter> onCreateLoader(int id, Bundle args) {
		return new AsyncWidgetAdapterLoader(this);
	}

	@Override public void onLoaderReset(Loader<WidgetEditorAdapter> loader) {
		// The old adapter is dropped and the progress bar shown again until a new load delivers.
		adapter = null;
		loadingProgress.setVisibility(View.VISIBLE);
	}

	/**
	 * Passes a package name on to the adapter unless editing is finished
	 *
	 * @param packageName the package name
	 */
	public void onPackageRemoved(String packageName) {
		if (!finished) {
			if (adapter != null) {
				adapter.onPackageRemoved(packageName);
			}
		}
	}


	/**
	 * Currently does nothing
	 *
	 * @param packageName the changed package
	 */
	public void onPackageChanged(String packageName) {
		if (!finished) {
			if (adapter == null) {
				return;
			}

		}
	}

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The loader is started only once the activity exists, since loading reads the launcher
		// activity's widget manager.
		getLoaderManager().initLoader(-99, null, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_widget_edit_layout, container, false);
		recyclerView = rootView.findViewById(R.id.widgetEditRecyclerView);
		cancelButton = rootView.findViewById(R.id.widgetEditCancel);
		saveButton = rootView.findViewById(R.id.widgetEditSave);
		loadingProgress = rootView.findViewById(R.id.widgetEditLoading);
		statusBackground = rootView.findViewById(R.id.widgetStatusBg);
		cancelButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		return rootView;
	}

	public void onPackageAdded(String packageName) {
		// Each provider from the new package becomes an unbound item (id -1, column and row 0) and
		// is added to the adapter.
		if (!finished && adapter != null) {
			AppWidgetManager manager = AppWidgetManager.getInstance(getContext());
			for (AppWidgetProviderInfo i : manager.getInstalledProviders()) {
				if (i.provider.getPackageName().equals(packageName)) {
					adapter.addWidget(new WidgetProviderItem(-1, 0, 0, getContext(), i), true);
				}
			}
		}
	}

	@Override public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		Animation anim = super.onCreateAnimation(transit, enter, nextAnim);
		// If the fragment supplies no animation but a resource id was given, the animation is
		// loaded from that resource.
		if (anim == null && nextAnim != 0) {
			anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
		}
		// Only entering animations get the listener; on exit the status background instead slides
		// up by its own height over 80 ms.
		if (enter) {
			if (anim != null) {
				anim.setAnimationListener(new WidgetAnimationListener(this));
			}
		} else {
			statusBackground.animate().y(-statusBackground.getHeight()).setDuration(80);
		}
		return anim;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The two request codes are checked separately; a missing adapter logs and returns early,
		// which also skips the super call.
		if (requestCode == BIND_REQUEST) {
			if (adapter == null) {
				Log.e(TAG, "onActivityResult: received Bind activity result but this fragment is not initialized!!");
				return;
			}
			adapter.onBindResult(resultCode, data);
		}
		if (requestCode == CONFIGURE_REQUEST) {
			if (adapter == null) {
				Log.e(TAG, "onActivityResult: received Configure activity result but this fragment is not initialized!!");
				return;
			}
			adapter.onWidgetConfigured(resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void updateAdapter(WidgetEditorAdapter adapter) {
		// Posting defers list setup to the UI thread, so this may be called from the loader's
		// background thread.
		recyclerView.post(new WidgetListSetupRunnable(this, adapter));
	}

	@Override
	public void onLoadFinished(Loader<WidgetEditorAdapter> loader, WidgetEditorAdapter data) {
		// The progress bar is hidden even when the result is null, which happens when the loader
		// is reset mid-load.
		loadingProgress.setVisibility(View.GONE);
		// a retained loader hands its adapter to the fragment that replaced the one it was made for
		if (data != null && data.host != this) {
			data.host = this;
			updateAdapter(data);
		}
	}

	/**
	 * Builds the adapter off the UI thread; every view change it needs is posted to the fragment's
	 * views.
	 */
	static class AsyncWidgetAdapterLoader extends AsyncTaskLoader<WidgetEditorAdapter> {

		final WidgetEditorFragment fragment;
		private UiRunnable progressRunnable;
		private int progress = 0;
		public AsyncWidgetAdapterLoader(WidgetEditorFragment fragment) {
			super(fragment.getContext());
			this.fragment = fragment;
			progressRunnable = new UiRunnable();
			// Marking content changed in the constructor makes the first onStartLoading force a
			// load; later starts reuse the delivered result until content changes again.
			onContentChanged();
		}

		@Override protected void onStartLoading() {
			if (takeContentChanged()) {
				forceLoad();
			}
		}

		/**
		 * does the loading
		 *
		 * @return the adapter
		 */
		private WidgetEditorAdapter loadWidgets() {
			AppWidgetManager manager = AppWidgetManager.getInstance(getContext());
			List<AppWidgetProviderInfo> installedProviders = manager.getInstalledProviders();
			ArrayList<WidgetProviderItem> available = new ArrayList<>();
			List<WidgetProviderItem> widgets = fragment.getLauncherActivity().getWidgetManager().loadWidgets();
			WidgetEditorAdapter adapter = new WidgetEditorAdapter(fragment,widgets, available);
			// The adapter is installed before it is filled, so rows appear one by one as the
			// posted add runnables run.
			fragment.updateAdapter(adapter);
			//remove already bound elements
			for (WidgetProviderItem i : widgets) {
				// Each saved widget removes the first provider with the same component name;
				// setting j past the end stops the inner loop right after the removal, so the
				// shifted list is not read further.
				for (int j = 0; j < installedProviders.size(); j++) {
					if (installedProviders.get(j).provider.equals(i.getProviderInfo().provider)) {
						installedProviders.remove(j);
						j = installedProviders.size() + 1;
					}
				}
			}
			int entries = installedProviders.size();
			//report the number of remaining providers to the progress bar
			fragment.loadingProgress.post(new WidgetProgressRunnable(this, entries));
			//add the remaining home screen widgets
			for (int i = installedProviders.size() - 1; i >= 0; i--) {
				AppWidgetProviderInfo info = installedProviders.get(i);
				if (isReset()) {
					return null;
				}
				// Only providers whose category bits include the home-screen flag are offered; all
				// others are skipped without advancing progress.
				if ((info.widgetCategory & AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN) == AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN) {
					WidgetProviderItem item = new WidgetProviderItem(-1,0,0,getContext(), info);
					fragment.recyclerView.post(new WidgetAddRunnable(this, adapter, item));
					// progress is written here and read later by the one shared UiRunnable, so the
					// bar shows the count at the time that runnable runs, not when it was posted.
					progress++;
					fragment.loadingProgress.post(progressRunnable);
				}
			}
			return adapter;
		}

		@Override public WidgetEditorAdapter loadInBackground() {
			return loadWidgets();
		}

		private class UiRunnable implements Runnable {
			@Override public void run() {
				fragment.loadingProgress.setProgress(progress);
			}
		}
	}


}
