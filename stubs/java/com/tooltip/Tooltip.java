// Stand-in for the com.tooltip library (no registry here serves it): shows the text in a popup by
// the anchor view.
package com.tooltip;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

public class Tooltip {
    private final PopupWindow popup;

    private Tooltip(Builder builder) {
        TextView text = new TextView(builder.anchor.getContext());
        text.setText(builder.text);
        text.setTextColor(Color.WHITE);
        text.setPadding(24, 16, 24, 16);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.DKGRAY);
        background.setCornerRadius(builder.cornerRadius);
        text.setBackground(background);
        popup = new PopupWindow(text, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, builder.cancelable);
        popup.setOutsideTouchable(builder.cancelable);
        if (builder.dismissOnClick) {
            text.setOnClickListener(v -> popup.dismiss());
        }
    }

    public static class Builder {
        private final View anchor;
        private String text = "";
        private boolean cancelable, dismissOnClick;
        private int gravity = Gravity.BOTTOM;
        private float cornerRadius;

        /**
         * This stub ignores styleRes, whereas the library reads the tooltip's look from that
         * style.
         */
        public Builder(View anchor, int styleRes) {
            this.anchor = anchor;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setDismissOnClick(boolean dismissOnClick) {
            this.dismissOnClick = dismissOnClick;
            return this;
        }

        public Builder setCornerRadius(float cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public Builder setText(String text) {
            this.text = text;
            return this;
        }

        public Tooltip show() {
            Tooltip tooltip = new Tooltip(this);
            // Only TOP moves the popup, lifting it by twice the anchor's height; any other gravity
            // shows it below the anchor, unlike the library, which places it on the named side.
            int yOffset = gravity == Gravity.TOP ? -anchor.getHeight() * 2 : 0;
            tooltip.popup.showAsDropDown(anchor, 0, yOffset);
            return tooltip;
        }
    }
}
