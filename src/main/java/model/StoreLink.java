/*
 * Serializable store link that is also a click listener: tapping a view opens its url with that
 * view's context.
 */
package model;

import android.view.View;

import util.AppUtils;

import java.io.Serializable;

public class StoreLink implements Serializable, View.OnClickListener {

	public String name;
	public String logo;
	public String url;
	public String platform;
	public String price;
	public String note;
	public String icon;

	@Override
	public void onClick(View v) {
		AppUtils.openUrl(v.getContext(), url);
	}
}
