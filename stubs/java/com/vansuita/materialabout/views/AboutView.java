/*
 * Stand-in for the about-page library's view (not served): cover, photo, name, subtitle, brief,
 * then a row of links and a row of actions, each a button that runs its intent or listener.
 */
package com.vansuita.materialabout.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AboutView extends LinearLayout {

    public AboutView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void addImage(int resource) {
        if (resource != 0) {
            ImageView image = new ImageView(getContext());
            image.setImageResource(resource);
            addView(image);
        }
    }

    public void addText(CharSequence text) {
        if (text != null) {
            TextView view = new TextView(getContext());
            view.setText(text);
            addView(view);
        }
    }

    public LinearLayout addRow() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row);
        return row;
    }

    public void addButton(LinearLayout row, int icon, CharSequence label, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        button.setOnClickListener(listener);
        row.addView(button);
    }
}
