/*
 * Animatable property that applies one alpha to every direct child of a ViewGroup. It stores the
 * last value in a view tag so that get can report it later.
 */
package app.animation;

import android.util.Property;
import android.view.ViewGroup;

import gov.ca.dmv.testbuddy.R;

public class ChildrenAlphaProperty extends Property<ViewGroup, Float> {

    public static final Property<ViewGroup, Float> CHILDREN_ALPHA = new ChildrenAlphaProperty("childrenAlpha");

    public ChildrenAlphaProperty(String name) {
        super(Float.class, name);
    }

    @Override
    public Float get(ViewGroup object) {
        // A group that has never been set has no tag, so its children are reported as fully opaque
        // (1.0).
        Float tag = (Float)object.getTag(R.id.mtrl_internal_children_alpha_tag);
        return tag != null ? tag : Float.valueOf(1.0f);
    }

    @Override
    public void set(ViewGroup object, Float value) {
        // Only the group's current children are changed; the group's own alpha stays as it is, and
        // children added later keep their own alpha.
        object.setTag(R.id.mtrl_internal_children_alpha_tag, Float.valueOf(value.floatValue()));
        float   alpha = value.floatValue();
        int     index = 0;
        int     count = object.getChildCount();

        for (; index < count; ++index)
            object.getChildAt(index).setAlpha(alpha);
    }


}
