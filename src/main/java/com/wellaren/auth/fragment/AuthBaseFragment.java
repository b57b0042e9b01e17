/*
 * Gives the sign-in fragments shared helpers: long toasts by resource id or by text, and
 * startLoading, which asks the host to show the standard processing message.
 */
package com.wellaren.auth.fragment;

import android.app.Fragment;
import android.widget.Toast;

import com.free.website.builder.R;
import com.wellaren.activity.auth.AuthOnLoadingListener;

/**
 * The base of the sign-in screens' fragments: toasts, and telling the host that loading starts.
 */
public abstract class AuthBaseFragment extends Fragment {
    /**
     * The base class never assigns this, so a subclass must set it before startLoading is called.
     */
    protected AuthOnLoadingListener loadingListener;

    protected void showToast(int id) {
        showToastMessage(getString(id));
    }

    protected void showToastMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    protected void startLoading() {
        loadingListener.onLoadingStart(getString(R.string.com_parse_ui_processing_request));
    }
}
