// Stand-in for com.tiagosantos.enchantedviewpager.EnchantedViewPagerAdapter (tiagosantos/EnchantedViewPager); not the real library.
package com.tiagosantos.enchantedviewpager;

import java.util.List;

import androidx.viewpager.widget.PagerAdapter;

/** Pages over a list; with the carrousel on, the count is very large so the pages can go round. */
public abstract class EnchantedViewPagerAdapter extends PagerAdapter {
    private final List<?> list;
    private boolean carrousel;

    public EnchantedViewPagerAdapter(List<?> list) {
        this.list = list;
    }

    public void enableCarrousel() {
        carrousel = true;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (list == null || list.isEmpty()) {
            return 0;
        }
        return carrousel ? Integer.MAX_VALUE : list.size();
    }
}
