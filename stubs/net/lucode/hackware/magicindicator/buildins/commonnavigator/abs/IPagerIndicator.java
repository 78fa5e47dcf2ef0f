// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): the mark drawn under the
// selected title (the project's navigators give none).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * Only page selection is declared, whereas MagicIndicator's indicator also takes scroll,
 * scroll-state and title-position calls.
 */
public interface IPagerIndicator {
    void onPageSelected(int position);
}
