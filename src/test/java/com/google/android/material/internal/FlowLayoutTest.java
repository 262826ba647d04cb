/*
 * Checks how FlowLayout places 20 px tall children of given widths inside 100 px, with 10 px item
 * spacing and 5 px line spacing set through attributes. Each test measures and lays out the
 * layout, then compares the measured size with each child's left, top and row index.
 */
package com.google.android.material.internal;

import static android.view.View.MeasureSpec.AT_MOST;
import static android.view.View.MeasureSpec.EXACTLY;
import static android.view.View.MeasureSpec.UNSPECIFIED;
import static android.view.View.MeasureSpec.makeMeasureSpec;
import static org.junit.Assert.assertEquals;

import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {
    private FlowLayout flow(int... widths) {
        FlowLayout f = new FlowLayout(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(R.attr.itemSpacing, "10px").addAttribute(R.attr.lineSpacing, "5px").build());
        for (int w : widths) {
            f.addView(new View(f.getContext()), new ViewGroup.MarginLayoutParams(w, 20));
        }
        return f;
    }

    private void lay(FlowLayout f, int mode) {
        // The height spec is UNSPECIFIED, so the measured height comes only from the rows. The
        // width is 100 px in the mode each test passes.
        f.measure(makeMeasureSpec(100, mode), makeMeasureSpec(0, UNSPECIFIED));
        f.layout(0, 0, f.getMeasuredWidth(), f.getMeasuredHeight());
    }

    // Asserts each child's left, top and row as triples.
    private void check(FlowLayout f, int... v) {
        for (int i = 0; i < f.getChildCount(); i++) {
            View c = f.getChildAt(i);
            assertEquals("left " + i, v[i * 3], c.getLeft());
            assertEquals("top " + i, v[i * 3 + 1], c.getTop());
            assertEquals("row " + i, v[i * 3 + 2], f.getRowIndex(c));
        }
    }

    @Test
    public void wrapsRowsWithItemAndLineSpacing() {
        // 40 + 10 + 40 = 90 fits in 100, but adding 10 + 30 would reach 130, so the 30 starts row
        // 1 at top 20 + 5 = 25. Row 1 is 30 + 10 + 50 = 90. The width is the widest row, 90, and
        // the height is 25 + 20 = 45.
        FlowLayout f = flow(40, 40, 30, 50);
        lay(f, AT_MOST);
        assertEquals(90, f.getMeasuredWidth());
        assertEquals(45, f.getMeasuredHeight());
        check(f, 0, 0, 0, 50, 0, 0, 0, 25, 1, 40, 25, 1);
    }

    @Test
    public void goneChildTakesNoSpace() {
        FlowLayout f = flow(40, 50, 40);
        // A gone child stays at 0,0 with row -1 and takes no spacing. The third child follows the
        // first at 40 + 10 = 50, giving one row of width 90.
        f.getChildAt(1).setVisibility(View.GONE);
        lay(f, AT_MOST);
        assertEquals(90, f.getMeasuredWidth());
        assertEquals(20, f.getMeasuredHeight());
        check(f, 0, 0, 0, 0, 0, -1, 50, 0, 0);
    }

    @Test
    public void singleLineKeepsOneRow() {
        FlowLayout f = flow(40, 40, 30);
        // In single-line mode nothing wraps: the third child sits at 40 + 10 + 40 + 10 = 100, past
        // the edge, and the height stays at one row.
        f.setSingleLine(true);
        lay(f, EXACTLY);
        assertEquals(20, f.getMeasuredHeight());
        check(f, 0, 0, 0, 50, 0, 0, 100, 0, 0);
    }

    @Test
    public void rtlMirrorsRows() {
        // The RTL layout direction only takes effect when the application declares RTL support, so
        // that flag is set first.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_SUPPORTS_RTL;
        FlowLayout f = flow(40, 40, 30);
        f.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        lay(f, EXACTLY);
        // Rows fill from the right edge. The first child spans 60..100 and the second 10..50. The
        // third would need 10 - 10 - 30 < 0, so it wraps to row 1 at 100 - 30 = 70.
        check(f, 60, 0, 0, 10, 0, 0, 70, 25, 1);
    }
}
