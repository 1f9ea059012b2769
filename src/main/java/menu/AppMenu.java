package menu;

import android.view.Menu;

/**
 * 抽象菜单功能
 */
public interface AppMenu extends Menu {
}
