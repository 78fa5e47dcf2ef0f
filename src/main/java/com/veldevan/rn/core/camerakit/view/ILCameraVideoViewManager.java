/*
 * A React Native view manager for the camera video view. It extends the base video view manager
 * with three commands (start talk, stop talk and voice type) and an intercom-mode option.
 * setDataSource finds the device by "did", falling back to the runtime manager's device. For a
 * "live" player class it attaches a CameraPlayerProxy to a view that has no player yet, and picks
 * the decoder from the device's local-connect flag. It then builds a Bundle with the device info
 * and audio parameters. Those parameters come either from an explicit index in the data source or
 * from the device's intercom sample-rate and stream-type properties. Dropped views are destroyed.
 */
package com.veldevan.rn.core.camerakit.view;

import android.os.Bundle;

import app.rn.runtime.RnRuntimeManager;
import rn.camera.view.ReactCommCameraVideoView;

import com.veldevan.audio.AudioParams;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.common.utils.ILBundlePool;
import com.veldevan.decoder.bean.DecoderType;
import com.veldevan.decoder.bean.RenderType;
import com.veldevan.decoder.utils.VideoRenderFactory;
import com.veldevan.iot.ILIotKit;
import com.veldevan.iot.manager.properties.DevicePropertiesManager;
import com.veldevan.media.player.CameraPlayerProxy;
import com.veldevan.media.player.ICameraPlayer;
import com.veldevan.media.player.IPlayer;
import com.veldevan.media.player.videoview.BaseCameraVideoView;
import com.veldevan.media.player.videoview.BaseVideoView;
import com.veldevan.media.videoviewImpl.CommCameraVideoView;
import com.veldevan.vrlib.DisplayMode;
import com.veldevan.vrlib.TextureSourceType;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.fentaria.loglib.Ilog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ILCameraVideoViewManager extends ILVideoViewManager {

    public static final String TAG = "RTCIMICameraVideoView";

    /**
     * This is the view name that getName returns, which is the name the JS side uses for this
     * component.
     */
    public static final String REACT_CLASS = "RTCIMICameraVideoView";

    /**
     * This key is read from the option config, and its value is passed to the view under option id
     * 100.
     */
    public static final String IntercomModeKey = "IntercomModeKey";


    // 监听端配置的对讲采样率
    public static final String IntercomAudioSample = "IntercomAudioSample";
    // 监听端配置的音频类型
    public static final String IntercomAudioStreamType = "IntercomAudioStreamType";

    /**
     * The annotation only holds constants. dispatchCommandsMap pairs each command name with the id
     * of the same meaning in CommandId.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CommandName {
        String START_SPEAK_COMMAND = "startSpeak";
        String STOP_SPEAK_COMMAND = "stopSpeak";
        String VOICE_TYPE_COMMAND = "voiceType";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface CommandId {
        /**
         * The stop id is the negative of the start id.
         */
        int SPEAK_START = 201;
        int SPEAK_STOP = -201;
        int VOICE_TYPE = 202;
    }

    @Override
    public void dispatchCommandsMap(Map<String, Integer> commandMap) {
        // The base class registers its commands first, and the names below are then added to the
        // same map, replacing any base entry with the same name.
        super.dispatchCommandsMap(commandMap);
        commandMap.put(CommandName.START_SPEAK_COMMAND, CommandId.SPEAK_START);
        commandMap.put(CommandName.STOP_SPEAK_COMMAND, CommandId.SPEAK_STOP);
        commandMap.put(CommandName.VOICE_TYPE_COMMAND, CommandId.VOICE_TYPE);

    }

    @Override
    public void dispatchExportedCustomDirectEventTypeConstants(MapBuilder.Builder<String, Object> builder) {
        super.dispatchExportedCustomDirectEventTypeConstants(builder);
    }

    @Override
    public boolean dispatchReceiveCommand(@Nonnull BaseVideoView view, int commandId, @Nullable ReadableArray args) {
        // The view is cast to BaseCameraVideoView for every command handled here, and any other
        // view type would throw ClassCastException. Unknown ids return false.
        switch (commandId) {
            case CommandId.SPEAK_START:
                ((BaseCameraVideoView) view).startSpeak();
                return true;
            case CommandId.SPEAK_STOP:
                ((BaseCameraVideoView) view).stopSpeak();
                return true;
            case CommandId.VOICE_TYPE:
                Ilog.e(TAG, "commandId=" + commandId + "  args= " + args);
                int type = 0;
                if (args != null && args.size() > 0) {
                    // The voice type arrives as a number or a string in the first argument; a string is
                    // parsed, and a non-numeric value throws NumberFormatException. With no arguments
                    // the type stays 0.
                    type = args.getType(0) == ReadableType.Number ? args.getInt(0) : Integer.parseInt(args.getString(0));
                }
                ((BaseCameraVideoView) view).setVoiceChangeType(type);
                return true;
            default:
                return false;
        }
    }

    @Override
    public void option(BaseVideoView videoView, ReadableMap config) {
        // The base options are applied first. The intercom mode then goes to the view in a pooled
        // Bundle under option id 100.
        super.option(videoView, config);
        String IntercomMode = config.getString(IntercomModeKey);
        Bundle bundle = ILBundlePool.obtain();
        bundle.putSerializable("intercom_mode_params", IntercomMode);
        videoView.option(100, bundle);
    }

    /**
     * Left empty, so the player prop has no effect here; setDataSource attaches the player
     * instead.
     */
    @Override
    public void setPlayer(BaseVideoView view, String player) {
    }


    @Deprecated
    private void setCameraPlayProxy(BaseVideoView view, ICameraPlayer player, boolean enableEncrypt, boolean fromIntranet) {
        // Runs only when the view has no player yet. One PlayerEventListener handles every
        // listener role, including mode, record time, errors, player events, prepared, view and
        // zoom.
        if (view.getPlayer() == null) {
            ((CommCameraVideoView) view).setCameraPlayProxy(player);
            PlayerEventListener eventListener = new PlayerEventListener(view);
            view.setModeListener(eventListener);
            view.setRecordTimeListener(eventListener);
            view.registerOnErrorEventListener(eventListener);
            view.registerOnPlayerEventListener(eventListener);
            view.setOnPreparedListener(eventListener);
            view.setVideoViewListener(eventListener);
            view.setZoomScaleListener(eventListener);
            if (fromIntranet) {
                // 只有局域网才会走到硬解，所有的硬解都是局域网
                DecoderType type = new DecoderType(DecoderType.Type.DECODER_HARD);
                RenderType renderType = VideoRenderFactory.RENDER_PREVIEW_VIDEO_YUV.createPlane(DisplayMode.Plane);
                renderType.setTextureSourceType(TextureSourceType.SurfaceTexture);
                view.initial(renderType, type);
            } else {
                view.initial();
            }
        }
    }


    /**
     * The base data source is applied first. The steps below need a "did" and a resolvable
     * DeviceInfo, and return quietly without either.
     */
    @Override
    public void setDataSource(BaseVideoView view, ReadableMap dataSource) {
        super.setDataSource(view, dataSource);

        if (dataSource.isNull("did")) {
            Ilog.e(TAG, "setDataSource  DATA_SOURCE_DID" + " == null ");
            return;
        }

        String did = dataSource.getString("did");
        DeviceInfo deviceInfo = ILIotKit.getDeviceManager().getDev(did);
        // When the device manager does not know the did, the runtime manager's current device is
        // used instead.
        if (deviceInfo == null) {
            deviceInfo = RnRuntimeManager.getInstance().getDeviceInfo2();
        }

        if (deviceInfo == null) {
            return;
        }
        Bundle bundle = ILBundlePool.obtain();

        String playClass = dataSource.getString("playerClass");

        // Only the "live" player class gets a proxy. The device's local-connect flag becomes
        // fromIntranet, which selects hardware decoding.
        if ("live".equals(playClass)) {
            if (view.getPlayer() == null) {
                setCameraPlayProxy(view, new CameraPlayerProxy(deviceInfo), false,
                        deviceInfo.getIsLocalConnect());
            }
        }


        bundle.putParcelable("bundle_key_device_info", deviceInfo);

        // The special-call flag is added only when the key is present, so an absent key leaves it
        // unset rather than false.
        if (dataSource.hasKey("isSpecialCallChannel")) {
            bundle.putBoolean("bundle_key_call_channal_is_special", dataSource.getBoolean("isSpecialCallChannel"));
        }
        view.setDataSource(bundle);


        // 获取监听端属性
        int audioSample = DevicePropertiesManager.getInstance().getDeviceProperties(did).getIntProperty(IntercomAudioSample, -1);
        // Both audioSample above and audioStreamType here default to -1 when the property is
        // missing. -1 matches none of the sample or stream-type constants, so no audio_params is
        // added from device properties.
        int audioStreamType = DevicePropertiesManager.getInstance().getDeviceProperties(did).getIntProperty(IntercomAudioStreamType, -1);

        AudioParams audioParams = null;


        //  根据监听端的参数调整音频播放的播放的参数
        if (dataSource.hasKey("audioParams")) {
            // Any JS "audioParams" key takes precedence over device properties, even when its
            // index is unknown. Only indexes 1 to 4 map to a value.
            int audioIndex = dataSource.getInt("audioParams");
            switch (audioIndex) {
                case AudioParamIndex.AUDIO_PARAM_16K_G711A:
                    audioParams = AudioParams.AUDIO_PARAM_MONO_16K_G711A;
                    break;
                case AudioParamIndex.AUDIO_PARAM_8K_G711A:
                    audioParams = AudioParams.AUDIO_PARAM_MONO_8K_G711A;
                    break;
                case AudioParamIndex.AUDIO_PARAM_16K_AAC_LC:
                    audioParams = AudioParams.AUDIO_PARAM_MONO_16K_AAC_LC;
                    break;
                case AudioParamIndex.AUDIO_PARAM_8K_AAC_LC:
                    audioParams = AudioParams.AUDIO_PARAM_MONO_8K_AAC_LC;
                    break;
            }

            // Any index outside 1 to 4 leaves audioParams null, so nothing is stored.
            if (audioIndex > 0 && audioParams != null) {
                bundle.putSerializable("audio_params", audioParams);
            }
        } else if (audioSample == AUDIO_SAMPLE_16K) {
            // Example: sample 1 (16K) with stream type 0 (G711) stores 16K G711A. A stream type
            // other than 0 or 1 stores nothing.
            if (audioStreamType == AUDIO_STREAM_TYPE_G711) {
                bundle.putSerializable("audio_params", AudioParams.AUDIO_PARAM_MONO_16K_G711A);
            } else if (audioStreamType == AUDIO_STREAM_TYPE_AAC) {
                bundle.putSerializable("audio_params", AudioParams.AUDIO_PARAM_MONO_16K_AAC_LC);
            }
        } else if (audioSample == AUDIO_SAMPLE_8K) {
            // The 8K branch maps stream types the same way as the 16K one.
            if (audioStreamType == AUDIO_STREAM_TYPE_G711) {
                bundle.putSerializable("audio_params", AudioParams.AUDIO_PARAM_MONO_8K_G711A);
            } else if (audioStreamType == AUDIO_STREAM_TYPE_AAC) {
                bundle.putSerializable("audio_params", AudioParams.AUDIO_PARAM_MONO_8K_AAC_LC);
            }
        } else {
            Ilog.e(getName(), " Params audioSample default");
        }

        // This is the same Bundle instance passed to setDataSource above, now also holding any
        // audio_params. It is sent even when no audio parameters were chosen.
        view.option(IPlayer.OPT_AV_FORMAT_KEY, bundle);
    }

    @Override
    public void onDropViewInstance(BaseVideoView view) {
        Ilog.d(getName(), " RTCIMIVideoView onDropViewInstance :BaseVideoView " + view);
        // The view is destroyed directly when React drops it.
        view.destroy();
    }

    @Nonnull
    @Override
    public ReactCommCameraVideoView createViewInstance(@Nonnull ThemedReactContext reactContext) {
        // The view is built on the current Activity, and requireNonNull throws when no Activity is
        // attached.
        ReactCommCameraVideoView cameraVideoView = new ReactCommCameraVideoView(Objects.requireNonNull(reactContext.getCurrentActivity()));
        cameraVideoView.reactContext = reactContext;
        return cameraVideoView;
    }

    @Nonnull
    @Override
    public String getName() {
        return REACT_CLASS;
    }

    /**
     * These are the index values JS may send as dataSource.audioParams.
     */
    public interface AudioParamIndex {
        int AUDIO_PARAM_16K_G711A = 1;
        int AUDIO_PARAM_8K_G711A = 2;
        int AUDIO_PARAM_16K_AAC_LC = 3;
        int AUDIO_PARAM_8K_AAC_LC = 4;
    }

    /**
     * These are the values of the device's IntercomAudioSample property.
     */
    public static final int AUDIO_SAMPLE_8K = 0;
    public static final int AUDIO_SAMPLE_16K = 1;

    /**
     * These are the values of the device's IntercomAudioStreamType property.
     */
    public static final int AUDIO_STREAM_TYPE_G711 = 0;
    public static final int AUDIO_STREAM_TYPE_AAC = 1;


}
