/*
 * Builds an about screen from the material-about library and shares the app. newInstance returns
 * an AboutFragment with empty arguments. addShareBar assembles an AboutView with the app's
 * branding, store, social, contact, rating, share and feedback entries in two link columns, then
 * adds it to container. The share action goes through shareApp to AppUtils.shareApp.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.mirobex.app.R;

import util.AppUtils;

import com.vansuita.materialabout.builder.AboutBuilder;
import com.vansuita.materialabout.util.IntentUtil;
import com.vansuita.materialabout.views.AboutView;

public class SupportFragment extends Fragment
{
/**
 * Parent view that addShareBar adds the built AboutView into; it must be non-null before that
 * call.
 */
FrameLayout container;
static public SupportFragment newInstance()
        {
        Bundle arg = new Bundle();
        // The concrete fragment is an AboutFragment returned as this type.
        AboutFragment fragment = new AboutFragment();
        fragment.setArguments(arg);
        return fragment;
        }
@Override public void onCreate(Bundle savedInstanceState)
{
super.onCreate(savedInstanceState);
}
void shareApp(View view)
        {
        // The true flag is passed unchanged to AppUtils.shareApp.
        AppUtils.shareApp(getActivity(),true);
        }
void addShareBar()
{
AboutBuilder builder = AboutBuilder.with(getActivity());
// Builder calls only configure the view; nothing is shown until build and addView below.
builder
        .setPhoto(R.drawable.logo_mirobex_big)
        .setAppName(R.string.app_name)
        .setAppIcon(R.drawable.logo128)
        .setCover(R.mipmap.profile_cover)
        .setLinksAnimated(true)
        .setDividerDashWidth(13)
        .setName("Ludiprecio")
        .setSubTitle("Juegos al mejor precio")
        .setDividerDashGap(4)
        .setBrief("La mejor app de ayuda para comprar videojuegos")
        .addAction(
                R.mipmap.google_play_store,
                R.string.google_play_store,
                new IntentUtil(getActivity()).openPlayStore("com.example.ludiprecio")
        )
        .addFacebookLink("ludiprecio.page/")
        .addEmailLink("info@ludiprecio.example","Contacto desde la app","")
        .addGooglePlayStoreLink("com.example.ludiprecio")
        .addInstagramLink("Ludiprecio")
        .setVersionNameAsAppSubTitle()
        .addFiveStarsAction(R.string.app_name)
        .addShareAction(view -> shareApp(view))
        .addTwitterLink("ludiprecio_app")
        .addWebsiteLink("https://www.ludiprecio.example")
        .addLink(R.drawable.telegram_icon, "Telegram", "https://t.me/ludiprecio")
        .setLinksColumnsCount(2)
        .addFeedbackAction("info@ludiprecio.example", "Feedback desde la app", "")
        .setShowAsCard(false)
        .setWrapScrollView(true)
;
AboutView shareBar = builder.build();
// Each call adds another AboutView, so calling addShareBar twice would show two.
container.addView(shareBar);
}
}
