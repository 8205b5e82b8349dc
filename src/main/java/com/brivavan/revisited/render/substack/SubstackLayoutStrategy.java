package com.brivavan.revisited.render.substack;

import android.view.View;

/**
 * Places the slots of a substack picker within its view.
 */
public interface SubstackLayoutStrategy {
    /** Returns the top of the first slot. */
    int topOffset(View parent, int slotCount, SubstackPickerView.Slot[] slots);

    /** Sets the rect of every slot, the first at topSpace, and returns the slots. */
    SubstackPickerView.Slot[] layout(View parent, int topSpace, SubstackPickerView.Slot[] slots);
}
