/*
 * Serializable review record: author, source, platform, scores, rating, body, date, link and
 * language, all public fields.
 */
package model;

import java.io.Serializable;

public class Review implements Serializable {

	public int reviewId;
	public String title;
	public String author;
	public String source;
	public String platform;
	public float score;
	public float averageScore;
	public int rating;
	public String body;
	public String date;
	public String url;
	public String language;
}
