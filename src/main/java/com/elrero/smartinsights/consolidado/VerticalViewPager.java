/*
 * Turns the horizontal pager into a vertical one. A page transformer moves each page from its
 * horizontal slot to a vertical one. Touch events have their coordinates swapped before the base
 * pager sees them, so a vertical drag is handled as a horizontal swipe.
 */
package com.elrero.smartinsights.consolidado;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class VerticalViewPager extends ViewPager {

        public VerticalViewPager(Context context) {

            super(context);
            init();

        }

        public VerticalViewPager(Context context, AttributeSet attrs) {

            super(context, attrs);
            init();

        }

        private void init() {

            setPageTransformer(true, new VerticalPageTransformer());
            setOverScrollMode(OVER_SCROLL_NEVER);

        }

    private class VerticalPageTransformer implements PageTransformer {

        @Override
        public void transformPage(View page, float position) {

            // position is the page's offset from the current page in page widths. Pages more than
            // one page away are made invisible.
            if (position < -1) {

                page.setAlpha(0);

            } else if (position <= 1) {

                page.setAlpha(1);

                // Cancels the pager's own horizontal shift and moves the page by the same fraction
                // vertically. At position 0.5 on a 1080x1920 page, X becomes -540 and Y becomes
                // 960.
                page.setTranslationX(page.getWidth() * -position);

                float yPosition = position * page.getHeight();

                page.setTranslationY(yPosition);

            } else {

                page.setAlpha(0);

            }

        }

    }

    private MotionEvent swapXY(MotionEvent ev) {

            float width = getWidth();

            float height = getHeight();

            // Scales each coordinate by its proportion along the other axis. On a 1080x1920 view a
            // touch at (108, 1536) becomes (864, 192). Applying the swap twice gives back the
            // original point.
            float newX = (ev.getY() / height) * width;

            float newY = (ev.getX() / width) * height;

            ev.setLocation(newX, newY);

            return ev;

        }

        @Override

        public boolean onInterceptTouchEvent(MotionEvent ev) {

            boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));

            // Swaps back so that children receive the event at its real location when the pager
            // does not intercept it.
            swapXY(ev);

            return intercepted;

        }

        @Override

        public boolean onTouchEvent(MotionEvent ev) {

            return super.onTouchEvent(swapXY(ev));

        }

    }
