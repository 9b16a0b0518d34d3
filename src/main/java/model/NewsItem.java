/*
 * Serializable news entry with title, summary, link, image, date, category and source.
 */
package model;

import java.io.Serializable;

public class NewsItem implements Serializable {

	public int newsId;
	public String title;
	public String summary;
	public String url;
	public String imageUrl;
	public String date;
	public String category;
	public String source;
}
