/*
 * Serializable data for one game edition. The digital flag starts false; the empty constructor
 * sets nothing else.
 */
package model;

import java.io.Serializable;

public class Edition implements Serializable {

	public boolean isDigital = false;
	public String title;
	public String subtitle;
	public String region;
	public int year;
	public int releaseStatus;
	public String imageUrl;
	public String description;
	
	public Edition() {
	}
}
