package app.expandable;

import androidx.annotation.IntRange;

/**
 * An Expandable that also keeps an integer id hint for its expanded component.
 */
public interface ExpandableWithHint extends Expandable {

    /**
     * Returns the id hint of the expanded component.
     *
     * @return an id.
     */
    @IntRange
    int getExpandedComponentIdHint();

    /**
     * Sets the id hint of the expanded component.
     *
     * @param expandedComponentIdHint an id.
     */
    void setExpandedComponentIdHint(@IntRange int expandedComponentIdHint);
}
