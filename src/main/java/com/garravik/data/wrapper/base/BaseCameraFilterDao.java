/*
 * Extends BaseGarravikDao with no type argument, inheriting its model cache and batch save.
 */
package com.garravik.data.wrapper.base;

public abstract class BaseCameraFilterDao extends BaseGarravikDao {
}
