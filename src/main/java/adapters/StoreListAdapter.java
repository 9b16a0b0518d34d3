/*
 * Lists the store offers of one game as cards. The adapter shows the game's stores list, and each
 * bind fills price, availability, version flags, the promo badge and the buttons, plus a carousel
 * of extras when present. Each bind also refreshes the offer's dialogRef to the activity's
 * fragment manager. A buy tap opens the store URL directly, or first shows a promotion dialog when
 * the offer has a promotion. A details tap copies the game's versions onto the offer and then
 * hands the click to the offer itself.
 */
package adapters;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import model.GameDetail;
import model.GameVersion;
import model.StoreListing;

import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;


import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.carousel.MultiBrowseCarouselStrategy;
import com.mirobex.app.DashboardActivity;
import com.mirobex.app.R;

import util.AppSettings;
import util.AppUtils;
import util.HtmlImageGetter;

import java.lang.ref.WeakReference;
import java.util.List;

public class StoreListAdapter extends RecyclerView.Adapter<StoreListAdapter.StoreViewHolder> {
  public List<StoreListing> items;
  DashboardActivity activity;
  GameDetail game;
  private final int selectedPosition = -1;

  public StoreListAdapter(DashboardActivity activity, GameDetail g) {
    this.activity = activity;
    // Keeps the game's own stores list, not a copy, so g must be non-null; getItemCount treats a
    // null stores list as empty.
    this.items = g.stores;
    this.game = g;
  }

  @Override
  public void onBindViewHolder(StoreViewHolder holder, int i) {
    StoreListing item = items.get(i);
    // Each bind replaces the offer's weak reference to the activity's fragment manager, so the
    // listing points at the current manager without keeping it reachable.
    item.dialogRef = new WeakReference<>(activity.getSupportFragmentManager());
    holder.bind(item, activity);
    AppSettings.areAnimationsEnabled();
  }

  @Override
  public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v =
        LayoutInflater.from(activity)
            .inflate(R.layout.juego_detalle_tiendas_fragment_item, parent, false);
    // Every holder gets the same game: bind compares against its versions list and onDetailsClick
    // copies that list onto the offer.
    return new StoreViewHolder(v, game);
  }

  @Override
  public void onViewRecycled(StoreViewHolder holder) {}

  @Override
  public int getItemCount() {
    return items != null ? items.size() : 0;
  }

  static class StoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    GameDetail game;
    StoreListing offer;
    TextView versionText, priceText, availabilityText;
    ImageView icon, versionIcon, versionSameIcon, availabilityIcon;
    FrameLayout container;
    Button detailsButton, buyButton;
    View availabilityContainer, versionOkContainer, promoBadge, downloadableBadge;
    View relatedContainer;
    RecyclerView relatedList;

    public StoreViewHolder(View itemView, GameDetail gameDetail) {
      super(itemView);
      View card = itemView.findViewById(R.id.card_view);
      card.setOnClickListener(this);
      game = gameDetail;
      container = itemView.findViewById(R.id.container);
      versionText =
          itemView.findViewById(R.id.detalle_tienda_version_text);
      priceText = itemView.findViewById(R.id.detalle_tienda_precio);
      icon = itemView.findViewById(R.id.detalle_tienda_icono);
      versionIcon = itemView.findViewById(R.id.detalle_tienda_icono_version);
      versionSameIcon =
          itemView.findViewById(R.id.detalle_tienda_icono_version_idemSP);
      promoBadge = itemView.findViewById(R.id.detalle_promo_aplicada);
      detailsButton = itemView.findViewById(R.id.detalle_boton_detalles);
      buyButton = itemView.findViewById(R.id.detalle_boton_comprar);
      availabilityText =
          itemView.findViewById(R.id.detalle_tienda_disponibilidad_text);
      availabilityIcon =
          itemView.findViewById(R.id.detalle_tienda_icono_disponibilidad_ok);
      availabilityContainer =
          itemView.findViewById(R.id.detalle_tienda_disponibilidad_container);
      versionOkContainer =
          itemView.findViewById(R.id.detalle_tienda_icono_version_ok_container);
      downloadableBadge = itemView.findViewById(R.id.detalle_descargable);
      relatedContainer = itemView.findViewById(R.id.detalle_lista_relacionados);
      relatedList = itemView.findViewById(R.id.detalle_listado_items_saldo);
    }

    @Override
    public void onClick(View v) {}

    /**
     * Relies on bind having set offer; it copies the game's versions onto the listing before
     * handing the click to the listing itself.
     */
    private void onDetailsClick(View v) {
      offer.versions = game.versions;
      offer.onClick(v);
    }

    /**
     * Each buy tap adds 2 to the rating score, then either shows the promotion dialog or opens the
     * store URL directly.
     */
    private void onBuyClick(StoreListing offer, DashboardActivity activity, View v) {
      AppSettings.addRatingScore(2);
      if (offer.promotion != null) {
        showPromoDialog(offer, activity);
      } else {
        AppUtils.openUrl(activity, offer.url);
      }
    }

    /**
     * Puts the promotion code on the clipboard under the promo label string and confirms with a
     * short toast.
     */
    private static void copyPromoCode(DashboardActivity a, StoreListing offer, View v) {
      android.content.ClipboardManager clipboard =
          (android.content.ClipboardManager) a.getSystemService(a.CLIPBOARD_SERVICE);
      android.content.ClipData clip =
          android.content.ClipData.newPlainText(
              a.getString(R.string.detalle_promo_aplicada), offer.promotion.code);
      clipboard.setPrimaryClip(clip);
      Toast.makeText(a, a.getString(R.string.detalle_codigo_copiado), Toast.LENGTH_SHORT)
          .show();
    }

    private static void openStore(
        DashboardActivity a, StoreListing offer, DialogInterface dialog, int which) {
      AppUtils.openUrl(a, offer.url);
    }

    /**
     * Left empty because dialog buttons already dismiss the dialog after their listener runs.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {}

    private void showPromoDialog(
        final StoreListing offer, final DashboardActivity activity) {
      LayoutInflater factory = LayoutInflater.from(activity);
      // Inflated without a parent because the dialog sets it as its content view.
      final View textEntryView = factory.inflate(R.layout.layout_promo_aplicada, null);
      TextView txtPromo = textEntryView.findViewById(R.id.detalleLink_promo_texto2);
      txtPromo.setText(offer.promotion.title);
      // txtPromo is reused for the third text view, so the image getter is tied to the view that
      // displays the promotion HTML.
      txtPromo = textEntryView.findViewById(R.id.detalleLink_promo_texto3);
      Spanned html =
          Html.fromHtml(offer.promotion.html, new HtmlImageGetter(txtPromo), null);
      txtPromo.setText(html);
      // The code row and its copy button show only when the promotion has a non-empty code.
      if (TextUtils.isEmpty(offer.promotion.code)) {
        textEntryView.findViewById(R.id.promo_codigo_container).setVisibility(View.GONE);
      } else {
        textEntryView.findViewById(R.id.promo_codigo_container).setVisibility(View.VISIBLE);
        ((TextView) textEntryView.findViewById(R.id.detalleLink_promo_texto4))
            .setText(offer.promotion.code);
        textEntryView
            .findViewById(R.id.detalleLink_promo_btncopiar)
            .setOnClickListener(v -> copyPromoCode(activity, offer, v));
      }
      // The positive button opens the offer's store URL, so after seeing the promotion the user
      // can still go on to the store.
      new MaterialAlertDialogBuilder(activity)
          .setTitle("Promoción aplicada")
          .setView(textEntryView)
          .setPositiveButton(
              "Ir a la tienda", (dialog, which) -> openStore(activity, offer, dialog, which))
          .setNegativeButton("Cerrar", (dialog, which) -> dismissDialog(dialog, which))
          .show();
    }

    public void bind(final StoreListing offer, final DashboardActivity activity) {
      if (offer != null) {
        this.offer = offer;
        // Price colour follows availabilityStatus, the same value that picks the availability dot
        // below.
        priceText.setTextColor(AppUtils.getAvailabilityColor(offer.availabilityStatus));
        availabilityText.setText(
            !TextUtils.isEmpty(offer.availability)
                ? offer.availability.trim()
                : "Sin información");
        // Statuses 1, 2 and 0 pick green, yellow and red; any other value leaves whatever image
        // the view already had.
        switch (offer.availabilityStatus) {
          case 1:
            availabilityIcon.setImageResource(R.drawable.circle_green);
            break;
          case 2:
            availabilityIcon.setImageResource(R.drawable.circle_yellow);
            break;
          case 0:
            availabilityIcon.setImageResource(R.drawable.circle_red);
            break;
        }

        versionText.setText(offer.version);
        priceText.setText(AppUtils.formatPrice(offer.totalPrice, activity));
        AppUtils.loadImage(activity, icon, offer.imageUrl);
        if (offer.promotion != null) {
          promoBadge.setVisibility(View.VISIBLE);
        } else {
          promoBadge.setVisibility(View.GONE);
        }
        versionIcon.setImageResource(AppUtils.getFlagResource(offer.countryCode));
        // Cleared first so that a recycled holder does not keep the previous offer's icon when no
        // rule below sets one.
        versionSameIcon.setImageDrawable(null);
        // A Spanish offer is always green and skips the version list.
        if ("ES".equals(offer.countryCode)) {
          versionSameIcon.setImageResource(R.drawable.circle_green);
        } else if (game.versions != null) {
          // For other countries, the version whose code matches case-insensitively sets the icon:
          // spanishStatus 1 gives green, 0 gives red and anything else gives yellow. With an offer
          // in FR and a version fr at status 2, the dot is yellow. If several versions match, the
          // last one wins; if none match, the icon stays empty. Each version's countryCode must be
          // non-null.
          for (GameVersion version : game.versions) {
            if (version.countryCode.equalsIgnoreCase(offer.countryCode)
                && !"ES".equals(version.countryCode)) {
              switch (version.spanishStatus) {
                case 1:
                  versionSameIcon.setImageResource(R.drawable.circle_green);
                  break;
                default:
                  versionSameIcon.setImageResource(R.drawable.circle_yellow);
                  break;
                case 0:
                  versionSameIcon.setImageResource(R.drawable.circle_red);
                  break;
              }
            }
          }
        }
        // findViewById gives null when the layout lacks this id, so the badge is optional; the
        // offer's featured flag decides its visibility.
        if (downloadableBadge != null) {
          if (offer.featured) {
            downloadableBadge.setVisibility(View.VISIBLE);
          } else {
            downloadableBadge.setVisibility(View.GONE);
          }
        }
        // Listeners are reset on every bind so that they act on the offer now shown, not on one
        // from an earlier bind of this holder.
        detailsButton.setOnClickListener(v -> onDetailsClick(v));
        buyButton.setOnClickListener(v -> onBuyClick(offer, activity, v));
        // A fresh carousel layout manager and GameListAdapter are built on each bind from the
        // offer's extras; without extras the section is hidden.
        if (offer.extras != null && !offer.extras.isEmpty()) {
          relatedContainer.setVisibility(View.VISIBLE);
          CarouselLayoutManager carouselLayoutManager =
              new CarouselLayoutManager(new MultiBrowseCarouselStrategy());
          relatedList.setLayoutManager(carouselLayoutManager);
          GameListAdapter adapter = new GameListAdapter(activity, false, true, false);
          adapter.games = offer.extras;
          relatedList.setAdapter(adapter);
        } else {
          relatedContainer.setVisibility(View.GONE);
        }
      }
    }
  }
}
