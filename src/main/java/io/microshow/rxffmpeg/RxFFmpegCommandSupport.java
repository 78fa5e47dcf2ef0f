/*
 * Builds ffmpeg argument arrays for joining MP4 files, remuxing to MP4, fragmented MP4 or TS, and
 * applying a box blur. Each static method appends options to an RxFFmpegCommandList in ffmpeg
 * order, with input options before -i and the output path last, then returns build with the
 * overwrite flag. Only concatMP4 touches the file system: it writes the list file the concat
 * demuxer reads, and because it is static synchronized, calls take the class lock one at a time
 * while they share that one file name.
 */
package io.microshow.rxffmpeg;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

public class RxFFmpegCommandSupport {

    private final String TAG = RxFFmpegCommandSupport.class.getSimpleName();

    /**
     * 合并mp4
     * @param inputPathList 待合并列表
     * @param dir 存放合并列表文本文件的目录
     * @param outputFile 输出文件路径
     */
    synchronized public static String[] concatMP4(List<File> inputPathList,File dir, File outputFile, boolean isOverWrite) {
        // Every call reuses concatMP4.txt in dir; the delete result is only logged, since
        // FileWriter with append false truncates the file anyway.
        File textFile = new File(dir, "concatMP4.txt");
        boolean delete = textFile.delete();
        Log.i("TAG", "concatMP4: outputPath " + outputFile.toString() + " inputPathList " + inputPathList.toString() + " delete " + delete);
        BufferedWriter fileWriter = null;
        try {
            fileWriter = new BufferedWriter(new FileWriter(textFile, false));
            for (File path : inputPathList) {
                Log.i("TAG", "concatMP4:  path.getName()  " + path.getName());
                // The absolute path is written, so the concat demuxer finds each entry wherever it
                // sits, not only in dir. A name containing a single quote would break the quoting.
                fileWriter.write("file '" + path.getAbsolutePath() + "'");
                fileWriter.newLine();
            }
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            e.printStackTrace();

        }
        RxFFmpegCommandList mCmdList = new RxFFmpegCommandList();
        mCmdList.append("-f");
        mCmdList.append("concat");
        // -safe 0 lets the concat demuxer accept the absolute paths written into the list.
        mCmdList.append("-safe");
        mCmdList.append("0");
        mCmdList.append("-i");
        mCmdList.append(textFile.getAbsolutePath());
        // Audio is re-encoded to AAC while the video stream is copied without re-encoding;
        // g711Video2Mp4 uses the same stream handling on one input.
        mCmdList.append("-c:a");
        mCmdList.append("aac");
        mCmdList.append("-c:v");
        mCmdList.append("copy");
        mCmdList.append(outputFile.getAbsolutePath());
        return mCmdList.build(isOverWrite);
    }

    /**
     * g711视频合成mp4
     *
     * @param inputUrl  需要合成的g711文件
     * @param outputUrl 输出的mp4文件
     */
    public static String[] g711Video2Mp4(String inputUrl, String outputUrl, boolean overWrite) {
        RxFFmpegCommandList mCmdList = new RxFFmpegCommandList();
        mCmdList.append("-i");
        mCmdList.append(inputUrl);
        mCmdList.append("-c:a");
        mCmdList.append("aac");
        mCmdList.append("-c:v");
        mCmdList.append("copy");
        mCmdList.append(outputUrl);
        Log.e("TAG", " g711Video2Mp4: " + mCmdList.toString());
        return mCmdList.build(overWrite);
    }

    /**
     * 加模糊效果(boxblur)
     *
     * @param inputPath  输入
     * @param outputPath 输出
     * @param boxParam   参数
     */
    public static String[] getBoxblur(String inputPath, String outputPath, String boxParam, boolean overWrite) {
        RxFFmpegCommandList mCmdList = new RxFFmpegCommandList();
        mCmdList.append("-i");
        mCmdList.append(inputPath);
        mCmdList.append("-vf");
        // TextUtils.isEmpty is true for null and "", so either gives boxblur=5:1; otherwise the
        // parameter is inserted as given, e.g. "10:2" gives boxblur=10:2.
        mCmdList.append("boxblur=" + (TextUtils.isEmpty(boxParam) ? "5:1" : boxParam));
        // The filter forces the video to be re-encoded, and superfast trades compression for
        // encoding speed.
        mCmdList.append("-preset");
        mCmdList.append("superfast");
        mCmdList.append(outputPath);
        return mCmdList.build(overWrite);
    }
    /**
     * mp4 转fmp4
     */
    public static String[] mp42Fmp4(String inputUrl, String outUrl, boolean isOverWrite) {
        RxFFmpegCommandList mCmdList = new RxFFmpegCommandList();
        // -itsoffset is an input option, so it must come before -i; a value of 0 leaves the input
        // timestamps unshifted.
        mCmdList.append("-itsoffset");
        mCmdList.append("0");
        mCmdList.append("-i");
        mCmdList.append(inputUrl);
        mCmdList.append("-vcodec");
        mCmdList.append("copy");
        mCmdList.append("-acodec");
        mCmdList.append("aac");
        // -f mp4 forces the MP4 muxer whatever extension outUrl has.
        mCmdList.append("-f");
        mCmdList.append("mp4");
        // empty_moov writes the moov box first with no samples, and frag_keyframe starts a new
        // fragment at each keyframe; together they produce fragmented MP4.
        mCmdList.append("-movflags");
        mCmdList.append("frag_keyframe+empty_moov");
        mCmdList.append(outUrl);
        return mCmdList.build(isOverWrite);
    }

    /**
     * mp4 转ts
     */
    public static String[] mp42Ts(String inputUrl, String outUrl, boolean isOverWrite) {
        RxFFmpegCommandList mCmdList = new RxFFmpegCommandList();
        mCmdList.append("-i");
        mCmdList.append(inputUrl);
        mCmdList.append("-c:v");
        mCmdList.append("copy");
        mCmdList.append("-c:a");
        mCmdList.append("aac");
        // -hls_time is an HLS muxer option giving a 100-second segment length; with no -f, the
        // muxer is chosen from outUrl's extension.
        mCmdList.append("-hls_time");
        mCmdList.append("100");
        mCmdList.append(outUrl);
        return mCmdList.build(isOverWrite);
    }
}
