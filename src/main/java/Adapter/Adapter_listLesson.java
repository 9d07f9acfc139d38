/*
 * Supplies a grid with one cell per Lesson, each showing the lesson title over a drawable found by
 * name from the lesson id. The list passed to the constructor is used as given, so the count and
 * contents follow that list. The position is used as the item id.
 */
package Adapter;

import Data.Lesson;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belveza.learnfrenchenglishexpressions.R;

import java.util.ArrayList;

public class Adapter_listLesson extends BaseAdapter {

    private Activity activity;
    private ArrayList<Lesson> list_lessons;
    private LayoutInflater l_Inflater;
    private Context ctx;

    public Adapter_listLesson(Activity a, ArrayList<Lesson> d) {
        activity = a;
        list_lessons = d;
        l_Inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ctx = a.getApplicationContext();
    }

    public int getCount() {
        return list_lessons.size();
    }

    public Object getItem(int position) {
        return list_lessons.get(position);
    }

    /**
     * Ids stay tied to an item only while the list order is unchanged.
     */
    public long getItemId(int position) {
        return position;
    }

    private boolean isNetworkAvailable(Context c) {
        ConnectivityManager connectivityManager = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh case_grid cell, and the incoming convertView is not reused.
        convertView = l_Inflater.inflate(R.layout.case_grid, null);
        View_Holder holder = new View_Holder();


        holder.title = convertView.findViewById(R.id.grid_item_text);


        convertView.setTag(holder);

        holder.title.setText(list_lessons.get(position).getTitle_lesson());
        // getIdentifier looks the drawable up by name. For example, lesson id 3 gives "img_3", and
        // it returns 0 when no drawable has that name.
        int imagePreview = ctx.getResources().getIdentifier("img_" + list_lessons.get(position).getId_lesson(), "drawable", ctx.getPackageName());
        holder.imgBackground = convertView.findViewById(R.id.grid_item_image);
        holder.imgBackground.setImageResource(imagePreview);

        return convertView;
    }

    static class View_Holder {
        public TextView title;
        public ImageView imgBackground;
    }
}
