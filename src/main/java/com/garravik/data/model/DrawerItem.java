/*
 * Describes one drawer entry as a title, an image URL and a class key string, and can be stored as
 * a Sugar row. DrawerItemKeys pairs these three values with the key names "title", "image" and
 * "view", in the same order.
 */
package com.garravik.data.model;

import com.orm.SugarRecord;

public class DrawerItem extends SugarRecord<DrawerItem> implements GarravikModel{
    public static class DrawerItemKeys extends DrawerItemKeyDefinitions {

        public DrawerItemKeys() {
            super("title", "image", "view");
        }
    }

    /**
     * Subclasses pass the three key names in the order title, image URL, class key. The fields are
     * public and not final.
     */
    public abstract static class DrawerItemKeyDefinitions implements KeyDefinitions {

        public String key_title;
        public String key_image_url;
        public String class_key_string;
        
        public DrawerItemKeyDefinitions(String titleKey, String imageUrlKey, String classKeyStringKey) {
            key_title = titleKey;
            key_image_url = imageUrlKey;
            class_key_string = classKeyStringKey;
        }

    }

    public String title;
    public String imageUrl;
    public String classKeyString;
    
    public DrawerItem() {
        
    }

    
    public DrawerItem(String title, String imageUrl, String classKeyString) {
        this.title = title;
        this.imageUrl = imageUrl;
        this.classKeyString = classKeyString;
    }

    @Override
    public String getLogTag() {
        return DrawerItem.class.getSimpleName() + ": title = " + title;
    }

    @Override
    public DrawerItem doesExists() {
        return null;
    }
}
