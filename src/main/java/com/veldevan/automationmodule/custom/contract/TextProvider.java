package com.veldevan.automationmodule.custom.contract;

/**
 * 条件转换 String 接口
 *
 */
public interface TextProvider {

    /**
     * Provide text .
     * @return String
     */
    String provideText();
}
