/*
 * Robolectric tests that build MainActivity with its real resources and check the lesson grid and
 * the two ways out of it. The grid must hold the three lessons in array order, each cell with its
 * title and its image img_1, img_2 or img_3. A tap and the about control are judged by the intent
 * they start, read back from the activity's shadow, so no second screen is built.
 */
package com.belveza.learnfrenchenglishexpressions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void gridShowsEachLessonTitleAndImage() {
        GridView grid = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.grid_lessons);
        String[] titles = {"Greetings", "At the restaurant", "Travelling"};
        int[] images = {R.drawable.img_1, R.drawable.img_2, R.drawable.img_3};

        assertEquals(3, grid.getCount());
        for (int i = 0; i < 3; i++) {
            // Asks the adapter for each cell directly, with no view to reuse, rather than reading
            // the grid's laid-out children.
            View cell = grid.getAdapter().getView(i, null, grid);
            assertEquals(titles[i], ((TextView) cell.findViewById(R.id.grid_item_text)).getText().toString());
            ImageView image = cell.findViewById(R.id.grid_item_image);
            assertEquals(images[i], shadowOf(image.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void tapOnACellOpensThatLesson() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        GridView grid = activity.findViewById(R.id.grid_lessons);
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), started.getComponent().getClassName());
        // The second cell opens id 2, since ids start at 1 while grid positions start at 0.
        assertEquals(2, started.getIntExtra("id_for_party", 0));
        assertEquals("At the restaurant", started.getStringExtra("title_for_party"));
    }

    @Test
    public void toolbarControlOpensAbout() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.imgAbout).performClick();

        assertEquals(AboutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
