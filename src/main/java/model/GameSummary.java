package model;

import java.io.Serializable;
import java.util.List;

public class GameSummary implements Serializable {

	public int gameId;
	public String title;
	public String subtitle;
	public GameDetail.PriceRange priceRange;
	public String releaseDate;
	public String imageUrl;
	public String platform;
	public String region;
	public List<GameVersion> versions; // Las versiones en las que los hay disponibles

	@Override
	public boolean equals(Object obj) {
		// Equality uses gameId alone. versions, priceRange and the other fields are ignored.
		if (obj instanceof GameSummary)
			return ((GameSummary) obj).gameId == this.gameId;
		else
			return false; // Always return false if it is not of the same class
	}
}
