/*
 * Shows one stored Eventbrite ticket, found by the id that newInstance puts in the fragment
 * arguments. The ticket is read from EventbriteTicketDao, its event name, ticket class and owner
 * fill the text views, and its barcode value is drawn as a 250 by 250 QR code bitmap. Any error
 * while drawing the QR code is printed, and the image view is left unchanged.
 */
package com.bridania.master.eventbrite;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.garravik.data.model.eventbrite.EventbriteTicket;
import com.garravik.data.wrapper.EventbriteTicketDao;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class EventbriteTicketInfoFragment extends BaseFragment {

    public static EventbriteTicketInfoFragment newInstance(long id) {
        EventbriteTicketInfoFragment eventbriteTicketInfoFragment = new EventbriteTicketInfoFragment();
        Bundle args = new Bundle();
        args.putLong("ticket_id", id);
        eventbriteTicketInfoFragment.setArguments(args);
        return eventbriteTicketInfoFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.eventbrite_ticket_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(getString(R.string.eventbrite_tickets));
        long ticketId = getArguments().getLong("ticket_id");
        // The returned ticket is used without a null check.
        EventbriteTicket eventbriteTicket = EventbriteTicketDao.getItem(ticketId);

        TextView eventName = (TextView) view.findViewById(R.id.event_name);
        TextView ticketClass = (TextView) view.findViewById(R.id.ticket_class);
        TextView ownerName = (TextView) view.findViewById(R.id.owner_name);
        ImageView barcodeImage = (ImageView) view.findViewById(R.id.barcode);

        eventName.setText(eventbriteTicket.getEventName());
        ticketClass.setText(eventbriteTicket.getTicketClass());
        ownerName.setText(eventbriteTicket.getOwnerName());

        try {
            Writer writer = new QRCodeWriter();
            // The barcode text is percent-encoded by Uri.encode first, so the QR code holds the
            // encoded form of the value.
            String finaldata = Uri.encode(eventbriteTicket.getBarcode(), "utf-8");
            // The requested size of 250 by 250 matches the bitmap below and the loops that copy
            // it.
            BitMatrix bm = writer.encode(finaldata, BarcodeFormat.QR_CODE, 250, 250);
            Bitmap ImageBitmap = Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888);

            // Copies each of the 62,500 matrix cells into the bitmap, with set cells black and
            // clear cells white; i is the x coordinate and j the y coordinate in both.
            for (int i = 0; i < 250; i++) {
                for (int j = 0; j < 250; j++) {
                    ImageBitmap.setPixel(i, j, bm.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }
            barcodeImage.setImageBitmap(ImageBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
