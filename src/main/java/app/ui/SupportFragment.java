package app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.mirobex.app.R;

import util.AppUtils;

import com.vansuita.materialabout.builder.AboutBuilder;

/**
 * Shows the support screen: the view is built by addShareBar and added to container.
 */
public class SupportFragment extends Fragment
{
FrameLayout container;
static public SupportFragment newInstance()
        {
        Bundle arg = new Bundle();
        AboutFragment fragment = new AboutFragment();
        fragment.M1(arg);
        return fragment;
        }
@Override public void onCreate(Bundle savedInstanceState)
{
super.onCreate(savedInstanceState);
}
/**
 * The view argument is not used; the signature fits the click callback passed to the builder in
 * addShareBar.
 */
void shareApp(View view)
        {
        AppUtils.shareApp(w(),true);
        }
/**
 * container must already be assigned when this runs, or addView throws NullPointerException.
 */
void addShareBar()
{
AboutBuilder builder = AboutBuilder.s0(w());
builder
        .Z(R.drawable.logo_mirobex_big)
        .b0(R.string.app_name)
        .m0(R.drawable.logo128)
        .g0(R.mipmap.profile_cover)
        .j0(true)
        .i0(13)
        .l0("Ludiprecio")
        .p0("Juegos al mejor precio")
        .k0(4)
        .f0("La mejor app de ayuda para comprar videojuegos")
        .i(
                R.mipmap.google_play_store,
                R.string.google_play_store,
                new com.vansuita.materialabout.util.IntentUtil(w()).g("com.example.ludiprecio")
        )
        .f("ludiprecio.page/")
        .e("info@ludiprecio.example","Contacto desde la app","")
        .h("com.example.ludiprecio")
        .q("Ludiprecio")
        .q0()
        .r(R.string.app_name)
        .d(view -> shareApp(view))
        .u("ludiprecio_app")
        .v("https://www.ludiprecio.example")
        .o(R.drawable.telegram_icon, "Telegram", "https://t.me/ludiprecio")
        .Y(2)
        .g("info@ludiprecio.example", "Feedback desde la app", "")
        .o0(false)
        .r0(true)
;
com.vansuita.materialabout.views.AboutView shareBar = builder.w();
container.addView(shareBar);
}
}
