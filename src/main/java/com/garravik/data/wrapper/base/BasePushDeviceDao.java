/*
 * Extends BaseGarravikDao typed to PushDevice models, inheriting its model cache and batch save.
 */
package com.garravik.data.wrapper.base;

import com.garravik.data.model.PushDevice;

public abstract class BasePushDeviceDao<T extends PushDevice> extends BaseGarravikDao<T> {

}
