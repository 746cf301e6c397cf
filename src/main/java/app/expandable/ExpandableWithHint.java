package app.expandable;

import androidx.annotation.IntRange;

import com.google.android.material.expandable.ExpandableWidget;

/**
 * An Expandable that also keeps an integer id hint for its expanded component.
 */
public interface ExpandableWithHint extends ExpandableWidget {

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
