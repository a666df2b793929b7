/*
 * Two-page pager of calibration instructions that flips between its pages by itself every three
 * seconds. The ticker is a self-reposting runnable started in the constructor, and it keeps
 * running until stopTicker removes it. Each page inflates the same layout and picks its text and
 * image by position.
 */
package com.zalbevia.pico.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbevia.picocromocon.R;

public final class CalibratePager extends SwipeableViewPager {
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the view, so ticks
     * run on that thread.
     */
    private final Handler handler = new Handler();
    private final Runnable pageTicker = new Runnable() {
        @Override
        public void run() {
            // Toggles between pages 0 and 1, then reschedules itself, so only one callback is
            // pending at a time.
            setCurrentItem(getCurrentItem() == 0 ? 1 : 0);
            handler.postDelayed(pageTicker, 3000);
        }
    };

    public CalibratePager(Context context, AttributeSet attrs) {
        super(context, attrs);

        setSwipingEnabled(false);
        setAdapter(new PageAdapter());

        handler.postDelayed(pageTicker, 3000);
    }


    public final void stopTicker() {
        // Removes the pending tick. Without this call the ticker keeps reposting for as long as
        // the handler's thread runs.
        handler.removeCallbacks(pageTicker);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    private class PageAdapter extends ViewPagerAdapter {
        @Override
        public final int getCount() {
            return 2;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.page_calibrate, null, false);

            TextView lblText = view.findViewById(R.id.lbl);
            ImageView imgFoto = view.findViewById(R.id.img);

            lblText.setText((position == 0) ? R.string.calibrate_msg_1 : R.string.calibrate_msg_2);
            imgFoto.setImageResource((position == 0) ? R.drawable.calibration_1 : R.drawable.calibration_2);

            // The page is attached to the container here, and the view itself is returned as the
            // page key.
            container.addView(view);

            return view;
        }
    }
}
