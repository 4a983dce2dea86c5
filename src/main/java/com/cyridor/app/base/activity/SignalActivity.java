/*
 * Runs a full-screen flashing signal: six coloured layouts are shown one at a time, and the
 * visible one changes every FRAME_PERIOD milliseconds while the activity is in the foreground.
 * onCreate colours the layouts alternately with the two branding signal colours and fills six text
 * views with the three branding signal texts. mTimerTask advances mState, and refresh() makes only
 * the layout at that index visible. The timer starts in onResume and stops in onPause, and the
 * screen is kept on throughout.
 */
package com.cyridor.app.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.cyridor.app.base.CyriDorBrandingSettings;
import com.cyridor.taxisaintjean.app.R;

public class SignalActivity extends Activity {

    /**
     * Index of the visible layout, always within 0..5.
     */
    int mState = 0;
    View[] mStateLayoutViews = new View[6];
    long FRAME_PERIOD = 800;

    Handler mHandler = new Handler();
    Runnable mTimerTask = new Runnable() {
        @Override
        public void run() {
            // The index wraps by the array length: from state 5 the next is (5+1)%6 = 0.
            mState = (mState + 1) % mStateLayoutViews.length;
            refresh();
            // Each run schedules the next one, forming a chain that continues until
            // removeCallbacks stops it.
            mHandler.postDelayed(mTimerTask, FRAME_PERIOD);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature must come before setContentView, which is why the window is set up first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_signal);

        // Even indices get signal colour 1 and odd indices get colour 2, so consecutive frames
        // alternate between the two.
        mStateLayoutViews[0] = findViewById(R.id.act_signal_0_layout);
        mStateLayoutViews[0].setBackgroundColor(CyriDorBrandingSettings.getSignalColor1());
        mStateLayoutViews[1] = findViewById(R.id.act_signal_1_layout);
        mStateLayoutViews[1].setBackgroundColor(CyriDorBrandingSettings.getSignalColor2());
        mStateLayoutViews[2] = findViewById(R.id.act_signal_2_layout);
        mStateLayoutViews[2].setBackgroundColor(CyriDorBrandingSettings.getSignalColor1());
        mStateLayoutViews[3] = findViewById(R.id.act_signal_3_layout);
        mStateLayoutViews[3].setBackgroundColor(CyriDorBrandingSettings.getSignalColor2());
        mStateLayoutViews[4] = findViewById(R.id.act_signal_4_layout);
        mStateLayoutViews[4].setBackgroundColor(CyriDorBrandingSettings.getSignalColor1());
        mStateLayoutViews[5] = findViewById(R.id.act_signal_5_layout);
        mStateLayoutViews[5].setBackgroundColor(CyriDorBrandingSettings.getSignalColor2());

        TextView textArray;

        // The texts run signal1, signal2, signal3 twice over, with text colours alternating and
        // starting from colour 2.
        textArray = (TextView) findViewById(R.id.signal_TextView01);
        textArray.setText(CyriDorBrandingSettings.signal1);
        textArray.setTextColor(CyriDorBrandingSettings.getSignalColor2());

        textArray = (TextView) findViewById(R.id.signal_TextView02);
        textArray.setText(CyriDorBrandingSettings.signal2);
        textArray.setTextColor(CyriDorBrandingSettings.getSignalColor1());

        textArray = (TextView) findViewById(R.id.signal_TextView03);
        textArray.setText(CyriDorBrandingSettings.signal3);
        textArray.setTextColor(CyriDorBrandingSettings.getSignalColor2());

        textArray = (TextView) findViewById(R.id.signal_TextView04);
        textArray.setText(CyriDorBrandingSettings.signal1);
        textArray.setTextColor(CyriDorBrandingSettings.getSignalColor1());

        textArray = (TextView) findViewById(R.id.signal_TextView05);
        textArray.setText(CyriDorBrandingSettings.signal2);
        textArray.setTextColor(CyriDorBrandingSettings.getSignalColor2());

        textArray = (TextView) findViewById(R.id.signal_TextView06);
        textArray.setText(CyriDorBrandingSettings.signal3);
        textArray.setTextColor(CyriDorBrandingSettings.getSignalColor1());


        // Makes only layout 0 visible before the timer has run.
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Removing before posting keeps a single chain running, and the first frame change comes
        // FRAME_PERIOD (800 ms) after resume.
        mHandler.removeCallbacks(mTimerTask);
        mHandler.postDelayed(mTimerTask, FRAME_PERIOD);
    }

    @Override
    public void onPause() {
        // Stopping the chain here freezes mState, so after a resume the cycle continues from the
        // frame that was visible.
        mHandler.removeCallbacks(mTimerTask);
        super.onPause();
    }

    public void refresh() {
        for (int i = 0; i < mStateLayoutViews.length; i++) {
            mStateLayoutViews[i].setVisibility(i == mState ? View.VISIBLE : View.GONE);
        }
    }
}
