package zalritec.core;

import android.content.Context;

/**
 * 扫码插件接口
 */
public interface IScanPlugin {

    /**
     * 是否需要处理识别码
     *
     * @param codeContent 识别码内容
     */
    boolean executePlugin(Context context, String codeContent);

    /**
     * 拦截处理识别码
     *
     * @param codeContent 识别码内容
     */
    void dealCode(Context context, String codeContent);
}
