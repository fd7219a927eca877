/*
 * Shows the screen for choosing apps. It inflates the layout and then attaches an AppsAdapter,
 * which loads the saved selection and the installed apps when it is built. It also attaches a
 * vertical LinearLayoutManager to the RecyclerView.
 */
package com.belvonex.controlcenter.otherapps;

import com.tenstudio.launcher.R;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.belvonex.controlcenter.LayoutIds;

public class SelectAppsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_select_apps);
        RecyclerView recyclerView = findViewById(R.id.apps_recyclerView);
        recyclerView.setAdapter(new AppsAdapter(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }
}
