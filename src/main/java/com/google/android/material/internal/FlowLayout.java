/*
 * Arranges child views in rows like words in a paragraph. onMeasure walks the visible children in
 * order, starts a new row whenever the next child would pass the right limit, and sizes the layout
 * from the widest row and the last child's bottom. onLayout repeats the same walk with the real
 * bounds and places each child. It also counts rows in rowCount and tags every child with its row
 * index, which getRowIndex reads back. itemSpacing and lineSpacing come from XML attributes or the
 * setters, singleLine turns wrapping off in both passes, and in right-to-left direction onLayout
 * mirrors each box after placing it.
 */
package com.google.android.material.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.MarginLayoutParamsCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.R;

/** A custom ViewGroup that positions elements next to one another like words in a paragraph. */
public class FlowLayout extends ViewGroup {
    /**
     * Horizontal gap in pixels added after each visible child in a row.
     */
    private int itemSpacing;
    /**
     * Vertical gap in pixels between the previous child's bottom and the top of a wrapped row.
     */
    private int lineSpacing;
    /**
     * Row count from the last onLayout pass; onMeasure and the setters do not update it.
     */
    private int rowCount;
    /**
     * When true, both passes skip the wrap test, so all visible children share one row even past
     * the right edge.
     */
    private boolean singleLine;

    public FlowLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public FlowLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.singleLine = false;
        // Spacing values read here can later be replaced by setItemSpacing and setLineSpacing.
        readAttributes(context, attributeSet);
    }

    /**
     * Applies a measure spec to the content size; any mode other than AT_MOST and EXACTLY
     * (UNSPECIFIED) takes the content size. Example: content 500 under AT_MOST 400 gives 400,
     * EXACTLY 400 gives 400 even for content 200, and UNSPECIFIED gives 500.
     */
    private static int resolveDimension(int size, int mode, int childrenEdge) {
        if (mode != MeasureSpec.AT_MOST) {
            return mode != MeasureSpec.EXACTLY ? childrenEdge : size;
        }
        return Math.min(childrenEdge, size);
    }

    private void readAttributes(Context context, AttributeSet attributeSet) {
        // Attributes absent from the XML give 0. recycle returns the array for reuse, so both
        // values are read before that call.
        TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.FlowLayout, 0, 0);
        this.lineSpacing = obtainStyledAttributes.getDimensionPixelSize(R.styleable.FlowLayout_lineSpacing, 0);
        this.itemSpacing = obtainStyledAttributes.getDimensionPixelSize(R.styleable.FlowLayout_itemSpacing, 0);
        obtainStyledAttributes.recycle();
    }

    public int getRowIndex(View view) {
        // onLayout writes this tag. A child not yet laid out has no Integer tag and a gone child
        // holds -1, so both cases return -1.
        Object tag = view.getTag(R.id.row_index_key);
        if (!(tag instanceof Integer)) {
            return -1;
        }
        return ((Integer) tag).intValue();
    }

    public boolean isSingleLine() {
        return this.singleLine;
    }

    protected int getItemSpacing() {
        return this.itemSpacing;
    }

    protected int getLineSpacing() {
        return this.lineSpacing;
    }

    protected int getRowCount() {
        return this.rowCount;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // With no children the count goes back to 0, so getRowCount does not report rows from an
        // earlier layout.
        if (getChildCount() == 0) {
            this.rowCount = 0;
            return;
        }
        this.rowCount = 1;
        boolean isRtl = ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL;
        int paddingStart = isRtl ? getPaddingRight() : getPaddingLeft();
        int paddingEnd = isRtl ? getPaddingLeft() : getPaddingRight();
        int childBottom = getPaddingTop();
        // Children are placed left to right between paddingStart and maxRight. In RTL each box is
        // then mirrored.
        int maxRight = (right - left) - paddingEnd;
        int childX = paddingStart;
        int childY = childBottom;
        for (int index = 0; index < getChildCount(); index++) {
            View childAt = getChildAt(index);
            // A gone child takes no space and its row tag becomes -1.
            if (childAt.getVisibility() == View.GONE) {
                childAt.setTag(R.id.row_index_key, -1);
            } else {
                ViewGroup.LayoutParams layoutParams = childAt.getLayoutParams();
                int startMargin = 0;
                int endMargin = 0;
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                    startMargin = MarginLayoutParamsCompat.getMarginStart(marginLayoutParams);
                    endMargin = MarginLayoutParamsCompat.getMarginEnd(marginLayoutParams);
                }
                int childEnd = childX + startMargin + childAt.getMeasuredWidth();
                // The wrap test uses the start margin and the width but not the end margin.
                // Example: 300 px of room, no padding or margins, itemSpacing 10 and three 100 px
                // children. The first spans 0-100 and the second 110-210. The third would end at
                // 320, which is more than 300, so it opens the second row at x 0.
                if (!this.singleLine && childEnd > maxRight) {
                    // Start a new row below the last placed child.
                    childY = this.lineSpacing + childBottom;
                    this.rowCount++;
                    childX = paddingStart;
                }
                // The tag is zero-based, so the first row is 0.
                childAt.setTag(R.id.row_index_key, this.rowCount - 1);
                int childLeft = childX + startMargin;
                int childRight = childAt.getMeasuredWidth() + childLeft;
                // A wrap starts the next row lineSpacing below this child's bottom edge.
                childBottom = childAt.getMeasuredHeight() + childY;
                // Reflects the box across maxRight. Example: maxRight 300, childX 0, no margin and
                // width 100: the left-to-right box 0-100 becomes 200-300.
                if (isRtl) {
                    int mirroredLeft = maxRight - childRight;
                    childRight = maxRight - childX - startMargin;
                    childLeft = mirroredLeft;
                }
                childAt.layout(childLeft, childY, childRight, childBottom);
                // Advances past both margins, the width and one itemSpacing. A wrap resets childX
                // to paddingStart, so no gap carries into the next row.
                childX += startMargin + endMargin + childAt.getMeasuredWidth() + this.itemSpacing;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth;
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        int mode = View.MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
        // AT_MOST and EXACTLY both bound the wrap width by the spec size. UNSPECIFIED uses
        // Integer.MAX_VALUE, so in practice no child wraps.
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
            maxWidth = size;
        } else {
            maxWidth = Integer.MAX_VALUE;
        }
        int childLeft = getPaddingLeft();
        int childBottom = getPaddingTop();
        // Example: an EXACTLY 300 spec with 16 px padding on each side lets a row's children reach
        // x 284 before wrapping.
        int rightLimit = maxWidth - getPaddingRight();
        int childTop = childBottom;
        int maxRight = 0;
        for (int index = 0; index < getChildCount(); index++) {
            View childAt = getChildAt(index);
            if (childAt.getVisibility() != View.GONE) {
                // measureChild measures each child against this layout's own specs minus its
                // padding, and this happens before the child's width is read below.
                measureChild(childAt, widthMeasureSpec, heightMeasureSpec);
                ViewGroup.LayoutParams layoutParams = childAt.getLayoutParams();
                int leftMargin = 0;
                int rightMargin = 0;
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                    leftMargin = marginLayoutParams.leftMargin;
                    rightMargin = marginLayoutParams.rightMargin;
                }
                // Same wrap rule as onLayout, but with left and right margins; a wrapped row
                // starts lineSpacing below the previous child's bottom.
                if (childLeft + leftMargin + childAt.getMeasuredWidth() > rightLimit && !isSingleLine()) {
                    childLeft = getPaddingLeft();
                    childTop = this.lineSpacing + childBottom;
                }
                int childRight = childLeft + leftMargin + childAt.getMeasuredWidth();
                // The final height follows the last visible child's bottom.
                childBottom = childTop + childAt.getMeasuredHeight();
                // maxRight keeps the rightmost edge of any row and already includes the left
                // padding, because childLeft starts from it.
                if (childRight > maxRight) {
                    maxRight = childRight;
                }
                childLeft += leftMargin + rightMargin + childAt.getMeasuredWidth() + this.itemSpacing;
                // Only the child at the last index adds its right margin to the width; a gone last
                // child never reaches this block.
                if (index == getChildCount() - 1) {
                    maxRight += rightMargin;
                }
            }
        }
        // Example: a widest row ending at 250 with 16 px right padding gives 266, which
        // resolveDimension then caps under AT_MOST or replaces under EXACTLY.
        int totalWidth = maxRight + getPaddingRight();
        int totalHeight = childBottom + getPaddingBottom();
        setMeasuredDimension(resolveDimension(size, mode, totalWidth), resolveDimension(heightSize, heightMode, totalHeight));
    }

    /**
     * Only stores the value; like setLineSpacing and setSingleLine, the change shows on the next
     * measure and layout pass.
     */
    protected void setItemSpacing(int itemSpacing) {
        this.itemSpacing = itemSpacing;
    }

    protected void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
    }
}
