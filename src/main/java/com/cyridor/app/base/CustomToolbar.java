/*
 * Toolbar that cross-fades between a header text and a logotype layout, tracking which one is
 * visible so repeated calls do not restart the animations. setViews must be called before
 * showHeader, showLogotype or setHeader, since those use the views it stores.
 */
package com.cyridor.app.base;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyridor.taxisaintjean.app.R;

    public class CustomToolbar extends Toolbar {
        /**
         * False means the logotype is showing, the state the toolbar starts in.
         */
        private boolean showingHeader = false;
        AlphaAnimation animToOpaque = new AlphaAnimation(0, 1);
        AlphaAnimation animToTransparent;
        TextView mHeaderText;
        LinearLayout mLogotypeLayout;

        public CustomToolbar(Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);

            animToOpaque.setDuration(400);
            // Fill-after keeps each view at its end alpha once the 400 ms fade finishes; without
            // it the view would snap back to full opacity.
            animToOpaque.setFillAfter(true);

            animToTransparent = new AlphaAnimation(1, 0);
            animToTransparent.setDuration(400);
            animToTransparent.setFillAfter(true);
        }

        @Override
        protected void onFinishInflate()
        {
            super.onFinishInflate();
            // Requires a child with id header in the inflated layout; both colours come from
            // CyriDorBrandingSettings.
            setBackgroundColor(CyriDorBrandingSettings.getBackgroundColor());
            ((TextView)findViewById(R.id.header)).setTextColor(CyriDorBrandingSettings.getTextTitleColor());
        }

        public void setViews(TextView header, LinearLayout logotype) {
            mHeaderText = header;
            mLogotypeLayout = logotype;
        }

        public void showHeader() {
            if (!showingHeader) {
                mHeaderText.startAnimation(animToOpaque);
                mLogotypeLayout.startAnimation(animToTransparent);
            }
            showingHeader = true;
        }

        public void showLogotype() {
            if (showingHeader) {
                mHeaderText.startAnimation(animToTransparent);
                mLogotypeLayout.startAnimation(animToOpaque);
            }
            showingHeader = false;
        }

        /**
         * Switches to the header first, so the new text fades in if the logotype was showing.
         */
        public void setHeader(int resId) {
            showHeader();
            mHeaderText.setText(resId);
        }
    }
