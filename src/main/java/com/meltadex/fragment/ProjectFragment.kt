/*
 * Shows the project list in a RecyclerView and keeps it in step with ProjectUtil's stored
 * projects. onViewCreated marks the fragment prepared, runs lazyLoad (which builds the adapter
 * only while the fragment is visible), then registers a local receiver for "upload_project"
 * broadcasts. The receiver, onResume, the adapter's notification callback and the top navigation's
 * right button all refresh the same way, by passing a fresh ProjectUtil.getAllProject() to
 * setAllData. The left button opens a bottom dialog whose entries start the archive, sort and
 * list-type screens. Views are found through the activity on every access, so these paths only
 * work while the view is attached.
 */
package com.meltadex.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.meltadex.R
import com.meltadex.activity.ListTypeActivity
import com.meltadex.activity.ProjectArchveActivity
import com.meltadex.activity.ProjectSortRecyclerViewActivity
import com.meltadex.adapter.ProjectAdapter
import com.meltadex.base.BaseBottomDialog
import com.meltadex.base.BaseFragment
import com.meltadex.base.SharePrefrens
import com.meltadex.bean.db.C_Project_One
import com.meltadex.custom.BounceScrollView
import com.meltadex.custom.CustomTopNavigation
import com.meltadex.interface_.RecyclerViewClickListenter
import com.meltadex.litepal.ProjectUtil

class ProjectFragment : BaseFragment() {

    /**
     * Stays null until lazyLoad runs while visible or a broadcast arrives, and onResume and the
     * notification callback skip their refresh while it is null.
     */
    var adapter: ProjectAdapter? = null
    /**
     * Looked up through the activity rather than view_pro, so the fragment's view must already be
     * attached when read. Each read looks up again, so a recreated view is the one found.
     */
    private val topNavigation get() = activity!!.findViewById<CustomTopNavigation>(R.id.project_ctn)
    private val project_recy get() = activity!!.findViewById<RecyclerView>(R.id.project_recy)
    private val project_scrollview get() = activity!!.findViewById<BounceScrollView>(R.id.project_scrollview)
    lateinit var sp: SharePrefrens
    /**
     * Filled from preferences in lazyLoad, falling back to 0 when no user id is stored, and later
     * passed to addRightProject.
     */
    var uid = 0
    /**
     * Read once when the fragment is constructed and only handed to an adapter the receiver builds.
     * Later refreshes reload through setAllData.
     */
    var list = ProjectUtil.getAllProject()
    /**
     * Set in onViewCreated, and lazyLoad does nothing until it is true, so an earlier call builds
     * no adapter.
     */
    private var isPrepared = false
    /**
     * Holds an empty object until lazyLoad loads the one for uid, so the sort screen and
     * addRightProject get its id only after that.
     */
    var project_one = C_Project_One()
    var reciver: UploadDataReciver? = null
    var localBroadcastManager: LocalBroadcastManager? = null
    lateinit var view_pro: View


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated with a null parent, so the layout root's own layout parameters are not applied
        // from a container.
        view_pro = inflater.inflate(R.layout.fragment_project, null)
        return view_pro
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isPrepared = true
        lazyLoad()
        localBroadcastManager = LocalBroadcastManager.getInstance(activity!!)
        // A recreated view registers anew, so the receiver of the earlier view goes first.
        if (reciver != null) localBroadcastManager!!.unregisterReceiver(reciver!!)
        reciver = UploadDataReciver()
        val intentFilter = IntentFilter("upload_project")
        localBroadcastManager!!.registerReceiver(reciver!!, intentFilter)
        // Posting defers the scroll until after layout, so the reset to the top happens once the
        // list content is measured.
        project_scrollview.post {
            project_scrollview.scrollTo(0, 0)
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every return to the fragment, and does nothing if lazyLoad never built an
        // adapter.
        adapter?.setAllData(ProjectUtil.getAllProject())
    }

    override fun lazyLoad() {
        // When the fragment is not visible, no adapter is made here, and the receiver builds one
        // on its first broadcast instead.
        if (isPrepared && isVisible) {
            sp = SharePrefrens(activity!!)
            uid = sp.getInt(SharePrefrens.USERID, 0)
            project_one = ProjectUtil.getProjectOne(uid)
            project_recy.layoutManager = LinearLayoutManager(activity)
            adapter = ProjectAdapter(activity!!, ProjectUtil.getAllProject(), notification)
            project_recy.adapter = adapter
            project_recy.itemAnimator = DefaultItemAnimator()
            adapter!!.changeDataSet()
            initListener()
        }
    }

    private fun initListener() {
        topNavigation.setTopOnClickListener(object : CustomTopNavigation.TopOnClickListener {
            override fun LeftOnClick() {
               val labels = arrayListOf(getXmlString(R.string.archive_peoject),getXmlString(R.string.sorting_sort),getXmlString(R.string.list_type))
                // One entry per label, so it must stay the same length as labels.
                val colors = arrayListOf(0,0,0)
                val listenter = object : RecyclerViewClickListenter {
                    override fun onItemClick(context: Context, position: Int) {
                        // Position indexes labels, so 0 opens the archive, 1 the sort screen and 2
                        // the list-type screen, and any other position does nothing.
                        when(position){
                            0->{
                                startActivity(Intent(activity, ProjectArchveActivity::class.java))
                            }
                            1->{
                                val intent = Intent(activity, ProjectSortRecyclerViewActivity::class.java)
                                intent.putExtra("title", getXmlString(R.string.sorting_sort))
                                intent.putExtra("type", 0)
                                intent.putExtra("id", project_one.projectOneId)
                                startActivity(intent)

                            }
                            2->{
                                val intent = Intent(activity, ListTypeActivity::class.java)
                                intent.putExtra("type_key", SharePrefrens.PROJECT_LIST_TYPE)
                                startActivity(intent)
                            }
                        }

                    }

                    override fun onItemLongClick(context: Context, position: Int) {

                    }

                }
                BaseBottomDialog(activity!!,labels,colors,listenter).show()

            }

            override fun TitleOnClick() {

            }

            override fun RightOnClick() {
                //增加一个项目类别
                ProjectUtil.addRightProject(uid, project_one.projectOneId)
                list = ProjectUtil.getAllProject()
                adapter?.setAllData(ProjectUtil.getAllProject())
            }

        })
    }

    /**
     * Handed to every ProjectAdapter this fragment builds, and when the adapter calls it, it
     * reloads the full project list into that adapter.
     */
    val notification = object : ProjectAdapter.Notification {
        override fun dataSizeNotification() {
            if (adapter != null) {
                adapter!!.setAllData(ProjectUtil.getAllProject())
            }
        }
    }

    inner class UploadDataReciver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            // Covers a broadcast arriving before lazyLoad made an adapter, and the list captured
            // at construction is at once replaced by a fresh load on the next line.
            if (adapter == null) {
                adapter = ProjectAdapter(activity!!, list, notification)
                project_recy.adapter = adapter
            }
            adapter!!.setAllData(ProjectUtil.getAllProject())
        }

    }

    /**
     * The receiver outlives a destroyed view, and between the re-registration in onViewCreated and
     * this unregister, only one receiver is registered at a time.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (reciver != null && localBroadcastManager != null) {
            localBroadcastManager!!.unregisterReceiver(reciver!!)
        }
    }


}
