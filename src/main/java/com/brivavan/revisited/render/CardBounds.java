/*
 * Mutable holder pairing a Rect with a separate width and height. setBounds stores the caller's
 * Rect itself, so later changes to that Rect show through getBounds.
 */
package com.brivavan.revisited.render;

import android.graphics.Rect;

public class CardBounds {
    private Rect bounds;
    private int width;
    private int height;

    public CardBounds() {
        bounds = new Rect();
    }

    public Rect getBounds() {
        return bounds;
    }

    public void setBounds(Rect bounds) {
        this.bounds = bounds;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
