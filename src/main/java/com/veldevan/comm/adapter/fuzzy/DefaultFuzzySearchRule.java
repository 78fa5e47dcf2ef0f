/*
 * Matches a keyword, ignoring case, against the source key and otherwise against the initials of
 * the fuzzy key strings joined together.
 */
package com.veldevan.comm.adapter.fuzzy;

import android.text.TextUtils;

import java.util.List;

public class DefaultFuzzySearchRule implements IFuzzySearchRule {
    @Override
    public boolean accept(CharSequence keyword, String sourceKey, List<String> fuzzyInitialKey) {
        if (sourceKey != null && sourceKey.toLowerCase().contains(keyword.toString().toLowerCase()))
            return true;

        // For example ["zhang", "san"] gives "zs", so "ZS" matches; empty strings are skipped.
        if (fuzzyInitialKey != null && !fuzzyInitialKey.isEmpty()) {
            StringBuilder temp = null;
            for (String str : fuzzyInitialKey) {
                if (TextUtils.isEmpty(str))
                    continue;
                if (temp == null)
                    temp = new StringBuilder(str.substring(0, 1));
                else
                    temp.append(str.substring(0, 1));
            }
            // If every entry is empty there are no initials and the result is false.
            return temp != null && temp.toString().toLowerCase().contains(keyword.toString().toLowerCase());
        }
        return false;
    }
}
