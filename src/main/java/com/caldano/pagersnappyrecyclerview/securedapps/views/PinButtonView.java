/*
 * Builds a two-line pin pad key: when XML attributes are present it reads both labels, inflates
 * its layout and shows the texts in white, the second in upper case. It also prepares a blue paint
 * that starts fully transparent and an animator whose values ButtonAlphaUpdateListener copies into
 * that paint's alpha, redrawing the view on each frame. The paint field is package-visible so that
 * listener can reach it.
 */
package com.caldano.pagersnappyrecyclerview.securedapps.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.LinearLayout;

import com.tenstudio.launcher.R;

public class PinButtonView extends LinearLayout  {


    private AppCompatTextView firstLineView;
    private AppCompatTextView secondLineView;
    private ValueAnimator animator;

    Paint paint;
    private String firstLineText = "";
    private String secondLineText ="";
    private boolean clicked = false;


    /**
     * Starts as a logging PinButtonClickListener and is replaced by whatever setOnClickListener
     * receives.
     */
    View.OnClickListener clickListener = new PinButtonClickListener(this);

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
        super.setOnClickListener(l);

    }

    public PinButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }


    private void initAttributes(AttributeSet attrs) {
        setWillNotDraw(false);
        // With a null attribute set nothing is inflated and both line views stay null; only the
        // paint and the animator are set up.
        if (attrs != null) {

            TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.PinButtonView);

            // An attribute left out of the XML returns null here, so the empty-string default
            // stays in place.
            if (attributes.getString(R.styleable.PinButtonView_firstLineText) != null) {
                firstLineText = attributes.getString(R.styleable.PinButtonView_firstLineText);
            }

            if (attributes.getString(R.styleable.PinButtonView_secondLineText) != null) {
                secondLineText = attributes.getString(R.styleable.PinButtonView_secondLineText);
            }

            // The TypedArray is recycled only after both strings have been read from it.
            attributes.recycle();

            LayoutInflater.from(getContext()).inflate(R.layout.v_pin_button, this);
            firstLineView = findViewById(R.id.v_pin_button_first_line);
            secondLineView = findViewById(R.id.v_pin_button_second_line);
            firstLineView.setTextColor(Color.WHITE);
            secondLineView.setTextColor(Color.WHITE);
            firstLineView.setText(firstLineText);
            secondLineView.setText(secondLineText.toUpperCase());
        }
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLUE);
        paint.setAlpha(0);

        // Alpha rises from 0 to 140 of 255 and falls back to 0 within 300 ms; the accelerating
        // interpolator makes each change start slowly.
        animator = ValueAnimator.ofInt(0, 140, 0);
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ButtonAlphaUpdateListener(this));
    }

}
