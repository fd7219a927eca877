/*
 * PIN screen with two modes, chosen by the launching intent. With the action "action.new.pin" it
 * records a new code, asks for it again through onRecorded and confirmNewPin, and saves it only
 * when the second entry matches. Otherwise it checks the entry against the stored PIN and, if it
 * is right, starts the app named in the intent extra. PinInputLayout reports back through
 * onRecorded and onResult, and that one onResult serves both modes, told apart by changingPin.
 */
package com.caldano.pagersnappyrecyclerview.securedapps;

import com.caldano.pagersnappyrecyclerview.util.BlurHelper;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.caldano.pagersnappyrecyclerview.recycler.adapter.AppData;
import com.caldano.pagersnappyrecyclerview.securedapps.views.PinInputLayout;
import com.caldano.pagersnappyrecyclerview.util.AppPreferences;
import com.tenstudio.launcher.R;

public class PinActivity extends AppCompatActivity
        implements PinInputLayout.OnPinInputRecordingListener, PinInputLayout.OnPinInputListener {
    PinInputLayout pinInput;
    private Button backButton;
    private AppData appData;
    /**
     * Code from the recording step, held until the confirmation entry matches it.
     */
    private String pin;
    private boolean changingPin;

    private void initFromIntent() {
        // The entry is checked against the stored PIN, and the outcome arrives in onResult.
        pinInput.startPinEntry(AppPreferences.getPinNumber(this), this);
        appData = getIntent().getParcelableExtra("extra.app.data");
    }

    final void launchTargetApp() {
        // Without the app extra nothing is launched and the screen stays open.
        if (appData != null) {
            Intent intent = Intent.makeMainActivity(new ComponentName(appData.getPackageName(), appData.getActivityName()));
            // The app starts in its own task, and finish then removes the PIN screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    final void startNewPinSetup() {
        // Dropping any code recorded earlier makes the back button always restart from a fresh
        // recording.
        pin = null;
        backButton.setVisibility(View.GONE);
        pinInput.startRecording(this);
        pinInput.infoText.setText("Set new code:");
    }

    private void confirmNewPin() {
        backButton.setVisibility(View.VISIBLE);
        // The recorded code becomes the expected one, so onResult reports whether the second entry
        // matches it.
        pinInput.startPinEntry(pin, this);
        pinInput.infoText.setText("Confirm code:");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin_setup);

        WallpaperManager wpm = WallpaperManager.getInstance(this);
        Drawable wallpaperDrawable = wpm.getDrawable();

        Bitmap bitmap = ((BitmapDrawable)wallpaperDrawable).getBitmap();

        // Blurred wallpaper as the background
        Bitmap blurs = BlurHelper.blur(bitmap, 2, 25, this);

        ((ImageView)findViewById(R.id.pin_wallpaper)).setImageBitmap(blurs);

        pinInput = findViewById(R.id.viewPinSetupPin);
        backButton = findViewById(R.id.btnSetupPinBack);
        backButton.setOnClickListener(new NewPinClickListener(this));

        // Only this action selects change mode; any other intent, or none, means unlocking an app.
        if (getIntent() != null && getIntent().getAction() != null
                && getIntent().getAction().equals("action.new.pin")) {
            changingPin = true;
        }
        if (changingPin) startNewPinSetup();
        else initFromIntent();
    }

    @Override
    public void onRecorded(String enteredPin) {
        pin = enteredPin;
        confirmNewPin();
    }

    @Override
    public void onResult(boolean isPinValid) {
        // In change mode, valid means the confirmation matched the recorded code; a mismatch
        // clears the field and stays at the confirm step.
        if (changingPin) {
            if (isPinValid) {
                AppPreferences.setPinNumber(this, pin);
                Toast.makeText(this, "Pin changed", Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
            } else {
                pinInput.clearPin();
                pinInput.shake();
            }
            return;
        }
        if (isPinValid) {
            pinInput.clearPin();
            // The launch is posted 100 ms later through the input view's message queue.
            pinInput.postDelayed(new LaunchAppRunnable(this), 100);
        } else {
            // The wrong entry stays in the field while it shakes and is cleared after 150 ms.
            pinInput.postDelayed(new ClearPinRunnable(this), 150);
            pinInput.shake();
            pinInput.infoText.setText("Wrong Pin Number");
        }
    }
}
