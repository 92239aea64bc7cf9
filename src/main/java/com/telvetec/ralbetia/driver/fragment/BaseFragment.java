/*
 * Base fragment that writes one debug log line for each lifecycle callback, tagged by getLogTag,
 * so subclasses get lifecycle tracing just by extending it. Each override calls super first and
 * logs afterwards. The exception is onCreateView, which logs before delegating because it must
 * return the superclass's view.
 */
package com.telvetec.ralbetia.driver.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.telvetec.ralbetia.driver.utility.DLog;

public class BaseFragment extends Fragment {

    /**
     * The default tag is the fragment's own toString text, so no separate constant is needed;
     * subclasses can override this to supply a shorter tag.
     */
    public String getLogTag() {
        return "" + this;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        DLog.d(getLogTag(), "LIFECYCLE FRAGMENT onAttach");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DLog.d(getLogTag(), "LIFECYCLE FRAGMENT onCreate");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        DLog.d(getLogTag(), "LIFECYCLE FRAGMENT onCreateView");
        // The base only logs and delegates; subclasses that supply a layout override this method
        // and return their own view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DLog.d(getLogTag(), "LIFECYCLE FRAGMENT onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
        DLog.d(getLogTag(), "LIFECYCLE FRAGMENT onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        DLog.d(getLogTag(), "LIFECYCLE FRAGMENT onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        DLog.d(getLogTag(), "LIFECYCLE FRAGMENT onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        DLog.d(getLogTag(), "LIFECYCLE FRAGMENT onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DLog.d(getLogTag(), "LIFECYCLE FRAGMENT onDestroy");
    }
}
