/*
 * Renders a stored HTML string into a TextView: newInstance keeps the text in a field, and
 * setHtmlText parses it with Html.fromHtml.
 */
package app.ui;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Muestra un texto HTML en un TextView.
 */
public class BaseWebFragment extends Fragment {

    String htmlText;

    TextView textView;

    public static BaseWebFragment newInstance(final String htmlText) {
        BaseWebFragment fragment = new WebDetailFragment();

        fragment.htmlText = htmlText;

        fragment.setArguments(new Bundle());
        // Retaining the instance keeps htmlText across configuration changes, since the empty
        // arguments Bundle does not carry it.
        fragment.setRetainInstance(true);
        return fragment;
    }

    void setHtmlText() {
        textView.setText(Html.fromHtml(htmlText));
    }

}
