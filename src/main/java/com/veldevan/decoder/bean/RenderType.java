/*
 * Mutable holder for the three rendering choices: texture source type, image type and display
 * mode. The constructor sets all three, and each has its own getter and setter. toString prints
 * them for logging under the label "ReaderType".
 */
package com.veldevan.decoder.bean;

import com.veldevan.vrlib.DisplayMode;
import com.veldevan.vrlib.ImageType;
import com.veldevan.vrlib.TextureSourceType;

public class RenderType{
    private TextureSourceType textureSourceType;
    private ImageType imageType;
    private DisplayMode displayMode;

    /**
     * No argument is checked, so any of the three may be null.
     */
    public RenderType(TextureSourceType textureSourceType, ImageType imageType, DisplayMode displayMode) {
        this.textureSourceType = textureSourceType;
        this.imageType = imageType;
        this.displayMode = displayMode;
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    public ImageType getImageType() {
        return imageType;
    }

    public TextureSourceType getTextureSourceType() {
        return textureSourceType;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    public void setImageType(ImageType imageType) {
        this.imageType = imageType;
    }

    public void setTextureSourceType(TextureSourceType textureSourceType) {
        this.textureSourceType = textureSourceType;
    }

    @Override
    public String toString() {
        return "ReaderType{" +
                "mTextureSourceType=" + textureSourceType +
                ", mImageType=" + imageType +
                ", displayMode=" + displayMode +
                '}';
    }
}
