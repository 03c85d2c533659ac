// Stand-in for the whinc RatingBar widget (no registry here serves it): a row of five stars;
// tapping a star sets the count to it.
package com.whinc.widget.ratingbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RatingBar extends LinearLayout {
    private static final int MAX = 5;
    private int count;

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < MAX; i++) {
            final int stars = i + 1;
            TextView star = new TextView(context);
            star.setText("\u2605");
            star.setTextSize(24);
            star.setOnClickListener(v -> setCount(stars));
            addView(star);
        }
        setCount(0);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = Math.max(0, Math.min(MAX, count));
        for (int i = 0; i < MAX; i++) {
            ((TextView) getChildAt(i)).setTextColor(i < this.count ? Color.rgb(255, 160, 0) : Color.LTGRAY);
        }
    }
}
