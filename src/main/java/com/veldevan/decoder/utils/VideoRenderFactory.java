/*
 * Maps each rendering source to a RenderType, pairing a texture source with either a fisheye or a
 * normal image type and passing the caller's display mode through unchanged. Each constant
 * overrides the two abstract factory methods: createFish always yields ImageType.Fisheye and
 * createPlane always yields ImageType.Normal. Only the texture source varies between constants:
 * ImageTexture for the local photo, YUVTexture for the YUV preview, and SurfaceTexture for the
 * other four. Callers pick a constant by where frames come from, then a method by the lens
 * projection.
 */
package com.veldevan.decoder.utils;

import com.veldevan.decoder.bean.RenderType;
import com.veldevan.vrlib.DisplayMode;
import com.veldevan.vrlib.ImageType;
import com.veldevan.vrlib.TextureSourceType;

public enum VideoRenderFactory {

    /**
     * 本地图片渲染资源
     */
    RENDER_LOCAL_PHOTO {
        @Override
        public RenderType createFish(DisplayMode displayMode) {
            // Like the plane variant below, the fisheye local photo is read through an
            // ImageTexture rather than a SurfaceTexture.
            return new RenderType(TextureSourceType.ImageTexture, ImageType.Fisheye, displayMode);
        }

        @Override
        public RenderType createPlane(DisplayMode displayMode) {
            // Same ImageTexture source as createFish; only the image type switches to Normal for
            // flat photos.
            return new RenderType(TextureSourceType.ImageTexture, ImageType.Normal, displayMode);
        }
    },

    /**
     * 本地视频渲染资源
     */
    RENDER_LOCAL_VIDEO {
        @Override
        public RenderType createFish(DisplayMode displayMode) {
            // Local video frames arrive through a SurfaceTexture, the same source used by the
            // hard, soft and surface preview constants below.
            return new RenderType(TextureSourceType.SurfaceTexture, ImageType.Fisheye, displayMode);
        }

        @Override
        public RenderType createPlane(DisplayMode displayMode) {
            return new RenderType(TextureSourceType.SurfaceTexture, ImageType.Normal, displayMode);
        }
    },

    /**
     * 播放渲染-硬解-surfaceView
     */
    RENDER_PREVIEW_VIDEO_HARD {

        @Override
        public RenderType createFish(DisplayMode displayMode) {
            return new RenderType(TextureSourceType.SurfaceTexture, ImageType.Fisheye, displayMode);
        }

        @Override
        public RenderType createPlane(DisplayMode displayMode) {
            return new RenderType(TextureSourceType.SurfaceTexture, ImageType.Normal, displayMode);
        }
    },
    /**
     * 播放渲染-软解-surfaceView
     */
    RENDER_PREVIEW_VIDEO_SOFT {

        @Override
        public RenderType createFish(DisplayMode displayMode) {
            return new RenderType(TextureSourceType.SurfaceTexture, ImageType.Fisheye, displayMode);
        }

        @Override
        public RenderType createPlane(DisplayMode displayMode) {
            return new RenderType(TextureSourceType.SurfaceTexture, ImageType.Normal, displayMode);
        }
    },
    /**
     * 播放渲染-yuv数据-glPhotoView
     */
    RENDER_PREVIEW_VIDEO_YUV {

        @Override
        public RenderType createFish(DisplayMode displayMode) {
            // The YUV preview is the only constant backed by YUVTexture, so its frames are fed as
            // YUV data instead of through a surface.
            return new RenderType(TextureSourceType.YUVTexture, ImageType.Fisheye, displayMode);
        }

        @Override
        public RenderType createPlane(DisplayMode displayMode) {
            return new RenderType(TextureSourceType.YUVTexture, ImageType.Normal, displayMode);
        }
    },

    /**
     * 播放渲染-surface-glPhotoView
     */
    RENDER_PREVIEW_VIDEO_SURFACE {

        @Override
        public RenderType createFish(DisplayMode displayMode) {
            return new RenderType(TextureSourceType.SurfaceTexture, ImageType.Fisheye, displayMode);
        }

        @Override
        public RenderType createPlane(DisplayMode displayMode) {
            return new RenderType(TextureSourceType.SurfaceTexture, ImageType.Normal, displayMode);
        }
    };

    /**
     * Returns a RenderType that treats the source as fisheye imagery in the given display mode;
     * every constant must implement it.
     */
    public abstract RenderType createFish(DisplayMode displayMode);

    /**
     * Returns a RenderType that treats the source as a normal flat image in the given display
     * mode.
     */
    public abstract RenderType createPlane(DisplayMode displayMode);
}
