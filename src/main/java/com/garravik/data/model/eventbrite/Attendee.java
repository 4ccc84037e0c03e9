package com.garravik.data.model.eventbrite;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.garravik.data.model.GarravikModel;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.util.ArrayList;
import java.util.List;

/**
 * One attendee of an Eventbrite order: the ticket class bought and the barcodes that admit the
 * holder. The barcode list is not stored with the row.
 */
public class Attendee extends SugarRecord<Attendee> implements GarravikModel {

    @JsonProperty("ticket_class_id")
    private long ticketClassId;

    @Ignore
    private List<Barcode> barcodes = new ArrayList<Barcode>();

    public long getTicketClassId() {
        return ticketClassId;
    }

    public void setTicketClassId(long ticketClassId) {
        this.ticketClassId = ticketClassId;
    }

    public List<Barcode> getBarcodes() {
        return barcodes;
    }

    public void setBarcodes(List<Barcode> barcodes) {
        this.barcodes = barcodes;
    }

    @Override
    public GarravikModel doesExists() {
        return null;
    }

    @Override
    public String getLogTag() {
        return null;
    }

    /**
     * An entry of the attendee's "barcodes" list; only the barcode text is kept.
     */
    public static class Barcode {
        private String barcode;

        public String getBarcode() {
            return barcode;
        }

        public void setBarcode(String barcode) {
            this.barcode = barcode;
        }
    }
}
