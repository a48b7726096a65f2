package com.welsazo.welsazo.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * A ViewPager whose swiping can be turned off, or allowed only while the current page is valid.
 * Changing page in code with setCurrentItem is never blocked.
 */
public class CustomViewPager extends ViewPager {
    private boolean pagingEnabled = true;
    private boolean pagingValidation = false;
    private ArrayList<ValidatedFragment> fragments;
    private boolean swipeAllowed = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    /**
     * With paging enabled as well, a swipe starts only if the current page's isValid passes.
     */
    public void setPagingValidation(boolean validation) {
        this.pagingValidation = validation;
    }

    /**
     * The pages in pager order, used for the validation check.
     */
    public void SetFragments(ArrayList<ValidatedFragment> fragments) {
        this.fragments = fragments;
    }

    /**
     * Every gesture starts here with ACTION_DOWN, so the check runs once per gesture rather than
     * on every move.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            swipeAllowed = pagingEnabled && (!pagingValidation || fragments.get(getCurrentItem()).isValid());
        }

        return swipeAllowed && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeAllowed && super.onTouchEvent(event);
    }
}
