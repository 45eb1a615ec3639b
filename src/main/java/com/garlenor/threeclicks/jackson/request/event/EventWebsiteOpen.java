/*
 * Event type "website_open", whose event_data is read as a site_url payload.
 */
package com.garlenor.threeclicks.jackson.request.event;

public class EventWebsiteOpen extends EventWithSiteUrlDataJson {
}
