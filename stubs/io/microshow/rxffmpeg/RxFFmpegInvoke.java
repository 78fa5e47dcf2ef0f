/*
 * Stand-in for RxFFmpeg's invoker (io.microshow.rxffmpeg.RxFFmpegInvoke), whose ffmpeg engine is a
 * native library that cannot load on the JVM. This plain stand-in runs the stream-copy commands
 * the app builds by copying bytes: "-f concat -i list out" joins the files the list names (read
 * relative to the list's folder), "-i in ... out" copies the input to the output. Inputs that are
 * missing, or an output that exists without "-y", end in onError.
 */
package io.microshow.rxffmpeg;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RxFFmpegInvoke {
    private static volatile RxFFmpegInvoke instance;

    public interface IFFmpegListener {
        void onFinish();

        void onProgress(int progress, long progressTime);

        void onCancel();

        void onError(String message);
    }

    public static RxFFmpegInvoke getInstance() {
        if (instance == null) {
            synchronized (RxFFmpegInvoke.class) {
                if (instance == null) {
                    instance = new RxFFmpegInvoke();
                }
            }
        }
        return instance;
    }

    /**
     * Runs the command on the calling thread; the listener hears the outcome before this returns.
     *
     * @return 0 on success, 1 on failure
     */
    public synchronized int runCommand(String[] command, IFFmpegListener listener) {
        try {
            execute(command, listener);
        } catch (IOException | IllegalArgumentException e) {
            if (listener != null) {
                listener.onError(e.getMessage());
            }
            return 1;
        }
        if (listener != null) {
            listener.onFinish();
        }
        return 0;
    }

    public void runCommandAsync(String[] command, IFFmpegListener listener) {
        Thread thread = new Thread(() -> runCommand(command, listener), "RxFFmpegInvoke");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Unlike RxFFmpeg, which hands the command to native ffmpeg, this only copies bytes. Every
     * option other than -f concat, -i, -y and the last argument (taken as the output) is ignored,
     * so codec or filter options change nothing.
     */
    private void execute(String[] command, IFFmpegListener listener) throws IOException {
        List<String> args = new ArrayList<>(Arrays.asList(command));
        if (!args.isEmpty() && "ffmpeg".equals(args.get(0))) {
            args.remove(0);
        }
        boolean overwrite = args.remove("-y");
        int inputIndex = args.indexOf("-i");
        if (inputIndex < 0 || inputIndex + 1 >= args.size() || args.size() < inputIndex + 3) {
            throw new IllegalArgumentException("no input or output in " + Arrays.toString(command));
        }
        File input = new File(args.get(inputIndex + 1));
        File output = new File(args.get(args.size() - 1));
        boolean concat = inputIndex >= 2 && "-f".equals(args.get(inputIndex - 2))
                && "concat".equals(args.get(inputIndex - 1))
                || args.indexOf("concat") >= 0 && args.indexOf("concat") < inputIndex;
        if (output.exists() && !overwrite) {
            throw new IllegalArgumentException(output + " exists");
        }
        List<File> inputs = concat ? readConcatList(input) : Arrays.asList(input);
        for (File file : inputs) {
            if (!file.isFile()) {
                throw new IllegalArgumentException(file + ": No such file or directory");
            }
        }
        File parent = output.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        byte[] buffer = new byte[8192];
        int done = 0;
        try (OutputStream out = new FileOutputStream(output)) {
            for (File file : inputs) {
                try (InputStream in = new FileInputStream(file)) {
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                }
                done++;
                if (listener != null) {
                    // Progress is the share of input files copied, so 3 files give 33, 66 and 100,
                    // and progressTime is always 0. No path here calls onCancel.
                    listener.onProgress(done * 100 / inputs.size(), 0);
                }
            }
        }
    }

    private List<File> readConcatList(File list) throws IOException {
        if (!list.isFile()) {
            throw new IllegalArgumentException(list + ": No such file or directory");
        }
        List<File> files = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(list))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.startsWith("file ")) {
                    continue;
                }
                String name = line.substring(5).trim();
                // Only one pair of outer single quotes is stripped; ffmpeg's escapes and the
                // list's other directives are not handled.
                if (name.startsWith("'") && name.endsWith("'") && name.length() >= 2) {
                    name = name.substring(1, name.length() - 1);
                }
                File file = new File(name);
                files.add(file.isAbsolute() ? file : new File(list.getParentFile(), name));
            }
        }
        return files;
    }
}
