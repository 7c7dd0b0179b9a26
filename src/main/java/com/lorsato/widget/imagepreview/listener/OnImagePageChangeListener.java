/*
 * Its three methods take the values ViewPager reports: the selected page, the scroll offsets and
 * the scroll state.
 */
package com.lorsato.widget.imagepreview.listener;

/**
 * 预览图片翻页，参数同 ViewPager.OnPageChangeListener
 */
public interface OnImagePageChangeListener {

    void onPageSelected(int position);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageScrollStateChanged(int state);
}
