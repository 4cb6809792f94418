package com.lorrilio.android.app;

import com.lorrilio.activity.ActivityHost;

/**
 * A tabbed screen: it binds each tab's fragment and hears which tab became current.
 */
public interface TabBinder extends ActivityHost {

    void setCurrentTabTag(String tag);
}
