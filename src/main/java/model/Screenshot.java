/*
 * Serializable screenshot: image link and its caption text.
 */
package model;

import java.io.Serializable;

public class Screenshot implements Serializable {

	public String url;
	public String caption;
}
