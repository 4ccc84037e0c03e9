package com.bridania.master.database;

import android.content.Context;

import com.bridania.master.util.ContextHelper;
import com.garravik.data.model.Address;
import com.garravik.data.model.Advocate;
import com.garravik.data.model.Article;
import com.garravik.data.model.Attending;
import com.garravik.data.model.BaseModel;
import com.garravik.data.model.CameraFrame;
import com.garravik.data.model.DrawerItem;
import com.garravik.data.model.Event;
import com.garravik.data.model.EventCategory;
import com.garravik.data.model.Exposition;
import com.garravik.data.model.Faq;
import com.garravik.data.model.Groups;
import com.garravik.data.model.LikedPerformer;
import com.garravik.data.model.Map;
import com.garravik.data.model.MapAssets;
import com.garravik.data.model.MapPin;
import com.garravik.data.model.Orderings;
import com.garravik.data.model.Performer;
import com.garravik.data.model.PerformerCategory;
import com.garravik.data.model.PerformerEvent;
import com.garravik.data.model.Pin;
import com.garravik.data.model.Place;
import com.garravik.data.model.PlaceCategory;
import com.garravik.data.model.PlacePin;
import com.garravik.data.model.Platform;
import com.garravik.data.model.Product;
import com.garravik.data.model.PushConfiguration;
import com.garravik.data.model.PushDevice;
import com.garravik.data.model.PushNotification;
import com.garravik.data.model.PushTopic;
import com.garravik.data.model.PushTopicSubscription;
import com.garravik.data.model.Rating;
import com.garravik.data.model.ScheduleDay;
import com.garravik.data.model.Taxonomy;
import com.garravik.data.model.WeatherForecast;
import com.garravik.data.model.eventbrite.Attendee;
import com.garravik.data.model.eventbrite.EventbriteOrder;
import com.garravik.data.model.eventbrite.EventbriteTicket;
import com.garravik.data.model.eventbrite.EventbriteTicketClass;
import com.orm.QueryBuilder;
import com.orm.StringUtil;
import com.orm.SugarConfig;
import com.orm.SugarRecord;

import java.lang.reflect.Field;

/**
 * The Sugar database of the project's model classes (com.garravik.data.model). It opens the
 * Sugar file and creates one table per model class, with the columns Sugar itself would give
 * them, under Sugar's own version number. Opened before Sugar's first query, it leaves Sugar a
 * ready file, so Sugar does not have to look for its model classes in the APK.
 */
public class ProjectDatabase extends Database {

    private static final Class<?>[] MODEL_CLASSES = {
            Address.class, Advocate.class, Article.class, Attending.class, BaseModel.class,
            CameraFrame.class, DrawerItem.class, Event.class, EventCategory.class, Exposition.class,
            Faq.class, Groups.class, LikedPerformer.class, Map.class, MapAssets.class, MapPin.class,
            Orderings.class, Performer.class, PerformerCategory.class, PerformerEvent.class,
            Pin.class, Place.class, PlaceCategory.class, PlacePin.class, Platform.class,
            Product.class, PushConfiguration.class, PushDevice.class, PushNotification.class,
            PushTopic.class, PushTopicSubscription.class, Rating.class, ScheduleDay.class,
            Taxonomy.class, WeatherForecast.class, Attendee.class, EventbriteOrder.class,
            EventbriteTicket.class, EventbriteTicketClass.class
    };

    ProjectDatabase(Context context) {
        super(context, SugarConfig.getDatabaseName(context));
    }

    /**
     * Tables already there are kept, so an upgrade only adds the tables of new model classes.
     */
    @Override
    protected int onUpgrade(int oldVersion, int newVersion) {
        onCreate();
        return newVersion;
    }

    @Override
    protected void onCreate() {
        for (Class<?> modelClass : MODEL_CLASSES) {
            execSQL(getSqlCreateString(modelClass));
        }
    }

    /**
     * Sugar's version (the VERSION meta-data), so Sugar finds the file up to date.
     */
    @Override
    public int getVersion() {
        return SugarConfig.getDatabaseVersion(ContextHelper.getApplicationContext());
    }

    /**
     * For example "CREATE TABLE IF NOT EXISTS RATING ( ID INTEGER PRIMARY KEY AUTOINCREMENT,
     * POINTS INTEGER, ... )": an ID key, then each stored field under Sugar's column name and
     * type. Fields Sugar has no type for are left out, as Sugar does.
     */
    private static String getSqlCreateString(Class<?> modelClass) {
        SugarRecord<?> record;
        try {
            record = (SugarRecord<?>) modelClass.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("Model class needs a public no-argument constructor: " + modelClass.getName(), e);
        }

        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
        sb.append(record.getSqlName()).append(" ( ID INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : record.getTableFields()) {
            String columnName = StringUtil.toSQLName(field.getName());
            String columnType = QueryBuilder.getColumnType(field.getType());
            if (columnType != null && !columnName.equalsIgnoreCase("Id")) {
                sb.append(", ").append(columnName).append(" ").append(columnType);
            }
        }
        return sb.append(" )").toString();
    }
}
