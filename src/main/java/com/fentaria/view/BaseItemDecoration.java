/*
 * Adds fixed empty space around every item of a RecyclerView. The four spacing values are chosen
 * once in a constructor, and getItemOffsets writes the same values for each child. In a vertical
 * list, adjacent rows are therefore separated by one item's bottom plus the next item's top, e.g.
 * 8 + 8 = 16 px.
 */
package com.fentaria.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class BaseItemDecoration extends RecyclerView.ItemDecoration {

  private int leftSpacing;
  private int rightSpacing;
  private int bottomSpacing;
  private int topSpacing;

  public BaseItemDecoration(int spacing) {
    leftSpacing = spacing;
    rightSpacing = spacing;
    bottomSpacing = spacing;
    topSpacing = spacing;
  }

  public BaseItemDecoration(int leftSpacing, int rightSpacing, int bottomSpacing, int topSpacing) {
    this.leftSpacing = leftSpacing;
    this.rightSpacing = rightSpacing;
    this.bottomSpacing = bottomSpacing;
    this.topSpacing = topSpacing;
  }

  @Override
  public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
      @NonNull RecyclerView.State state) {
    outRect.left = leftSpacing;
    outRect.right = rightSpacing;
    outRect.bottom = bottomSpacing;
    outRect.top = topSpacing;
  }
}
