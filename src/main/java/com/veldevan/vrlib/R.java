package com.veldevan.vrlib;

public final class R {
    /**
     * private constructor
     */
    private R() {
    }

    /**
     * Raw
     */
    public static final class raw {
        /**
         * private constructor
         */
        private raw() {
        }

        /**
         * config
         */
        public static final int config = 2131755010;

        /**
         * fragment_image
         */
        public static final int fragment_image = 2131755011;

        /**
         * fragment_surface_texture
         */
        public static final int fragment_surface_texture = 2131755012;

        /**
         * fragment_yuv_tex_bt601
         */
        public static final int fragment_yuv_tex_bt601 = 2131755013;

        /**
         * fragment_yuv_tex_bt709
         */
        public static final int fragment_yuv_tex_bt709 = 2131755014;

        /**
         * imi_first_video_image
         */
        public static final int imi_first_video_image = 2131755015;

        /**
         * vertex_image
         */
        public static final int vertex_image = 2131755019;

        /**
         * vertex_surface_texture
         */
        public static final int vertex_surface_texture = 2131755020;

        /**
         * vertex_yuv_tex
         */
        public static final int vertex_yuv_tex = 2131755021;
    }


}
