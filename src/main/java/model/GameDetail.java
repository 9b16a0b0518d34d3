/*
 * Serializable game record with store listings, screenshots, bundles, offers, versions and
 * editions. It also acts as a click listener that opens this game's detail screen. Its nested
 * PriceRange holds the minimum, maximum and average prices that other models reuse.
 */
package model;

import android.view.View;

import com.mirobex.app.DashboardActivity;

import util.AppUtils;

import java.io.Serializable;
import java.util.List;

public class GameDetail implements Serializable, View.OnClickListener {

    /**
     * Inner, not static, so each Bonus belongs to a GameDetail instance.
     */
    public class Bonus implements Serializable {

        public String name;
        public String logo;
        public String url;
        public String note;
    }

	public static class PriceRange implements Serializable {

		public float minPrice;
		public float maxPrice;
		public float avgPrice;
	}

	public int gameId;
	public String title;
	public String originalTitle;
	public String platform;
	public String releaseDate;
	public String publisher;
	public String developer;
	public String genre;
	public String format;
	public String description;
	public String videoUrl;
	public String coverUrl;
	public String thumbnail;
	public List<StoreListing> stores;
	public List<Screenshot> screenshots;
	public List<Dlc> bundles;
	public List<Dlc> offers;
	public List<GameVersion> versions;

	public String shortDescription;
	public Price currentPrice;
	public Price originalPrice;
	public Bonus bonus;
	public String pageUrl;
	public String ageRating;
	public String[] tags;
	public String extraInfo;
	public boolean preorder;
	public boolean exclusive;
	public boolean available;
	public String region;
	public String languages;
	public List<Edition> editions;


	@Override
	public void onClick(View v) {
		// The view's context must be a DashboardActivity; any other context makes this cast throw
		// ClassCastException.
		DashboardActivity activity = (DashboardActivity) v.getContext();
		AppUtils.openGameDetail(activity, gameId, null, null);
	}

	/**
	 * Exact, case-sensitive match; a null format gives false.
	 */
	public boolean isBluray() {
		return "BLURAY".equals(format);
	}
}
