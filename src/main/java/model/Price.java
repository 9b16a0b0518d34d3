/*
 * Serializable price: currency, amount, discount percentage and label text.
 */
package model;

import java.io.Serializable;

public class Price implements Serializable {

	public String currency;
	public float amount;
	public int discountPercent;
	public String label;
}
