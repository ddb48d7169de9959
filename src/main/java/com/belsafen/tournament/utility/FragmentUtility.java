package com.belsafen.tournament.utility;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Shows and hides fragments by tag. The transactions are plain commits, so they run after the
 * caller returns.
 */
public class FragmentUtility {

    /**
     * Adds the fragment to the container under the tag when no fragment has that tag, else shows
     * the one that has it.
     */
    public static void addOrShowFragment(FragmentActivity activity, int containerId, Fragment fragment, String tag) {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment added = manager.findFragmentByTag(tag);
        if (added == null) {
            manager.beginTransaction().add(containerId, fragment, tag).commit();
        } else {
            manager.beginTransaction().show(added).commit();
        }
    }

    public static void hideFragment(FragmentActivity activity, String tag) {
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment added = manager.findFragmentByTag(tag);
        if (added != null) {
            manager.beginTransaction().hide(added).commit();
        }
    }
}
