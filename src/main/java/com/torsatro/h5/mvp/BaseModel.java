/*
 * Empty marker type that bounds the model parameter of presenters and fragments.
 */
package com.torsatro.h5.mvp;

public interface BaseModel {
}
