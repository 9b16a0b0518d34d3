package app.ui;

import model.NewsItem;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.mirobex.app.R;

import util.AppUtils;

/**
 * One news slide with title, summary and image. fullScreen picks the layout.
 */
public class NewsSlideFragment extends Fragment {

    NewsItem news;
    ViewGroup container;
    TextView titleView, bodyView;
    ImageView imageView;
    Toolbar toolbar;
    boolean fullScreen;

    /**
     * Use this factory method to create a new instance of this fragment using the provided
     * parameters.
     *
     * @return A new instance of fragment.
     */
    public static NewsSlideFragment newInstance(NewsItem n, boolean fullScreen) {
        // Always builds a NoticiaHeaderFragment. news and fullScreen are set on fields, not in the
        // arguments bundle.
        NoticiaHeaderFragment fragment = new NoticiaHeaderFragment();
        // Pass the news and display mode
        fragment.news = n;
        fragment.fullScreen = fullScreen;
        // Enable option menu for this fragment
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the header layout
        ViewGroup header;
        // fullScreen must be set before this runs; newInstance sets it.
        if (fullScreen) {
            header = (ViewGroup) inflater.inflate(R.layout.noticia_slide_full, container, false);
        } else {
            header = (ViewGroup) inflater.inflate(R.layout.noticia_slide, container, false);
        }
        return header;
    }

    /**
     * titleView, bodyView, imageView and container must be set first. Title and summary are HTML.
     * A click on the container passes news.date to openUrl as the link.
     */
    public void bindNews() {
        titleView.setText(Html.fromHtml(news.title));
        bodyView.setText(Html.fromHtml(news.summary));
        AppUtils.loadImage(getActivity(), news.imageUrl, imageView);

        // Override click on container
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking a slide opens the news link
                AppUtils.openUrl(view.getContext(), news.date);
            }
        });

    }

}
