/*
 * Activity that only inflates the activity_dummy layout when created and has no other behaviour.
 */
package com.caldano.pagersnappyrecyclerview;

import android.app.Activity;
import android.os.Bundle;

import com.tenstudio.launcher.R;

public class Dummy extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dummy);
    }

}
