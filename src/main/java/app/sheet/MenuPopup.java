/*
 * Shows an appcompat MenuBuilder's items in a MenuPopupWindow. inflate fills the menu from a
 * resource and converts each non-action item, plus one level of submenu items, into a MenuItemData
 * list for the popup. Item values set before inflate are kept in itemValues and applied when the
 * list is built. Clicks reach the listener through the menu's callback, and dismissals through the
 * popup's dismiss listener.
 */
package app.sheet;

import android.content.Context;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.PopupWindow;

import androidx.annotation.MenuRes;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *  弹出窗口菜单
 */
public class MenuPopup {

	private final Context context;

	private final MenuBuilder menu;

    private MenuPopupWindow popup;

	private OnDismissListener dismissListener;

    private OnMenuItemClickListener itemClickListener;

	/**
	 * Maps item id to a value waiting for the next inflate; -1 is treated as no value, so it is
	 * removed rather than stored.
	 */
	private HashMap<Integer,Integer> itemValues = new HashMap<Integer, Integer>();

	public MenuPopup(Context context) {
		this(context, null);
	}

	public MenuPopup(Context context, View anchor) {
		this(context, anchor,Gravity.NO_GRAVITY);
	}

	public MenuPopup(Context context, View anchor, int gravity) {
		this(context, anchor, gravity, androidx.appcompat.R.attr.popupMenuStyle, 0);
	}

	public MenuPopup(Context context, View anchor, int gravity, int popupStyleAttr, int popupStyleRes) {
		this.context = context;
		menu = new MenuBuilder(context);

        popup = new MenuPopupWindow(context);

		// The anchor is optional here; it can be supplied later through setAnchorView or showAt.
		if(anchor != null) {
            popup.setAnchorView(anchor);
        }
	}

	/**
	 * 关闭
	 */
	public void dismiss(){
		popup.dismiss();
	}

	/**
	 * 显示弹出窗口
	 */
	@Deprecated
	public void show(){
		popup.show();
	}


	/**
	 * 获取菜单
	 */
	public Menu getMenu(){
		return menu;
	}

	public MenuInflater getMenuInflater() {
		// A new inflater is created on each call.
		return new MenuInflater(context);
	}

	/**
	 * 获取弹出窗口
	 */
	public MenuPopupWindow getPopup(){
		return popup;
	}

	/**
	 * 加载菜单
	 */
	public void inflate(@MenuRes int menuRes) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(menuRes, menu);

		// Populate the menu's ListPopupWindow
		if(menu.getNonActionItems().size() > 0) {
			ArrayList<MenuItemData> items = new ArrayList<>();

			// One builder is shared by every item and sub-item, so each use starts with reset to
			// keep fields from the previous item out of the next one.
			MenuItemData.Builder builder = new MenuItemData.Builder();

			for (int i = 0; i < menu.getNonActionItems().size(); i++) {
				MenuItemImpl item = (MenuItemImpl) menu.getNonActionItems().get(i);

				// Stays null for items without a submenu; only one level of nesting is converted.
				ArrayList<MenuItemData> subItems = null;
				if(item.hasSubMenu()) {
					subItems = new ArrayList<MenuItemData>();
					SubMenu subMenu = item.getSubMenu();
					for (int j = 0; j < subMenu.size(); j++) {
						MenuItem subItem = subMenu.getItem(j);
						builder.reset()
								.setIcon(subItem.getIcon())
								.setTitle(subItem.getTitle() != null?subItem.getTitle().toString():"")
								.setChecked(subItem.isChecked())
								.setGroupId(subItem.getGroupId());
						subItems.add(builder.build());
					}
				}

				// For example, with itemValues {5→3}, item 5 gets itemValue 3 and showAsAction 0,
				// while items with no entry get -1 for both.
				int itemValue=-1;
				if(itemValues.containsKey(item.getItemId())){
					Integer value = itemValues.get(item.getItemId());
					if(value != null){
						itemValue = value;
					}
				}

				builder.reset()
						.setIcon(item.getIcon())
						.setTitle(item.getTitle() != null?item.getTitle().toString():"")
						.setChecked(item.isChecked())
						.setItemValue(itemValue)
						.setShowAsAction(itemValue != -1? 0: -1)
						.setSubItems(subItems)
						.setGroupId(item.getGroupId());

				items.add(builder.build());
			}
			popup.setItems(items);
		}

	}

	/**
	 * 获取是否正在显示菜单
	 */
	public boolean isShowing(){
		if(popup != null){
			return popup.isShowing();
		}
		return false;
	}
	
	/**
	 * 设置菜单的锚点视图
	 */
	public void setAnchorView(View anchor){
		popup.setAnchorView(anchor);
	}
	
	
	/**
	 * 设置菜单项的值
	 */
	public void setItemValue(int itemId,int itemValue){
        // When the popup has no items yet or the id is not in the menu, the value is stored for
        // the next inflate instead.
        if(popup.getItems().size() > 0 && menu.findItem(itemId) != null){
            // The index into non-action items is used as the popup list index, which holds because
            // inflate adds them in the same order.
            int itemIndex = menu.getNonActionItems().indexOf(menu.findItem(itemId));
            if(itemIndex >= 0){
                MenuItemData itemData = (MenuItemData) popup.getItems().get(itemIndex);
                itemData.setItemOrder(itemValue);
            }
        } else {
            if (itemValue == -1) {
                itemValues.remove(itemId);
            } else {
                itemValues.put(itemId, itemValue);
            }
        }
	}

	/**
	 * 设置关闭监听器
	 */
	public void setOnDismissListener(final OnDismissListener listener) {
		dismissListener = listener;
		// The wrapper reads the field when dismissal happens, so a null listener simply does
		// nothing.
		popup.setOnDismissListener(new PopupWindow.OnDismissListener(){
            @Override
            public void onDismiss() {
                if(dismissListener != null){
					dismissListener.onDismiss();
                }
            }
        });
	}
	
	/**
	 * 设置项目点击监听器
	 */
	public void setOnItemClickListener(final OnMenuItemClickListener listener) {
        itemClickListener = listener;
		// Replaces any earlier callback on the menu; with no listener a selection returns false,
		// meaning it was not handled.
		menu.setCallback(new MenuBuilder.Callback() {
				@Override
				public void onMenuModeChange(MenuBuilder menu) {
				}

				@Override
				public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
					if(itemClickListener != null){
						return itemClickListener.onMenuItemClick(item);
					}
					return false;
				}
			});
	}
	
	/**
	 * 显示弹出菜单
	 */
	public void showPopup(){
		popup.showPopup();
	}

	/**
	 * Sets the anchor before showing so the popup is positioned against this view.
	 */
	public void showAt(View anchor) {
		setAnchorView(anchor);
		showPopup();
	}



    public interface OnMenuItemClickListener{
		 public boolean onMenuItemClick(MenuItem item);
	}

    public interface OnDismissListener{
		 public void onDismiss();
	}
}
