/*
 * Serves a fixed list of support-library fragments as ViewPager pages: the page count is the list
 * size, and each position returns the fragment at that index.
 */
package com.meltadex.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

//分页适配器
class FragAdapter(fm: FragmentManager?, fragment: List<Fragment>) :
    FragmentPagerAdapter(fm) {
    private var mFragments: List<Fragment> = listOf();

    init {
        this.mFragments = fragment;
    }

    //获取对应位置的页面
    override fun getItem(position: Int): Fragment {
        return mFragments.get(position);
    }

    //获取 分页数量
    override fun getCount(): Int {
        return mFragments.size;
    }
}
