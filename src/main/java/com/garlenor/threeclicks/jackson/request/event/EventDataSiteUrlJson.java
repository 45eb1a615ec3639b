/*
 * Payload object with one site_url string, left null when the key is absent.
 */
package com.garlenor.threeclicks.jackson.request.event;

public class EventDataSiteUrlJson {
	private String site_url;
	
	public String getSite_url() {
		return site_url;
	}
	public void setSite_url(String siteUrl) {
		this.site_url = siteUrl;
	}
}
