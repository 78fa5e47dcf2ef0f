/*
 * Entry point that binds an edit overlay to an Activity or a ViewGroup. A process-wide default
 * instance is created lazily. Builder.commit replaces the default instance's Builder, while build
 * returns a separate instance that keeps its own Builder. bind picks the first matching attach
 * strategy from the Builder's list, lets it add an EditLayout to the host, and wraps that layout
 * in a MenuService that loads the Builder's item views.
 */
package com.telvelia.attach.core;

import androidx.annotation.NonNull;

import com.telvelia.attach.ImiAttachUtil;
import com.telvelia.attach.attach.ActivityAttach;
import com.telvelia.attach.attach.IAttach;
import com.telvelia.attach.attach.ViewAttach;
import com.telvelia.attach.item.ItemView;

import java.util.ArrayList;
import java.util.List;

public class ImiMenu {

    private Builder builder;

    /**
     * volatile makes the double-checked locking in getDefault publish a fully constructed instance
     * to other threads.
     */
    private static volatile ImiMenu imiMenu;

    public static ImiMenu getDefault() {
        if (imiMenu == null) {
            synchronized (ImiMenu.class) {
                if (imiMenu == null) {
                    imiMenu = new ImiMenu();
                }
            }
        }
        return imiMenu;
    }

    /**
     * Returns a fresh Builder: call commit to make it the default, or build to get an independent
     * ImiMenu.
     */
    public static Builder beginBuilder() {
        return new Builder();
    }

    private ImiMenu() {
        builder = new Builder();
    }

    private ImiMenu(Builder builder) {
        this.builder = builder;
    }

    private void setBuilder(@NonNull Builder builder) {
        this.builder = builder;
    }

    public <T> MenuService bind(Object object) {
        return bind(object, null);
    }

    public <T> MenuService bind(Object object, ItemView.onRootClickListener onRootClickListener) {
        // Throws IllegalArgumentException when no strategy accepts the object, for example a View
        // that is not a ViewGroup.
        IAttach iAttach = ImiAttachUtil.getTargetContext(object, builder.getTargetContextList());
        EditLayout editLayout = iAttach.replaceView(object, onRootClickListener);
        // Each call adds another EditLayout to the host, and the same Builder object is passed, so
        // item views added to it before a later bind are included in that bind.
        return new MenuService(editLayout, builder);
    }

    public static class Builder {

        /**
         * Item views in the order they were added; MenuService registers each one with the
         * EditLayout during bind.
         */
        private final List<ItemView> itemViews = new ArrayList<>();

        /**
         * 默认回调
         */
        private Class<? extends ItemView> defaultCallback;

        private final List<IAttach> targetContextList;

        /**
         * Activity is checked before ViewGroup; a custom strategy added later only matches
         * objects neither default accepts.
         */
        public Builder() {
            targetContextList = new ArrayList<>();
            targetContextList.add(new ActivityAttach());
            targetContextList.add(new ViewAttach());
        }

        List<ItemView> getItemViews() {
            return itemViews;
        }

        public Builder addItemView(@NonNull ItemView itemView) {
            itemViews.add(itemView);
            return this;
        }

        public Builder addItemViews(@NonNull List<ItemView> itemViewList) {
            itemViews.addAll(itemViewList);
            return this;
        }


        public Builder setDefaultCallback(@NonNull Class<? extends ItemView> defaultCallback) {
            this.defaultCallback = defaultCallback;
            return this;
        }

        public Builder addTargetContext(IAttach iAttach) {
            targetContextList.add(iAttach);
            return this;
        }

        public List<IAttach> getTargetContextList() {
            return targetContextList;
        }

        public ImiMenu build() {
            return new ImiMenu(this);
        }


        /**
         * Only binds made after this call use this Builder, because each MenuService reads the
         * Builder only during construction.
         */
        public void commit() {
            ImiMenu.getDefault().setBuilder(this);
        }

    }


}
