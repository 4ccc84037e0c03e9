package com.garravik.data.model;

/**
 * Wraps a model of type T for subclasses, which still have to implement the GarravikModel methods.
 */
public abstract class GarravikDecorator<T> implements GarravikModel {

    protected T model;

    public GarravikDecorator(T garravikModel)
    {
        this.model = garravikModel;
    }

    public T getModel() {
        return this.model;
    }
}
