// Stand-in for ImagePicker's CropImageView (com.lzy.imagepicker.view): only its Style enum is used. Not the real library.
package com.lzy.imagepicker.view;

public class CropImageView {
    public enum Style {
        RECTANGLE, CIRCLE
    }
}
