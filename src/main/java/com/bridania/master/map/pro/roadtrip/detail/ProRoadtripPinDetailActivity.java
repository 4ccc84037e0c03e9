/*
 * Hosts a stop's detail screen and acts on its buttons. onCreate places a
 * ProRoadtripPinDetailFragment in the content frame and gives it the intent's extras as arguments.
 * Directions first try a geo: URI with the stop's coordinates and address query, then a maps web
 * URL, and show a toast when no app handles either. The website button opens the stop's URL in the
 * app's WebActivity.
 */
package com.bridania.master.map.pro.roadtrip.detail;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.map.pro.roadtrip.detail.ProRoadtripPinRequester.RoadtripPin;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.web.WebActivity;

import java.util.List;

public class ProRoadtripPinDetailActivity extends BaseActivity implements ProRoadtripPinDetailFragment.Callback {
    private static final String TAG = ProRoadtripPinDetailActivity.class.getSimpleName();
    public static String INTENT_ROADTRIP_PIN = "roadtrip_pin";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawerAllEnabled(false);

        Bundle bundle = getIntent().getExtras();
        BundleChecker.getExtraOrThrow(INTENT_ROADTRIP_PIN, ProRoadtripPinDetailActivity.class, bundle);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(
                R.id.content_frame,
                Fragment.instantiate(
                        this,
                        ProRoadtripPinDetailFragment.class.getName(),
                        bundle
                )
        );
        ft.commit();
    }

    @Override
    public void onClickDirections(RoadtripPin roadtripPin) {
        // For example, address1 "12 Oak Ave", city "Elm", state "TX" and a null zip give
        // "12+Oak+Ave+Elm+TX".
        String addressString = joinForQuery(roadtripPin.mAddress1, roadtripPin.mCity, roadtripPin.mStateAbbr, roadtripPin.mZip);
        // With lat 30.5 and long -97.2 this yields geo:30.5,-97.2?q=12+Oak+Ave+Elm+TX.
        String geoString = "geo:" + roadtripPin.mLat + "," + roadtripPin.mLong + "?q=" + addressString;

        Log.d(TAG, String.format("Address: %s \nGeo: %s", addressString, geoString));

        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(geoString));
        // Checking for a handler first keeps startActivity from throwing ActivityNotFoundException
        // when no app takes the URI.
        List<ResolveInfo> availableApps = this.getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);

        if ((null != availableApps) && (availableApps.size() > 0)) {
            this.startActivity(i);
        } else {
            String cityStateZip = roadtripPin.mCity + ", " + roadtripPin.mStateAbbr + " " + roadtripPin.mZip;
            // Fallback web URL: the encoded street, a comma, then city, state and zip with spaces
            // turned into '+', as in daddr=12+Oak+Ave,Elm,+TX+78701.
            i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + joinForQuery(roadtripPin.mAddress1) + "," + cityStateZip.replace(' ', '+')));
            availableApps = this.getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
            if ((null != availableApps) && (availableApps.size() > 0)) {
                this.startActivity(i);
            } else {
                Toast.makeText(this, "Sorry maps not available.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // Joins the non-empty parts with spaces, escapes reserved characters, and turns spaces into '+'.
    private static String joinForQuery(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            // Skips null parts, empty text and the literal text "null" in any case, so absent
            // fields add no words or stray spaces.
            if (part == null || part.toString().isEmpty() || "null".equalsIgnoreCase(part.toString())) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(part.toString());
        }
        // Passing " " as an allowed character keeps spaces unescaped so replace can turn them into
        // '+', while other reserved characters become %XX escapes.
        return Uri.encode(sb.toString(), " ").replace(" ", "+");
    }

    @Override
    public void onClickWebsite(RoadtripPin roadtripPin) {
        String url = roadtripPin.mMapPinWebsite;
        final Intent browserIntent = new Intent(this, WebActivity.class);
        // The URL goes to WebActivity as is, under the "webview_url" extra.
        browserIntent.putExtra("webview_url", url);
        startActivity(browserIntent);
    }
}
