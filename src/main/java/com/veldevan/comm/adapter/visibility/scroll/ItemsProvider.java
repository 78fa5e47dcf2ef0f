/*
 * Exposes the candidate rows by position, together with their count, to the code that picks the
 * active row.
 */
package com.veldevan.comm.adapter.visibility.scroll;

import com.veldevan.comm.adapter.visibility.items.ListItem;

/**
 * Gives the rows of a list that take part in choosing the active row.
 */
public interface ItemsProvider {

    ListItem getListItem(int position);

    int listItemSize();
}
