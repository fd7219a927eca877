/*
 * Describes one tutorial page and builds the list of pages for the permissions still missing.
 * createSteps checks write-settings, notification-listener and camera access in that order and
 * adds a step for each one not yet granted. It ends with a closing step whenever any were added.
 * Each step carries either an intent to launch or an action tag, and its type doubles as the
 * request code. Steps are Parcelable so the list survives activity recreation.
 */
package com.belvonex.controlcenter.tutorial;

import com.tenstudio.launcher.R;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;

import com.belvonex.controlcenter.mediaController.MusicNotificationService;
import com.belvonex.controlcenter.settings.PermissionUtils;

import java.util.ArrayList;

public class TutorialStep implements Parcelable {

	/**
	 * These values are both step types and request codes; TutorialActivity matches them in its
	 * result callbacks.
	 */
	public static final int MODIFY_SYSTEM_SETTINGS = 1;
	public static final int NOTIFICATION_SETTINGS = 2;
	public static final int CAMERA_PERMISSIONS = 3;

	private int type;
	private String title;
	private String description;
	private String buttonText;
	private Intent intent;
	private int iconRes;
	private String actionTag;

	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one side without the
	 * other mixes fields up after recreation.
	 */
	protected TutorialStep(Parcel in) {
		type = in.readInt();
		title = in.readString();
		description = in.readString();
		intent = in.readParcelable(Intent.class.getClassLoader());
		buttonText = in.readString();
		iconRes = in.readInt();
		actionTag = in.readString();
	}

	public static ArrayList<TutorialStep> createSteps(Context context) {
		Log.e("Tutorial","draw overlay");
		ArrayList<TutorialStep> steps = new ArrayList<>();

		if (!PermissionUtils.canWriteSettings(context)) {
			steps.add(modifySettingsStep(context));
		}
		if (!PermissionUtils.isNotificationListenerEnabled(context, MusicNotificationService.class)) {
			steps.add(notificationStep(context));
		}

		if (!PermissionUtils.hasCameraPermission(context)) {
			steps.add(flashlightStep());
		}

		// Example: with only camera access missing, the list is the flashlight step and then the
		// closing step, two pages; with nothing missing it stays empty.
		if (steps.size() > 0) {
			steps.add(congratulationsStep());
		}
		return steps;
	}

	private static TutorialStep flashlightStep() {
		// Has no intent, so its CAMERA tag makes the activity request the permission directly.
		return new TutorialStep(CAMERA_PERMISSIONS,
				"Flashlight ",
				"Please grant CAMERA permission, it is used to enable flashlight",
				null,
				"GRANT",
				R.drawable.ic_flashlight,
				Actions.CAMERA);
	}

	private static TutorialStep congratulationsStep() {
		// Its type matches none of the request-code constants above; the FINISH tag is what ends
		// the tutorial.
		return new TutorialStep(6,
				"Congratulations",
				"Everything is configured!",
				null,
				"FINISH",
				R.drawable.ic_success,
				TutorialStep.Actions.FINISH);
	}

	public String getButtonText() {
		return buttonText;
	}

	public int getIconRes() {
		return iconRes;
	}

	public Intent getIntent() {
		return intent;
	}

	public int getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	public String getTitle() {
		return title;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeParcelable(intent, flags);
		dest.writeString(buttonText);
		dest.writeInt(iconRes);
		dest.writeString(actionTag);
	}

	private static Intent notificationSettingsIntent(Context context) {
		return new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
	}

	private static Intent writeSettingsIntent(Context context) {
		Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
		// The package URI points the system screen at this app's own write-settings toggle.
		intent.setData(Uri.parse("package:" + context.getApplicationContext().getPackageName()));
		return intent;
	}

	private static TutorialStep notificationStep(Context context) {
		// A null action tag makes TutorialActivity launch this step's intent for a result.
		return new TutorialStep(NOTIFICATION_SETTINGS,
				"Access Notifications",
				"Notifications access is used only to control music player",
				notificationSettingsIntent(context),
				"GRANT",
				R.drawable.ic_notification,
				null);
	}

	private static TutorialStep modifySettingsStep(Context context) {
		return new TutorialStep(MODIFY_SYSTEM_SETTINGS,
				"Modify Settings",
				"Please grant WRITE SETTINGS permission, it is used to change volume, brightness and lock rotation",
				writeSettingsIntent(context),
				"GRANT",
				R.drawable.ic_improve,
				null);
	}

	private TutorialStep(int type, String title, String description, Intent intent, String buttonText, int iconRes, String action) {
		this.type = type;
		this.title = title;
		this.description = description;
		this.intent = intent;
		this.buttonText = buttonText;
		this.iconRes = iconRes;
		this.actionTag = action;
		Log.e("TutorialStep","ACTION: " + action);
	}

	public String getActionTag() {
		return actionTag;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Required by Parcelable; used when the saved step list is read back from the Bundle.
	 */
	public static final Creator<TutorialStep> CREATOR = new TutorialStepCreator();

	/**
	 * Tags compared in TutorialActivity.handleStepAction; steps with a null tag use their intent
	 * instead.
	 */
	public interface Actions {
		String CAMERA = "CAMERA";
		String NEXT = "NEXT";
		String FINISH = "FINISH";
	}
}
