/*
 * Orders MenuItemData by delegating every comparison to MenuPopupWindow.compareItems.
 */
package app.sheet;

import java.util.Comparator;

public final class ItemOrderComparator implements Comparator<MenuItemData> {
	@Override
	public final int compare(MenuItemData a, MenuItemData b) {
		return MenuPopupWindow.compareItems(a, b);
	}
}
