/*
 * Hosts a four-digit pin pad: digit and delete buttons all route to onClick, which edits the
 * entered digits, refreshes the four dots and, once four digits are in, posts PinCheckRunnable 400
 * ms later to record or verify them. Callers pick the mode with startPinEntry or startRecording
 * before input begins. shake blocks input until PinShakeEndListener clears the animating flag, and
 * onDraw dims the view except for circles over the digit buttons.
 */
package com.caldano.pagersnappyrecyclerview.securedapps.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tenstudio.launcher.R;

public class PinInputLayout extends ConstraintLayout implements View.OnClickListener {


    private static final String[] patterns = new String[]{
            "- - - -",
            "* - - -",
            "* * - -",
            "* * * -",
            "* * * *"
    };

    private final ImageView[] dots;
    public final TextView infoText;
    private final TextView deleteButton;
    private final View[] digitButtons;
    /**
     * Package-visible state shared with PinCheckRunnable and PinShakeEndListener; recording and
     * targetPin decide which listener receives the result.
     */
    boolean recording = false;
    String targetPin;
    OnPinInputListener pinListener;
    OnPinInputRecordingListener recordingListener;
    StringBuilder enteredPin = new StringBuilder();
    boolean animating = false;
    private Rect hitRect;
    private Path clipPath;
    private Paint overlayPaint;
    /**
     * A single instance, so removeCallbacks can cancel a pending check before a new one is posted.
     */
    private final Runnable pinCheck = new PinCheckRunnable(this);

    public PinInputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PinInputLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        setWillNotDraw(false);
        inflater.inflate(R.layout.view_pin_input_layout, this);

        infoText = findViewById(R.id.txtPinInfo);


        dots = new ImageView[4];
        dots[0] = findViewById(R.id.pin_dot_1);
        dots[1] = findViewById(R.id.pin_dot_2);
        dots[2] = findViewById(R.id.pin_dot_3);
        dots[3] = findViewById(R.id.pin_dot_4);

        deleteButton = findViewById(R.id.btnPinDel);

        digitButtons = new View[10];
        digitButtons[0] = findViewById(R.id.btnPin0);
        digitButtons[1] = findViewById(R.id.btnPin1);
        digitButtons[2] = findViewById(R.id.btnPin2);
        digitButtons[3] = findViewById(R.id.btnPin3);
        digitButtons[4] = findViewById(R.id.btnPin4);
        digitButtons[5] = findViewById(R.id.btnPin5);
        digitButtons[6] = findViewById(R.id.btnPin6);
        digitButtons[7] = findViewById(R.id.btnPin7);
        digitButtons[8] = findViewById(R.id.btnPin8);
        digitButtons[9] = findViewById(R.id.btnPin9);
        deleteButton.setOnClickListener(this);

        // Each digit button's tag is its own digit, which onClick appends to the entry.
        for (int i = 0; i < digitButtons.length; i++) {
            View button = digitButtons[i];
            button.setOnClickListener(this);
            button.setTag(i);
        }

        hitRect = new Rect();
        clipPath = new Path();
        overlayPaint = new Paint();
        overlayPaint.setAntiAlias(true);
        overlayPaint.setStyle(Paint.Style.FILL);
        overlayPaint.setColor(Color.argb(160, 0, 0, 0));

    }

    @Override
    public void onClick(View view) {
        // Taps are ignored while the shake animation runs.
        if (animating) return;
        if (view == deleteButton) {
            if (enteredPin.length() > 0)
                enteredPin.deleteCharAt(enteredPin.length() - 1);
            updateDots();
        } else {
            if (enteredPin.length() < 4) {
                // The Integer tag is appended as its decimal text, so tapping button 7 adds the
                // character 7.
                enteredPin.append(view.getTag());
                updateDots();
            }
            // This also fires when a digit is tapped on an already full entry: nothing is
            // appended, but the pending check is cancelled and reposted, so the result arrives 400
            // ms after the last tap.
            if (enteredPin.length() == 4) {
                removeCallbacks(pinCheck);
                postDelayed(pinCheck, 400);

            }
        }


    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Dim the whole layout except circular cut-outs around the digit buttons
        canvas.save();
        // Each circle is added to the same path and the clip is narrowed again, so after the loop
        // all ten circles are excluded; each radius is half the button's hit-rect width.
        for (View button : digitButtons) {
            button.getHitRect(hitRect);
            clipPath.addCircle(hitRect.centerX(), hitRect.centerY(), hitRect.width() / 2, Path.Direction.CCW);
            canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        }
        // Children are drawn after onDraw, so the buttons end up above this overlay.
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), overlayPaint);
        canvas.restore();
        // Reset so that this frame's circles are not carried into the next draw.
        clipPath.reset();
        super.onDraw(canvas);
    }

    private void updateDots() {
        Log.e("PinInputLayout", "pin l: " + enteredPin.length());
        for (int i = 0; i < dots.length; i++) {
            Log.e("PinInputLayout", "view i: " + i);
            // With two digits entered, dots 0 and 1 are filled and dots 2 and 3 show the empty
            // circle.
            if (i < enteredPin.length()) dots[i].setImageResource(R.drawable.ic_circle_white_24dp);
            else
                dots[i].setImageResource(R.drawable.ic_circle_empty_white_24dp);
        }
    }

    public void shake() {
        animating = true;

        // Moves the dot row right 20, back, left 20 and back; a repeat count of 2 gives three runs
        // of 150 ms, 450 ms in all.
        ObjectAnimator animator = ObjectAnimator.ofFloat(findViewById(R.id.dots), "translationX", 0f, 20f, 0f, -20f, 0f);
        animator.setDuration(150);
        animator.setRepeatCount(2);
        animator.setAutoCancel(true);
        animator.start();
        animator.addListener(new PinShakeEndListener(this));
    }

    public void clearPin() {
        // A fresh builder rather than clearing in place; PinCheckRunnable reads the field when it
        // runs, so it sees the new one.
        enteredPin = new StringBuilder();
        updateDots();
    }


    public void startPinEntry(String targetPin, OnPinInputListener inputListener) {
        recordingListener = null;
        recording = false;
        // Switches to comparison mode and drops any recording listener, so only the pin listener
        // is called.
        this.targetPin = targetPin;
        pinListener = inputListener;
        clearPin();
    }

    public void startRecording(OnPinInputRecordingListener recordingListener) {
        // The reverse of startPinEntry: the target is cleared and only the recording listener
        // receives the digits.
        pinListener = null;
        recording = true;
        this.targetPin = null;
        this.recordingListener = recordingListener;
        clearPin();
    }

    public interface OnPinInputListener {
        void onResult(boolean valid);
    }

    public interface OnPinInputRecordingListener {
        void onRecorded(String pin);
    }
}
