/*
 * Builds a FuzzySearchBaseAdapter over three items and runs its Filter with several keywords.
 * After each run it checks the shown list, the full list and the item count. Items supply a
 * display name and a list of words, and the adapter matches a keyword against either the name or
 * the initials of the words. Filtering runs asynchronously, so each keyword waits for the filter
 * listener before any assertion.
 */
package com.veldevan.comm.adapter.fuzzy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;

import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.imihome.TheProgram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The search box of the country and device lists: typing narrows the shown list by name or by
 * initials, clearing it shows all again, and the full list stays whole.
 */
@RunWith(RobolectricTestRunner.class)
public class FuzzySearchBaseAdapterTest {

    /**
     * The source key is the display name used for substring matches. The fuzzy key is the word
     * list, whose first letters are matched for initials.
     */
    static class Item implements IFuzzySearchItem {
        final String name;
        final List<String> words;

        Item(String name, String... words) {
            this.name = name;
            this.words = Arrays.asList(words);
        }

        @Override
        public String getSourceKey() {
            return name;
        }

        @Override
        public List<String> getFuzzyKey() {
            return words;
        }
    }

    /**
     * The view holders are empty because the test checks only the adapter's lists and count, never
     * its rows.
     */
    static class Adapter extends FuzzySearchBaseAdapter<Item, RecyclerView.ViewHolder> {
        Adapter(List<Item> items) {
            super(null, items);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }
    }

    /**
     * Filter does its work off the calling thread and then publishes the result. The listener
     * flips the flag once publishing is done, and the test waits for that flag.
     */
    private static void filter(Adapter adapter, String keyword) {
        AtomicBoolean done = new AtomicBoolean();
        adapter.getFilter().filter(keyword, (Filter.FilterListener) count -> done.set(true));
        TheProgram.waitUntil("the filter's result for '" + keyword + "'", done::get);
    }

    @Test
    public void keywordNarrowsShownListByNameOrInitialsAndClearingRestoresIt() throws Exception {
        Item hk = new Item("Hong Kong", "hong", "kong");
        Item de = new Item("Germany", "germany");
        Item nz = new Item("New Zealand", "new", "zealand");
        List<Item> all = new ArrayList<>(Arrays.asList(hk, de, nz));
        Adapter adapter = new Adapter(all);

        // "MAN" matches "Germany" only, so matching ignores case. Neither Hong Kong's nor New
        // Zealand's name or words contain it.
        filter(adapter, "MAN");
        assertEquals(Arrays.asList(de), adapter.getDataList());
        // After filtering, the shown list, mDataList and filterList are one and the same object.
        assertSame(adapter.dataList, adapter.mDataList);
        assertSame(adapter.dataList, adapter.filterList);
        assertEquals(1, adapter.getItemCount());

        // "nz" is the initials of "new" and "zealand", so it matches New Zealand although its name
        // does not contain "nz".
        filter(adapter, "nz");
        assertEquals(Arrays.asList(nz), adapter.getDataList());
        // The full list keeps all three items in their original order, whatever the filter showed.
        assertEquals(Arrays.asList(hk, de, nz), adapter.getBackDataList());

        // An empty keyword shows everything again.
        filter(adapter, "");
        assertEquals(3, adapter.getItemCount());
        // With no keyword, the shown list is the full list itself, not a copy.
        assertSame(adapter.getBackDataList(), adapter.mDataList);
    }
}
