// Stand-in for the PageIndicatorView library (not served here): only the members this app calls.
package com.rd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.rd.animation.type.AnimationType;

/**
 * A row of dots, one per page of the bound ViewPager, with the current page's dot in the selected
 * colour. With SLIDE and interactive animation on, the selected dot follows the finger while the
 * pager is dragged.
 */
public class PageIndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int unselectedColor = Color.parseColor("#33000000");
    private int selectedColor = Color.parseColor("#ff000000");
    private AnimationType animationType;
    private boolean interactiveAnimation;
    private float radius;
    private ViewPager viewPager;
    private int selectedPosition;
    private float selectedOffset;

    public PageIndicatorView(Context context) {
        super(context);
        radius = 6 * getResources().getDisplayMetrics().density;
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        // The attribute set goes only to View, so dot settings given in layout XML have no effect
        // in this stub; the library reads its own view attributes for them.
        super(context, attrs);
        radius = 6 * getResources().getDisplayMetrics().density;
    }

    public PageIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radius = 6 * getResources().getDisplayMetrics().density;
    }

    public void setUnselectedColor(int color) {
        unselectedColor = color;
        invalidate();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setAnimationType(AnimationType type) {
        // Only the type is stored here, and no transition is animated: unless interactive SLIDE is
        // on, the selected dot jumps on page selection, whereas the library animates the change
        // between dots.
        animationType = type;
    }

    public void setInteractiveAnimation(boolean interactive) {
        interactiveAnimation = interactive;
    }

    /**
     * Dot radius in pixels.
     */
    public void setRadius(float radiusPx) {
        radius = radiusPx;
        requestLayout();
        invalidate();
    }

    /**
     * Reads the page count from the pager's adapter and follows its page changes from now on.
     */
    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        selectedPosition = pager.getCurrentItem();
        selectedOffset = 0;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (interactiveAnimation && animationType == AnimationType.SLIDE) {
                    selectedPosition = position;
                    selectedOffset = positionOffset;
                    invalidate();
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (!interactiveAnimation || animationType != AnimationType.SLIDE) {
                    selectedPosition = position;
                    selectedOffset = 0;
                    invalidate();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        requestLayout();
        invalidate();
    }

    private int getCount() {
        if (viewPager == null || viewPager.getAdapter() == null)
            return 0;
        return viewPager.getAdapter().getCount();
    }

    /**
     * Gap between two dots, edge to edge.
     */
    private float getSpacing() {
        return radius * 1.5f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        int width = (int) Math.ceil(count * 2 * radius + Math.max(0, count - 1) * getSpacing())
                + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        if (count == 0)
            return;
        float step = 2 * radius + getSpacing();
        float rowWidth = count * 2 * radius + (count - 1) * getSpacing();
        float innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float startX = getPaddingLeft() + (innerWidth - rowWidth) / 2 + radius;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;

        paint.setColor(unselectedColor);
        for (int i = 0; i < count; i++)
            canvas.drawCircle(startX + i * step, centerY, radius, paint);

        float selected = Math.min(selectedPosition + selectedOffset, count - 1);
        paint.setColor(selectedColor);
        canvas.drawCircle(startX + selected * step, centerY, radius, paint);
    }
}
