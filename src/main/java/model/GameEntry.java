package model;

import java.io.Serializable;

public class GameEntry implements Serializable {

	public int gameId;
	public String title;
	public String subtitle;
	public String publisher;
	public String developer;
	public String genre;
	public String rating;
	public int year;
	public String imageUrl;
	public String url;

	@Override
	public boolean equals(Object obj) {
		// Equality rests on gameId alone, so entries that differ only in title or other fields
		// compare equal.
		if (obj instanceof GameEntry)
			return ((GameEntry) obj).gameId == this.gameId;
		else
			return false; // Always return false if it is not of the same class
	}
}
