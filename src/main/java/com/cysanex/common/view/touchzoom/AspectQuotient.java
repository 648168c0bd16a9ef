package com.cysanex.common.view.touchzoom;

import java.util.Observable;

/**
 * This class describe a ratio of the view area and the bitmap area. This
 * quotient describe the non-uniform scaling. If a view is not square, wider
 * than taller for example, and bitmap is a square then the aspect quotient is
 * less than 1.
 * 
 */
public class AspectQuotient extends Observable {

    private float aspectQuotient;

    public float get() {
        return aspectQuotient;
    }

    public void set(float aspectQuotient) {
        this.aspectQuotient = aspectQuotient;
    }

    /**
     * Recomputes the quotient and marks this Observable changed only when the value differs.
     * Observers hear nothing until someone calls notifyObservers().
     */
    public void updateAspectQuotient(float viewWidth, float viewHeight, float contentWidth, float contentHeight) {
        float vquot = viewWidth / viewHeight;
        float bquot = contentWidth / contentHeight;
        // Content ratio over view ratio. For example, square content (1.0) in a 2:1 view (2.0)
        // gives 0.5.
        float newAspectQuotient = bquot / vquot;
        if (this.aspectQuotient != newAspectQuotient) {
            this.aspectQuotient = newAspectQuotient;
            this.setChanged();
        }
    }
}
