// Stand-in for the transforms library's RotateDownTransformer: pages turn about their bottom centre while swiped.
package com.simple.transformslibrary;

import android.support.v4.view.ViewPager;
import android.view.View;

public class RotateDownTransformer implements ViewPager.PageTransformer {

    private static final float MAX_ROTATION = 20f;

    @Override
    public void transformPage(View page, float position) {
        page.setPivotX(page.getWidth() / 2f);
        page.setPivotY(page.getHeight());
        page.setRotation(MAX_ROTATION * Math.max(-1f, Math.min(1f, position)));
    }
}
