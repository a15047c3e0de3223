/*
 * Shows the star accounts screen: a list driven by StarAdapter and a top navigation bar whose
 * right button opens a bottom dialog menu. All setup happens in lazyLoad, which both onViewCreated
 * and onResume call. isPrepared makes it wait until the view exists. Each call that gets past the
 * guard looks the views up again, builds a fresh adapter and reattaches the click listener.
 */
package com.meltadex.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.meltadex.R
import com.meltadex.activity.ListTypeActivity
import com.meltadex.adapter.StarAdapter
import com.meltadex.base.BaseBottomDialog
import com.meltadex.base.BaseFragment
import com.meltadex.base.SharePrefrens
import com.meltadex.bean.StarBean
import com.meltadex.custom.CustomTopNavigation
import com.meltadex.interface_.RecyclerViewClickListenter

/**
 *@description: 明星账户
 */
class StarFragment : BaseFragment() {
    lateinit var view_star: View
    lateinit var topNavigation: CustomTopNavigation
    lateinit var star_recy: RecyclerView
    lateinit var sectionAdapter: StarAdapter
    /**
     * Set in onViewCreated; until then lazyLoad returns before touching view_star and the other
     * lateinit views.
     */
    private var isPrepared: Boolean = false
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent, so the container's layout params are not applied to the
        // layout root.
        view_star = inflater.inflate(R.layout.fragment_star, null)
        return view_star
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isPrepared = true
        lazyLoad()
    }

    override fun onResume() {
        super.onResume()
        lazyLoad()
    }


    override fun lazyLoad() {
        // Both flags are needed. Before onViewCreated the lateinit views are unset, and a hidden
        // or detached fragment skips the rebuild until a later call.
        if (!isPrepared || !isVisible) {
            return
        }
        topNavigation = view_star.findViewById(R.id.star_btn)
        star_recy = view_star.findViewById(R.id.star_recy)
        star_recy.layoutManager = LinearLayoutManager(activity)
        // The list ends up with one section whose list1 holds one ListBean named "333".
        val sectionBeanList = ArrayList<StarBean>()
        val itemBeanList = ArrayList<StarBean.ListBean>()
        val itemBean = StarBean.ListBean()
        itemBean.name = "333"
        val sectionBean = StarBean()
        itemBeanList.add(itemBean)
        sectionBean.list1 = itemBeanList
        sectionBeanList.add(sectionBean)
        // activity!! throws if the fragment is no longer attached to an activity.
        sectionAdapter = StarAdapter(activity!!, sectionBeanList)
        star_recy.adapter = sectionAdapter
        star_recy.itemAnimator = DefaultItemAnimator()

        initListener()

    }

    private fun initListener() {
        topNavigation.setTopOnClickListener(object : CustomTopNavigation.TopOnClickListener {
            override fun RightOnClick() {
                // The dialog menu has one entry, and colors supplies one value, 0, alongside it.
                val list_content = arrayListOf(getXmlString(R.string.list_type))
                val colors = arrayListOf(0)
                val listenter = object : RecyclerViewClickListenter {
                    override fun onItemLongClick(context: Context, position: Int) {

                    }

                    override fun onItemClick(context: Context, position: Int) {
                        when (position) {
                            0 -> {
                                // 列表类型设置
                                val intent =
                                    Intent(activity, ListTypeActivity::class.java)
                                // Passes SharePrefrens.EMAIL_LIST_TYPE under "type_key" to the
                                // opened screen.
                                intent.putExtra("type_key", SharePrefrens.EMAIL_LIST_TYPE)
                                startActivity(intent)
                            }
                        }
                    }
                }
                BaseBottomDialog(activity!!, list_content, colors, listenter).show()
            }

            override fun LeftOnClick() {
            }

            override fun TitleOnClick() {

            }
        })
    }
}
