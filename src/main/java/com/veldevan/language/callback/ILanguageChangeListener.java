/*
 * Callback contract through which language changes reach registered listeners.
 */
package com.veldevan.language.callback;

public interface ILanguageChangeListener{

    /**
     * 语言更新后会回调到该方法
     */
    void onLanguageChange(String language);
}
