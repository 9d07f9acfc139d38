/*
 * Shows a fixed about screen. The HTML string below is converted with Html.fromHtml and set on a
 * TextView, and a back image calls onBackPressed to leave. Nothing is loaded or saved.
 */
package com.belveza.learnfrenchenglishexpressions;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class AboutActivity extends AppCompatActivity {
    /**
     * These views are bound in onCreate and stay null until setContentView and the lookups have
     * run.
     */
    TextView txtAbout;
    ImageView imgBack;


    /**
     * This markup is rendered through Html.fromHtml. The <u> and <br/> tags and the &copy; entity
     * therefore show as formatting rather than literal text.
     */
    String aboutContent = "<u>Learn French English Expressions</u> " +
            "in mobility with this App under Android platform developed by <u>Example Studio</u>. " +
            "<br/><br/>The App <u>Learn French</u> is an Application intended for tourists, " +
            "students and all people who wish to express themselves and write in French through audio" +
            " & terms made available to them." +
            "<br/><br/>The App <u>Learn French English Expressions</u> offers you parts to select which you will" +
            " find in each of them expressions with display terms to learn his writing & audio to learn his pronunciation." +
            "<br/><br/>App <u>Learn French English Expressions</u> is the most reliable application to communicate with serenity.<br/><br/><br/>&copy; 2017 Learn French App. All rights reserved.";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before the findViewById calls below, or they find no views.
        setContentView(R.layout.activity_about);
        Toolbar toolbar = findViewById(R.id.toolbar);
        txtAbout = findViewById(R.id.txt_about);
        txtAbout.setText(Html.fromHtml(aboutContent));

        imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same path as the system back key, so this screen has no separate close
                // logic.
                onBackPressed();

            }
        });
    }
}
