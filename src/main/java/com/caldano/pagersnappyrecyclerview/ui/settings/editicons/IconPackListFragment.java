/*
 * Builds and shows the list of icon choices for one app. The list holds a reset entry when the
 * app's current component icon can be loaded, every installed icon pack that IconPackLoader finds,
 * and a final iOS pack entry. The list is built in onCreate from the package and alias arguments,
 * then passed with the host's listener to an IconPackAdapter in onCreateView. The host activity
 * must implement OnIconPacksSelectedListener, or attaching throws. If the list is empty, a dialog
 * offers a store search for icon packs and finishes the activity once it is dismissed.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings.editicons;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldano.pagersnappyrecyclerview.ui.settings.editicons.model.IconPackItem;
import com.caldano.pagersnappyrecyclerview.util.AppIcon;
import com.tenstudio.launcher.R;

import java.util.ArrayList;

public class IconPackListFragment extends Fragment {

    private RecyclerView recyclerView;
    private ArrayList<IconPackItem> packs;
    private IconPackListFragment.OnIconPacksSelectedListener listener;
    private String iconPackage;
    private String iconAlias;

    /**
     * Passes the values through arguments so they survive the fragment being recreated; either
     * value may be null.
     */
    public static IconPackListFragment newInstance(String iconPackage, String iconAlias) {
        IconPackListFragment f = new IconPackListFragment();
        Bundle args = new Bundle();
        args.putString("app_icon_pkg", iconPackage);
        args.putString("app_icon_aa", iconAlias);
        f.setArguments(args);
        return f;
    }

    private void showNoIconPacksDialog() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext(),
                R.style.Theme_AppCompat_Light_Dialog_Blue);
        builder.setTitle("No icon packs found");
        builder.setMessage("Install icon pack to change custom icons?");
        // Install opens the store search and Cancel has no handler. Either way, the dialog is
        // dismissed and the dismiss listener then finishes the activity.
        builder.setPositiveButton("Install", new MarketLinkClickListener(this));
        builder.setNegativeButton("Cancel", null);
        builder.setOnDismissListener(new FragmentDismissListener(this));
        builder.show();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment does not keep a reference to the detached activity.
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            iconPackage = getArguments().getString("app_icon_pkg");
            iconAlias = getArguments().getString("app_icon_aa");
        }
        IconPackLoader loader = new IconPackLoader(getContext());
        AppIcon componentIcon = null;
        // A package that is not found leaves componentIcon null, so no reset entry is added.
        try {
            componentIcon = AppIcon.loadFromComponent(getContext().getPackageManager(),
                    iconPackage, iconAlias);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        packs = new ArrayList<>();
        packs = loader.loadIconPacks();
        if (componentIcon != null) {
            // Index 0 keeps the reset entry above all packs.
            packs.add(0, new IconPackItem("Reset icon to default",
                    componentIcon.getForeground(), true));
        }
        // Appending at index size places the iOS entry last.
        packs.add(packs.size(),
                new IconPackItem(true, "iOS Icon Pack",
                        getResources().getDrawable(R.drawable.ic_launcher)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_iconpack_list,
                container, false);
        recyclerView = v.findViewById(R.id.f_icon_packs_pick_recycler);
        TextView title = v.findViewById(R.id.f_icon_packs_pick_title);
        title.setText("Pick an icon");
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The listener is set in onAttach, which runs before onCreateView, so the adapter receives
        // the host activity.
        IconPackAdapter adapter = new IconPackAdapter(packs, listener);
        recyclerView.setAdapter(adapter);
        if (packs.isEmpty()) {
            showNoIconPacksDialog();
        }
        Log.e("Icon", "onCreateView");
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnIconPacksSelectedListener) {
            listener = (OnIconPacksSelectedListener) context;
        } else {
            throw new RuntimeException(context + " must implement OnIconPacksSelectedListener");
        }
    }

    public interface OnIconPacksSelectedListener {
        void onIconPackSelected(IconPackItem packItem);
        void onIconResetToDefault();
    }

}
