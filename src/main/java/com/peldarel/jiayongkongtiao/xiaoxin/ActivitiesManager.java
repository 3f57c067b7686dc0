package com.peldarel.jiayongkongtiao.xiaoxin;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens that are open, in the order they were created. BaseActivity adds itself in
 * onCreate and removes itself in onDestroy.
 */
public class ActivitiesManager {

    private static final ActivitiesManager instance = new ActivitiesManager();

    private final List<Activity> activities = new ArrayList<>();

    private ActivitiesManager() {
    }

    public static ActivitiesManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void moveActivity(Activity activity) {
        activities.remove(activity);
    }
}
