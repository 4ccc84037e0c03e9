package com.garravik.data.wrapper.base;

/**
 * Does not extend BaseGarravikDao, so it has no model cache or batch save.
 */
public abstract class BasePlaceCategoryDao {
}
