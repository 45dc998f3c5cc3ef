// Stand-in for the transforms library's TransformUtil: sets a page transformer on a ViewPager, pages drawn in order.
package com.simple.transformslibrary;

import android.support.v4.view.ViewPager;

public class TransformUtil {

    public static void forward(ViewPager viewPager, ViewPager.PageTransformer transformer) {
        viewPager.setPageTransformer(false, transformer);
    }
}
