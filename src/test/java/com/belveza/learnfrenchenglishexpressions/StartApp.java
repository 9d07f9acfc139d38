package com.belveza.learnfrenchenglishexpressions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command, not a test (see README): launches the manifest's launcher activity in
 * Robolectric, with the lesson server stand-in up, and prints the title of each grid cell shown.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        LessonServerProcess.start();
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        GridView grid = activity.findViewById(R.id.grid_lessons);
        for (int i = 0; i < grid.getChildCount(); i++)
            System.out.println(((TextView) grid.getChildAt(i).findViewById(R.id.grid_item_text)).getText());
    }
}
