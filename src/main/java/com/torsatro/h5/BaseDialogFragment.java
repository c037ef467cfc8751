/*
 * Base for full-screen dialog fragments that also act as views. onCreate applies a no-title style
 * from the app's transparent full-screen theme, onCreateView inflates the subclass's layout and
 * keeps its root, and findViewById searches that root. Subclasses supply the layout id and the
 * presenter and view factories.
 */
package com.torsatro.h5;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qcfx.msj.xqy.R;
import com.torsatro.h5.mvp.BaseModel;
import com.torsatro.h5.mvp.BasePresenter;
import com.torsatro.h5.mvp.IView;

public abstract class BaseDialogFragment<M extends BaseModel, V extends IView, P extends BasePresenter<M, V>>
        extends DialogFragment implements IView {

    private View mRootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.dialog_fullscreen_transparent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutId(), container, false);
        return mRootView;
    }

    public <T extends View> T findViewById(int id) {
        // Works only after onCreateView has run, because mRootView is null until then.
        return mRootView.findViewById(id);
    }

    protected abstract P createPresenter();

    protected abstract V createView();

    protected abstract int getLayoutId();
}
