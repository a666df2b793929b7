/*
 * A three-page pager in which each page shows one status light video above its text. The adapter
 * inflates each page, starts its video and stores the view in pageViews. Selecting a page looks up
 * the stored view and restarts that page's video from the beginning.
 */
package com.zalbevia.pico.ui.activity.welcome;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalbevia.pico.ui.view.ViewPagerAdapter;
import com.zalbevia.pico.util.MarkupUtils;
import com.zalbevia.picocromocon.R;
import com.sprylab.android.widget.TextureVideoView;

import androidx.viewpager.widget.ViewPager;

public final class Welcome9Pager extends ViewPager {

    /**
     * Index-aligned with statusTextIds: page i shows video i with text i.
     */
    private static final int[] statusVideoIds = {
            R.raw.welcome_status_light_green,
            R.raw.welcome_status_light_breathing_green,
            R.raw.welcome_status_light_flashing_red,
    };

    private static final int[] statusTextIds = {
            R.string.status_light_text_1,
            R.string.status_light_text_2,
            R.string.status_light_text_3,
    };

    /**
     * Filled by instantiateItem and read by restartVideo, so a page's view must exist before that
     * page is selected.
     */
    private View[] pageViews = new View[3];

    public Welcome9Pager(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // With three pages, a limit of 2 keeps every page created at once, so all pageViews
        // entries get set.
        setOffscreenPageLimit(2);
        setAdapter(new VideoPagerAdapter());

        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                restartVideo(position);
            }
        });
    }

    private void restartVideo(int index) {
        TextureVideoView videoView = pageViews[index].findViewById(R.id.videoView);
        videoView.seekTo(0);
        videoView.start();
    }

    private class VideoPagerAdapter extends ViewPagerAdapter {

        @Override
        public int getCount() {
            return statusVideoIds.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent, then added to the container by hand below.
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.page_welcome_9, null, false);
            TextView label = view.findViewById(R.id.lblText);
            TextureVideoView videoView = view.findViewById(R.id.videoView);

            label.setText(MarkupUtils.parseMarkup(getContext().getString(statusTextIds[position])));
            videoView.setVideoURI(buildVideoUri(statusVideoIds[position]));
            videoView.start();

            pageViews[position] = view;

            container.addView(view);

            return view;
        }

        private Uri buildVideoUri(int resId) {
            String packageName = getContext().getPackageName();
            // Builds an android.resource URI from the package name and the raw resource id, a form
            // the video view can load.
            return Uri.parse("android.resource://" + packageName + "/" + resId);
        }
    }
}
