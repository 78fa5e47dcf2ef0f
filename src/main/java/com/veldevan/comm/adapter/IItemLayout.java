package com.veldevan.comm.adapter;

import com.veldevan.common.model.DeviceInfo;

import java.util.Map;

/**
 * 子布局
 */
public interface IItemLayout {
    /**
     * 返回子布局id
     * @return 子布局id
     */
    int getLayout();


    /**
     * 进行个性化的转换
     * holder : 子View holder
     * item : 数据
     * position : 位置
     * isMultiSelectMode : 是否选择状态
     */
    void convert(BaseRecyclerHolder holder, DeviceInfo item, int position, boolean isMultiSelectMode);

    /**
     * 以下函数可以更新“子布局”的内容!
     */
    void updateOption(Map<String, Object> options);
}
