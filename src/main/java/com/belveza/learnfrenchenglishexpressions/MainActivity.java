/*
 * Fills list_lessons from the string array before the grid's adapter is built, and the click
 * listener reads that same list by grid position. The chosen lesson's id and title go to the next
 * screen as the extras id_for_party and title_for_party. The about control needs nothing from the
 * list and only starts its own screen.
 */
package com.belveza.learnfrenchenglishexpressions;

import Adapter.Adapter_listLesson;
import Data.Lesson;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * The launcher: a grid of the lessons, ids 1, 2, 3... in the order of the "lessons" titles. A tap
 * opens the lesson in PlayActivity; the toolbar control opens AboutActivity.
 */
public class MainActivity extends AppCompatActivity {
    GridView gridLessons;
    ImageView imgAbout;
    private ArrayList<Lesson> list_lessons = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // An empty array leaves the list and the grid empty, so no tap can reach the listener.
        String[] titles = getResources().getStringArray(R.array.lessons);
        for (int i = 0; i < titles.length; i++) {
            // With three titles, position 1 gets id 2, which is what a tap on the second cell
            // sends along.
            list_lessons.add(new Lesson(i + 1, titles[i]));
        }

        gridLessons = findViewById(R.id.grid_lessons);
        gridLessons.setAdapter(new Adapter_listLesson(this, list_lessons));
        gridLessons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i_play = new Intent(MainActivity.this, PlayActivity.class);
                i_play.putExtra("id_for_party", list_lessons.get(position).getId_lesson());
                i_play.putExtra("title_for_party", list_lessons.get(position).getTitle_lesson());
                startActivity(i_play);
            }
        });

        imgAbout = findViewById(R.id.imgAbout);
        imgAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, AboutActivity.class));
            }
        });
    }
}
