/*
 * Abstract base for a texture producer that owns a shader program, a texture size and two optional
 * listeners. The program is created in the constructor from getTextureType, compiled and made
 * current in onSurfaceCreated, and released in destroy. Subclasses report changes through the
 * notify methods, which do nothing while the matching listener is unset.
 */
package com.veldevan.vrlib.texture;

import android.content.Context;

import com.veldevan.vrlib.InternalChangeListener;
import com.veldevan.vrlib.TextureChangedListener;
import com.veldevan.vrlib.TextureSourceType;
import com.veldevan.vrlib.utils.GlProgram;

public abstract class GlTextureSource {
    protected Context context;
    protected TextureChangedListener textureChangedListener;
    protected InternalChangeListener internalChangeListener;
    protected GlProgram glProgram;
    protected int textureWidth, textureHeight;
    protected boolean forceDraw = false;

    public GlTextureSource(Context context) {
        this.context = context;
        // getTextureType is called before the subclass constructor body runs, so it must not
        // depend on subclass fields.
        glProgram = GlProgram.createInstance(context, getTextureType());
        // The size stays 0 until a subclass sets it.
        textureWidth = 0;
        textureHeight = 0;
    }

    public int getTextureWidth() {
        return textureWidth;
    }

    public int getTextureHeight() {
        return textureHeight;
    }

    public boolean isForceDraw() {
        return forceDraw;
    }

    /**
     * Nothing in this class sets the flag back to false.
     */
    public void enableForceDraw() {
        forceDraw = true;
    }

    public GlProgram getGlProgram() {
        return glProgram;
    }

    public void setOnTextureChangedListener(TextureChangedListener textureChangedListener) {
        this.textureChangedListener = textureChangedListener;
    }

    public void setOnInternalChangeListener(InternalChangeListener internalChangeListener) {
        this.internalChangeListener = internalChangeListener;
    }

    public void onSurfaceCreated() {
        glProgram.compile();
        glProgram.use();
    }

    public void destroy() {
        glProgram.release();
    }

    public abstract boolean updateTexture();

    public abstract TextureSourceType getTextureType();

    protected void notifyTextureUpdated() {
        if (textureChangedListener != null) {
            textureChangedListener.onTextureUpdated();
        }
    }

    protected void notifyProgramChangeRefurbish(TextureSourceType Type) {
        if (internalChangeListener != null) {
            internalChangeListener.onProgramChangeRefurbish(Type);
        }
    }

    /**
     * This reports the current size fields, so subclasses assign them before calling it.
     */
    public void notifyTextureDimensionChanged() {
        if (textureChangedListener != null) {
            textureChangedListener.onTextureSizeChanged(textureWidth, textureHeight);
        }
    }
}
