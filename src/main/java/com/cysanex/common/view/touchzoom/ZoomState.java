package com.cysanex.common.view.touchzoom;

import java.util.Observable;

/**
 * Zoom and pan of a zoomable view. Pan is the content point shown at the view centre, as a fraction
 * of the content size, so (0.5, 0.5) centres the content. A setter marks this Observable changed
 * only when the value differs; observers hear nothing until someone calls notifyObservers().
 */
public class ZoomState extends Observable {

    private float panX = 0.5f;
    private float panY = 0.5f;
    private float zoom = 1.0f;

    public float getPanX() {
        return panX;
    }

    public float getPanY() {
        return panY;
    }

    public float getZoom() {
        return zoom;
    }

    public void setPanX(float panX) {
        if (this.panX != panX) {
            this.panX = panX;
            this.setChanged();
        }
    }

    public void setPanY(float panY) {
        if (this.panY != panY) {
            this.panY = panY;
            this.setChanged();
        }
    }

    public void setZoom(float zoom) {
        if (this.zoom != zoom) {
            this.zoom = zoom;
            this.setChanged();
        }
    }
}
