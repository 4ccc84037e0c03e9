package com.bridania.master.modelcore;

import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Per-table loader: supplies the schema and table name, and turns cursor rows into models. The
 * read helpers below rethrow cursor index errors as unchecked RuntimeExceptions that keep the
 * original as the cause.
 */
public abstract class ModelLoader {

    private static final String TAG = ModelLoader.class.getSimpleName();

    protected final Map<String, JsonParser> mParserMap;
    private final ArrayList<String> mFieldNames;

    protected ModelLoader() {
        this(true);
    }

    /**
     * The putIsRemovedParser flag does not change what this constructor sets up.
     */
    protected ModelLoader(boolean putIsRemovedParser) {
        mParserMap = new HashMap<String, JsonParser>();
        mFieldNames = new ArrayList<String>();
    }

    /**
     * Gets the table name of whatever storage mechanism defined by the loader implementation.
     *
     * @return The name of the database table the model managed by this loader implementation.
     */
    public abstract String getTableName();

    /**
     * Gets the name of the column name (field name) that defines the unique
     * identifying long field for a model retrieved with a particular loader.
     *
     * @return The name of the column/field that holds the id.
     */
    public abstract String getIdColumnName();

    /**
     * Load the model with the given type an id.
     *
     * This method should be implemented with the understanding that it
     * is the one and only entry point responsible for backing the {@link ModelCore}
     * {@link ModelCore#requestModel(com.bridania.master.modelcore.Model.ModelType, long)}
     * method. The base implementation throws {@link UnsupportedOperationException}.
     *
     * @param type The {@link com.bridania.master.modelcore.Model.ModelType} to be loaded
     * @param id The id of the Model to be loaded
     * @return The Model with the given type and id
     */
    public Model loadModel(Model.ModelType type, long id) {
        // Subclasses serving ModelCore.requestModel must override this, or every request throws.
        throw new UnsupportedOperationException();
    }

    public abstract Model.ModelType getModelType();

    /**
     * Builds a model from the row the cursor currently points at.
     */
    public abstract Model loadModel(Cursor cursor);
    
    /**
     * Returns the CREATE TABLE statement for this loader's table.
     */
    public abstract String getSqlCreateString();
    
    /**
     * Returns a list of all subpackages subsequently filterable from this loader.
     * This should be overridden to list all of the packages associated with this
     * particular type of loader.
     *
     * @return Collection of subpackages
     */
    public abstract Collection<String> getSupportedSubpackages();

    /**
     * Marker type. Implementations below only record the field name they target.
     */
    public static interface JsonParser {}

    public final void putParserHelper(String jsonField, JsonParser jsonParser) {

        // mFieldNames keeps each field once, in first-registration order.
        if(!mFieldNames.contains(jsonField)) {
            mFieldNames.add(jsonField);
        }

        // Registering a field again replaces its parser. The duplicate is only logged, not
        // rejected.
        if(mParserMap.put(jsonField, jsonParser) != null) {
            Log.e(TAG, "Multiple parsers registered for field name: " + jsonField);
        }
    }

    /**
     * Force subclasses to read their own strings
     * @param columnName The column name of the string data
     * @return The string data from the current entry in the {@code Cursor}
     */
    protected final String readString(Cursor cursor, String columnName) {
        try {
            // Both the lookup of the column index and the read happen inside the try, so an
            // out-of-range row becomes a RuntimeException.
            return cursor.getString(cursor.getColumnIndex(columnName));
        }
        catch (CursorIndexOutOfBoundsException e) {
            Log.e(TAG, "Error reading string name: " + columnName, e);
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Force subclasses to read their own long
     * @param columnName The column name of the long data
     * @return The long data from the current entry in the {@code Cursor}
     */
    protected final long readLong(Cursor cursor, String columnName) {
        try {
            // Index errors on the cursor are rethrown as RuntimeException with the original as the
            // cause.
            return cursor.getLong(cursor.getColumnIndex(columnName));
        }
        catch (CursorIndexOutOfBoundsException e) {
            Log.e(TAG, "Error reading long name: " + columnName, e);
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Force subclasses to read their own boolean
     * @param columnName The column key of the boolean data
     * @return The boolean data from the current entry in the {@code Cursor}
     */
    protected final boolean readBoolean(Cursor cursor, String columnName) {
        
        try {

            // Booleans are stored as INTEGER 0 or 1.
            int value = cursor.getInt(cursor.getColumnIndex(columnName));

            boolean booleanValue;
            
            if(value == 0) {
                booleanValue = false;
            }
            else if(value == 1) {
                booleanValue = true;
            }
            else {
                // Any other value, such as 2 or -1, is rejected rather than treated as true. This
                // RuntimeException is not caught below and propagates unchanged.
                throw new RuntimeException("boolean can only be 0 or 1");
            }
            
            return booleanValue;
        }
        catch (CursorIndexOutOfBoundsException e) {
            Log.e(TAG, "Error reading boolean name: " + columnName, e);
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Force subclasses to read their own double
     * @param columnName The column key of the double data
     * @return The double data from the current entry in the {@code Cursor}
     */
    protected final double readDouble(Cursor cursor, String columnName) {
        
        try {

            // Index errors are rethrown as RuntimeException, as in the other read helpers.
            return cursor.getDouble(cursor.getColumnIndex(columnName));
        }
        catch (CursorIndexOutOfBoundsException e) {
            Log.e(TAG, "Error reading double name: " + columnName, e);
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Force subclasses to read their own integer
     * @param columnName The column key of the integer data
     * @return The integer data from the current entry in the {@code Cursor}
     */
    protected final int readInt(Cursor cursor, String columnName) {
        
        try {

            // Values outside the int range are not widened here. Use readLong for 64-bit columns.
            return cursor.getInt(cursor.getColumnIndex(columnName));
        }
        catch (CursorIndexOutOfBoundsException e) {
            Log.e(TAG, "Error reading integer name: " + columnName, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Holds the name of the field this parser targets.
     */
    public static class JsonLongParser implements JsonParser {

        private final String mContentValueFieldName;

        public JsonLongParser(String contentValueFieldName) {
            mContentValueFieldName = contentValueFieldName;
        }

    }

    /**
     * Holds the name of the field this parser targets.
     */
    public static class JsonStringParser implements JsonParser {

        private final String mContentValueFieldName;

        public JsonStringParser(String contentValueFieldName) {
            mContentValueFieldName = contentValueFieldName;
        }
    }

    /**
     * Holds the name of the field this parser targets.
     */
    public static class JsonBooleanParser implements JsonParser {

        private final String mContentValueFieldName;

        public JsonBooleanParser(String contentValueFieldName) {
            mContentValueFieldName = contentValueFieldName;
        }
    }
}
