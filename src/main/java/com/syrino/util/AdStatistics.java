/*
 * Holds one ad's show and click counts for a fixed id. The counts start at 0, each increase call
 * adds one, the setters overwrite them, and reset_statistics zeroes both while the id stays.
 */
package com.syrino.util;

/**
 * Show and click counts of one ad.
 */
public class AdStatistics {
	private final int ad_id;
	private int show_time = 0;
	private int click_time = 0;

	public AdStatistics(int ad_id) {
		this.ad_id = ad_id;
	}

	public int get_ad_id() {
		return ad_id;
	}

	public int get_show_time() {
		return show_time;
	}

	public void set_show_time(int show_time) {
		this.show_time = show_time;
	}

	public int get_click_time() {
		return click_time;
	}

	public void set_click_time(int click_time) {
		this.click_time = click_time;
	}

	public void increase_show_time() {
		show_time++;
	}

	public void increase_click_time() {
		click_time++;
	}

	public void reset_statistics() {
		show_time = 0;
		click_time = 0;
	}
}
