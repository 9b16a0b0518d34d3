/*
 * Serializable platform entry with code, display name and icon link.
 */
package model;

import java.io.Serializable;

public class Platform implements Serializable {

	public String code;
	public String name;
	public String iconUrl;
}
