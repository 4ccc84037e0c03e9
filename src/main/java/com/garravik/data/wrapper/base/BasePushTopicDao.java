/*
 * Extends BaseGarravikDao typed to PushTopic models, inheriting its model cache and batch save.
 */
package com.garravik.data.wrapper.base;

import com.garravik.data.model.PushTopic;

public abstract class BasePushTopicDao<T extends PushTopic> extends  BaseGarravikDao<T>{
}
