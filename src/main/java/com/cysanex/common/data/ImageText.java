/*
 * Pair of an image resource id and a text, both fixed when the object is built.
 */
package com.cysanex.common.data;

public class ImageText {

    public final int imageRessourceId;
    public final String text;

    public ImageText(int imageRessourceId, String text) {
        this.imageRessourceId = imageRessourceId;
        this.text = text;
    }

}
