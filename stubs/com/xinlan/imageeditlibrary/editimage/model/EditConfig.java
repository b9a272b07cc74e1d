// Stand-in for the image editor library (com.xinlan.imageeditlibrary): the editor's options.
package com.xinlan.imageeditlibrary.editimage.model;

import java.io.Serializable;

public class EditConfig implements Serializable {
    public boolean showSticker = true;

    public void setShowSticker(boolean showSticker) {
        this.showSticker = showSticker;
    }
}
