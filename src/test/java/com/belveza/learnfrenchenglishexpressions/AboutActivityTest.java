/*
 * Robolectric tests for the about screen. One builds it and checks that the txt_about text keeps
 * its opening and closing sentences and holds no '<', so the HTML was rendered rather than shown
 * as markup. The other clicks imgBack and expects the activity to be finishing.
 */
package com.belveza.learnfrenchenglishexpressions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheAboutTextRenderedFromItsHtml() {
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        String text = ((TextView) activity.findViewById(R.id.txt_about)).getText().toString();

        assertTrue(text.startsWith("Learn French English Expressions in mobility with this App"));
        assertTrue(text.endsWith("\u00a9 2017 Learn French App. All rights reserved."));
        assertEquals(-1, text.indexOf('<'));
    }

    @Test
    public void backArrowFinishesTheScreen() {
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        activity.findViewById(R.id.imgBack).performClick();
        assertTrue(activity.isFinishing());
    }
}
