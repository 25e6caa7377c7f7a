/*
 * Groups three Android views, an icon image, a text view and a second image, as references set
 * through the constructor or setters; it only stores them and never touches them.
 */
package com.mimefen.yumibangbang.bean;

import android.widget.ImageView;
import android.widget.TextView;

public class Demand {
	private ImageView icon;
	private TextView tView;
	private ImageView cView;
	public ImageView getIcon() {
		return icon;
	}
	public void setIcon(ImageView icon) {
		this.icon = icon;
	}
	public TextView gettView() {
		return tView;
	}
	public void settView(TextView tView) {
		this.tView = tView;
	}
	public ImageView getcView() {
		return cView;
	}
	public void setcView(ImageView cView) {
		this.cView = cView;
	}
	public Demand() {
		super();
	}
	public Demand(ImageView icon, TextView tView, ImageView cView) {
		super();
		this.icon = icon;
		this.tView = tView;
		this.cView = cView;
	}
	
}
