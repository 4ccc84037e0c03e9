/*
 * Declares the RoadtripReviews table for the loader framework without defining a model class of
 * its own. The class only holds a loader that exposes the schema, table name, id column and
 * subpackage name.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;

public class RoadtripReviews {

    private static final String TAG = RoadtripReviews.class.getSimpleName();
    /**
     * Because the nested class is private, other code can reach the loader only through this
     * constant.
     */
    public static final ModelLoader LOADER = new RoadtripReviewsLoader();

    private static class RoadtripReviewsLoader extends ModelLoader {

        @Override
        public String getIdColumnName() {
            return "_id";
        }

        @Override
        public Model.ModelType getModelType() {
            return null;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("RoadtripReviews");
        }

        @Override
        public String getSqlCreateString() {
            // Each review row holds a PinId, the same column name that RoadtripPins uses. It also
            // holds an integer PinRating, a text title and a text body.
            return "CREATE TABLE IF NOT EXISTS RoadtripReviews( "
                    + "_id integer PRIMARY KEY, "
                    + "PinId integer, "
                    + "PinRating integer, "
                    + "ReviewTitle text, "
                    + "ReviewText text, "
                    + "CreatedDate integer)";
        }

        @Override
        public String getTableName() {
            return "RoadtripReviews";
        }

        @Override
        public Model loadModel(Cursor cursor) {
            return null;
        }
    }
}
