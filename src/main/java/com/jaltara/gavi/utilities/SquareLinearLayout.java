/*
 * A LinearLayout that keeps the width measured for it but sets its height to 1.1 times that width,
 * whatever height the parent offered.
 */
package com.jaltara.gavi.utilities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLinearLayout extends LinearLayout {
    public SquareLinearLayout(Context context) {
        super(context);
    }

    public SquareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth();
        // The product is truncated, not rounded: a width of 200 gives 220, and a width of 105
        // gives 115.5, which becomes 115.
        int h = new Double(getMeasuredWidth() * 1.1).intValue();

        setMeasuredDimension(w, h);
    }
}
