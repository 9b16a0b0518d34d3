/*
 * Shows one news item: its title in a collapsing toolbar, a date label, an optional image and an
 * HTML body in a WebView. newInstance builds a NoticiaGridDetailFragment, which binds the views
 * and calls onResumeLoad. onResumeLoad either fetches the item through GameDao and then shows it,
 * or shows an item already held. The share and open-web actions work only once noticia is loaded.
 */
package app.ui;

import model.NewsItem;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.CollapsingToolbarLayout;

import api.GameDao;
import util.AppUtils;

/**
 * Detalle de una noticia concreta. Muestra el texto de la noticia.
 */

public class NoticiaDetailFragment extends Fragment {
    /**
     * Stays null until loaded or restored; onResumeLoad uses this to choose between fetching and
     * showing.
     */
    NewsItem noticia;
    /**
     * Id passed to GameDao.getNewsItem when the item is fetched.
     */
    int noticiaId;

    Toolbar toolbar;
    CollapsingToolbarLayout collapsingToolbar;
    TextView titleView;
    TextView dateView;
    ImageView imageView;
    WebView webView;

    ImageView portadaImage;

    MenuItem shareItem;

    /**
     * Sets the id on the field rather than in arguments; it survives through the retained instance
     * and the subclass's saved state.
     */
    public static NoticiaDetailFragment newInstance(int id) {
        NoticiaGridDetailFragment fragment = new NoticiaGridDetailFragment();
        fragment.noticiaId = id;
        fragment.setRetainInstance(true);
        return fragment;
    }


    private void shareNoticia() {
        if (noticia == null) return;
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, noticia.title);
        i.putExtra(Intent.EXTRA_TEXT, noticia.date);
        startActivity(Intent.createChooser(i, "Comparte esta noticia de Playvento!"));
    }

    /**
     * Fetches only when nothing is held yet; a restored or retained noticia is shown directly
     * without a new fetch.
     */
    void onResumeLoad(){
        getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
        if (noticia == null){
             AppUtils.showLoading(getActivity());

            loadNoticia();
        }
        else {
            showNoticia();
        }
    }
    void shareAction(){
            shareNoticia();
    }
    /**
     * Fetches synchronously and then shows the item; the subclass moves the fetch off the main
     * thread and the display back onto it.
     */
    public void loadNoticia(){
        noticia = GameDao.getNewsItem(noticiaId);
        showNoticia();
    }
    void showNoticia(){
        // Returns early if the fragment was detached while loading, since getActivity and the
        // views would not be usable.
        if (!isAdded())return;

        AppUtils.hideLoading(getActivity());
        collapsingToolbar.setTitle(noticia.title);
        // The label text is built from the item's source field, parsed as HTML.
        dateView.setText("Creada el " + Html.fromHtml(noticia.source));

        // An image is loaded only when url is non-null and non-empty; otherwise the image view is
        // removed from the layout.
        if (noticia.url != null && !noticia.url.isEmpty()){
            AppUtils.loadImage(getActivity(), noticia.url, imageView);
        }
        else {
            imageView.setVisibility(View.GONE);
        }
        // Link taps open in another app as a browsable intent with component and selector cleared;
        // returning true keeps the WebView from loading the page itself.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                try {
                getActivity().startActivity(intent);
                } catch (android.content.ActivityNotFoundException e) {
                    // No installed app handles the link's scheme; the page stays as it is.
                }
                return true;
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowContentAccess(false);
        // Renders the item's category field as HTML; the base URL lets relative links and
        // resources resolve against the site.
        webView.loadDataWithBaseURL("http://www.playvento.example/", noticia.category, "text/html", "UTF-8", null);
        // Not every layout has the large cover image, so it is loaded only when the view was
        // found.
        if (portadaImage != null){
            AppUtils.loadImage(getActivity(), noticia.imageUrl, portadaImage);
        }
    }
    void openWeb(){
        if (noticia == null) return;

        AppUtils.openUrl(getActivity(), noticia.date);
    }
}
