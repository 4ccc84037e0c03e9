/*
 * Talks to the server over HTTP and holds the plain data types that the replies become. It fetches
 * roadtrip pins around a point, fetches the reviews for one pin, and posts a new location. Reviews
 * and posting run as AsyncTasks started through Utils.executeSafely. Each does its network and
 * JSON work in doInBackground, then calls the callback's onComplete or onError from onPostExecute.
 * requestRoadtripPins instead runs on the caller's thread and returns a RoadtripPinsContainer,
 * which links pins to types and types to categories by matching numeric ids. Every request builds
 * its URL from the server host in the global preferences.
 */
package com.bridania.master.map.pro.roadtrip.detail;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.bridania.master.modelcore.Model;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;
import com.garravik.data.model.Pinnable;
import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; callers use the static methods and nested types directly.
 */
public class ProRoadtripPinRequester {
    private static final String TAG = ProRoadtripPinRequester.class.getSimpleName();

    /**
     * onComplete always receives a non-null holder. onError covers a missing stream, a bad gzip
     * body and bad JSON alike, so the caller cannot tell these apart.
     */
    public interface RoadtripReviewsCallback {
        void onComplete(RoadtripPinRiviewHolder result);
        void onError();
    }

    /**
     * Returns at once; the result arrives later through the callback. Only the pin's mMapPinId is
     * used, sent as the vid query parameter.
     */
    public static void getRoadtripPinReviews(RoadtripReviewsCallback callback, RoadtripPin roadtripPin) {
        Utils.executeSafely(new GetRoadtripPinReviews(callback, roadtripPin));
    }

    /**
     * A null task result means failure; onPostExecute turns it into onError and any non-null
     * holder into onComplete.
     */
    private static class GetRoadtripPinReviews extends AsyncTask<Void, Void, RoadtripPinRiviewHolder> {
        private RoadtripReviewsCallback mCallback;
        private RoadtripPin mRoadtripPin;

        public GetRoadtripPinReviews(RoadtripReviewsCallback callback, RoadtripPin roadtripPin) {
            mCallback = callback;
            mRoadtripPin = roadtripPin;
        }

        @Override
        protected RoadtripPinRiviewHolder doInBackground(Void... params) {
            // count=999 asks for up to that many reviews in a single request, so there is no
            // paging here.
            String endpoint = PreferencesFactory.getGlobalPreferences().getServerHost() + "/api/MapPin.svc/reviews?vid=" + mRoadtripPin.mMapPinId + "&count=999";

            Log.d(TAG, "Downloading reviews from " + endpoint);

            // A null stream goes straight to the final return with a null holder, so the callback
            // gets onError.
            InputStream is = Utils.download(endpoint);
            RoadtripPinRiviewHolder roadtripPinRiviewHolder;

            if (is == null) {
                Log.d(TAG, "Endpoint was null");
                roadtripPinRiviewHolder = null;
            } else {
                try {
                    // The body must be gzip-compressed. A plain body makes GZIPInputStream throw,
                    // which the outer catch logs before the method returns null. The stream is
                    // closed only after the whole text has been read.
                    String jsonStr = Utils.streamToString(new GZIPInputStream(is));

                    Utils.closeStream(is);
                    JSONObject replyJson = new JSONObject(jsonStr);

                    Log.d(TAG, replyJson.toString());
                    try {
                        roadtripPinRiviewHolder = new RoadtripPinRiviewHolder();
                        // getJSONArray throws when Reviews is missing, so a reply with no Reviews
                        // key counts as a failure, not as an empty holder.
                        JSONArray reviews = replyJson.getJSONArray("Reviews");

                        // optDouble gives NaN when AverageRating is missing, and that replaces the
                        // holder's default of 0.
                        roadtripPinRiviewHolder.mAverageRating = replyJson.optDouble("AverageRating");

                        // Reviews keep the server's order. One element that is not an object
                        // throws and drops the whole result, not just that review.
                        for (int i = 0; i < reviews.length(); i++) {
                            roadtripPinRiviewHolder.addReview(RoadtripPinRiview.fromJSON(reviews.getJSONObject(i)));
                        }

                        // Success returns here. Both catch blocks fall through to return null, and
                        // the callback maps that null to onError.
                        return roadtripPinRiviewHolder;
                    } catch (JSONException e) {
                        Log.e(TAG, "Error", e);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error", e);
                }

                return null;
            }

            return roadtripPinRiviewHolder;
        }

        @Override
        protected void onPostExecute(RoadtripPinRiviewHolder result) {
            // A holder with zero reviews still counts as success.
            if (result != null) {
                mCallback.onComplete(result);
            } else {
                mCallback.onError();
            }
        }
    }

    /**
     * onComplete receives the same RoadtripLocation object that was posted. The reply body is
     * never read, so nothing the server assigns comes back.
     */
    public interface RoadtripLocationCallback {
        void onComplete(RoadtripLocation savedRoadtripLocation);
        void onError();
    }

    /**
     * Returns at once; the outcome is reported later through the callback on the thread that runs
     * onPostExecute.
     */
    public static void postRoadtripLocation(RoadtripLocationCallback callback, RoadtripLocation roadtripLocation) {
        Utils.executeSafely(new PostRoadtripLocationTask(callback, roadtripLocation));
    }

    /**
     * The Boolean result is true only when the server answers with status 200.
     */
    private static class PostRoadtripLocationTask extends AsyncTask<Void, Void, Boolean> {
        private RoadtripLocationCallback mCallback;
        private RoadtripLocation mRoadtripLocation;

        public PostRoadtripLocationTask(RoadtripLocationCallback callback, RoadtripLocation roadtripLocation) {
            mCallback = callback;
            mRoadtripLocation = roadtripLocation;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            DefaultHttpClient httpclient = null;
            try {
                // The client is created inside the try, so a failure while building it still
                // reaches the finally block, where the null check skips the shutdown.
                httpclient = new DefaultHttpClient(Utils.getHttpConnectionParams());
                HttpPost httpPost = new HttpPost(PreferencesFactory.getGlobalPreferences().getServerHost() + "/api/Roadtrip.svc/Roadtrip/pins/add");

                //Setup the Json Object
                JSONObject obj = new JSONObject();
                obj.put("AppId", 155);
                // DeviceTypeId is sent here as a string, while requestRoadtripPins sends the raw
                // value.
                obj.put("DeviceTypeId", String.valueOf(PreferencesFactory.getGlobalPreferences().getAppDeviceType()));
                obj.put("Udid", PreferencesFactory.getGlobalPreferences().getDeviceId());
                obj.put("RoadtripPinName", mRoadtripLocation.mRoadtripPinName);
                // mRoadtripType must be set. If it is null, this line throws, the catch logs it,
                // and the callback gets onError.
                obj.put("GarraVikRoadtripPinTypeId", mRoadtripLocation.mRoadtripType.mMapPinTypeId);

                // An address takes precedence: when mAddress is non-null, Lat and Long are not
                // sent at all. Otherwise only the coordinates go out.
                if (mRoadtripLocation.mAddress != null) {
                    obj.put("Address1", mRoadtripLocation.mAddress);
                    // With org.json, putting a null value removes the key. These null entries, and
                    // any null city, state or zip, are left out of the body rather than sent as
                    // JSON null.
                    obj.put("Address2", null);
                    obj.put("Address3", null);
                    obj.put("City", mRoadtripLocation.mCity);
                    obj.put("State", mRoadtripLocation.mState);
                    obj.put("Zip", mRoadtripLocation.mZip);
                } else {
                    obj.put("Lat", mRoadtripLocation.mLat);
                    obj.put("Long", mRoadtripLocation.mLong);
                }

                obj.put("Phone", null);
                obj.put("Url", null);
                obj.put("FacebookId", null);
                obj.put("Rating", null);
                obj.put("ReviewTitle", null);
                obj.put("ReviewText", null);

                String jsonStr = obj.toString();
                Log.d(TAG, jsonStr);
                // The body is encoded as UTF-8, so non-ASCII pin names and addresses keep their
                // characters.
                httpPost.setEntity(new StringEntity(jsonStr, "UTF-8"));
                httpPost.addHeader("Content-Type", "text/plain");

                // Only the status line is checked; the response entity is never read.
                HttpResponse response = httpclient.execute(httpPost);
                StatusLine statusLine = response.getStatusLine();

                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {

                    return true;
                } else {
                    Log.e(TAG, "Response Code:" + statusLine.getStatusCode());
                    Log.e(TAG, "Response Reason:" + statusLine.getReasonPhrase());
                }
            } catch (Exception e) {
                Log.e(TAG, "Error Loading Roadtrip:", e);
            } finally {
                if (httpclient != null) {
                    // Shutting down the connection manager frees this one-off client's
                    // connections. It runs on success, on a non-200 status and on any exception.
                    httpclient.getConnectionManager().shutdown();
                }
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Unboxing is safe here because doInBackground returns only true or false, never null.
            if (result) {
                mCallback.onComplete(mRoadtripLocation);
            } else {
                mCallback.onError();
            }
        }
    }


    /**
     * Blocks the calling thread on the network. Failures never reach the caller: an exception or a
     * non-200 status returns whatever the container holds so far, which can be empty or partly
     * filled. Radius goes out as given, and Start is fixed at 0, so only the first page of up to
     * take pins is asked for.
     */
    public static RoadtripPinsContainer requestRoadtripPins(LatLng location, double radiusInDegrees, int take) {
        RoadtripPinsContainer roadtripPinsContainer = new RoadtripPinsContainer();
        DefaultHttpClient httpclient = new DefaultHttpClient(Utils.getHttpConnectionParams());

        try {
            // The start time feeds only the final timing log.
            long start = System.currentTimeMillis();
            HttpPost httpPost = new HttpPost(PreferencesFactory.getGlobalPreferences().getServerHost() + "/api/Roadtrip.svc/Roadtrip/pins/aroundme");

            //Setup the Json Object
            JSONObject obj = new JSONObject();
            obj.put("AppId", 155);
            obj.put("DeviceTypeId", PreferencesFactory.getGlobalPreferences().getAppDeviceType());

            obj.put("Lat", location.latitude);
            obj.put("Long", location.longitude);
            obj.put("Radius", radiusInDegrees);
            obj.put("Start", 0);
            obj.put("Take", take);
            obj.put("MaxReviewsPerMapPin", 10);

            String jsonStr = obj.toString();
            Log.d(TAG, String.format("requestRoadtripPins:\n%s", jsonStr));
            httpPost.setEntity(new StringEntity(jsonStr));
            httpPost.addHeader("Content-Type", "text/plain");

            HttpResponse response = httpclient.execute(httpPost);
            StatusLine statusLine = response.getStatusLine();
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                // The whole compressed body is buffered in memory before it is decompressed.
                byte[] responsebody = EntityUtils.toByteArray(response.getEntity());
                InputStream is = new ByteArrayInputStream(responsebody);
                GZIPInputStream gis = new GZIPInputStream(is);

                // Each read can return fewer bytes than the 128 KB buffer holds, so only
                // resultsLength bytes are copied each time, until read returns -1. For example,
                // 300 KB of decompressed JSON takes at least three reads.
                byte[] results = new byte[1024 * 128];
                int resultsLength = gis.read(results);
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                while (resultsLength != -1) {
                    result.write(results, 0, resultsLength);
                    resultsLength = gis.read(results);
                }

                JSONObject jsonBody = new JSONObject(result.toString("UTF-8"));

                // getJSONObject throws when MapPins is missing, which leaves an empty container.
                // The category and type arrays are optional and are skipped when absent.
                JSONObject jsonPinData = jsonBody.getJSONObject("MapPins");

                JSONArray jsonCategories = jsonPinData.optJSONArray("MapPinCategory");
                JSONArray jsonTypes = jsonPinData.optJSONArray("MapPinTypes");

                if (jsonCategories != null) {
                    for (int i = 0; i < jsonCategories.length(); i++) {
                        roadtripPinsContainer.addRoadtripCategory(RoadtripCategory.fromJSON(jsonCategories.getJSONObject(i)));
                    }
                }

                if (jsonTypes != null) {
                    for (int i = 0; i < jsonTypes.length(); i++) {
                        RoadtripType roadtripType = RoadtripType.fromJSON(jsonTypes.getJSONObject(i));
                        roadtripPinsContainer.addRoadtripType(roadtripType);

                        //Add All Pins for type
                        JSONArray jsonPins = jsonPinData.optJSONArray(roadtripType.mMapPinTypeName);
                        if (jsonPins != null) {
                            for (int j = 0; j < jsonPins.length(); j++) {
                                roadtripPinsContainer.addRoadtripPin(RoadtripPin.fromJSON(jsonPins.getJSONObject(j)));
                            }
                        }
                    }
                }
                // Only diagnostics from here on; the container is not changed again before it is
                // returned.
                Log.d(TAG, String.format("Total Categories: %d", roadtripPinsContainer.getRoadtripCategories().size()));
                Log.d(TAG, String.format("Total Types: %d", roadtripPinsContainer.getRoadtripTypes().size()));
                Log.d(TAG, String.format("Total Pins: %d", roadtripPinsContainer.getRoadtripPins().size()));

                // countOfPints counts only pins whose mMapPinTypeId matches a parsed type, so it
                // can be lower than the total pin count logged above.
                int countOfPints = 0;
                List<LatLng> latLngList = new ArrayList<>();
                for (RoadtripType roadtripType : roadtripPinsContainer.getRoadtripTypes()) {
                    List<RoadtripPin> pins = roadtripPinsContainer.getRoadtripPinsForRoadtripType(roadtripType);
                    countOfPints += pins.size();

                    for (RoadtripPin roadtripPin : pins) {
                        LatLng latLng = new LatLng(roadtripPin.mLat, roadtripPin.mLong);
                        // LatLng equality compares coordinates, so pins at the same point count
                        // once. Pins at (1,2), (1,2) and (3,4) give 2 unique entries. contains
                        // scans the whole list, so this loop grows quadratically with the number
                        // of pins.
                        if (!latLngList.contains(latLng)) {
                            latLngList.add(latLng);
                        }
                    }
                }

                Log.d(TAG, String.format("Total Unique LatLngs: %d", latLngList.size()));
                Log.d(TAG, String.format("Total Pins included in type: %d", countOfPints));
                Log.d(TAG, String.format("Total Time: %d", (System.currentTimeMillis() - start)));
            } else {
                Log.e(TAG, "Response Code:" + statusLine.getStatusCode());
                Log.e(TAG, "Response Reason:" + statusLine.getReasonPhrase());
            }

        } catch (Exception e) {
            Log.e(TAG, "Error Loading Roadtrip", e);
        } finally {
            // The client is created before the try, so it is never null here.
            httpclient.getConnectionManager().shutdown();
        }

        return roadtripPinsContainer;
    }

    /**
     * Keeps three flat lists in insertion order. The getters return the live lists, so callers who
     * change them change the container. The by-category and by-type lookups scan linearly and
     * build a new list on every call.
     */
    public static class RoadtripPinsContainer {
        private List<RoadtripCategory> roadtripCategories;
        private List<RoadtripType> roadtripTypes;
        private List<RoadtripPin> roadtripPins;

        public RoadtripPinsContainer() {
            roadtripCategories = new ArrayList<>();
            roadtripTypes = new ArrayList<>();
            roadtripPins = new ArrayList<>();
        }

        public void addRoadtripCategory(RoadtripCategory roadtripCategory) {
            roadtripCategories.add(roadtripCategory);
        }

        public void addRoadtripType(RoadtripType roadtripType) {
            roadtripTypes.add(roadtripType);
        }

        public void addRoadtripPin(RoadtripPin roadtripPin) {
            roadtripPins.add(roadtripPin);
        }

        public List<RoadtripCategory> getRoadtripCategories() {
            return roadtripCategories;
        }

        public List<RoadtripType> getRoadtripTypes() {
            return roadtripTypes;
        }

        public List<RoadtripPin> getRoadtripPins() {
            return roadtripPins;
        }

        /**
         * Matches on mMapPinCategoryId and returns an empty list when no type belongs to the
         * category.
         */
        public List<RoadtripType> getRoadtripTypesForRoadtripCategory(RoadtripCategory roadtripCategory) {
            ArrayList<RoadtripType> typesToReturn = new ArrayList<>();

            for(RoadtripType roadtripType : roadtripTypes) {
                if (roadtripType.mMapPinCategoryId == roadtripCategory.mMapPinCategoryId) {
                    typesToReturn.add(roadtripType);
                }
            }

            return typesToReturn;
        }

        /**
         * Called once per type in the logging loop, so the total cost there is types times pins.
         */
        public List<RoadtripPin> getRoadtripPinsForRoadtripType(RoadtripType roadtripType) {
            ArrayList<RoadtripPin> pinsToReturn = new ArrayList<>();

            for(RoadtripPin roadtripPin : roadtripPins) {
                if (roadtripPin.mMapPinTypeId == roadtripType.mMapPinTypeId) {
                    pinsToReturn.add(roadtripPin);
                }
            }

            return pinsToReturn;
        }
    }

    /**
     * Built from one entry of MapPinCategory. Missing numeric keys become 0 through optLong and
     * optInt.
     */
    public static class RoadtripCategory {
        public long mMapPinCategoryId;
        public String mMapPinCategoryName;
        public int mSortOrder;
        public String mCategoryColor;

        public static RoadtripCategory fromJSON(JSONObject jsonObject) {
            RoadtripCategory roadtripCategory = new RoadtripCategory();

            roadtripCategory.mMapPinCategoryId = jsonObject.optLong("MapPinCategoryId");
            roadtripCategory.mMapPinCategoryName = jsonObject.optString("MapPinCategoryName");
            roadtripCategory.mSortOrder = jsonObject.optInt("SortOrder");
            roadtripCategory.mCategoryColor = jsonObject.optString("CategoryColor");

            return roadtripCategory;
        }
    }

    /**
     * Parcelable, so it can travel in a Parcel. writeToParcel and the Parcel constructor must keep
     * the same field order and types, or the fields read back shifted.
     */
    public static class RoadtripType implements Parcelable {
        public long mMapPinTypeId;
        public String mMapPinTypeName;
        public String mMapPinTypeDisplayName;
        public int mSortOrder;
        public long mMapPinCategoryId;
        public String mMarkerImageColor;

        public RoadtripType() {
        }

        public RoadtripType(Parcel in) {
            mMapPinTypeId = in.readLong();
            mMapPinTypeName = in.readString();
            mMapPinTypeDisplayName = in.readString();
            mSortOrder = in.readInt();
            mMapPinCategoryId = in.readLong();
            mMarkerImageColor = in.readString();
        }

        /**
         * With org.json, optString returns "null" for a JSON null, which is why that string is
         * rejected along with null and empty; those cases give light gray. The leading # is
         * optional, so "FF0000" is parsed as "#FF0000". Any other text must be a form
         * Color.parseColor accepts, or it throws IllegalArgumentException to the caller.
         */
        public int getColor() {
            if (mMarkerImageColor != null && !mMarkerImageColor.isEmpty() && !"null".equalsIgnoreCase(mMarkerImageColor)) {
                return Color.parseColor(mMarkerImageColor.startsWith("#") ? mMarkerImageColor : "#" + mMarkerImageColor);
            } else {
                return Color.LTGRAY;
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(mMapPinTypeId);
            dest.writeString(mMapPinTypeName);
            dest.writeString(mMapPinTypeDisplayName);
            dest.writeInt(mSortOrder);
            dest.writeLong(mMapPinCategoryId);
            dest.writeString(mMarkerImageColor);
        }

        /**
         * The Parcelable framework uses CREATOR to rebuild instances and arrays from a Parcel.
         */
        public static final Creator<RoadtripType> CREATOR = new Creator<RoadtripType>() {
            @Override
            public RoadtripType createFromParcel(Parcel in) {
                return new RoadtripType(in);
            }

            @Override
            public RoadtripType[] newArray(int size) {
                return new RoadtripType[size];
            }
        };

        /**
         * Missing keys leave ids and sort order at 0 and strings as returned by optString.
         * mMapPinTypeName must match the key that holds this type's pins in the response.
         */
        public static RoadtripType fromJSON(JSONObject jsonObject) {
            RoadtripType roadtripType = new RoadtripType();

            roadtripType.mMapPinTypeId = jsonObject.optLong("MapPinTypeId");
            roadtripType.mMapPinTypeName = jsonObject.optString("MapPinTypeName");
            roadtripType.mMapPinTypeDisplayName = jsonObject.optString("MapPinTypeDisplayName");
            roadtripType.mSortOrder = jsonObject.optInt("SortOrder");
            roadtripType.mMapPinCategoryId = jsonObject.optLong("MapPinCategoryId");
            roadtripType.mMarkerImageColor = jsonObject.optString("MarkerImageColor");

            return roadtripType;
        }
    }

    /**
     * A map pin that is both a Model and a Pinnable. The constructor is private, so outside code
     * builds pins only through fromJSON or a Parcel.
     */
    public static class RoadtripPin extends Model implements Parcelable, Pinnable {
        public long mMapPinId;
        public long mMapPinTypeId;
        public String mMapPinName;
        public double mLat;
        public double mLong;
        public String mMapPinWebsite;
        public String mAddress1;
        public String mAddress2;
        public String mAddress3;
        public String mStateAbbr;
        public String mCity;
        public String mZip;
        public double mAverageRating;

        public static RoadtripPin fromJSON(JSONObject jsonObject) {
            RoadtripPin roadtripPin = new RoadtripPin();

            roadtripPin.mMapPinId = jsonObject.optLong("MapPinId");
            roadtripPin.mMapPinTypeId = jsonObject.optLong("MapPinTypeId");
            roadtripPin.mMapPinName = jsonObject.optString("MapPinName");
            // optDouble gives NaN when Lat or Long is missing, and that NaN flows into the LatLng
            // built for logging.
            roadtripPin.mLat = jsonObject.optDouble("Lat");
            roadtripPin.mLong = jsonObject.optDouble("Long");
            roadtripPin.mMapPinWebsite = jsonObject.optString("MapPinWebsite");
            roadtripPin.mAverageRating = jsonObject.optDouble("AverageRating");

            // When MapPinAddress is absent, the address fields stay null. writeString accepts
            // null, so such pins still parcel and unparcel.
            JSONObject jsonAddress = jsonObject.optJSONObject("MapPinAddress");

            if (jsonAddress != null) {
                roadtripPin.mAddress1 = jsonAddress.optString("Address1");
                roadtripPin.mAddress2 = jsonAddress.optString("Address2");
                roadtripPin.mAddress3 = jsonAddress.optString("Address3");
                roadtripPin.mCity = jsonAddress.optString("City");
                roadtripPin.mStateAbbr = jsonAddress.optString("StateAbbr");
                roadtripPin.mZip = jsonAddress.optString("Zip");
            }

            return roadtripPin;
        }

        private RoadtripPin(){

        }

        /**
         * Reads the thirteen fields in exactly the order writeToParcel writes them; adding a field
         * means changing both methods the same way.
         */
        public RoadtripPin(Parcel in) {
            mMapPinId = in.readLong();
            mMapPinTypeId = in.readLong();
            mMapPinName = in.readString();
            mLat = in.readDouble();
            mLong = in.readDouble();
            mMapPinWebsite = in.readString();
            mAddress1 = in.readString();
            mAddress2 = in.readString();
            mAddress3 = in.readString();
            mStateAbbr = in.readString();
            mCity = in.readString();
            mZip = in.readString();
            mAverageRating = in.readDouble();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(mMapPinId);
            dest.writeLong(mMapPinTypeId);
            dest.writeString(mMapPinName);
            dest.writeDouble(mLat);
            dest.writeDouble(mLong);
            dest.writeString(mMapPinWebsite);
            dest.writeString(mAddress1);
            dest.writeString(mAddress2);
            dest.writeString(mAddress3);
            dest.writeString(mStateAbbr);
            dest.writeString(mCity);
            dest.writeString(mZip);
            dest.writeDouble(mAverageRating);
        }

        public static final Creator<RoadtripPin> CREATOR = new Creator<RoadtripPin>() {
            @Override
            public RoadtripPin createFromParcel(Parcel in) {
                return new RoadtripPin(in);
            }

            @Override
            public RoadtripPin[] newArray(int size) {
                return new RoadtripPin[size];
            }
        };

        /**
         * The id is mMapPinId, the same value getRoadtripPinReviews sends as vid.
         */
        @Override
        public long getId() {
            return mMapPinId;
        }

        @Override
        public ModelType getModelType() {
            return ModelType.PRO_ROADTRIP;
        }

        @Override
        public PinnableType getPinnableType() {
            return PinnableType.PRO_PIN_NODE;
        }
    }

    /**
     * The review task fills this holder and hands it to the callback. mAverageRating stays 0 only
     * until the parser overwrites it.
     */
    public static class RoadtripPinRiviewHolder {
        public List<RoadtripPinRiview> mRoadtripPinRiviews;
        public double mAverageRating;

        public RoadtripPinRiviewHolder() {
            mRoadtripPinRiviews = new ArrayList<>();
            mAverageRating = 0d;
        }

        public void addReview(RoadtripPinRiview roadtripPinRiview) {
            mRoadtripPinRiviews.add(roadtripPinRiview);
        }
    }

    /**
     * Built from one element of the Reviews array. Missing keys give 0 for the time and the
     * rating.
     */
    public static class RoadtripPinRiview {
        public long mReviewDateTime;
        public int mRating;
        public String mTitle;
        public String mReviewText;

        public static RoadtripPinRiview fromJSON(JSONObject jsonObject) {
            RoadtripPinRiview roadtripPinRiview = new RoadtripPinRiview();

            roadtripPinRiview.mReviewDateTime = jsonObject.optLong("ReviewDateTime");
            roadtripPinRiview.mRating = jsonObject.optInt("Rating");
            roadtripPinRiview.mTitle = jsonObject.optString("Title");
            roadtripPinRiview.mReviewText = jsonObject.optString("ReviewText");

            return roadtripPinRiview;
        }
    }

    /**
     * Filled in by the caller as input to postRoadtripLocation. A non-null mAddress selects
     * address mode and causes mLat and mLong to be ignored. mRoadtripType must be non-null,
     * because its type id is always sent.
     */
    public static class RoadtripLocation {
        public double mLat;
        public double mLong;

        public String mAddress;
        public String mCity;
        public String mState;
        public String mZip;
        public String mRoadtripPinName;

        public RoadtripType mRoadtripType;
    }
}
