/*
 * A ViewPager subclass that adds nothing. Both constructors only pass on to ViewPager, and the
 * AttributeSet one serves layout inflation.
 */
package com.ixnonor.crafts;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The article reader's pager (layout onboarding_viewpager).
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
