/*
 * Settings for one selectable option. It holds a title and three flags fixed at construction:
 * dismissible, enabled and visible. A selected flag can be changed later.
 */
package card;

import app.seedling.CardSettings;

public class ActionConfig implements CardSettings {
    public final String label;
    public final boolean dismissible;
    public final boolean enabled;
    public final boolean visible;
    public boolean selected;

    /**
     * Defaults to unselected and delegates to the two-argument constructor.
     */
    public ActionConfig(String option) {
        this(option, false);
    }

    /**
     * Sets dismissible, enabled and visible to true.
     */
    public ActionConfig(String option, boolean isSelected) {
        this(option, isSelected, true, true, true);
    }

    public ActionConfig(
            String optionLabel,
            boolean isInitiallySelected,
            boolean isFixed,
            boolean isEnable,
            boolean isVisible) {
        this.label = optionLabel;
        this.selected = isInitiallySelected;
        this.dismissible = isFixed;
        this.enabled = isEnable;
        this.visible = isVisible;
    }


    /**
     * Selection is the only state that can change after construction; every other field is final.
     */
    public void setSelected(boolean isActive) {
        this.selected = isActive;
    }
    @Override
    public boolean isEnabled() {
        return visible;
    }

    @Override
    public boolean isDebug() {
        return selected;
    }

    @Override
    public boolean isVisible() {
        return enabled;
    }

    @Override
    public boolean isRemovable() {
        return dismissible;
    }

    @Override
    public String getTitle() {
        return label;
    }

}
