/*
 * Base fragment that stores a statistics screen name. sendScreenName reports it, or logs a warning
 * and reports nothing when no name was set.
 */
package ru.weltetor.pdd.fragments;

import android.support.v4.app.Fragment;
import android.util.Log;

import ru.weltetor.pdd.data.Statistics;

public class BaseFragment extends Fragment
{

    public String screenName;

    public void setScreenName(String screenName)
    {
        this.screenName = screenName;
    }

    public void sendScreenName()
    {
        if (screenName == null)
        {
            Log.w(this.getClass().getName(), "ScreenName doesn't set.");
            return;
        }

        Statistics.sendScreen(screenName);
    }
}
