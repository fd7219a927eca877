/*
 * Robolectric tests for loading ConstraintLayout constraints from XML. XmlConstraintSet loads a
 * layout resource and applies its constraints to a ConstraintLayout's children by id.
 * ConstraintAttrs.Builder turns single layout and constraint attributes into values that it writes
 * onto LayoutParams. The tests cover children without an id, gone margins, circle radius, and a
 * left margin kept through direction resolution.
 */
package com.belvonex.controlcenter.views.constraint;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.View;

import com.tenstudio.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class XmlConstraintSetTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The layout params a view declaring these attributes gets from the loaded constraints. */
    private ConstraintLayout.LayoutParams params(AttributeSet attrs) {
        // The attribute set built by Robolectric is read as an XmlResourceParser, so each
        // attribute index can be passed to both parse methods.
        XmlResourceParser parser = (XmlResourceParser) attrs;
        ConstraintAttrs.Builder builder = new ConstraintAttrs.Builder(context, true);
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            builder.parseLayoutAttr(parser, i);
            builder.parseConstraintAttr(parser, i);
        }
        // The params start at 10 by 10, so any other value read later was written by the built
        // constraints.
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(10, 10);
        builder.build().applyTo(params);
        return params;
    }

    @Test
    public void aChildWithoutIdIsSkipped() {
        XmlConstraintSet set = new XmlConstraintSet();
        set.loadLayout(context, R.layout.root_content_free);
        ConstraintLayout layout = new ConstraintLayout(context);
        View wifi = new View(context);
        wifi.setId(R.id.control_round_wifi);
        // The first child has no id, and the wifi view added after it must still receive its
        // constraints.
        layout.addView(new View(context), new ConstraintLayout.LayoutParams(1, 1));
        layout.addView(wifi, new ConstraintLayout.LayoutParams(1, 1));
        set.applyTo(layout);
        // The expected width is 48dp in pixels, truncated; for example, a density of 2 gives 96.
        assertEquals((int) (48 * context.getResources().getDisplayMetrics().density), wifi.getLayoutParams().width);
    }

    @Test
    public void goneMarginAndCircleRadiusTakeEffect() {
        ConstraintLayout.LayoutParams params = params(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.layout_constraintLeft_toRightOf, "@id/control_round_airplane")
                .addAttribute(R.attr.layout_goneMarginLeft, "30px")
                .addAttribute(R.attr.layout_constraintCircleRadius, "40px")
                .build());
        assertEquals(40, params.circleRadius);

        ConstraintLayout layout = new ConstraintLayout(context);
        View gone = new View(context);
        gone.setId(R.id.control_round_airplane);
        gone.setVisibility(View.GONE);
        View view = new View(context);
        layout.addView(gone, new ConstraintLayout.LayoutParams(10, 10));
        layout.addView(view, params);
        // The view it points to is GONE, so the view's left edge is expected to equal the 30px
        // gone margin inside the 200 by 200 layout.
        layout.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 200, 200);
        assertEquals(30, view.getLeft());
    }

    @Test
    public void aLeftMarginWithoutStartMarginSurvivesDirectionResolution() {
        ConstraintLayout.LayoutParams params = params(Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_marginLeft, "16px")
                .addAttribute(R.attr.layout_constraintStart_toEndOf, "@id/control_round_airplane")
                .build());
        // Resolving the direction can rewrite leftMargin from the start margin; since no start
        // margin was given, the 16px left margin must stay.
        params.resolveLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        assertEquals(16, params.leftMargin);
    }
}
