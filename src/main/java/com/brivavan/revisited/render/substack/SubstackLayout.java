/*
 * Places a column of substack slots centred horizontally in the parent view, each half a card
 * height below the previous one. topOffset supplies the starting top, and layout rewrites every
 * slot's rect in place and returns the same array. Slots that start high in the view are pulled
 * down and shrunk toward a narrow size.
 */
package com.brivavan.revisited.render.substack;

import android.graphics.RectF;
import android.view.View;

/**
 * Vertical arrangement of a substack's entries: entries that reach the upper
 * part of the view are squeezed towards a narrower size.
 */
public class SubstackLayout implements SubstackLayoutStrategy {
    private int layoutCards;
    private int cardHeight;
    private int cardWidth;
    private int narrowWidth;

    /**
     * layoutCircles is stored as narrowWidth and layoutLines as layoutCards, the height of a fully
     * squeezed slot.
     */
    public SubstackLayout(int layoutCircles, int layoutLines, int cardWidth, int cardHeight) {
        this.narrowWidth = layoutCircles;
        this.layoutCards = layoutLines;
        this.cardWidth = cardWidth;
        this.cardHeight = cardHeight;
    }

    @Override
    public int topOffset(View parent, int slotCount, SubstackPickerView.Slot[] slots) {
        // Integer maths, and the result can be negative: a parent 1100 high with 5 slots of height
        // 200 gives 366 - 800/2 = -34.
        int space = parent.getHeight() / 3 - (slotCount - 1) * cardHeight / 2;
        return space;
    }

    @Override
    public SubstackPickerView.Slot[] layout(View parent, int topSpace, SubstackPickerView.Slot[] slots) {
        int width = parent.getWidth();
        // With a parent 1100 high, lineDis is 100, moveTo 166 and squeeze 266; slots whose top is
        // 266 or more keep full size.
        int lineDis = parent.getHeight() / 11;
        float moveTo = parent.getHeight() / 3 - lineDis * 2;
        float squeeze = parent.getHeight() / 3 - lineDis;
        float thisLeft = width / 2 - cardWidth / 2;
        for (int index = 0; index < slots.length; index++) {
            float thisTop = topSpace + cardHeight / 2 * index;
            SubstackPickerView.Slot slot=slots[index];
            RectF rectF = slot.rect;
            rectF.set(thisLeft, thisTop, thisLeft + cardWidth, thisTop + cardHeight);
            // A top of 100 lies 66 above moveTo; keeping 35% of that gives a new top of 142.9,
            // with the narrow size centred on the same x.
            if (rectF.top < moveTo) {
                float dis = moveTo - rectF.top;
                dis *= 0.35F;
                rectF.top = moveTo - dis;
                rectF.set(rectF.centerX() - narrowWidth / 2, rectF.top, rectF.centerX() + narrowWidth / 2, rectF.top + layoutCards);
            } else if (rectF.top < squeeze) {
                // blend between full size and the narrow size as the entry approaches moveTo
                float dis = squeeze - rectF.top;
                // pc runs from 0 at squeeze to 1 at moveTo, so a top of 216 gives pc 0.5, a new
                // top of 241 and a size halfway between full and narrow.
                float pc = dis / lineDis;
                rectF.top = squeeze - dis * pc;
                float w = narrowWidth * pc + cardWidth * (1.0f - pc);
                float h = layoutCards * pc + cardHeight * (1.0f - pc);
                rectF.set(rectF.centerX() - w / 2, rectF.top, rectF.centerX() + w / 2, rectF.top + h);
            }
            rectF.offsetTo(rectF.left, rectF.top);
        }
        return slots;
    }
}
