package com.caldano.pagersnappyrecyclerview.ui.settings.editicons;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.n;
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

public class IconPackListFragment extends n {

    private RecyclerView recyclerView;
    private ArrayList<IconPackItem> packs;
    private IconPackListFragment.OnIconPacksSelectedListener listener;
    private String iconPackage;
    private String iconAlias;

    public static IconPackListFragment newInstance(String iconPackage, String iconAlias) {
        IconPackListFragment f = new IconPackListFragment();
        Bundle args = new Bundle();
        args.putString("app_icon_pkg", iconPackage);
        args.putString("app_icon_aa", iconAlias);
        f.m(args);
        return f;
    }

    private void showNoIconPacksDialog() {
        android.support.v7.app.m.Builder builder = new android.support.v7.app.m.Builder(h(),
                R.style.Theme_AppCompat_Light_Dialog_Blue);
        builder.b("No icon packs found");
        builder.a("Install icon pack to change custom icons?");
        builder.b("Install", new MarketLinkClickListener(this));
        builder.a("Cancel", null);
        builder.a(new FragmentDismissListener(this));
        builder.c();
    }

    @Override
    public void N() {
        super.N();
        listener = null;
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        if (f() != null) {
            iconPackage = f().getString("app_icon_pkg");
            iconAlias = f().getString("app_icon_aa");
        }
        IconPackLoader loader = new IconPackLoader(h());
        AppIcon componentIcon = null;
        try {
            componentIcon = AppIcon.loadFromComponent(h().getPackageManager(),
                    iconPackage, iconAlias);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        packs = new ArrayList<>();
        packs = loader.loadIconPacks();
        if (componentIcon != null) {
            packs.add(0, new IconPackItem("Reset icon to default",
                    componentIcon.getForeground(), true));
        }
        packs.add(packs.size(),
                new IconPackItem(true, "iOS Icon Pack",
                        s().getDrawable(R.drawable.ic_launcher)));
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_iconpack_list,
                container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.f_icon_packs_pick_recycler);
        TextView title = (TextView) v.findViewById(R.id.f_icon_packs_pick_title);
        title.setText("Pick an icon");
        recyclerView.setLayoutManager(new LinearLayoutManager(h()));
        IconPackAdapter adapter = new IconPackAdapter(packs, listener);
        recyclerView.setAdapter(adapter);
        if (packs.isEmpty()) {
            showNoIconPacksDialog();
        }
        Log.e("Icon", "onCreateView");
        return v;
    }

    @Override
    public void a(Context context) {
        super.a(context);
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
