package com.belvonex.controlcenter.views.constraint;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.View;

import com.tenstudio.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class XmlConstraintSetTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aChildWithoutIdIsSkipped() {
        XmlConstraintSet set = new XmlConstraintSet();
        set.loadLayout(context, R.layout.root_content_free);
        ConstraintLayout layout = new ConstraintLayout(context);
        View wifi = new View(context);
        wifi.setId(R.id.control_round_wifi);
        layout.addView(new View(context), new ConstraintLayout.LayoutParams(1, 1));
        layout.addView(wifi, new ConstraintLayout.LayoutParams(1, 1));
        set.applyTo(layout);
        assertEquals((int) (48 * context.getResources().getDisplayMetrics().density), wifi.getLayoutParams().width);
    }
}
