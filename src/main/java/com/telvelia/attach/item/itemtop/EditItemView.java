/*
 * Builds a menu item view that inflates a fixed row layout and fills its icon and text from values
 * gathered by the nested Builder. The Builder starts the image and style resources at -1, build()
 * copies its fields into a new item, and onViewCreate later sets the icon and the text only when
 * they were given.
 */
package com.telvelia.attach.item.itemtop;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StyleRes;

import com.telvelia.attach.R;
import com.telvelia.attach.item.ItemView;

public class EditItemView extends ItemView {
    private String title;
    private int imgResId;
    private int titleStyleRes;


    public EditItemView(Builder builder) {
        this.title = builder.title;
        this.imgResId = builder.imgResId;
        this.titleStyleRes = builder.titleStyleRes;
    }

    @Override
    protected int onCreateView() {
        return R.layout.menu_item_btn_del_device;
    }

    @Override
    protected void onViewCreate(Context context, View itemView) {
        super.onViewCreate(context, itemView);

        // -1 is the Builder's marker for no image, so the layout's own icon stays when setImg was
        // never called.
        if (imgResId != -1) {
            ((ImageView) itemView.findViewById(R.id.iv_menu_icon)).setImageResource(imgResId);
        }

        // A null or empty title leaves the layout's text untouched.
        if (!TextUtils.isEmpty(title)) {
            ((TextView) itemView.findViewById(R.id.tv_menu_text)).setText(title);
        }

    }


    public static class Builder {
        private String title;
        private int imgResId = -1;
        private int titleStyleRes = -1;

        public EditItemView build() {
            return new EditItemView(this);
        }

        public Builder setImg(@DrawableRes int imgResId) {
            this.imgResId = imgResId;
            return this;
        }

        public Builder setTitle(String title) {
            return setTitle(title, -1);
        }

        public Builder setTitle(String title, @StyleRes int styleRes) {
            this.title = title;
            titleStyleRes = styleRes;
            return this;
        }


    }

}
