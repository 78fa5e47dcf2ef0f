/*
 * Wraps a native audio processing engine. A static initialiser calls nativeInit when the class
 * loads, and Build is the only way to get an instance: it creates the native object, pushes each
 * setting into it, then initialises it. Captured audio goes through ProcessStream and played audio
 * through AnalyzeReverseStream, both synchronized on the instance, so the capture and playback
 * threads never call into the same instance at once.
 */
package com.xiaomi.audioprocess;

public class AudioProcessJni {
    /**
     * Holds the settings with their defaults; setters return the builder for chaining, and nothing
     * reaches native code until build.
     */
    public static class Build {
        int sampleRate = 16000;
        int channels = 1;

        boolean enableHighPassFilter = true;

        boolean enableAec = true;
        RoutingMode aecRoutingMode = RoutingMode.kEarpiece;
        boolean aecEnableComfortNoise = true;

        boolean enableNoiseSuppression = true;
        Level noiseSuppressionLevel = Level.kModerate;

        boolean enableGainControl = true;
        Mode gainMode = Mode.kFixedDigital;
        /**
         * Integer gain settings are passed to native code unchanged.
         */
        int gainTargetLevelDbfs = 0;
        int gainCompressionGainDb = 90;
        boolean gainEnableLimiter = true;

        /**
         * Settings must be applied after create() and before initial().
         */
        public AudioProcessJni build() {
            // Each call creates a separate native instance, and each one needs its own release.
            AudioProcessJni audioProcessJni = new AudioProcessJni();
            // create comes first and initial last, with every setting applied between them; their
            // int results are ignored.
            audioProcessJni.create();

            audioProcessJni.setSampleRate(sampleRate);
            audioProcessJni.setChannels(channels);
            audioProcessJni.enableHighPassFilter(enableHighPassFilter);
            audioProcessJni.enableAec(enableAec);
            audioProcessJni.aecEnableComfortNoise(aecEnableComfortNoise);
            audioProcessJni.setAecRoutingMode(aecRoutingMode.ordinal());
            audioProcessJni.enableNoiseSuppression(enableNoiseSuppression);
            audioProcessJni.setNoiseSuppressionLevel(noiseSuppressionLevel.ordinal());
            audioProcessJni.enableGainControl(enableGainControl);
            audioProcessJni.setGainMode(gainMode.ordinal());
            audioProcessJni.setGainTargetLevelDbfs(gainTargetLevelDbfs);
            audioProcessJni.setGainCompressionGainDb(gainCompressionGainDb);
            audioProcessJni.gainEnableLimiter(gainEnableLimiter);

            audioProcessJni.initial();
            return audioProcessJni;
        }

        public RoutingMode getAecRoutingMode() {
            return aecRoutingMode;
        }

        public int getChannels() {
            return channels;
        }

        public int getGainCompressionGainDb() {
            return gainCompressionGainDb;
        }

        public Mode getGainMode() {
            return gainMode;
        }

        public int getGainTargetLevelDbfs() {
            return gainTargetLevelDbfs;
        }

        public Level getNoiseSuppressionLevel() {
            return noiseSuppressionLevel;
        }

        public int getSampleRate() {
            return sampleRate;
        }

        public boolean isAecEnableComfortNoise() {
            return aecEnableComfortNoise;
        }

        public boolean isEnableAec() {
            return enableAec;
        }

        public boolean isEnableGainControl() {
            return enableGainControl;
        }

        public boolean isEnableHighPassFilter() {
            return enableHighPassFilter;
        }

        public boolean isEnableNoiseSuppression() {
            return enableNoiseSuppression;
        }

        public boolean isGainEnableLimiter() {
            return gainEnableLimiter;
        }

        public Build setAecEnableComfortNoise(boolean aecEnableComfortNoise) {
            this.aecEnableComfortNoise = aecEnableComfortNoise;
            return this;
        }

        public Build setAecRoutingMode(RoutingMode aecRoutingMode) {
            this.aecRoutingMode = aecRoutingMode;
            return this;
        }

        public Build setChannels(int channels) {
            this.channels = channels;
            return this;
        }

        public Build setEnableAec(boolean enableAec) {
            this.enableAec = enableAec;
            return this;
        }

        public Build setEnableGainControl(boolean enableGainControl) {
            this.enableGainControl = enableGainControl;
            return this;
        }

        public Build setEnableHighPassFilter(boolean enableHighPassFilter) {
            this.enableHighPassFilter = enableHighPassFilter;
            return this;
        }

        public Build setEnableNoiseSuppression(boolean enableNoiseSuppression) {
            this.enableNoiseSuppression = enableNoiseSuppression;
            return this;
        }

        public Build setGainCompressionGainDb(int gainCompressionGainDb) {
            this.gainCompressionGainDb = gainCompressionGainDb;
            return this;
        }

        public Build setGainEnableLimiter(boolean gainEnableLimiter) {
            this.gainEnableLimiter = gainEnableLimiter;
            return this;
        }

        public Build setGainMode(Mode gainMode) {
            this.gainMode = gainMode;
            return this;
        }

        public Build setGainTargetLevelDbfs(int gainTargetLevelDbfs) {
            this.gainTargetLevelDbfs = gainTargetLevelDbfs;
            return this;
        }

        public Build setNoiseSuppressionLevel(Level noiseSuppressionLevel) {
            this.noiseSuppressionLevel = noiseSuppressionLevel;
            return this;
        }

        public Build setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }
    }

    static {
        // Runs once, when the class is first initialised, before any instance can be built.
        nativeInit();
    }

    /**
     * Enum settings are sent as ordinals, so reordering constants in Level, Mode or RoutingMode
     * changes the values native code receives; the defaults kModerate, kFixedDigital and kEarpiece
     * send 1, 2 and 1.
     */
    enum Level {
        kLow,
        kModerate,
        kHigh,
        kVeryHigh
    }

    enum Mode {
        kAdaptiveAnalog,
        kAdaptiveDigital,
        kFixedDigital
    }

    enum RoutingMode {
        kQuietEarpieceOrHeadset,
        kEarpiece,
        kLoudEarpiece,
        kSpeakerphone,
        kLoudSpeakerphone
    }

    private int handle;

    /**
     * Private, so instances come only from Build.build.
     */
    private AudioProcessJni() {
    }

    private native void aecEnableComfortNoise(boolean flag);

    private native int create();

    private native void enableAec(boolean flag);

    private native void enableGainControl(boolean flag);

    private native void enableHighPassFilter(boolean flag);

    private native void enableNoiseSuppression(boolean flag);

    private native void gainEnableLimiter(boolean flag);

    private native int initial();

    private static native void nativeInit();

    /**
     * Static, so it can be called without a built instance.
     */
    public static native void processAudioVolume(byte[] audioFrame, int size, float coeff);

    private native void setAecRoutingMode(int mode);

    private native void setChannels(int channels);

    private native void setGainCompressionGainDb(int db);

    private native void setGainMode(int mode);

    private native void setGainTargetLevelDbfs(int level);

    private native void setNoiseSuppressionLevel(int level);

    private native void setSampleRate(int sampleRate);

    /**
     * Takes a played block with its length in 16-bit samples and the playback rate.
     */
    public synchronized native int AnalyzeReverseStream(byte[] audioFrame, int size, int sampleRate);

    /**
     * Takes a captured frame, its length in samples, the capture rate and the delay set through
     * setDelayTime.
     */
    public synchronized native int ProcessStream(byte[] audioFrame, int size, int sampleRate, int delay);

    /**
     * AudioProcess calls this from releaseEffects and then drops its reference.
     */
    public native void release();
}
