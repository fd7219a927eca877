/*
 * Checks the launcher's widget page and its search box without opening the editor. One test saves
 * widget id 7, bound to an installed provider, before starting. It then follows the widget through
 * hosting, host listening, removal of its package, and the activity stopping. The other types into
 * the search field and checks the web search intent that is started.
 */
package com.caldano.pagersnappyrecyclerview.widgetmanager;

import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.caldano.pagersnappyrecyclerview.MainLauncherActivity;
import com.tenstudio.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;

import static com.caldano.pagersnappyrecyclerview.widgetmanager.WidgetTestSupport.installProvider;
import static com.caldano.pagersnappyrecyclerview.widgetmanager.WidgetTestSupport.settle;
import static com.caldano.pagersnappyrecyclerview.widgetmanager.WidgetTestSupport.startLauncher;
import static com.caldano.pagersnappyrecyclerview.widgetmanager.WidgetTestSupport.uninstall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class WidgetPageTest {

    @Test
    public void hostsSavedWidgetsWhileStartedAndDropsThoseOfARemovedPackage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AppWidgetProviderInfo clock = installProvider("com.example.clock", "Clock");
        shadowOf(AppWidgetManager.getInstance(context)).bindAppWidgetId(7, clock.provider);
        // Stored before the launcher starts, so the widget is loaded from the database during
        // startup.
        new WidgetDatabaseHelper(context).saveWidgets(Collections.singletonList(new WidgetProviderItem(7, 2, 1, context, clock)));

        ActivityController<MainLauncherActivity> controller = startLauncher();
        MainLauncherActivity activity = controller.get();
        ViewGroup page = activity.findViewById(R.id.layWidgetContainer);
        // The saved widget is hosted at child index 2 of the container, with the id it was bound
        // to.
        assertEquals(7, ((AppWidgetHostView) page.getChildAt(2)).getAppWidgetId());
        WidgetHost host = activity.getWidgetManager().getWidgetHost();
        // The host listens for widget updates while the activity is started.
        assertTrue(shadowOf(host).isListening());

        uninstall("com.example.clock");
        // Removing the package drops both the hosted view, leaving three children, and the saved
        // row.
        assertEquals(3, page.getChildCount());
        assertTrue(new WidgetDatabaseHelper(context).readSavedWidgets().isEmpty());

        controller.pause().stop();
        // Pausing and stopping the activity stop the host from listening.
        assertFalse(shadowOf(host).isListening());
    }

    @Test
    public void searchBoxOpensAWebSearchForTheTypedText() throws Exception {
        MainLauncherActivity activity = startLauncher().get();
        EditText search = activity.findViewById(R.id.search_edittext);
        search.setText("weather");
        // The Done action is what triggers the search, not typing alone.
        search.onEditorAction(EditorInfo.IME_ACTION_DONE);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The typed text is placed after #q= in the URL, and the field is cleared afterwards.
        assertEquals("http://www.google.com/#q=weather", started.getDataString());
        assertEquals("", search.getText().toString());
    }
}
