/*
 * Empty marker that pairs a model type with a view type.
 */
package com.torsatro.h5.mvp;

public interface BasePresenter<M extends BaseModel, V extends IView> {
}
