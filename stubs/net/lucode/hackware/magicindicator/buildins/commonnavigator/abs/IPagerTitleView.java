// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): one tab title that is told
// when it becomes selected or not.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * Only selection changes are declared; MagicIndicator's title view also gets onEnter and onLeave
 * calls during swipes.
 */
public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);
}
