/*
 * Keeps one shared set of language-change listeners and forwards each new language string to them;
 * the language itself is not stored, so a listener registered later hears only later changes.
 */
package com.veldevan.language;

import android.annotation.SuppressLint;

import com.veldevan.language.callback.ILanguageChangeListener;

import java.util.HashSet;

/***
 * function:语言管理类
 ***/
public class ILLanguageManager {

    /**
     * Created lazily on the first registration and null until then; the code offers no way to
     * remove a listener.
     */
    private HashSet<ILanguageChangeListener> mLanguageChangeListeners;

    /**
     * 单例
     */
    public static ILLanguageManager getInstance() {
        return ILLanguageManager.SingletonHolder.singleInstance;
    }

    /**
     * 更新语言
     */
    public void setLanguage(String language) {
        // With no listener ever registered, the call does nothing.
        if (mLanguageChangeListeners == null) {
            return;
        }
        for (ILanguageChangeListener listener : mLanguageChangeListeners) {
            if (listener != null) {
                listener.onLanguageChange(language);
            }
        }
    }

    /**
     * 添加语言监听器
     */
    public void setLanguageChangeListener(ILanguageChangeListener listener) {
        if (mLanguageChangeListeners == null) {
            mLanguageChangeListeners = new HashSet<>();
        }
        // A HashSet ignores a listener that is already present, so registering the same one twice
        // still gives one callback per change.
        mLanguageChangeListeners.add(listener);
    }

    private ILLanguageManager() {

    }

    private static class SingletonHolder {

        @SuppressLint("StaticFieldLeak")
        public final static ILLanguageManager singleInstance = new ILLanguageManager();
    }

}
