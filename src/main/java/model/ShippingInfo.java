/*
 * Serializable shipping provider data: contact details, unit price, free-shipping threshold,
 * delivery time and notes. Two instances are equal when their codes match. buildShippingHtml joins
 * these values into an HTML snippet for display.
 */
package model;

import android.content.Context;

import util.AppSettings;
import util.AppUtils;

import java.io.Serializable;

public class ShippingInfo implements Serializable {

	public String code;
	public String name;
	public String website;
	public String email;
	public String phone;
	public String address;
	public String description;
	public String url;
	public String logo;
	public Float unitPrice;
	public Float freeShippingFrom;
	public String deliveryTime;
	public String note;
	public String footer;

	@Override
	public boolean equals(Object obj) {
		// Equality rests only on code; a null code on this side throws NullPointerException.
		if (obj instanceof ShippingInfo)
			return ((ShippingInfo) obj).code.equals(this.code);
		else
			return false;
	}

	@Override
	public String toString() {
		return this.name;
	}

	/**
	 * Always lists the unit price for the configured country. The free-shipping item appears only
	 * when the threshold is neither null nor -1, for example 50 adds it and -1 drops it. The note
	 * item appears only when non-null, and the footer follows the closing list tag.
	 */
	public String buildShippingHtml(Context context) {

		return new StringBuilder().append("<b>Gastos de env&iacute;o unitarios est&aacute;ndar</b><ul><li>A <b>")
				.append(AppSettings.getCountryName()).append("</b>: ").append(AppUtils.formatPrice(unitPrice, context)).append("</li>")
				.append((freeShippingFrom != null && freeShippingFrom != -1 ? "<li>Envíos gratis a partir de " + AppUtils.formatPrice(freeShippingFrom, context) + "</li>" : ""))
				.append((note != null ? "<li>" + note + "</li>" : "")).append("</ul>").append(footer).toString();
	}
}
