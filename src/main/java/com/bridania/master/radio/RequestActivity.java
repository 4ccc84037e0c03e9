/*
 * Collects a song, artist and album typed by the user and submits them as a radio request through
 * RooRadioRequestUtil when the submit button is tapped. The activity finishes right after sending,
 * and the outcome is reported later as a toast from the callback.
 */
package com.bridania.master.radio;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bridania.master.AnalyticActivity;
import com.bridania.master.R;

public class RequestActivity extends AnalyticActivity implements View.OnClickListener
{
	private static final String TAG = RequestActivity.class.getSimpleName();

	private EditText artistText;
	private EditText songText;
	private EditText albumText;
	private Button submitRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.radio_request_activity);

		artistText = (EditText) findViewById(R.id.radio_request_artist);
		songText = (EditText) findViewById(R.id.radio_request_song);
		albumText = (EditText) findViewById(R.id.radio_request_album);

		submitRequest = (Button) findViewById(R.id.radio_request_submit_btn);
		submitRequest.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// Each value starts as "" with the field's text appended, so an empty field is sent as ""
		// and the sender then leaves it out of the request.
		String song = "";
		song += songText.getText().toString();

		String artist = "";
		artist += artistText.getText().toString();

		String album = "";
		album += albumText.getText().toString();

		RooRadioRequestUtil.RooRadioRequest request = new RooRadioRequestUtil.RooRadioRequest(song, artist, album);

		RooRadioRequestUtil.RooRadioRequestCallback callback = new RooRadioRequestUtil.RooRadioRequestCallback() {

			@Override
			public void success() {
				Log.i(TAG, "Radio request submitted");
				Toast.makeText(RequestActivity.this, "Your request has been submitted", Toast.LENGTH_LONG).show();
			}

			@Override
			public void failure() {
				Toast.makeText(RequestActivity.this, "Your request has failed", Toast.LENGTH_LONG).show();
			}
		};

		// The request runs in the background; success() or failure() is called once it completes.
		RooRadioRequestUtil.sendRooRequest(request, callback);

		// finish does not wait for the request, so the callbacks run after this point with this
		// activity as the toast context.
		finish();
	}
}
