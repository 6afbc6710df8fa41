// Stand-in for com.tiagosantos.enchantedviewpager.EnchantedViewPager (tiagosantos/EnchantedViewPager); not the real library.
package com.tiagosantos.enchantedviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager whose side pages fade (useAlpha) and/or shrink (useScale). */
public class EnchantedViewPager extends ViewPager {
    private boolean alpha;
    private boolean scale;

    public EnchantedViewPager(Context context) {
        super(context);
    }

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void useAlpha() {
        alpha = true;
        setPageTransformer(false, this::transformPage);
    }

    public void useScale() {
        scale = true;
        setPageTransformer(false, this::transformPage);
    }

    private void transformPage(View page, float position) {
        float distance = Math.min(1f, Math.abs(position));
        page.setAlpha(alpha ? 1f - 0.5f * distance : 1f);
        float s = scale ? 1f - 0.1f * distance : 1f;
        page.setScaleX(s);
        page.setScaleY(s);
    }
}
