package com.mirotor.helper;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

/**
 * Fragment base for socket communication.
 */
public abstract class BaseFragment extends Fragment implements TCPHelper.OnTCPCompleteListener {
    /** Helper class to manage socket communication. */
    protected TCPHelper mTCPHelper;

    /** Default preferences from application. */
    protected SharedPreferences mSharedPreferences;

    /** Reference to standalone preference. */
    protected boolean isStandalone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getContext() is non-null here because onCreate runs after attach. This fragment receives
        // the TCP callbacks.
        mTCPHelper = new TCPHelper(getContext(), this);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Read once at creation; a later change to "standalone_pos" is not seen until the fragment
        // is recreated.
        isStandalone = mSharedPreferences.getBoolean("standalone_pos", false);
    }

    /**
     * No-op by default; subclasses override it to handle replies.
     */
    @Override
    public void onMessageReceived(TCPHelper.RequestParams result) {

    }
}
