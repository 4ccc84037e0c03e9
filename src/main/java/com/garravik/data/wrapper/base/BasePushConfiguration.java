/*
 * Extends BaseGarravikDao typed to PushConfiguration models, inheriting its model cache and batch
 * save.
 */
package com.garravik.data.wrapper.base;

import com.garravik.data.model.PushConfiguration;

public abstract class BasePushConfiguration<T extends PushConfiguration> extends BaseGarravikDao<T> {
}
