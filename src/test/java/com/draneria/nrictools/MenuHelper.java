/*
 * A throwaway menu comes from a PopupMenu, so no action bar is needed. The item that is found goes
 * to onOptionsItemSelected, and that method's result is returned.
 */
package com.draneria.nrictools;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.PopupMenu;

/**
 * Picks an options-menu entry by its title, through the activity's own onCreateOptionsMenu.
 */
class MenuHelper {

    static boolean select(Activity activity, String title) {
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        return activity.onOptionsItemSelected(find(menu, title));
    }

    /**
     * Searches depth first into submenus, so nested items are found too; returns null if no title
     * matches.
     */
    private static MenuItem find(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.contentEquals(item.getTitle())) return item;
            if (item.hasSubMenu()) {
                MenuItem found = find(item.getSubMenu(), title);
                if (found != null) return found;
            }
        }
        return null;
    }
}
