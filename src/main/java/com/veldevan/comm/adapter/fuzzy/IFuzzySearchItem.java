/*
 * Exposes an item's source key and its fuzzy key strings for searching.
 */
package com.veldevan.comm.adapter.fuzzy;

import java.util.List;

public interface IFuzzySearchItem {
    String getSourceKey();

    List<String> getFuzzyKey();
}
