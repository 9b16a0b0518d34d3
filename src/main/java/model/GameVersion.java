/*
 * Serializable data for one regional version of a game, with its price, country and
 * Spanish-language status. markCheapest flags the lowest-priced entry of a list. addVersionView
 * then inflates one row per version, shows the price in blue when flagged, and shows a flag and a
 * language status dot.
 */
package model;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirobex.app.R;

import util.AppUtils;

import java.io.Serializable;
import java.util.List;

public class GameVersion implements Serializable {

	public String name;
	public float price;
	public String countryCode;
	/**
	 * Read by addVersionView and StoreListing to choose the status dot colour.
	 */
	public int spanishStatus; // 0: rojo, 1: verde, otro: amarillo
	public boolean cheapest;

	/**
	 * Clears the flag on every entry and marks the first lowest price. Strict less-than keeps the
	 * earliest of equal prices: prices 30, 20, 20 mark the second entry. Prices of 999 or more are
	 * never marked, and an empty list marks nothing.
	 */
	public static void markCheapest(List<GameVersion> versions) {
		
		float minPrice = 999f;
		GameVersion cheapest = null;
		
		for (GameVersion v: versions) {

			v.cheapest = false;
			float pp = v.price;
			
			if (pp < minPrice) {
				minPrice = pp;
				cheapest = v;
			}
		}
		
		if (cheapest != null)
			cheapest.cheapest = true;
	}

	@Override
	public String toString() {
		return "JuegoListadoVersion [version=" + name + ", precio=" + price + ", idemSP=" + spanishStatus + "]";
	}

	public void addVersionView(LinearLayout container, LayoutInflater mInflater, GameSummary item) {
		
		// A new row is inflated on every call, so the text colour starts at the layout default.
		View convertView = mInflater.inflate(R.layout.juegos_full_list_item_version, null);
		TextView version = convertView.findViewById(R.id.full_list_item_version_text);
		ImageView flag = convertView.findViewById(R.id.full_list_item_version_img);
		ImageView idemES = convertView.findViewById(R.id.full_list_item_version_img_idemSP);

		version.setText(AppUtils.formatPrice(price, container.getContext()));
		// Only the cheapest version changes colour; other rows keep the default.
		if (cheapest)
			version.setTextColor(container.getResources().getColor(R.color.textoAzul));

		flag.setImageResource(AppUtils.getFlagResource(countryCode));

		// Spanish versions get no status dot; every other country gets red for 0, green for 1,
		// yellow for any other value.
		if (!"ES".equals(countryCode)) {

			switch (spanishStatus) {

				case 0:
					idemES.setImageResource(R.drawable.circle_red);
					break;

				case 1:
					idemES.setImageResource(R.drawable.circle_green);
					break;

				default:
					idemES.setImageResource(R.drawable.circle_yellow);
					break;
			}
		}
		// Rows are appended in call order.
		container.addView(convertView);
	}
}
