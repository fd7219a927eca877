/*
 * Lists every launchable app with a switch to block or unblock it. Installed apps are loaded and
 * sorted by label on a background AsyncTask, then handed on the main thread to SecuredAppsAdapter.
 * Each toggle comes back through onAppToggled and is written to IconOrderDatabase.
 */
package com.caldano.pagersnappyrecyclerview.securedapps;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.caldano.pagersnappyrecyclerview.appmanager.database.IconOrderDatabase;
import com.tenstudio.launcher.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SecuredAppsActivity extends AppCompatActivity implements SecuredAppsAdapter.SecuredAppListener {

    private RecyclerView appsRecycler;
    private IconOrderDatabase appManager;


    private List<ResolveInfo> queryLauncherActivities(PackageManager pm) {
        // makeMainActivity(null) builds a MAIN intent in the LAUNCHER category, so only activities
        // a launcher would show are returned.
        Intent mainIntent = Intent.makeMainActivity(null);
        return pm.queryIntentActivities(mainIntent,0);
    }

    private ArrayList<AppInfo> loadInstalledApps() {
        System.currentTimeMillis();
        ArrayList<AppInfo> outList = new ArrayList<>();
        List<ResolveInfo> appList = queryLauncherActivities(getPackageManager());
        // Each launcher activity gives one entry; a package removed since the query throws
        // NameNotFoundException on its icon and is left out.
        for (ResolveInfo info : appList) {
            try {
                outList.add(new AppInfo(
                        info.loadLabel(getPackageManager()).toString(),
                        info.activityInfo.packageName,
                        getPackageManager().getApplicationIcon(info.activityInfo.packageName)));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // Sorting is done here, off the main thread, so the adapter receives the final order.
        Collections.sort(outList, new AppNameComparator(this));
        return outList;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secured_apps);
        // Starting the load before the views are found works because onPostExecute is posted to
        // this main thread and cannot run until onCreate has returned, by which time appsRecycler
        // and appManager are set.
        new LoadAppDataList().execute();
        appsRecycler  = findViewById(R.id.securedAppsRecycler);
        appsRecycler.setLayoutManager(new LinearLayoutManager(this));
        appManager = new IconOrderDatabase(this);

    }

    private void showApps(ArrayList<AppInfo> appDataList) {
        dev.tools.log.Logger.log(appDataList.size());
        SecuredAppsAdapter adapter = new SecuredAppsAdapter(appDataList, appManager);
        adapter.setListener(this);
        appsRecycler.setAdapter(adapter);
        appsRecycler.setHasFixedSize(true);
        // The loading spinner is hidden only once the list has arrived.
        findViewById(R.id.loadingAppsProgressBar).setVisibility(View.GONE);

    }

    @Override
    public void onAppToggled(String packageName, boolean isBlocked) {
        // The new state is stored at once; the adapter reads it back from the database on every
        // bind.
        appManager.setBlockState(packageName, isBlocked);
        dev.tools.log.Logger.log(appManager.getBlockState(packageName));
    }

    /**
     * doInBackground runs on a worker thread, and its list is passed to onPostExecute on the main
     * thread.
     */
    private class LoadAppDataList extends AsyncTask<Void, String, ArrayList<AppInfo>> {

        @Override
        protected ArrayList<AppInfo> doInBackground(Void... params) {
            return loadInstalledApps();
        }

        @Override
        protected void onPostExecute(ArrayList<AppInfo> appDataList) {
            super.onPostExecute(appDataList);
            dev.tools.log.Logger.log(appDataList.size());
            showApps(appDataList);
        }
    }
}
