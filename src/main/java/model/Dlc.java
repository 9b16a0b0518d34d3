/*
 * Serializable data for one add-on or bundle: price, price range, release date, status and links.
 */
package model;

import java.io.Serializable;

public class Dlc implements Serializable {

	public int dlcId;
	public String name;
	public String description;
	public float price;
	public GameDetail.PriceRange priceRange;
	public String releaseDate;
	public String status;
	public String imageUrl;
	public String url;
}
