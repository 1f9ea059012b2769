/*
 * Marks a submenu as both an AppMenu and an Android SubMenu.
 */
package menu;

import android.view.SubMenu;

public interface AppSubMenu extends AppMenu, SubMenu {
}
