/*
 * Checks and requests app permissions, and builds themed dialogs that send the user to the
 * matching system settings screen. The checks wrap runtime-permission lookups, with overlay and
 * write-settings access counted as granted below API 23. The nested Dialog class maps a permission
 * to a request code, turns that code into a title, message, settings intent and optional icon
 * through AlertDialogData, and wires the OK button to ActivityResultClickListener so the outcome
 * returns through onActivityResult under the same code.
 */
package com.belvonex.controlcenter.settings;

import com.tenstudio.launcher.R;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.belvonex.controlcenter.StringIds;
import com.belvonex.controlcenter.mediaController.MusicNotificationService;

import java.util.ArrayList;
import java.util.List;

public abstract class PermissionUtils {

    /**
     * Resource id of icon that represents information (dialogs etc)
     */
    public static final int infoIconRes = R.drawable.ic_info_blue;

    /**
     * ID of the theme used by the dialogs
     */
    private static final int dialogThemeRes = R.style.DialogThemeBlue;

    /**
     * Like the other has-permission checks, true only when ContextCompat reports
     * PERMISSION_GRANTED for this single permission.
     */
    public static boolean hasCameraPermission(Context context) {
        return android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission(Context context) {
        return android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true; // Allowed before Marsh
    }

    public static boolean hasLocationPermission(Context context) {
        return android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCalendarPermission(Context context) {
        return android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasContactsPermission(Context context) {
        return android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean canWriteSettings(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(context);
        }
        return true; // Everything granted before Marsh
    }

    /**
     * All three must hold; the && chain stops at the first missing one, checking write-settings
     * access first.
     */
    public static boolean hasBasicPermissions(Context context) {
        return canWriteSettings(context)
                && PermissionUtils.hasCameraPermission(context)
                && PermissionUtils.canDrawOverlays(context);
    }

    /**
     * Adds the requirement that MusicNotificationService is enabled as a notification listener,
     * which is switched on in system settings rather than through a runtime request.
     */
    public static boolean canUseMusicNotifications(Context context) {
        return hasBasicPermissions(context)
                && isNotificationListenerEnabled(context, MusicNotificationService.class);
    }

    /**
     * Returns true if already granted; otherwise starts the system request and returns false, with
     * the answer delivered to onRequestPermissionsResult under requestCode. The context must be an
     * Activity or the cast throws ClassCastException.
     */
    public static boolean requestCameraPermission(Context context, int requestCode) {
        if (!hasCameraPermission(context)) {
            android.support.v4.app.ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA}, requestCode);
            return false;
        }
        return true;
    }

    public static boolean isNotificationListenerEnabled(Context context, Class serviceClass) {
        ComponentName cn = new ComponentName(context, serviceClass);
        // The secure setting lists enabled listener components by flattened name; a missing
        // setting reads as null and counts as not enabled.
        String flat = Settings.Secure.getString(
                context.getContentResolver(),
                "enabled_notification_listeners");
        // Substring match of this component's flattened package/class name against that list.
        return flat != null && flat.contains(cn.flattenToString());
    }

    /**
     * Returns those of the given permissions that are not granted
     */
    public static String[] getDeniedPermissions(Context context, String... permissions) {
        // Keeps the caller's order and any duplicates; no arguments, or all granted, yield an
        // empty array.
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(permission);
            }
        }
        return deniedPermissions.toArray(new String[deniedPermissions.size()]);
    }

    public static Intent appDetailsIntent(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI points the app details screen at this app's own package.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        return intent;
    }


    public static final class Dialog {

        /**
         * Plain notice with a single OK button whose null listener only dismisses the dialog;
         * nothing is launched.
         */
        public static android.support.v7.app.AlertDialog createAndroidVersionDialog(Activity activity) {
            android.support.v7.app.AlertDialog.Builder builder =
                    new android.support.v7.app.AlertDialog.Builder(activity, dialogThemeRes);
            builder.setIcon(infoIconRes);
            builder.setTitle("Android Version");
            builder.setMessage("Sorry but Android Lolipop is required to use this feature.");
            builder.setPositiveButton("OK", null);
            return builder.create();
        }

        /**
         * Shown by ActivityResultClickListener when no activity can handle a settings intent.
         */
        static android.support.v7.app.AlertDialog createNoActivityDialog(Activity activity) {
            android.support.v7.app.AlertDialog.Builder builder =
                    new android.support.v7.app.AlertDialog.Builder(activity, dialogThemeRes);
            builder.setIcon(infoIconRes);
            builder.setTitle("Error");
            builder.setMessage("No Activity found to handle this permission, please enable it manualy.");
            builder.setPositiveButton("OK", null);
            return builder.create();
        }

        public static boolean showPermissionDialog(Activity activity, String permission) {
            // The rationale check is false both before the first request and after the user asked
            // not to be asked again; only then is the settings dialog shown and true returned.
            // Example: CAMERA has no entry in requestCodeFor, so it gets code 0 and the generic
            // dialog that opens app details.
            if (!android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                final int requestCode = requestCodeFor(permission);
                createPermissionDialog(activity, requestCode).show();
                return true;
            } else {
                return false;
            }
        }

        /**
         * dialogId serves twice: AlertDialogData picks the texts and intent from it, and it
         * becomes the request code for startActivityForResult. An id outside the preset cases
         * throws IllegalArgumentException before any dialog exists.
         */
        @SuppressLint("InlinedApi")
        public static android.support.v7.app.AlertDialog createPermissionDialog(Activity activity, int dialogId) {
            final AlertDialogData alertData = new AlertDialogData(activity, dialogId);
            return buildRequestDialog(activity, alertData, dialogId);
        }

        private static android.support.v7.app.AlertDialog buildRequestDialog(
                Activity activity, AlertDialogData alertData, int requestCode) {
            // OK launches the preset's settings intent for a result, which is why an Activity
            // rather than a plain Context is needed here.
            final DialogInterface.OnClickListener positive =
                    new ActivityResultClickListener(activity, alertData.intent, requestCode);
            return Dialog.buildDialog(activity, positive, alertData);
        }

        private static android.support.v7.app.AlertDialog buildDialog(
                Context context, DialogInterface.OnClickListener onPositiveClick,
                AlertDialogData alertData) {
            // Icon precedence is the loaded permission-group icon, then iconRes if non-zero, then
            // the info icon; the constructor always sets iconRes to 0, so in practice it is the
            // group icon or the info icon.
            Drawable icon = alertData.icon != null
                    ? alertData.icon
                    : android.support.v4.content.ContextCompat.getDrawable(context, alertData.iconRes != 0
                    ? alertData.iconRes : infoIconRes);
            final android.support.v7.app.AlertDialog.Builder builder =
                    new android.support.v7.app.AlertDialog.Builder(context, dialogThemeRes);
            builder.setIcon(icon);
            builder.setTitle(alertData.title);
            builder.setMessage(alertData.message);
            // Cancel has a null listener and only dismisses the dialog.
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.setPositiveButton(android.R.string.ok, onPositiveClick);
            return builder.create();
        }

        /**
         * Resolves request code from predefined permissions
         */
        private static int requestCodeFor(String permission) {
            // Read and write variants of a group share one code, and every returned code has a
            // case in AlertDialogData. Example: WRITE_CONTACTS returns 449, which gives the
            // contacts title, text and icon.
            switch (permission) {
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    return 445;

                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    return 444;

                case Manifest.permission.RECORD_AUDIO:
                    return 443;

                case Manifest.permission.READ_CONTACTS:
                case Manifest.permission.WRITE_CONTACTS:
                    return 449;

                case Manifest.permission.READ_CALENDAR:
                case Manifest.permission.WRITE_CALENDAR:
                    return 447;

                case Manifest.permission.CALL_PHONE:
                    return 448;
            }
            // Any other permission falls through to 0, which AlertDialogData treats as the generic
            // app-details preset.
            return 0;
        }

        /**
         * Resolved content of one permission dialog: title, message, the settings intent that OK
         * launches, and an optional tinted icon set while the constructor runs.
         */
        static class AlertDialogData {
            final String title;
            final String message;

            final int iconRes;
            final Intent intent;
            private Drawable icon = null;

            @SuppressLint("InlinedApi")
            private AlertDialogData(Context context, int presetValue) {
                // Generic texts stay in effect for the presets that do not replace them: 442, 443
                // and 0.
                int titleRes = StringIds.permission_missing_generic_title;
                int messageRes = StringIds.permission_missing_generic_text;

                switch (presetValue) {
                    // 400 and 440/441 all open this app's overlay permission screen and differ
                    // only in the message string.
                    case 400:
                        titleRes = StringIds.permission_overlay;
                        messageRes = StringIds.permission_overlay_text_n;
                        intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + context.getPackageName()));
                        break;

                    case 448:
                        intent = appDetailsIntent(context);
                        titleRes = StringIds.permission_phone;
                        messageRes = StringIds.permission_phone_text;
                        useIconOfPermission(context, Manifest.permission.CALL_PHONE);
                        break;

                    // Opens the general accessibility settings, with the generic texts and no
                    // package URI.
                    case 442:
                        intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                        break;

                    case 445:
                        intent = appDetailsIntent(context);
                        titleRes = StringIds.permission_location;
                        messageRes = StringIds.permission_location_text;
                        useIconOfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
                        break;

                    case 444:
                        titleRes = StringIds.permission_storage;
                        messageRes = StringIds.permission_storage_text;
                        intent = appDetailsIntent(context);
                        useIconOfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
                        break;

                    // Overlay permissions
                    case 440:
                    case 441:
                        titleRes = StringIds.permission_overlay;
                        messageRes = StringIds.permission_overlay_text;

                        intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + context.getPackageName()));
                        break;
                    case 443:
                        intent = appDetailsIntent(context);
                        useIconOfPermission(context, Manifest.permission.RECORD_AUDIO);
                        break;
                    case 447:
                        intent = appDetailsIntent(context);
                        titleRes = StringIds.permission_calendar;
                        messageRes = StringIds.permission_calendar_text;
                        useIconOfPermission(context, Manifest.permission.READ_CALENDAR);
                        break;
                    // Code 0, which requestCodeFor returns for unlisted permissions, opens this
                    // app's details screen with the generic texts.
                    case 0:
                        intent = appDetailsIntent(context);
                        break;
                    case 449:
                        intent = appDetailsIntent(context);
                        titleRes = StringIds.permission_contacts;
                        messageRes = StringIds.permission_contacts_text;
                        useIconOfPermission(context, Manifest.permission.READ_CONTACTS);
                        break;
                    // Both codes open the notification listener access screen.
                    case 401:
                    case 446:
                        intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                        titleRes = StringIds.permission_notification;
                        messageRes = StringIds.permission_notification_text;
                        break;
                    default:
                        // Unknown presets throw; each other branch assigns the final intent field,
                        // which Java requires before the constructor can finish.
                        throw new IllegalArgumentException("Preset value out of range: " + presetValue);
                }
                // Strings are looked up only after the switch, once titleRes and messageRes hold
                // the preset's or the generic ids.
                title = context.getString(titleRes);
                message = context.getString(messageRes);
                iconRes = 0;
            }

            /**
             * Loads the icon of the permission's group from the platform "android" package
             * resources and tints it with the dialog theme's colorAccent using SRC_IN, so the
             * icon's shape is filled with that color. On a name or resource lookup failure the
             * error is logged and icon stays null, so buildDialog falls back to the info icon.
             */
            private void useIconOfPermission(Context context, String permission) {
                try {
                    PackageManager pm = context.getPackageManager();

                    PermissionInfo permissionInfo = pm.getPermissionInfo(permission, 0);
                    PermissionGroupInfo pgi = pm.getPermissionGroupInfo(permissionInfo.group, 0);
                    android.content.res.Resources resources = pm.getResourcesForApplication("android");
                    icon = resources.getDrawable(pgi.icon);

                    if (icon != null) {
                        // The accent comes from the dialog theme, not the activity's; TRANSPARENT
                        // is used when the attribute is absent.
                        TypedArray appearance = context.obtainStyledAttributes(dialogThemeRes, new int[]{
                                R.attr.colorAccent
                        });
                        icon.setColorFilter(appearance.getColor(0, Color.TRANSPARENT), PorterDuff.Mode.SRC_IN);
                        // The TypedArray goes back to the pool once the color is read and must not
                        // be used afterwards.
                        appearance.recycle();
                    }
                } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
                    Log.e("PermissionUtils", "useIconOfPermission: failed to obtain icon for " + permission);
                    e.printStackTrace();
                }
            }
        }
    }

}
