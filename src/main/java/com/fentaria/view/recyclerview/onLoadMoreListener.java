/*
 * Scroll listener that calls the abstract onLoadMore when a user-driven scroll leaves the last
 * adapter item fully visible. onScrollStateChanged records whether the list is dragging or
 * settling, and onScrolled reads the item count and last completely visible position before
 * checking that flag.
 */
package com.fentaria.view.recyclerview;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class onLoadMoreListener extends RecyclerView.OnScrollListener {

    private RecyclerView.LayoutManager layoutManager;

    private int lastItem;

    private int countItem;

    private boolean isScolled=false;

    //这是布尔值的目的就是为了值存在滑动的情况下判断 onScrollStateChanged
    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        if (newState==RecyclerView.SCROLL_STATE_DRAGGING || newState==RecyclerView.SCROLL_STATE_SETTLING){
            isScolled=true;
        }else{
            isScolled=false;
        }
    }


    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        //判断recyclerView是否为线性布局
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager){
            // GridLayoutManager also passes this check; for other layout managers the fields keep
            // their earlier values, zero at first.
            layoutManager = recyclerView.getLayoutManager();
            countItem = layoutManager.getItemCount();
            lastItem = ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
        }
        //加载更多中
        if (isScolled){
            if (countItem != lastItem){
                // With 20 items this fires only when position 19 is completely visible, and it can
                // fire on every onScrolled call while that holds.
                if (lastItem==countItem -1){
                    onLoadMore(countItem,lastItem);
                }
            }
        }
    }

    //自定义一个抽象函数，使得用户实现需要重新的功能，而不用管滑动如何实现
    protected abstract void onLoadMore(int countItem, int lastItem);
}
