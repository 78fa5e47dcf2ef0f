/*
 * Bridges a native video view into React Native as the component RTCIMIVideoView, so JS can
 * configure playback through props, drive it through numbered commands and receive player
 * callbacks as events. The dataSource prop is the entry point: it resolves the device by its did
 * and picks a player implementation from playerClass (and, for vod, from whether the device is
 * connected locally). It installs that player once through setPlayProxy together with a
 * PlayerEventListener, then hands the collected Bundle to the view. Commands arrive through
 * receiveCommand and are routed to the view or to helpers for screenshots, recording, speed,
 * seeking and aspect ratio, whose results return to JS as onCommCallback and onIRecordState
 * emissions. Player, mode, record-time, completion, click and zoom callbacks reach JS through the
 * listener, addressed by the view's id.
 */
package com.veldevan.rn.core.camerakit.view;

import app.rn.runtime.RnRuntimeManager;
import rn.command.CommandCodes;
import rn.event.EventNames;
import rn.camera.view.ReactCommVideoView;
import rn.camera.view.ReactContextHolder;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILBundlePool;
import com.veldevan.common.utils.ILFilePathUtils;
import com.veldevan.common.utils.ILThreadPool;
import com.veldevan.decoder.bean.DecoderType;
import com.veldevan.decoder.bean.RenderType;
import com.veldevan.decoder.utils.VideoRenderFactory;
import com.veldevan.decoder.videoview.OnZoomScaleListener;
import com.veldevan.decoder.videoview.VideoViewGl;
import com.veldevan.iot.ILIotKit;
import com.veldevan.localdevkit.client.camea.bean.ILAVMode;
import com.veldevan.media.alibaba.playerImpl.ALHlsPlayerImpl;
import com.veldevan.media.alibaba.playerImpl.ALVodPlayerImpl;
import com.veldevan.media.localcamera.LocalCameraPlayerImpl;
import com.veldevan.media.localcamera.bean.LocalDeviceInfo;
import com.veldevan.media.player.IPlayer;
import com.veldevan.media.player.listener.IPlayerModeListener;
import com.veldevan.media.player.listener.IRecordTimeListener;
import com.veldevan.media.player.listener.OnCompletionListener;
import com.veldevan.media.player.listener.OnErrorEventListener;
import com.veldevan.media.player.listener.OnPlayerEventListener;
import com.veldevan.media.player.videoview.BasePlayerVideoView;
import com.veldevan.media.player.videoview.BaseVideoView;
import com.veldevan.mp4.IRecordListener;
import com.melvenex.cameralib.utils.CameraPlayerUtils;
import com.veldevan.rn.core.utils.ReactNativeDataUtils;
import com.veldevan.vrlib.DisplayMode;
import com.veldevan.vrlib.TextureSourceType;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.fentaria.loglib.Ilog;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Subclasses extend the component through three empty hooks: dispatchCommandsMap adds command
 * names, dispatchExportedCustomDirectEventTypeConstants adds event registrations, and
 * dispatchReceiveCommand handles command ids that the switch in receiveCommand does not know.
 */
public class ILVideoViewManager extends SimpleViewManager<BaseVideoView> {

    public static final  String                TAG                                 = "RTCIMIVideoView";
    /**
     * Name under which JS finds this native component; getName returns it, and TAG logs under the
     * same string.
     */
    public final static  String                REACT_CLASS                         = "RTCIMIVideoView";
    public static final  int                   MSG_UPDATE_SEEK_PROGRESS            = 1001;
    public static final  int                   UPDATE_DURATION                     = 500;


    /**
     * Keys used inside the event payload maps sent to JS; code, extra and streamConnectType are
     * filled by PlayerEventListener.
     */
    public static final String EVENT_PROP_ERROR       = "error";
    public static final String EVENT_PROP_WHAT        = "what";
    public static final String EVENT_PROP_EXTRA       = "extra";
    public static final String EVENT_PROP_CODE        = "code";
    public static final String EVENT_PROP_STREAM_TYPE = "streamConnectType";
    public static final String EVENT_PROP_DURATION    = "duration";
    public static final String EVENT_PROP_SEEK_TIME   = "seekTime";
    public static final String EVENT_PROP_CURRENT_TIME= "currentTime";

    /**
     * Values accepted in the playerClass entry of dataSource; the annotation is kept only in
     * source. setDataSource has branches for HLS and VOD only, so LIVE or any other value installs
     * no player and adds no mode-specific keys.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PlayerType {
        String LIVE = "live";

        String HLS  = "hls";
        String VOD  = "vod";
    }
    /**
     * Keys read from the dataSource prop map in setDataSource; did selects the device whose player
     * is set up.
     */
    public static final String DATA_SOURCE_DID                    = "did";
    //Only Hls Mode
    public static final String DATA_SOURCE_HLS_EVENT_ID           = "eventID";
    /**
     * Read from the hls sub-map and also from the vod sub-map.
     */
    public static final String DATA_SOURCE_HLS_FILENAME           = "fileName";
    public static final String DATA_SOURCE_OFFSET_TIME            = "offsetTime";
    public static final String DATA_SOURCE_PLAYER_CLASS           = "playerClass";
    public static final String DATA_SOURCE_VOD_START_TIME           = "startTime";
    public static final String DATA_SOURCE_VOD_END_TIME             = "endTime";
    /**
     * This key and the next are optional top-level entries, copied into the Bundle only when
     * present.
     */
    public static final String DATA_SOURCE_INTERCOM_AUDIO_PARAMS  = "audioParams";
    public static final String DATA_SOURCE_SPECIAL_CALL_CHANNEL = "isSpecialCallChannel";


    @Nonnull
    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Nonnull
    @Override
    public BaseVideoView createViewInstance(@Nonnull ThemedReactContext reactContext) {
        // requireNonNull makes creation fail with a NullPointerException when the context has no
        // current activity, since the view is built on the activity. The themed context is stored
        // on the view so later commands and events can reach JS through it.
        ReactCommVideoView mRNCommVideoView = new ReactCommVideoView(Objects.requireNonNull(reactContext.getCurrentActivity()));
        mRNCommVideoView.reactContext = reactContext;
        Log.d(getName(), " RTCIMIVideoView createViewInstance:mRNCommVideoView " + mRNCommVideoView);
        return mRNCommVideoView;
    }


    @Override
    public void onDropViewInstance(BaseVideoView view) {
        Log.d(getName(), " RTCIMIVideoView onDropViewInstance :BaseVideoView " + view);
        view.destroy();
        super.onDropViewInstance(view);
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap() {
        // The CommandCodes map object itself is passed to the hook and then returned, so any
        // entries a subclass puts there are exported to JS along with the built-in commands.
        Map<String, Integer> commandsMap = CommandCodes.commandCodes;
        dispatchCommandsMap(commandsMap);
        return commandsMap;
    }

    public void dispatchCommandsMap(Map<String, Integer> commandMap) {
    }


    /**
     * 注册一个原生Component对应的事件对象
     * <p>
     * 这个事件名，我们可以在JavaScript中使用 {capture: true}语法进行事件监听。
     */

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        // Adds no bubbling events beyond those of the superclass; the events of this component are
        // exported as direct events in the method below.
        return super.getExportedCustomBubblingEventTypeConstants();
    }

    /**
     * 该方法用于上报事件名称及其在JS层注册的名称
     */

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Each name in EventNames is registered with a registrationName equal to itself, so a
        // native event named X is delivered to the JS prop X; the subclass hook can add more
        // entries before the map is built.
        MapBuilder.Builder<String, Object> builder = MapBuilder.builder();
        for (String name : EventNames.eventNames) {
            builder.put(name, MapBuilder.of("registrationName", name));
        }
        dispatchExportedCustomDirectEventTypeConstants(builder);
        return builder.build();
    }

    public void dispatchExportedCustomDirectEventTypeConstants(MapBuilder.Builder<String, Object> builder) {

    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {

        // This method and getExportedViewConstants expose the same single constant, initSuccess,
        // taken from the prepared-listener interface, so JS can compare the code of a prepared
        // event against it.
        Map<String, Object> map = new HashMap<>();
        map.put("initSuccess", IPlayer.OnPreparedListener.INIT_SUCCESS);
        return map;
    }

    @Nullable
    @Override
    public Map<String, Object> getExportedViewConstants() {
        Map<String, Object> map = new HashMap<>();
        map.put("initSuccess", IPlayer.OnPreparedListener.INIT_SUCCESS);
        return map;
    }

    /**
     * 该方法相当于UIManager和Component之间添加了一个桥,这样当JS层需要调用某一Component的某个方法时，该Component本身无需再提供方法给JS层，而只需要提供一个命名作为标识，UIManager就可以将具体调用转发给该Component本身
     *
     * @param root      这个root参数就是我们需要进行command操作的Component
     * @param commandId 外部调用这个方法的入参，用于区分到底是要调用这个Component的哪一个功能。这个参数类型是int型，该int值是我们在getCommandsMap()方法中提供的
     * @param arguments 外部调用这个方法的入参，用于描述执行操作需要的一些参数。
     */

    @Override
    public void receiveCommand(@Nonnull BaseVideoView root, int commandId, @Nullable ReadableArray arguments) {
        // The superclass handler runs first; views that are not ReactContextHolder are then
        // ignored, because the helpers below cast to it to reach the React context.
        Ilog.i(getName(), "receiveCommand  commandId : " + commandId + " args \uff1a" + arguments);
        super.receiveCommand(root, commandId, arguments);
        if (!(root instanceof ReactContextHolder)) {
            return;
        }
        // Built-in ids map either to a helper that reads arguments or directly to a view method;
        // for a screenshot the save path is argument 0, and for a sized screenshot the width and
        // height are arguments 1 and 2.
        switch (commandId) {
            case CommandCodes.CommandCodeConstants.snapCode:
                screenshot(root, arguments);
                break;
            case CommandCodes.CommandCodeConstants.screenShotCode:
                screenShotWithResolution(root, arguments);
                break;
            case CommandCodes.CommandCodeConstants.startRecordCode:
                startRecord(root, arguments);
                break;
            case CommandCodes.CommandCodeConstants.stopRecordCode:
                stopRecord(root, arguments);
                break;
            case CommandCodes.CommandCodeConstants.speedCode:
                doSpeed(root, arguments);
                break;
            case CommandCodes.CommandCodeConstants.seekToCode:
                doSeekTo(root, arguments);
                break;
            case CommandCodes.CommandCodeConstants.aspectRatioCode:
                setAspectRatio(root, arguments);
                break;

            case CommandCodes.CommandCodeConstants.prepareCode:
                prepare(root);
                break;
            case CommandCodes.CommandCodeConstants.startCode:
                root.start();
                break;
            case CommandCodes.CommandCodeConstants.stopCode:
                root.stop();
                break;
            case CommandCodes.CommandCodeConstants.pauseCode:
                root.pause();
                break;
            case CommandCodes.CommandCodeConstants.resumeCode:
                root.resume();
                break;
            case CommandCodes.CommandCodeConstants.destroyCode:
                root.destroy();
                break;
            default:
                // Unknown ids are offered to the subclass hook first; only if it returns false is
                // the command rejected with an exception naming this class.
                if (!dispatchReceiveCommand(root, commandId, arguments)) {
                    throw new IllegalArgumentException(String.format(
                            Locale.US,
                            "Unsupported command %d received by %s.",
                            commandId,
                            getClass().getSimpleName()));
                }

                break;
        }
    }


    /**
     * Default hook: handles nothing and returns false, which makes receiveCommand throw for any id
     * outside the built-in switch.
     */
    public boolean dispatchReceiveCommand(@Nonnull BaseVideoView root, int commandId, @Nullable ReadableArray arguments) {
        return false;
    }

    /**
     * Adds event listeners. This can be overridden in order to register additional event emitters other than
     * those listed above. Note that these listeners should be removed in
     * {@link #onDropViewInstance(BaseVideoView)}. Should be overridden if adding additional event emitters.
     */
    @Override
    public void addEventEmitters(@Nonnull ThemedReactContext reactContext, @Nonnull BaseVideoView view) {
        // Player listeners are not attached here; setPlayProxy attaches them when dataSource
        // installs a player.
        super.addEventEmitters(reactContext, view);
        Log.d(getName(), "addEventEmitters: " + view);
    }


    @ReactProp(name = "mute")
    public void isMute(BaseVideoView baseVideoView, boolean isMute) {
        // Maps the boolean to full or zero volume; the volume prop also calls setVolume, so
        // whichever prop is applied last decides the level.
        baseVideoView.setVolume(isMute ? 0 : 1);
    }

    /**
     * The player type is chosen from the playerClass entry of dataSource instead; this setter does
     * nothing.
     */
    @Deprecated
    @ReactProp(name = "playerClass")
    public void setPlayer(BaseVideoView baseVideoView, String playerClass) {
    }



    @ReactProp(name = "optionMap")
    public void option(BaseVideoView baseVideoView, ReadableMap optionMap) {
    }

    @ReactProp(name = "scaleRatio")
    public void setScale(BaseVideoView videoView, float scaleRatio) {
        Log.d(TAG, "setScale: " + scaleRatio);
        // The scale is applied through a message posted on the current looper with a 1 ms delay,
        // so it runs after the current prop update has returned rather than inside it.
        new Handler(Looper.myLooper()).postDelayed(() -> videoView.setScale(scaleRatio), 1);
    }

    /**
     * Only aspectRatio 2 switches the view to full height.
     *
     * @param aspectRatio int
     */
    @ReactProp(name = "aspectRatio")
    public void aspectRatio(BaseVideoView videoView, int aspectRatio) {
        // Same deferral as setScale. Only the value 2 has an effect here, calling setFullHeight;
        // any other value leaves the view as it is, unlike the aspectRatio command, which passes
        // any value to setAspectRatio.
        Handler handler = new Handler(Looper.myLooper());
        handler.postDelayed(() -> {
            if (aspectRatio == 2) {
                videoView.setFullHeight();
            }
        }, 1);


    }

    @ReactProp(name = "dataSource")
    public void setDataSource(BaseVideoView baseVideoView, ReadableMap dataSource) {
        Log.d(TAG, "setDataSource: dataSource " + dataSource.toString());
        // Only player views can take a player proxy; other views ignore the prop.
        if (!(baseVideoView instanceof BasePlayerVideoView))
            return;
        // The Bundle comes from a pool and collects every key that is handed to the view at the
        // end.
        Bundle bundle = ILBundlePool.obtain();
        String did = dataSource.getString(DATA_SOURCE_DID);
        // The device is looked up by did in the device manager and, failing that, taken from the
        // runtime; with neither, the prop is dropped before any player is installed.
        DeviceInfo deviceInfo = ILIotKit.getDeviceManager().getDev(did);
        if (deviceInfo == null) {
            deviceInfo = RnRuntimeManager.getInstance().getDeviceInfo2();
        }
        if (deviceInfo == null) return;
        if (PlayerType.HLS.equals(dataSource.getString(DATA_SOURCE_PLAYER_CLASS))) {
            // setPlayProxy installs a player only when the view has none, so the first dataSource
            // decides the player class; a later dataSource with another playerClass keeps the old
            // player and only changes the Bundle.
            setPlayProxy(baseVideoView, new ALHlsPlayerImpl(baseVideoView.getContext(), deviceInfo), false, false);
            ReadableMap hasMap = dataSource.getMap(PlayerType.HLS);
            // A missing hls sub-map returns here, after the player was installed but before
            // setDataSource is called.
            if (hasMap == null) return;
            String eventID = hasMap.getString(DATA_SOURCE_HLS_EVENT_ID);
            String fileName = hasMap.getString(DATA_SOURCE_HLS_FILENAME);
            bundle.putString("bundle_key_file_id", eventID);
            bundle.putString("bundle_key_file_name", fileName);
        } else if (PlayerType.VOD.equals(dataSource.getString(DATA_SOURCE_PLAYER_CLASS))) {
            int start = 0, end = 0;
            String fileName = "";
            Log.i(TAG, "setDataSource getIsLocalConnect: " + deviceInfo.getIsLocalConnect());
            // Locally connected devices get the local camera player in playback mode, with isLocal
            // true so setPlayProxy sets up hardware decoding and a SurfaceTexture render; other
            // devices use the remote vod player.
            if (deviceInfo.getIsLocalConnect()) {
                LocalDeviceInfo localDeviceInfo = new LocalDeviceInfo();
                setPlayProxy(baseVideoView, new LocalCameraPlayerImpl(localDeviceInfo), false, true);
                bundle.putSerializable("bundle_key_av_mode", new ILAVMode(ILAVMode.PLAYBACK, ""));
            } else {
                setPlayProxy(baseVideoView, new ALVodPlayerImpl(deviceInfo, baseVideoView.getContext()), false, false);
            }
            ReadableMap hasMap = dataSource.getMap(PlayerType.VOD);
            if (hasMap == null) return;
            // Each vod entry is optional and keeps its default when absent (start 0, end 0,
            // fileName empty), so a sub-map holding only fileName "a.mp4" yields start 0 and end 0
            // with that name.
            if (hasMap.hasKey(DATA_SOURCE_VOD_START_TIME)) {
                 start = hasMap.getInt(DATA_SOURCE_VOD_START_TIME);
            }
            if (hasMap.hasKey(DATA_SOURCE_VOD_END_TIME)) {
                 end = hasMap.getInt(DATA_SOURCE_VOD_END_TIME);
            }
            if (hasMap.hasKey(DATA_SOURCE_HLS_FILENAME)) {
                 fileName = hasMap.getString(DATA_SOURCE_HLS_FILENAME);
            }

            Log.i(TAG, "setDataSource vod mode : fileName "+fileName+" startTime "+start + " endTime :" + end+" fileName "+fileName);
            bundle.putInt("bundle_key_start_time", start);
            bundle.putInt("bundle_key_end_time", end);
            bundle.putString("bundle_key_fileName", fileName);
        }

        // offsetTime is copied as an int under its bundle key; this entry and the two after it
        // apply to every playerClass, including values without a branch above.
        if (!dataSource.isNull(DATA_SOURCE_OFFSET_TIME)) {
            bundle.putInt("bundle_key_offset_time", dataSource.getInt(DATA_SOURCE_OFFSET_TIME));
        }
        if (dataSource.hasKey(DATA_SOURCE_INTERCOM_AUDIO_PARAMS)){
            bundle.putInt(DATA_SOURCE_INTERCOM_AUDIO_PARAMS, dataSource.getInt(DATA_SOURCE_INTERCOM_AUDIO_PARAMS));
        }
        if (dataSource.hasKey(DATA_SOURCE_SPECIAL_CALL_CHANNEL)){
            bundle.putBoolean("bundle_key_call_channal_is_special", dataSource.getBoolean(DATA_SOURCE_SPECIAL_CALL_CHANNEL));
        }

        // Hands the collected Bundle to the view in a single call once all keys are in place.
        baseVideoView.setDataSource(bundle);
    }

    @ReactProp(name = "seekTo")
    public void seekTo(BaseVideoView videoView, double position) {
        Ilog.d(TAG, "   seekTo  position " + position);
        // The double from JS is truncated toward zero, so 12.9 seeks to 12.
        videoView.seekTo((int) position);
    }

    @ReactProp(name = "lensCorrect")
    public void lensCorrect(BaseVideoView videoView, ReadableMap lensCorrectMap) {
        Ilog.d(getName(), "RTCIMIVideoView updateOSDWaterXY ReadableMap ->" + lensCorrectMap.toString());
        boolean ilLock = false;
        // use, x and y are read without hasKey checks, so the map must contain them; r is optional
        // and defaults to 1.1.
        boolean isNative = lensCorrectMap.getBoolean("use");
        float x = (float) lensCorrectMap.getDouble("x");
        float y = (float) lensCorrectMap.getDouble("y");
        float osdR = (float) 1.1;
        if (lensCorrectMap.hasKey("r")) {
            osdR = (float) lensCorrectMap.getDouble("r");
        }
        // A locally connected device switches the new render to a SurfaceTexture source, the same
        // setting setPlayProxy uses for local playback.
        DeviceInfo iLDevInfo = RnRuntimeManager.getInstance().getDeviceInfo2();
        if (iLDevInfo != null) {
            ilLock = iLDevInfo.getIsLocalConnect();
        }
        // use selects an OSD plane render, otherwise a plain plane; the new render replaces the
        // current one before the OSD position and r value are set, so updateOSDWaterXY applies to
        // it.
        RenderType DISPLAY_REVERSE_COLOR_RENDER_ = VideoRenderFactory.RENDER_PREVIEW_VIDEO_YUV.createPlane(isNative ? DisplayMode.Plane_OSD : DisplayMode.Plane);
        if (ilLock) {
            DISPLAY_REVERSE_COLOR_RENDER_.setTextureSourceType(TextureSourceType.SurfaceTexture);
        }
        videoView.changeVideoRender(DISPLAY_REVERSE_COLOR_RENDER_);
        Log.i(TAG, "lensCorrect: osdR " + osdR);
        videoView.updateOSDWaterXY(x, y, osdR);
    }

    /**
     * When JS removes the prop, React Native resets it to the default 1.
     */
    @ReactProp(defaultInt = 1, name = "speed")
    public void setSpeed(BaseVideoView videoView, int speed) {
        videoView.setSpeed(speed);
    }


    @ReactProp(defaultFloat = 0f, name = "volume")
    public void setVolume(BaseVideoView videoView, float volume) {
        // The default is 0, so removing the prop from JS sets the volume to 0.
        videoView.setVolume(volume);
    }


    public void prepare(@Nonnull BaseVideoView videoView) {
        // The cast holds because receiveCommand returns early for views that are not
        // ReactContextHolder; the view is prepared with its React context.
        videoView.prepare(((ReactContextHolder) videoView).getReactContext());
    }

    public void getSpeed(BaseVideoView baseVideoView, Promise promise) {
        // Resolves the promise with whatever speed value the view currently reports.
        promise.resolve(baseVideoView.getSpeed());
    }

    private void doSpeed(BaseVideoView videoView, ReadableArray args) {
        Ilog.d(TAG, "   doSpeed  speed " + args.toString());
        // Speed is read from argument 0 as an int.
        int speed = ReactNativeDataUtils.getArrayPositionInt(args, 0);
        videoView.setSpeed(speed);
    }

    private void doSeekTo(BaseVideoView videoView, ReadableArray args) {
        // Argument 0 is read as a double and truncated the same way as the seekTo prop.
        double seekTo = ReactNativeDataUtils.getArrayPositionDouble(args, 0);
        Ilog.d(TAG, "   seekTo  doSeekTo " + seekTo);
        videoView.seekTo((int) seekTo);
    }


    private void setAspectRatio(BaseVideoView videoView, ReadableArray args) {
        // Any integer from argument 0 is passed to the view, unlike the aspectRatio prop, which
        // only reacts to 2.
        int aspectRatio = ReactNativeDataUtils.getArrayPositionInt(args, 0);
        Ilog.d(TAG, "   setAspectRatio " + aspectRatio);
        videoView.setAspectRatio(aspectRatio);
    }


    public void screenshot(BaseVideoView baseVideoView, ReadableArray args) {
        // Captures at the view's own size; the save path is read later from argument 0 in
        // onSnapCallback.
        baseVideoView.screenshot(bitmap -> snapCallback(baseVideoView, args, bitmap));
    }

    public void screenShotWithResolution(BaseVideoView baseVideoView, ReadableArray args) {
        // Width and height sit at arguments 1 and 2 because argument 0 holds the save path.
        double width = ReactNativeDataUtils.getArrayPositionDouble(args, 1);
        double height = ReactNativeDataUtils.getArrayPositionDouble(args, 2);
        baseVideoView.screenshot((float) width, (float) height, bitmap -> snapWithResolutionCallback(baseVideoView, args, bitmap));
    }


    /**
     * Both snapshot callbacks forward to onSnapCallback, so sized and unsized screenshots report
     * to JS in the same way.
     */
    private void snapCallback(BaseVideoView baseVideoView, ReadableArray args, Bitmap bitmap) {
        onSnapCallback(baseVideoView, args, bitmap);
    }

    private void snapWithResolutionCallback(BaseVideoView baseVideoView, ReadableArray args, Bitmap bitmap) {
        onSnapCallback(baseVideoView, args, bitmap);
    }

    /**
     * 截屏回调逻辑
     */
    private void onSnapCallback(BaseVideoView baseVideoView, ReadableArray args, Bitmap bitmap) {
        // A null bitmap ends here with only a log line; JS receives no onCommCallback for it.
        if (bitmap == null) {
            Ilog.d(TAG, "screenshot bitmap is null");
            return;
        }
        // Saving the file and emitting the result run in a task posted to the main thread.
        ILThreadPool.MainThreadHandler.getInstance().post(() -> {
            WritableMap writableMap = Arguments.createMap();
            String singlePositionStrArray = ReactNativeDataUtils.getArrayPositionStr(args, 0);
            int ret = CameraPlayerUtils.saveToLocal(bitmap, singlePositionStrArray);
            Ilog.d(TAG, "screenshot ret = " + ret);
            if (ret != 0) {
                writableMap.putInt("code", -1);
                writableMap.putString("extra", " save io fail !");
                ReactNativeDataUtils.emit(((ReactContextHolder) baseVideoView).getReactContext(), "onCommCallback", writableMap);
            } else {
                File file = new File(singlePositionStrArray);
                if (file.exists()) {
                    writableMap.putInt("code", 0);
                    writableMap.putString("extra", " save success");
                    Uri uri = Uri.parse("file://" + singlePositionStrArray);
                    Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                    baseVideoView.getContext().sendBroadcast(scannerIntent);
                } else {
                    writableMap.putInt("code", -2);
                    writableMap.putString("extra", "   file not found  !");
                }
                ReactNativeDataUtils.emit(((ReactContextHolder) baseVideoView).getReactContext(), "onCommCallback", writableMap);
            }
        });


    }


    public void startRecord(BaseVideoView baseVideoView, ReadableArray args) {
        // The path from argument 0 becomes the recording target. An empty path puts code -1 and a
        // failed mkdirs code -2; on success the map stays empty with no code key. The recording
        // call and the onIRecordState emission happen in every case.
        String singlePositionStr = ReactNativeDataUtils.getArrayPositionStr(args, 0);
        WritableMap writableMap = Arguments.createMap();
        if (!TextUtils.isEmpty(singlePositionStr)) {
            if (!ILFilePathUtils.mkdirs(singlePositionStr)) {
                writableMap.putInt("code", -2);
                writableMap.putString("extra", " mkdirs fail !");
            }
        } else {
            writableMap.putInt("code", -1);
            writableMap.putString("extra", "Path data cant't be null");
        }
        baseVideoView.startRecord(singlePositionStr);
        ReactNativeDataUtils.emit(((ReactContextHolder) baseVideoView).getReactContext(), "onIRecordState", writableMap);
    }

    public void stopRecord(BaseVideoView baseVideoView, ReadableArray args) {
        WritableMap writableMap = Arguments.createMap();
        // One map serves both outcomes: a failure forwards the recorder's code as is, success
        // reports code 0, and each adds its extra text before emitting onIRecordState.
        baseVideoView.stopRecord(new IRecordListener() {
            @Override
            public void onFailed(int code, @Nullable String extra) {
                writableMap.putInt("code", code);
                writableMap.putString("extra", extra);
                ReactNativeDataUtils.emit(((ReactContextHolder) baseVideoView).getReactContext(), "onIRecordState", writableMap);
            }

            @Override
            public void onSuccess(@Nullable String extra) {
                writableMap.putInt("code", 0);
                writableMap.putString("extra", extra);
                ReactNativeDataUtils.emit(((ReactContextHolder) baseVideoView).getReactContext(), "onIRecordState", writableMap);
            }
        });
    }


    /**
     * Same deferred full-height switch as the aspectRatio prop, exposed as a public method; only
     * the value 2 has an effect.
     */
    public void setFullHeight(BaseVideoView videoView, int aspectRatio) {
        new Handler(Looper.myLooper()).postDelayed(() -> {
            if (aspectRatio == 2) {
                videoView.setFullHeight();
            }
        }, 1);
    }

    /**
     * setPlayProxy registers one instance per view for all eight listener roles. Every callback
     * builds a map and sends it with receiveEvent addressed to videoView.getId(), so only that
     * component instance's JS handler fires; each callback casts the view to ReactContextHolder to
     * get the context.
     */
    public static class PlayerEventListener implements
            OnErrorEventListener,
            IPlayer.OnPreparedListener,
            OnPlayerEventListener,
            IPlayerModeListener,
            IRecordTimeListener,
            OnCompletionListener,
            VideoViewGl.IVideoViewListener,
            OnZoomScaleListener {

        /**
         * The view whose id and context address the events; set once in the constructor.
         */
        public BaseVideoView videoView;

        public PlayerEventListener(BaseVideoView videoView) {
            this.videoView = videoView;
        }

        public static WritableNativeMap bundleToWritableMap(Bundle bundle) {
            WritableNativeMap writableNativeMap = new WritableNativeMap();
            // A null Bundle gives an empty map, not null.
            if (bundle == null) {
                return writableNativeMap;
            }
            Iterator<String> iterator = bundle.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = bundle.get(key);
                // Only String, Integer, Float, Boolean, Long and WritableMap values are copied;
                // Float becomes a double, Long is narrowed to int so only its low 32 bits survive,
                // and any other type, such as Double or a nested Bundle, is left out.
                if (value instanceof String) {
                    writableNativeMap.putString(key, bundle.getString(key));
                } else if (value instanceof Integer) {
                    writableNativeMap.putInt(key, bundle.getInt(key));

                } else if (value instanceof Float) {
                    writableNativeMap.putDouble(key, bundle.getFloat(key));

                } else if (value instanceof Boolean) {
                    writableNativeMap.putBoolean(key, bundle.getBoolean(key));

                } else if (value instanceof Long) {
                    writableNativeMap.putInt(key, (int) bundle.getLong(key));
                } else if (value instanceof WritableMap) {
                    writableNativeMap.putMap(key, (WritableMap) value);
                }
            }
            return writableNativeMap;
        }


        @Override
        public void onErrorEvent(int errorCode, Bundle extra) {
            WritableMap writableMap = Arguments.createMap();
            writableMap.putInt(EVENT_PROP_CODE, errorCode);
            // code is always set; extra appears only when the player supplied a Bundle.
            if (null != extra) {
                writableMap.putMap(EVENT_PROP_EXTRA, bundleToWritableMap(extra));
            }
            ReactNativeDataUtils.receiveEvent(((ReactContextHolder) videoView).getReactContext(),
                    videoView.getId(),
                    "onErrorChange",
                    writableMap);
        }


        @Override
        public void onModeChange(Set<Integer> mode) {
            WritableArray writableArray = Arguments.createArray();
            WritableMap writableMap = Arguments.createMap();
            // Modes go into an array, in the set's iteration order, stored under extra.
            for (Integer i : mode) {
                writableArray.pushInt(i);
            }
            writableMap.putArray(EVENT_PROP_EXTRA, writableArray);
            ReactNativeDataUtils.receiveEvent(((ReactContextHolder) videoView).getReactContext(),
                    videoView.getId(),
                    "onModeChange",
                    writableMap);

        }

        @Override
        public void upDateTime(int ms) {
            WritableMap writableMap = Arguments.createMap();
            // Milliseconds become whole seconds by integer division, so 2999 ms reports 2.
            writableMap.putInt("extra", ms / 1000);
            ReactNativeDataUtils.receiveEvent(((ReactContextHolder) videoView).getReactContext(),
                    videoView.getId(),
                    "onRecordTimeChange",
                    writableMap);
        }

        @Override
        public void onPlayerEvent(int eventCode, Bundle extra) {
            WritableMap writableMap = Arguments.createMap();
            writableMap.putInt(EVENT_PROP_CODE, eventCode);
            if (null != extra) {
                writableMap.putMap(EVENT_PROP_EXTRA, bundleToWritableMap(extra));
            }
            Log.i(TAG, "onPlayerEvent: eventCode "+eventCode);
            ReactNativeDataUtils.receiveEvent(((ReactContextHolder) videoView).getReactContext(),
                    videoView.getId(),
                    "onEventChange",
                    writableMap);
        }

        @Override
        public void onPrepare(IPlayer player, int code) {
            WritableMap writableMap = Arguments.createMap();
            writableMap.putInt(EVENT_PROP_CODE, code);
            // getPlayer must be non-null here; setPlayProxy sets the proxy before it registers
            // this listener.
            String streamConnectType = videoView.getPlayer().getStreamConnectType();
            writableMap.putString(EVENT_PROP_STREAM_TYPE, streamConnectType);
            Log.d(TAG, "  onPrepare code :" + code + " streamConnectType:" + streamConnectType);
            ReactNativeDataUtils.receiveEvent(((ReactContextHolder) videoView).getReactContext(),
                    videoView.getId(),
                    "onPrepared",
                    writableMap);
        }

        @Override
        public void onCompletion(IPlayer player) {
            Ilog.d(TAG, "onCompletion");
            WritableMap writableMap = Arguments.createMap();
            // Completion carries an empty payload; the event name alone tells JS what happened.
            ReactNativeDataUtils.receiveEvent(((ReactContextHolder) videoView).getReactContext(),
                    videoView.getId(),
                    "onPlayCompletion",
                    writableMap);
        }

        @Override
        public void onVideoViewClick() {
            Ilog.d(TAG, "onVideoViewClick");
            WritableMap writableMap = Arguments.createMap();
            ReactNativeDataUtils.receiveEvent(((ReactContextHolder) videoView).getReactContext(),
                    videoView.getId(),
                    "onVideoViewClick",
                    writableMap);
        }


        @Override
        public void onZoomScale(float scale) {
            Ilog.d(TAG, "onZoomScale:" + scale);
            WritableMap writableMap = Arguments.createMap();
            // The zoom level is sent under scaleRatio, the same name as the prop that sets the
            // scale.
            writableMap.putDouble("scaleRatio", scale);
            ReactNativeDataUtils.receiveEvent(((ReactContextHolder) videoView).getReactContext(),
                    videoView.getId(),
                    "onVideoZoomScale",
                    writableMap);
        }
    }

    private void setPlayProxy(BaseVideoView baseVideoView, IPlayer playerProxy, boolean useAndFullVideo, boolean isLocal) {
        // Runs only when the view has no player yet, so repeated dataSource updates neither
        // replace the player nor register listeners twice. The cast relies on setDataSource having
        // returned early for views that are not BasePlayerVideoView.
        if (baseVideoView.getPlayer() == null) {
            ((BasePlayerVideoView) baseVideoView).setPlayProxy(playerProxy);
            PlayerEventListener playListenerImpl = new PlayerEventListener(baseVideoView);

            // The proxy is set before the listeners and before initial, so callbacks such as
            // onPrepare can read getPlayer.
            baseVideoView.setModeListener(playListenerImpl);
            baseVideoView.setRecordTimeListener(playListenerImpl);
            baseVideoView.registerOnErrorEventListener(playListenerImpl);
            baseVideoView.registerOnPlayerEventListener(playListenerImpl);
            baseVideoView.setOnPreparedListener(playListenerImpl);
            baseVideoView.setOnCompletionListener(playListenerImpl);
            baseVideoView.setVideoViewListener(playListenerImpl);
            baseVideoView.setZoomScaleListener(playListenerImpl);

            // Local playback initialises with a hardware decoder and a plane render fed from a
            // SurfaceTexture; other players use the view's default initial().
            if (isLocal) {
                DecoderType decoderType = new DecoderType(DecoderType.Type.DECODER_HARD);
                RenderType RENDER = VideoRenderFactory.RENDER_PREVIEW_VIDEO_YUV.createPlane(DisplayMode.Plane);
                RENDER.setTextureSourceType(TextureSourceType.SurfaceTexture);
                baseVideoView.initial(RENDER, decoderType);
            } else {
                baseVideoView.initial();
            }
        }
    }
}
