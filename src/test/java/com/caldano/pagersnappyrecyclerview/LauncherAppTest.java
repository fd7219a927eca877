/*
 * Checks that the test runtime uses the launcher's application class, which TestLauncherApp
 * extends so the instanceof test holds. It also checks that the tutorial activity can be built
 * through its full lifecycle with its pager already given an adapter.
 */
package com.caldano.pagersnappyrecyclerview;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.belvonex.controlcenter.tutorial.TutorialActivity;
import com.tenstudio.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherAppTest {

    @Test
    public void applicationStartsAndFirstScreenOpens() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof LauncherApp);

        // setup() runs create, start, resume and makes the window visible, so the pager must have
        // its adapter by the end of that lifecycle for the assertion below to pass.
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class, new Intent()).setup().get();
        ViewPager pager = activity.findViewById(R.id.a_tutorial_view_pager);
        assertNotNull(pager.getAdapter());
    }
}
