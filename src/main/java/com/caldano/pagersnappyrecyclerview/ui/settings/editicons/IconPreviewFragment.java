/*
 * Shows a four-column grid of the icons offered by the installed pack whose package name arrives
 * in the arguments. The view is inflated with a loading group. Each onResume posts a
 * PreviewLoadRunnable to the RecyclerView, which loads the names, hides the loading group and sets
 * a RemoteIconAdapter. loadDrawables keeps only the appfilter names that resolve to a drawable in
 * the pack. The host must implement IconSetListener, whose callback receives the pack's package
 * name and the tapped icon name.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings.editicons;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.constraint.Group;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.tenstudio.launcher.R;

import java.util.ArrayList;

public class IconPreviewFragment extends Fragment {

    private int spanCount = 4;
    RecyclerView recyclerView;
    String packageName;
    IconSetListener listener;
    ArrayList<String> drawableNames;
    private ProgressBar progressBar;
    Group loadingGroup;
    private Resources appResources;

    /**
     * Runs on the main thread, because the runnable that calls it is posted to a view. Each call
     * replaces drawableNames, so a repeated onResume rebuilds the list rather than appending to
     * it.
     */
    final void loadDrawables() {
        IconPackLoader loader = new IconPackLoader(getContext());
        ArrayList<String> drawables = loader.loadAppFilterDrawables(packageName);
        drawableNames = new ArrayList<>();
        PackageManager pm = getContext().getPackageManager();
        try {
            appResources = pm.getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        for (String drawableName : drawables) {
            // getIdentifier returns 0 for a name with no drawable resource, so names the appfilter
            // lists but the pack lacks are dropped. For example, [a, b] where only a exists gives
            // [a].
            int id = appResources.getIdentifier(drawableName, "drawable", packageName);
            if (id > 0) {
                drawableNames.add(drawableName);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment does not keep a reference to the detached activity.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posting runs the load after the current main-thread work, once the views created in
        // onCreateView are in place.
        recyclerView.post(new PreviewLoadRunnable(this));
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("icon", "onStart");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_preview, container, false);
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(
                new GridLayoutManager(getContext(), spanCount));

        progressBar = view.findViewById(R.id.f_item_preview_progress);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        loadingGroup = view.findViewById(R.id.f_item_preview_loading);

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            packageName = getArguments().getString("package_name");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof IconSetListener) {
            listener = (IconSetListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement IosIconSetListener");
        }
    }

    public static IconPreviewFragment newInstance(String packageName) {
        IconPreviewFragment f = new IconPreviewFragment();
        Bundle args = new Bundle();
        args.putString("package_name", packageName);
        f.setArguments(args);
        return f;
    }

    public interface IconSetListener {
        void onIconSelected(String packageName, String iconName);
    }

}
