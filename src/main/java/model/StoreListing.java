/*
 * Serializable store offer for a game: price, shipping, total, availability, optional promotion
 * and link. When its view is tapped, it builds a side sheet showing the store, version flag,
 * language status dot, availability dot, prices, edition and promotion. The sheet offers a button
 * that copies the promo code and one that opens the offer's url. Two transient fields must be set
 * before a tap does anything useful: dialogRef gates the tap, and versions supplies the language
 * status.
 */
package model;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirobex.app.R;

import util.AppUtils;
import util.HtmlImageGetter;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.List;

public class StoreListing implements Serializable, View.OnClickListener {

	/**
	 * Promotion shown in the sheet: a title, an HTML body and an optional code that can be copied.
	 */
	public static class Promotion implements Serializable {
		
		public String title;
		public String html;
		public String code;
	}
	
	public String store;
	public String countryCode;
	public String version;
	public String edition;
	public float price;
	public float shipping;
	public float totalPrice;
	public String availability;
	public int availabilityStatus;
	public String url;
	public String imageUrl;
	public Promotion promotion;
	public boolean featured;
	public String extra;
	public List<Dlc> extras;
	/**
	 * Transient, so it is null after deserialization; the language dot is then left unset for
	 * non-Spanish listings.
	 */
	public transient List<GameVersion> versions;
	
	/**
	 * Transient weak reference. A tap is ignored when it is null or its target has been collected;
	 * the manager itself is not used otherwise.
	 */
	public transient WeakReference<androidx.fragment.app.FragmentManager> dialogRef;

	@Override
	public void onClick(final View v) {

		if (dialogRef == null || dialogRef.get() == null)
			return;

		final com.google.android.material.sidesheet.SideSheetDialog d = new com.google.android.material.sidesheet.SideSheetDialog(v.getContext());

		Context context = v.getContext();

		// Every tap inflates and fills a new layout, so nothing carries over between taps.
		View layoutDialog = LayoutInflater.from(v.getContext()).inflate(R.layout.juego_detalle_dialog, null, true);

		// Without a promotion the whole promo block is hidden.
		if (promotion != null) {
			layoutDialog.findViewById(R.id.detalleLink_promo_container).setVisibility(View.VISIBLE);
			((TextView) layoutDialog.findViewById(R.id.detalleLink_promo_texto2)).setText(promotion.title);
			TextView tv = ((TextView) layoutDialog.findViewById(R.id.detalleLink_promo_texto3));
			// The image getter is bound to this TextView so images in the HTML can load into it.
			tv.setText(Html.fromHtml(promotion.html, new HtmlImageGetter(tv), null));

			// The copy row is shown only for a non-null, non-empty code.
			if (promotion.code != null && !promotion.code.isEmpty()) {
				layoutDialog.findViewById(R.id.promo_codigo_container).setVisibility(View.VISIBLE);
				((TextView) layoutDialog.findViewById(R.id.detalleLink_promo_texto4)).setText(promotion.code);

				layoutDialog.findViewById(R.id.detalleLink_promo_btncopiar).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v2) {

						// Copies the code as plain text under a label from string resources, then
						// confirms with a short toast.
						ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText(v.getContext().getString(R.string.detalle_promo_aplicada), promotion.code);
						clipboard.setPrimaryClip(clip);
						Toast.makeText(v.getContext(), v.getContext().getString(R.string.detalle_codigo_copiado), Toast.LENGTH_SHORT).show();

					}
				});

			} else
				layoutDialog.findViewById(R.id.promo_codigo_container).setVisibility(View.GONE);

		} else
			layoutDialog.findViewById(R.id.detalleLink_promo_container).setVisibility(View.GONE);

		// Rellenamos datos del listing
		AppUtils.loadImage(context, (ImageView) layoutDialog.findViewById(R.id.detalleLink_img), imageUrl);
		((TextView) layoutDialog.findViewById(R.id.detalleLink_tienda)).setText(store);
		((TextView) layoutDialog.findViewById(R.id.detalleLink_version_text)).setText(version);
		((ImageView) layoutDialog.findViewById(R.id.detalleLink_version_icon)).setImageResource(AppUtils.getFlagResource(countryCode));
		// A listing from Spain ("ES", case-sensitive) always gets a green dot.
		if ("ES".equals(countryCode))
			((ImageView) layoutDialog.findViewById(R.id.detalleLink_version_idemSP)).setImageResource(R.drawable.circle_green);
		else {
			// Indicamos si habrá problemas, o no, en el idioma
			if (versions != null) {

				// Each version whose country matches, ignoring case, sets the dot, so the last
				// match wins. A lowercase "es" listing skips the green branch, and its matching
				// "ES" version is then skipped by the continue, which leaves the dot unset.
				for (GameVersion v2 : versions) {

					if (v2.countryCode.equalsIgnoreCase(countryCode)) {
						if ("ES".equals(v2.countryCode))
							continue; // Nos da igual

						switch (v2.spanishStatus) {

							case 0:
								((ImageView) layoutDialog.findViewById(R.id.detalleLink_version_idemSP)).setImageResource(R.drawable.circle_red);
								break;
							case 1:
								((ImageView) layoutDialog.findViewById(R.id.detalleLink_version_idemSP)).setImageResource(R.drawable.circle_green);
								break;
							default:
								((ImageView) layoutDialog.findViewById(R.id.detalleLink_version_idemSP)).setImageResource(R.drawable.circle_yellow);
								break;
						}
					}
				}
			}
		}

		((TextView) layoutDialog.findViewById(R.id.detalleLink_disponibilidad)).setText(availability);
		// Statuses 0, 1 and 2 map to red, green and yellow; any other value leaves the layout's
		// default icon.
		switch (availabilityStatus) {

			case 0:
				((ImageView) layoutDialog.findViewById(R.id.detalleLink_disponibilidad_icon_ok)).setImageResource(R.drawable.circle_red);
				break;
			case 1:
				((ImageView) layoutDialog.findViewById(R.id.detalleLink_disponibilidad_icon_ok)).setImageResource(R.drawable.circle_green);
				break;
			case 2:
				((ImageView) layoutDialog.findViewById(R.id.detalleLink_disponibilidad_icon_ok)).setImageResource(R.drawable.circle_yellow);
				break;
		}

		((TextView) layoutDialog.findViewById(R.id.detalleLink_precio1)).setText(AppUtils.formatPrice(price, context));
		((TextView) layoutDialog.findViewById(R.id.detalleLink_envio)).setText(AppUtils.formatPrice(shipping, context));
		((TextView) layoutDialog.findViewById(R.id.detalleLink_precio2)).setText(AppUtils.formatPrice(totalPrice, context));

		// The edition row is shown only for a non-null, non-empty edition.
		if (edition != null && !edition.isEmpty()) {
			layoutDialog.findViewById(R.id.detalleLink_edicion_container).setVisibility(View.VISIBLE);
			((TextView) layoutDialog.findViewById(R.id.detalleLink_edicion)).setText(edition);
		}
		else
			layoutDialog.findViewById(R.id.detalleLink_edicion_container).setVisibility(View.GONE);

		// Damos funcionalidad al botón
		layoutDialog.findViewById(R.id.detalleLink_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v2) {
				// Opens the listing's url, not the StoreLink url.
				AppUtils.openUrl(v2.getContext(), url);
			}
		});

		// The content must be set before show so the sheet opens with this layout.
		d.setContentView(layoutDialog);
		d.show();
	}
}
