package com.melrivia.Landscapehdwallpapers.zoomablePager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ViewPager whose pages move with a transition effect as they swipe.
 */
public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        CubeOut
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * CubeOut turns the pages like the faces of a cube, each around its edge that meets the other.
     */
    public void setTransitionEffect(TransitionEffect effect) {
        if (effect == TransitionEffect.CubeOut) {
            setPageTransformer(false, new PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    page.setPivotX(position < 0 ? page.getWidth() : 0);
                    page.setPivotY(page.getHeight() * 0.5f);
                    page.setRotationY(90f * position);
                }
            });
        }
    }
}
