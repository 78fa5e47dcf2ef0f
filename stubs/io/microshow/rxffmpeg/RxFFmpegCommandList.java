/*
 * Stand-in for RxFFmpeg's command list (io.microshow.rxffmpeg): collects the arguments of one
 * ffmpeg command line.
 */
package io.microshow.rxffmpeg;

import java.util.ArrayList;
import java.util.List;

public class RxFFmpegCommandList {
    private final List<String> args = new ArrayList<>();

    public RxFFmpegCommandList append(String arg) {
        args.add(arg);
        return this;
    }

    /**
     * The whole command line, starting with "ffmpeg"; "-y" (overwrite the output) follows when
     * asked for.
     */
    public String[] build(boolean isOverWrite) {
        List<String> cmd = new ArrayList<>();
        cmd.add("ffmpeg");
        if (isOverWrite) {
            cmd.add("-y");
        }
        cmd.addAll(args);
        return cmd.toArray(new String[0]);
    }

    @Override
    public String toString() {
        return String.join(" ", build(false));
    }
}
