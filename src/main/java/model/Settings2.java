/*
 * Three plain preference flags; unlike the other models, it is not Serializable.
 */
package model;

public class Settings2 {

	public boolean darkMode;
	public boolean notifications;
	public boolean showAdult;
}
