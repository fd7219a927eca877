/*
 * Hosts the flow for changing one app icon and returns the user's pick to its caller as an
 * activity result. It reads the icon id, package and alias from the launching intent and shows the
 * icon pack list first. Depending on the pack picked, it then adds either a preview grid for a
 * regular pack or the iOS icon list. The fragments call back into it through their listener
 * interfaces, and each callback builds a result intent with the stored icon id and finishes.
 */
package com.caldano.pagersnappyrecyclerview.ui.settings.editicons;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.caldano.pagersnappyrecyclerview.ui.settings.editicons.model.IconPackItem;
import com.tenstudio.launcher.R;

public class ChangeIconActivity extends AppCompatActivity
        implements IconPackListFragment.OnIconPacksSelectedListener,
        IconPreviewFragment.IconSetListener, IconListFragment.IosIconSetListener {

    /**
     * Defaults to -1 when the launching intent carries no id. It is put into every result intent,
     * which ties the result to the icon being edited.
     */
    private long iconId = -1L;
    private String iconPackage;
    private String iconAlias;

    private void showIconPreview(String packageName) {
        IconPreviewFragment frag = IconPreviewFragment.newInstance(packageName);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.a_change_icon_container, frag);
        // Added to the back stack so Back returns to the pack list instead of leaving the
        // activity.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    private void showIconPacks() {
        IconPackListFragment frag = IconPackListFragment.newInstance(iconPackage, iconAlias);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.a_change_icon_container, frag);
        // Not added to the back stack because it is the first screen, so Back from here finishes
        // the activity.
        transaction.commit();
    }

    private void showIosIconPacks() {
        IconListFragment frag = IconListFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.a_change_icon_container, frag);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onIconPackSelected(IconPackItem packItem) {
        if (packItem.isIosPack) {
            showIosIconPacks();
        } else {
            showIconPreview(packItem.packageName);
        }
    }

    @Override
    public void onIconSelected(String iconName) {
        Intent result = new Intent();
        // A fixed provider string marks the icon as coming from the iOS list rather than from an
        // installed pack.
        result.putExtra("app_icon_provider", "com.tenstudio.launcher");
        result.putExtra("app_icon_name", iconName);
        result.putExtra("app_icon_id", iconId);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onIconResetToDefault() {
        Log.e("ChangeIconActivity", "onIconResetToDefault");
        Intent result = new Intent();
        // A reset result carries only the id and the reset flag, with no provider or icon name.
        result.putExtra("app_icon_id", iconId);
        result.putExtra("icon_reset", true);
        setResult(RESULT_OK, result);
        finish();
    }

    protected void enterImmersiveMode() {
        // Lays the content out behind the system bars with stable insets; these flags do not hide
        // the bars.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enterImmersiveMode();
        setContentView(R.layout.activity_change_icon);
        if (getIntent() != null) {
            iconId = getIntent().getLongExtra("app_icon_id", -1L);
            iconPackage = getIntent().getStringExtra("app_icon_pkg");
            iconAlias = getIntent().getStringExtra("app_icon_aa");
        }
        // Runs only on first creation. After a restore, the fragment manager re-adds the saved
        // fragments, and adding the pack list again would stack a second copy.
        if (savedInstanceState == null) {
            showIconPacks();
        }
    }

    @Override
    public void onIconSelected(String packageName, String iconName) {
        Intent result = new Intent();
        result.putExtra("app_icon_provider", packageName);
        result.putExtra("app_icon_name", iconName);
        result.putExtra("app_icon_id", iconId);
        setResult(RESULT_OK, result);
        finish();
    }
}
