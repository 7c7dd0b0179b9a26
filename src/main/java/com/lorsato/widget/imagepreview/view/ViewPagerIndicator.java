/*
 * Draws a centred row of dots whose number matches the attached ViewPager's adapter count, with
 * the current page in opaque white and the other pages in translucent white. Nothing shows until
 * setUpWithViewPager is called. Until then, or while the pager has no adapter, count is 0, so the
 * view measures to its padding alone and draws nothing. The selected dot follows the pager's
 * onPageSelected or an explicit setCurrentPosition.
 */
package com.lorsato.widget.imagepreview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorsato.widget.imagepreview.utils.PhoneUtil;

/**
 * A row of dots, one per page of the ViewPager, with the current page's dot drawn solid.
 */
public class ViewPagerIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int radius;
    private final int spacing;
    private ViewPager viewPager;
    private int currentPosition;

    public ViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = PhoneUtil.dp2px(context, 3);
        spacing = PhoneUtil.dp2px(context, 8);
    }

    public void setUpWithViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurrentPosition(position);
            }
        });
        // requestLayout is needed because the width depends on the page count, which has only now
        // become known; the page listener only redraws.
        requestLayout();
        invalidate();
    }

    public void setCurrentPosition(int position) {
        currentPosition = position;
        invalidate();
    }

    private int getCount() {
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Example: 5 pages with a 6 px radius and 16 px spacing give 5*12 + 4*16 = 124 px before
        // padding.
        int width = count == 0 ? 0 : count * radius * 2 + (count - 1) * spacing;
        width += getPaddingLeft() + getPaddingRight();
        int height = radius * 2 + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        // The row is centred in the view.
        int rowWidth = count * radius * 2 + (count - 1) * spacing;
        // Starts at the first dot's centre, which is the left margin plus one radius.
        float x = (getWidth() - rowWidth) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // A currentPosition outside 0..count-1 leaves every dot translucent.
            paint.setColor(i == currentPosition ? 0xFFFFFFFF : 0x66FFFFFF);
            canvas.drawCircle(x, y, radius, paint);
            x += radius * 2 + spacing;
        }
    }
}
