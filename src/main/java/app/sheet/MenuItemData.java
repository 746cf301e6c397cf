/*
 * Holds the fields of one menu entry (title, icons, ordering numbers, visibility, checked state,
 * flag bits, attached views and a nested list of child entries), with plain getters and setters
 * over private fields. Values come in through the legacy constructors, the setters, or the nested
 * Builder. The Builder's values are moved in by copyFrom, either into a fresh instance through
 * build or into an existing one through applyBuilder. copyFrom takes the builder's sub-item list,
 * and in one showAsAction mode its custom view, and then nulls them in the builder, so a reused
 * builder must be given those again before the next build.
 */
package app.sheet;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.StringRes;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class MenuItemData {

        /**
         * Marker for "not set", value -1; it is the starting value of itemId, itemOrder and
         * showAsAction, and the legacy constructor chain also passes it for categoryOrder and
         * groupId.
         */
        public static final int UNSPECIFIED = -1;

        /**
         * These three annotations have source retention and no members, so the compiler drops them
         * and they carry no values at run time.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CheckBehavior {}

        @Retention(RetentionPolicy.SOURCE)
        public @interface OverlayMode {}

        @Retention(RetentionPolicy.SOURCE)
        public @interface ItemFlags {}

        public static final int NORMAL = 0;
        /**
         * Bit 0, value 1; NORMAL is the empty mask 0.
         */
        public static final int ENABLED = 1 << 0;

        public static final int CHECK_NONE     = 0x0;
        public static final int CHECK_SINGLE   = 0x1;
        public static final int CHECK_MULTIPLE = 0x2;

        /**
         * MODE_ONE (1) is the value copyFrom compares showAsAction against when deciding whether
         * to take the builder's custom view.
         */
        public static final int MODE_NONE  = 0x0;
        public static final int MODE_ONE   = 0x1;
        public static final int MODE_TWO   = 0x2;
        public static final int MODE_THREE = 0x3;

        /**
         * SHOW_IF_ROOM (1), SHOW_ALWAYS (2) and SHOW_WITH_TEXT (4) occupy separate bits, so they
         * can be ORed; SHOW_NEVER is 0 and adds no bit.
         */
        public static final int SHOW_NEVER     = 0;
        public static final int SHOW_IF_ROOM   = 1;
        public static final int SHOW_ALWAYS    = 2;
        public static final int SHOW_WITH_TEXT = 1 << 2;

        /**
         * 1 | 2 | 4 = 7, the starting flags of both this class and the Builder; copyFrom turns it
         * into 5 when a tint list is present.
         */
        public static final int FLAGS_DEFAULT = SHOW_IF_ROOM | SHOW_ALWAYS | SHOW_WITH_TEXT;

        /**
         * Overwrites an existing instance from the builder rather than creating one; as with
         * build, the builder loses its sub-item list and, when showAsAction is MODE_ONE, its
         * custom view.
         */
        public static void applyBuilder(MenuItemData md, Builder mdb) {
            md.copyFrom(mdb);
        }

        @Deprecated
        public boolean hasSubItemsLegacy() {
            return hasSubItems();
        }

        @Deprecated
        public int getLegacyItemOrder() {
            // Returns UNSPECIFIED whatever itemOrder holds; getItemOrder reads the stored value.
            return UNSPECIFIED;
        }

        @Deprecated
        public int getLegacyTitleResId() {
            // Returns UNSPECIFIED whatever titleResId holds; getTitleResId reads the stored value.
            return UNSPECIFIED;
        }

        @Deprecated
        public ArrayList<MenuItemData> getLegacySubItems() {
            // The same list reference that getSubItems returns.
            return subItems;
        }

        /**
         * Leaves titleResId unchanged; setTitleResId is the method that stores it.
         */
        @Deprecated
        public void setTitleResIdLegacy(int titleResId) {
        }

        @Deprecated
        public void setSubItemsLegacy(ArrayList<MenuItemData> subItems) {
            this.subItems = subItems;
        }

        @Deprecated
        public void setItemOrderLegacy(int itemOrder) {

        }

        @Deprecated
        public Drawable getLegacyOverlayIcon() {
            return overlayIcon;
        }

        @Deprecated
        public void setOverlayIconLegacy(Drawable overlayIcon) {
            this.overlayIcon = overlayIcon;
        }

        @Deprecated
        public boolean isEnabledLegacy() {
            // Returns true in every case; no field in this class holds an enabled state.
            return true;
        }

        @Deprecated
        public void setCheckedLegacy(boolean checked) {

        }

        @Deprecated
        public void setEnabledLegacy(boolean enabled) {

        }

        /**
         * Only the field initializers apply, so visible and checked start false and categoryOrder
         * and groupId start at 0, unlike the Builder, whose visible defaults to true.
         */
        public MenuItemData() {

        }

        @Deprecated
        public MenuItemData(String title, boolean visible, int groupId) {
            // The delegated chain ends by writing UNSPECIFIED into groupId, so the caller's
            // groupId has to be assigned after this call returns to take effect.
            this(null, title, visible, UNSPECIFIED);
            this.groupId = groupId;
        }

        @Deprecated
        public MenuItemData(Drawable icon, String title, boolean enabled, boolean visible) {
            // Delegates with checked false and, further down the chain, itemOrder UNSPECIFIED and
            // no sub-items.
            this(icon, title, enabled, false, visible);
        }

        /**
         * Does not delegate, so icon stays null, itemOrder -1, and groupId and categoryOrder 0,
         * unlike the chained constructors, which set the last two to -1.
         */
        @Deprecated
        public MenuItemData(int iconId, String title, boolean visible) {
            this.iconId = iconId;
            this.title = title;
            this.visible = visible;
        }

        @Deprecated
        public MenuItemData(Drawable icon, String title, boolean visible) {
            this(icon, title, visible, UNSPECIFIED);
        }

        @Deprecated
        public MenuItemData(String title, boolean visible) {
            this(null, title, visible, UNSPECIFIED);
        }

        @Deprecated
        public MenuItemData(Drawable icon, String title, boolean visible, int itemOrder) {
            // Common target of the shorter forms: enabled and checked are passed as false and
            // subItems as null.
            this(icon, title, false, false, itemOrder, visible, null);
        }

        @Deprecated
        public MenuItemData(Drawable icon, String title, boolean enabled, boolean checked, int itemOrder, boolean visible) {
            this(icon, title, enabled, checked, itemOrder, visible, null);
        }

        @Deprecated
        public MenuItemData(Drawable icon, String title, boolean enabled, boolean checked, boolean visible) {
            this(icon, title, enabled, checked, UNSPECIFIED, visible, null);
        }

        @Deprecated
        public MenuItemData(Drawable icon, String title, boolean enabled, boolean checked, int itemOrder, boolean visible, ArrayList<MenuItemData> subItems) {
            this(icon, title, enabled, checked, itemOrder, visible, subItems, null, null);
        }

        @Deprecated
        public MenuItemData(Drawable icon, String title, boolean enabled, boolean checked, int itemOrder, boolean visible, ArrayList<MenuItemData> subItems, String actionLabel) {
            this(icon, title, enabled, checked, itemOrder, visible, subItems, actionLabel, null);
        }

        @Deprecated
        public MenuItemData(Drawable drawable,
                            String title,
                            boolean enabled,
                            boolean checked,
                            int itemOrder,
                            boolean visible,
                            ArrayList<MenuItemData> subItems,
                            String actionLabel,
                            Drawable overlayIcon) {

            // Fills categoryOrder and groupId with UNSPECIFIED, so an entry built this way reports
            // -1 for both.
            this(drawable, title, enabled, checked, itemOrder, visible, subItems, actionLabel, overlayIcon, UNSPECIFIED, UNSPECIFIED);

        }

        @Deprecated
        public MenuItemData(Drawable drawable,
                            String title,
                            boolean enabled,
                            boolean checked,
                            int itemOrder,
                            boolean visible,
                            ArrayList<MenuItemData> subItems,
                            String actionLabel,
                            Drawable overlayIcon,
                            int categoryOrder) {

            this(drawable, title, enabled, checked, itemOrder, visible, subItems, actionLabel, overlayIcon, categoryOrder, UNSPECIFIED);

        }

        /**
         * Terminal constructor of the chain; it assigns every argument except enabled, which has
         * no matching field, while itemId (-1), showAsAction (-1), flags (7) and iconId, layoutId
         * and titleResId (0) keep their initializers.
         */
        @Deprecated
        public MenuItemData(Drawable icon,
                            String title,
                            boolean enabled,
                            boolean checked,
                            int itemOrder,
                            boolean visible,
                            ArrayList<MenuItemData> subItems,
                            String actionLabel,
                            Drawable overlayIcon,
                            int categoryOrder,
                            int groupId) {

            this.icon                 = icon;
            this.title                = title;
            this.checked              = checked;
            this.visible              = visible;
            this.itemOrder            = itemOrder;
            this.subItems             = subItems;
            this.actionLabel          = actionLabel;
            this.overlayIcon          = overlayIcon;
            this.categoryOrder        = categoryOrder;
            this.groupId              = groupId;

        }

        public boolean hasSubItems() {
            // A null list and an empty list both count as having no sub-items.
            return subItems != null && !subItems.isEmpty();
        }

        public boolean isChecked() {
            return checked;
        }

        public boolean isVisible() {
            return visible;
        }

        /**
         * -1 until setItemId or a builder sets it.
         */
        private int itemId = UNSPECIFIED;
        private int iconId = 0;
        private int groupId = 0;
        private int layoutId = 0;
        /**
         * No constructor or copyFrom writes this field, so it changes only through setTitleResId.
         */
        private int titleResId = 0;
        private int itemOrder = UNSPECIFIED;

        private Drawable overlayIcon = null;
        /**
         * Has no initializer, so it is 0 after the no-arg constructor and -1 after the chained
         * legacy constructors unless a caller passes a value.
         */
        private int             categoryOrder;

        /**
         * Stays -1 unless set; copyFrom checks the builder's value against MODE_ONE.
         */
        private int showAsAction = UNSPECIFIED;

        private String actionLabel;

        private boolean visible;
        private boolean checked;

        private String title;
        private String shortcut;

        private String contentDescription;
        private String tooltipText;
        /**
         * A bit mask built from the SHOW_* constants, starting at FLAGS_DEFAULT (7).
         */
        private int flags = FLAGS_DEFAULT;

        private Drawable icon = null;
        private View actionView;
        private ColorStateList iconTintList;

        private View customView;
        /**
         * May be null; hasSubItems checks for both null and empty before reporting children.
         */
        private ArrayList<MenuItemData> subItems;

        public View getCustomView() {
            return customView;
        }

        /**
         * Stores the caller's list object itself, so later changes the caller makes to that list
         * show through getSubItems.
         */
        public void setSubItems(ArrayList<MenuItemData> mds) {
            subItems = mds;
        }

        public View getActionView() {
            return actionView;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getShortcut() {
            return shortcut;
        }

        public String getTooltipText() {
            return tooltipText;
        }

        public void setIconTintList(ColorStateList iconTintList) {
            this.iconTintList = iconTintList;
        }

        public int getFlags() {
            return flags;
        }

        /**
         * Writes the same field as setContentDescription.
         */
        public void setContentDescriptionAlias(String s) {
            contentDescription = s;
        }

        public int getGroupId() {
            return groupId;
        }

        public int getTitleResId() {
            return titleResId;
        }

        public void setTitleResId(int titleResId) {
            this.titleResId = titleResId;
        }

        public int getShowAsAction() {
            return showAsAction;
        }

        public Drawable getIcon() {
            return icon;
        }

        public int getIconId() {
            return iconId;
        }

        public int getItemId() {
            return itemId;
        }

        public int getCategoryOrder() {
            return categoryOrder;
        }

        public int getItemOrder() {
            return itemOrder;
        }

        public String getActionLabel() {
            return actionLabel;
        }

        public Drawable getOverlayIcon() {
            return overlayIcon;
        }

        public int getLayoutId() {
            return layoutId;
        }

        public ArrayList<MenuItemData> getSubItems() {
            return subItems;
        }

        public String getTitle() {
            return title;
        }

        public ColorStateList getIconTintList() {
            return iconTintList;
        }

        public String getContentDescription() {
            return contentDescription;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public void setCustomView(View customView) {
            this.customView = customView;
        }

        public void setActionView(View actionView) {
            this.actionView = actionView;
        }

        public void setShortcut(String shortcut) {
            this.shortcut = shortcut;
        }

        public void setContentDescription(String s) {
            contentDescription = s;
        }

        public void setVisible(boolean b) {
            visible = b;
        }

        public void setFlags(int flags) {
            this.flags = flags;
        }

        public void setGroupId(int groupId) {
            this.groupId = groupId;
        }

        public void setShowAsAction(int showAsAction) {
            this.showAsAction = showAsAction;
        }

        public void setIcon(Drawable icon) {
            this.icon = icon;
        }

        public void setIconId(int iconId) {
            this.iconId = iconId;
        }

        public void setItemId(int itemId) {
            this.itemId = itemId;
        }

        public void setCategoryOrder(int categoryOrder) {
            this.categoryOrder = categoryOrder;
        }

        public void setItemOrder(int itemOrder) {
            this.itemOrder = itemOrder;
        }

        public void setActionLabel(String actionLabel) {
            this.actionLabel = actionLabel;
        }

        public void setOverlayIcon(Drawable overlayIcon) {
            this.overlayIcon = overlayIcon;
        }

        public void setLayoutId(int layoutId) {
            this.layoutId = layoutId;
        }

        /**
         * Collects values through chained setters and hands them over in copyFrom; its starting
         * values match those restored by reset, and they differ from the bare constructor in that
         * visible starts true.
         */
        public static class Builder {
            private int itemId = -1;
            private int iconId = 0;
            private int groupId = 0;
            private int layoutId = 0;
            private int itemOrder = -1;
            private int flags = MenuItemData.FLAGS_DEFAULT;
            private int categoryOrder = 0;
            private int showAsAction = -1;

            private boolean visible = true;
            private boolean checked = false;

            private String title = null;
            private String contentDescription;
            private String shortcut;

            private String actionLabel;

            private String tooltipText;

            private Drawable icon = null;
            private Drawable overlayIcon = null;
            private ColorStateList iconTintList = null;

            private View customView = null;
            private View actionView = null;

            private ArrayList<MenuItemData> subItems = null;

            public Builder setActionView(View actionView) {
                this.actionView = actionView;
                return this;
            }

            public Builder setShortcut(String shortcut) {
                this.shortcut = shortcut;
                return this;
            }

            public Builder setTooltipText(String text) {
                tooltipText = text;
                return this;
            }

            public Builder setFlags(int flags) {
                this.flags = flags;
                return this;
            }

            public Builder setGroupId(int groupId) {
                this.groupId = groupId;
                return this;
            }

            /**
             * Returns the builder without storing anything; the Builder has no field for it, and
             * setVisibleLegacy, setEnabledLegacy, setTitleResIdLegacy and setItemOrderLegacy below
             * act the same way.
             */
            @Deprecated
            public Builder setCheckedLegacy(boolean checked) {
                return this;
            }

            public Builder setShowAsAction(int showAsAction) {
                this.showAsAction = showAsAction;
                return this;
            }

            public Builder setIcon(Drawable icon) {
                this.icon = icon;
                return this;
            }

            public Builder setIconId(int iconId) {
                this.iconId = iconId;
                return this;
            }

            public Builder setItemId(int itemId) {
                this.itemId = itemId;
                return this;
            }

            @Deprecated
            public Builder setVisibleLegacy(boolean visible) {
                return this;
            }

            public Builder setChecked(boolean checked) {
                this.checked = checked;
                return this;
            }

            @Deprecated
            public Builder setEnabledLegacy(boolean enabled) {
                return this;
            }

            public Builder setVisible(boolean visible) {
                this.visible = visible;
                return this;
            }

            @Deprecated
            public Builder setTitleResIdLegacy(@StringRes int titleResId) {
                return this;
            }

            public Builder setCategoryOrder(int categoryOrder) {
                this.categoryOrder = categoryOrder;
                return this;
            }

            @Deprecated
            public Builder setOverlayIconLegacy(Drawable overlayIcon) {
                // Same effect as setOverlayIcon.
                this.overlayIcon = overlayIcon;
                return this;
            }

            @Deprecated
            public Builder setItemOrderLegacy(@StringRes int itemOrder) {
                return this;
            }

            public Builder setItemOrder(int itemOrder) {
                this.itemOrder = itemOrder;
                return this;
            }

            public Builder setActionLabel(String actionLabel) {
                this.actionLabel = actionLabel;
                return this;
            }

            public Builder setOverlayIcon(Drawable overlayIcon) {
                this.overlayIcon = overlayIcon;
                return this;
            }

            public Builder setLayoutId(int layoutId) {
                this.layoutId = layoutId;
                return this;
            }

            @Deprecated
            public Builder setSubItemsLegacy(ArrayList<MenuItemData> subItems) {
                // Same effect as setSubItems.
                this.subItems = subItems;
                return this;
            }

            public Builder setSubItems(ArrayList<MenuItemData> subItems) {
                this.subItems = subItems;
                return this;
            }

            public Builder setTitle(String title) {
                this.title = title;
                return this;
            }

            public Builder setIconTintList(ColorStateList iconTintList) {
                this.iconTintList = iconTintList;
                return this;
            }

            public Builder setContentDescription(String description) {
                this.contentDescription = description;
                return this;
            }

            public MenuItemData build() {
                // Each call makes a new instance, but copyFrom nulls the builder's sub-item list
                // (and its custom view in MODE_ONE), so a second build from the same builder gets
                // no sub-items unless they are set again.
                MenuItemData md = new MenuItemData();
                md.copyFrom(this);
                return md;
            }

            /**
             * Sets all 21 builder fields back to the values they are declared with, so a reset
             * builder builds exactly what a new Builder would.
             */
            public Builder reset() {
                iconId = 0;
                iconTintList = null;
                visible = true;
                overlayIcon = null;
                title = null;
                groupId = 0;
                layoutId = 0;
                checked = false;
                showAsAction = -1;
                categoryOrder = 0;
                shortcut = null;
                contentDescription = null;
                tooltipText = null;
                itemId = -1;
                itemOrder = -1;
                actionLabel = null;
                icon = null;
                flags = MenuItemData.FLAGS_DEFAULT;
                customView = null;
                subItems = null;
                actionView = null;
                return this;
            }

            public Builder setCustomView(View customView) {
                this.customView = customView;
                return this;
            }

        }

        /**
         * Field-by-field copy used by build and applyBuilder; titleResId is not among the fields
         * copied, so it keeps whatever the target already had.
         */
        private void copyFrom(Builder mdb) {
            itemId = mdb.itemId;
            iconId = mdb.iconId;
            icon = mdb.icon;
            visible = mdb.visible;
            title = mdb.title;
            contentDescription = mdb.contentDescription;
            tooltipText = mdb.tooltipText;
            shortcut = mdb.shortcut;
            categoryOrder = mdb.categoryOrder;

            checked = mdb.checked;
            layoutId = mdb.layoutId;
            overlayIcon = mdb.overlayIcon;
            showAsAction = mdb.showAsAction;
            actionLabel = mdb.actionLabel;
            itemOrder = mdb.itemOrder;
            // Flags are copied before the tint check so that the bit clearing below acts on the
            // builder's mask rather than on this object's old value.
            flags = mdb.flags;

            iconTintList = mdb.iconTintList;
            // With the default flags 7 and a non-null tint list the result is 7 & ~2 = 5; setting
            // a tint later through setIconTintList on the instance does not change flags.
            if (iconTintList != null) {
                // a tint list clears the SHOW_ALWAYS flag
                flags &= (~SHOW_ALWAYS);
            }

            // MODE_ONE is 1; in any other mode customView is not touched, so build leaves it null,
            // applyBuilder keeps the target's earlier view, and the builder keeps its own.
            if (mdb.showAsAction == MenuItemData.MODE_ONE) {

                // the custom view is only taken over in this mode and is released by the builder
                customView = mdb.customView;
                mdb.customView = null;

            }

            groupId = mdb.groupId;

            // sub items are handed over and released by the builder
            if (mdb.subItems != null) {
                // Reached only for a non-null list; a null builder list leaves this object's
                // current subItems in place, which matters when applyBuilder updates an existing
                // instance.
                subItems = mdb.subItems;
                mdb.subItems = null;
            }

            // Unlike customView and subItems, the builder keeps its reference here, so two builds
            // from one builder share the same action View.
            actionView = mdb.actionView;

        }

    }
