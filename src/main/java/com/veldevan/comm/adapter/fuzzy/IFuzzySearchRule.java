/*
 * Decides whether a keyword matches an item's source or fuzzy keys.
 */
package com.veldevan.comm.adapter.fuzzy;

import java.util.List;

public interface IFuzzySearchRule {
    boolean accept(CharSequence keyword, String sourceKey, List<String> fuzzyKey);
}
