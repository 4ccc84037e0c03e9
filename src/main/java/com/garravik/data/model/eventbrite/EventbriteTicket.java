/*
 * A Sugar ORM row for one ticket, holding the owner's name, event name, barcode, ticket class and
 * event id, each behind a plain getter and setter. It has no JSON mapping and is not a
 * GarravikModel, so a ticket is filled field by field before saving.
 */
package com.garravik.data.model.eventbrite;

import com.orm.SugarRecord;

public class EventbriteTicket extends SugarRecord<EventbriteTicket> {
	
	private String ownerName;
	
	private String eventName;	
	
	private String barcode;
	
	private String ticketClass;
	
	/**
	 * Links the ticket to its event by id only; no object reference is kept.
	 */
	private long eventId;
	
	public String getOwnerName() {
		return ownerName;
	}
	
	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}
	
	public String getEventName() {
		return eventName;
	}
	
	public void setEventName(String eventName) {
		this.eventName = eventName;
	}
	
	public String getBarcode() {
		return barcode;
	}
	
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}
	
	public String getTicketClass() {
		return ticketClass;
	}
	
	public void setTicketClass(String ticketClass) {
		this.ticketClass = ticketClass;
	}
	
	public long getEventId() {
		return eventId;
	}
	
	public void setEventId(long eventId) {
		this.eventId = eventId;
	}
}
