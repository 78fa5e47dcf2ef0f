/*
 * Fixed values for the rendering library: a config file path, pi-based numbers, byte sizes,
 * projection limits, and settings for the cylinder, plane, on-screen-display plane, fisheye image
 * and camera. Most settings come as a DEFAULT_ value paired by name with a _KEY string for the
 * same setting. All members are static, although a public constructor allows instances.
 */
package com.veldevan.vrlib;

public class Constants {


    /**
     * 默认配置文件
     */
    public static final String CONFIG_FILE = "/res/raw/config.properties";

    /**
     * default constructor
     */
    public Constants() {
    }


    /**
     * for grid cylinder
     **/
    public static final float PI = 3.1415927f;
    /**
     * A quarter turn: 3.1415927 / 2 gives about 1.5707964 radians.
     */
    public static final float PI_2 = PI / 2.0f;
    /**
     * Byte counts per value: Float.SIZE 32 / Byte.SIZE 8 gives 4 here, and Short.SIZE 16 / 8 gives
     * 2 in the next line.
     */
    public static final int FLOAT_SIZE = Float.SIZE / Byte.SIZE;
    public static final int SHORT_SIZE = Short.SIZE / Byte.SIZE;

    /**
     * The far and near projection limits are 100 and 2. Their property names, "Far" and "Near",
     * follow.
     */
    public static final float PROJECT_FAR = 100f;
    public static final float PROJECT_NEAR = 2f;
    public static final String PROJECT_FAR_KEY = "Far";
    public static final String PROJECT_NEAR_KEY = "Near";

    /**
     * The cylinder mesh defaults to 30 horizontal sectors by 30 vertical rings, with radius 2 and
     * height 2. The four keys that follow name these settings in the same order.
     */
    public static final int DEFAULT_CYLINDER_SECTORS = 30;/*水平方向切片多少份 */
    public static final int DEFAULT_CYLINDER_RINGS = 30;/*竖直方向切片多少份*/
    public static final float DEFAULT_CYLINDER_RADIUS = 2f;/*cylinder半径*/
    public static final float DEFAULT_CYLINDER_HEIGHT = 2f;/*cylinder高度*/
    public static final String CYLINDER_SECTORS_KEY = "CylinderSectors";
    public static final String CYLINDER_RINGS_KEY = "CylinderRings";
    public static final String CYLINDER_RADIUS_KEY = "CylinderRadius";
    public static final String CYLINDER_HEIGHT_KEY = "CylinderHeight";

    /**
     * for plane
     */
    public static final int DEFAULT_PLANE_SECTORS = 1;/*水平方向切片多少份 */
    /**
     * Together with DEFAULT_PLANE_SECTORS, the plane defaults to a single 1 × 1 cell of width 2
     * and height 2. The OSD plane uses 100 × 100.
     */
    public static final int DEFAULT_PLANE_RINGS = 1;/*竖直方向切片多少份*/
    public static final float DEFAULT_PLANE_WIDTH = 2f;/*plane宽 */
    public static final float DEFAULT_PLANE_HEIGHT = 2f;/*plane高*/
    public static final String PLANE_SECTORS_KEY = "PlaneSectors";
    public static final String PLANE_RINGS_KEY = "PlaneRings";
    public static final String PLANE_WIDTH_KEY = "PlaneWidth";
    public static final String PLANE_HEIGHT_KEY = "PlaneHeight";
    public static final String PLANE_RESOLVINGPOWERFL_KEY = "ResolvingPowerFl";
    public static final String PLANE_RESOLVINGPOWER_HD_KEY = "ResolvingPowerHD";
    /**
     * These resolutions are kept as text, not numbers. HD is "1280 * 720" and fluent is "640 *
     * 360"; both are 16:9, and HD is twice as large on each side.
     */
    public static final String DEFAULT_PLANE_RP_HD_FLUENTY = "1280 * 720";
    public static final String DEFAULT_PLANE_RP_Fl_FLUENTX = "640 * 360";
    /**
     * All four of these HD and fluent x/y defaults equal 1. Their keys follow, Y before X for each
     * mode.
     */
    public static final float DEFAULT_PLANE_DEFAULT_HD_FLUENTY = 1f;
    public static final float DEFAULT_PLANE_DEFAULT_FLUENTX = 1f;
    public static final float DEFAULT_PLANE_DEFAULT_FLUENTY = 1f;
    public static final float DEFAULT_PLANE_DEFAULTF_HD_FLUENTX = 1f;
    public static final String PLANE_DEFAULTY_HD_KEY = "defaultHDY";
    public static final String PLANE_DEFAULTX_HD_KEY = "defaultHDX";
    public static final String PLANE_DEFAULTY_FLUENT_KEY = "defaultFluentY";
    public static final String PLANE_DEFAULTX_FLUENT_KEY = "defaultFluentX";


    /**
     * osd关闭时的参数
     */
    public static final int OSD_DEFAULT_PLANE_SECTORS = 100;/*水平方向切片多少份 */
    /**
     * Together with the line above, 100 × 100 gives 10,000 cells, compared with the plain plane's
     * single cell.
     */
    public static final int OSD_DEFAULT_PLANE_RINGS = 100;/*竖直方向切片多少份*/

    public static final String OSD_PLANE_SECTORS_KEY = "OSDPlaneSectors";
    public static final String OSD_PLANE_RINGS_KEY = "OSDPlaneRings";


    /**
     * Integer x and y defaults, both 1, keyed "defaultX" and "defaultY". They are separate from
     * the float HD and fluent values above.
     */
    public static final int DEFAULT_PLANE_DEFAULT_X = 1;/*x */
    public static final int DEFAULT_PLANE_DEFAULT_Y = 1;/*y*/
    public static final String PLANE_DEFAULTX_KEY = "defaultX";
    public static final String PLANE_DEFAULTY_KEY = "defaultY";

    /**
     * for fish eye image
     */
    public static final int DEFAULT_FISH_PANO_SECTORS = 30;
    /**
     * The fisheye panorama mesh defaults to the same 30 × 30 split as the cylinder.
     */
    public static final int DEFAULT_FISH_PANO_RINGS = 30;
    public static final String FISH_PANO_SECTORS_KEY = "PanoFishSectors";
    public static final String FISH_PANO_RINGS_KEY = "PanoFishRings";

    /**
     * Fisheye image defaults, each followed by its key: trim 0.05, radius 0.5, ratio 1, and top
     * and left margins of 0.
     */
    public static final float DEFAULT_FISH_IMAGE_TRIM = 0.05f;
    public static final String FISH_IMAGE_TRIM_CENTER_KEY = "FishImageTrimCenter";
    public static final float DEFAULT_FISH_IMAGE_RADIUS = 0.5f;
    public static final String FISH_IMAGE_RADIUS_KEY = "FishImageRadius";
    public static final float DEFAULT_FISH_IMAGE_RATIO = 1f;
    public static final String FISH_IMAGE_RATIO_KEY = "FishImageRatio";
    public static final float DEFAULT_FISH_IMAGE_MARGIN_TOP = 0.f;
    public static final String FISH_IMAGE_MARGIN_TOP_KEY = "FishImageMarginTop";
    public static final float DEFAULT_FISH_IMAGE_MARGIN_LEFT = 0f;
    public static final String FISH_IMAGE_MARGIN_LEFT_KEY = "FishImageMarginLeft";

    /**
     * The general image ratio defaults to 1 and is separate from the fisheye ratio.
     */
    public static final float DEFAULT_IMAGE_RATIO = 1f;
    public static final String IMAGE_RATIO_KEY = "ImageRatio";

    /**
     * Camera setup
     */
    public static final float DEFAULT_CAMERA_X = 0f;
    /**
     * The default camera sits at (0, 0, 4), 4 units along z. That lies between the near limit 2
     * and the far limit 100.
     */
    public static final float DEFAULT_CAMERA_Y = 0f;
    public static final float DEFAULT_CAMERA_Z = 4f;
    public static final String CAMERA_X_KEY = "CameraZ";
    public static final String CAMERA_Y_KEY = "CameraZ";
    public static final String CAMERA_Z_KEY = "CameraZ";


}
