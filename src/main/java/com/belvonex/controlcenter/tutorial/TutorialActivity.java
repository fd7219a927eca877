/*
 * Runs a paged setup tutorial. onCreate builds the step list with TutorialStep.createSteps, or
 * restores it from saved state, and hands it to a TutorialPagerAdapter, which calls
 * onTutorialClick when a page's button is pressed. The click looks up the step at the pager's
 * current item. It then either dispatches on the step's action tag or launches the step's intent
 * for a result. The result and permission callbacks re-check the matching permission and move to
 * the next page only when it is now granted.
 */
package com.belvonex.controlcenter.tutorial;

import com.tenstudio.launcher.R;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.belvonex.controlcenter.LayoutIds;
import com.belvonex.controlcenter.mediaController.MusicNotificationService;
import com.belvonex.controlcenter.settings.AppPreferences;
import com.belvonex.controlcenter.settings.PermissionUtils;

import java.util.ArrayList;

public class TutorialActivity extends AppCompatActivity implements TutorialPagerAdapter.OnTutorialClickListener {

	private static final String TAG = "TutorialActivity";
	ViewPager viewPager;
	private ArrayList<TutorialStep> steps;

	/* Controlling flow of tutorial */
	private void advancePage(boolean delay) {
		Log.e(TAG, "next page current item: " + viewPager.getCurrentItem() + " next: " + (viewPager.getCurrentItem() + 1));
		if (delay) {
			// Posts a TutorialPageAdvancer that moves one page 300 ms later, reading the pager
			// position when it runs rather than now.
			viewPager.postDelayed(new TutorialPageAdvancer(this), 300);
		} else {
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
		}

	}

	private void closeTutorial() {
		finish();
	}

	/* Interaction with tutorial step */
	@Override
	public void onTutorialClick() {
		// The pager index is used directly as the list index, so the adapter and this activity
		// must share the same list in the same order.
		TutorialStep step = steps.get(viewPager.getCurrentItem());
		// The step's type also serves as the request code that the result callbacks below match
		// against.
		handleStepAction(step.getActionTag(), step.getIntent(), step.getType());
	}
	/* Activity recreation and result managing */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(TAG, "Tutorial Step: " + requestCode);
		// A result advances only if the permission is now actually held, so a denied or cancelled
		// screen leaves the user on the same page to try again; unknown codes do nothing.
		switch (requestCode) {
			case TutorialStep.MODIFY_SYSTEM_SETTINGS:
				if (PermissionUtils.canWriteSettings(this))
					advancePage(true);
				break;
			case TutorialStep.NOTIFICATION_SETTINGS:
				if (PermissionUtils.isNotificationListenerEnabled(this, MusicNotificationService.class))
					advancePage(true);
				break;
			case TutorialStep.CAMERA_PERMISSIONS:
				if (PermissionUtils.hasCameraPermission(this))
					advancePage(true);
				break;
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_tutorial);
		viewPager = findViewById(R.id.a_tutorial_view_pager);
		if (savedInstanceState == null) {
			Log.e(TAG, "saved instance == null");
			steps = TutorialStep.createSteps(this);
		} else {
			Log.e(TAG, "saved instance != null");
			// Restores the list saved in onSaveInstanceState under the same key, so recreation
			// keeps the steps computed at first launch instead of rebuilding them from current
			// permissions.
			steps = savedInstanceState.getParcelableArrayList(TAG);
		}
		// createSteps returns an empty list only when every permission is already granted, because
		// its closing step is added only after another one; the activity then finishes without
		// showing a page.
		if (steps.size() > 0)
			viewPager.setAdapter(new TutorialPagerAdapter(steps, this));
		else
			closeTutorial();
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == TutorialStep.CAMERA_PERMISSIONS && PermissionUtils.hasCameraPermission(this))
			advancePage(true);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList(TAG, steps);
	}


	/**
	 * A null tag means the step is handled by starting its intent, and if no activity handles it
	 * the exception is swallowed and the page stays put. Known tags act directly, and an unknown
	 * tag does nothing.
	 */
	public void handleStepAction(String tag, Intent intent, int requestCode) {
		if (tag == null) {
			if (intent != null) {
				try {
					startActivityForResult(intent, requestCode);
				} catch (ActivityNotFoundException ignored) {
				}
			}
		} else {
			switch (tag) {
				case TutorialStep.Actions.FINISH:
					AppPreferences.setConfigured(this, true);
					closeTutorial();
					break;
				case TutorialStep.Actions.CAMERA:
					// A true return advances at once; otherwise only onRequestPermissionsResult
					// can advance this page.
					if (PermissionUtils.requestCameraPermission(this, requestCode))
						advancePage(true);
					break;
				case TutorialStep.Actions.NEXT:
					advancePage(false);
					break;
			}
		}
	}

}
