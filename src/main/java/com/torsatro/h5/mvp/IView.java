/*
 * Views promise only showToast, which BaseDialogFragment subclasses must implement.
 */
package com.torsatro.h5.mvp;

public interface IView {
    void showToast(String s);
}
