/*
 * Shows one project's ledger: it loads the C_Project row whose projectId matches the intent extra,
 * lists its entries in a RecyclerView, and shows the planned and actual in/out totals. onCreate
 * reads the intent extras, fills the plan and remark views, wires the listeners and builds a first
 * adapter. onResume then reloads the list, rebuilds the adapter and re-reads the row, so the
 * actual totals are current again after returning from ProjectCalculateActivity. The adapter's
 * notification callback and the title dialog's update listener also re-query the row before
 * redrawing.
 */
package com.meltadex.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.meltadex.R
import com.meltadex.adapter.ProjectDeAdapter
import com.meltadex.base.BaseActivity
import com.meltadex.base.ProjectChildNameDialog
import com.meltadex.base.SneakerUtil
import com.meltadex.bean.ProjectDetail
import com.meltadex.bean.db.C_Project
import com.meltadex.custom.BounceScrollView
import com.meltadex.custom.CustomTopNavigation
import com.meltadex.interface_.PermissionListener
import com.meltadex.litepal.ProjectUtil
import org.litepal.crud.DataSupport

class ProjectDetailActivity: BaseActivity(){

    /**
     * Resolved lazily, so the lookup must follow setContentView; its first access is setTitleText
     * in onCreate.
     */
    private val topNavigation : CustomTopNavigation by lazy { findViewById<View>(R.id.project_de_ctn) as CustomTopNavigation }

    private val recyclerView by lazy { findViewById<View>(R.id.project_de_recyclerview) as RecyclerView }
    /**
     * Starts empty in onCreate and is replaced by a fresh ProjectUtil query on every onResume.
     */
    var list: ArrayList<ProjectDetail> = ArrayList<ProjectDetail>()

    private lateinit var projectDeAdapter: ProjectDeAdapter

    /**
     * Every refresh path overwrites this with a new query by projectId rather than changing it in
     * place.
     */
    var project = C_Project()
    var projectId = ""
    /**
     * Replaced by the intent extra and later by the dialog's update; intentSum passes the current
     * value on.
     */
    var name = "新的项目"
    var moneyType = 0
    /**
     * Only the value "1" shows the isshare marker.
     */
    var reamark7 = "0"
    /**
     * Read from the intent, but the remark view is filled from project.details instead.
     */
    var details = ""
    var reamark3 = ""
    var reamark4 = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.project_detail_list)
        // Expects the launching intent to carry all of these string extras, since each is stored
        // in a non-null property.
        projectId = intent.getStringExtra("projectId")
        name = intent.getStringExtra("name")
        moneyType = intent.getIntExtra("moneyType",0)
        details = intent.getStringExtra("details")
        reamark7 = intent.getStringExtra("reamark7")
        reamark3 = intent.getStringExtra("reamark3")
        reamark4 = intent.getStringExtra("reamark4")
        topNavigation.setTitleText(name)

        // Expects a row with this projectId to exist, because the result is used below without a
        // null check.
        project = DataSupport.where("projectId = ?", projectId).findFirst(C_Project::class.java)

        if(reamark7 == "1"){
            findViewById<View>(R.id.isshare).visibility = View.VISIBLE
        }

        if(project.details.isNotEmpty()){
            findViewById<View>(R.id.project_remark).visibility = View.VISIBLE
            (findViewById<View>(R.id.project_remark) as TextView).text = project.details
        }

        // Example: reamark4 "" and reamark3 "25.5" give plan in "0.00" and a balance of
        // setNumber("25.5"). If both are empty, the plan views keep their layout visibility.
        if(reamark4.isNotEmpty() || reamark3.isNotEmpty()){
            findViewById<View>(R.id.project_details_plan).visibility = View.VISIBLE
            findViewById<View>(R.id.plan_ll).visibility = View.VISIBLE
            if(reamark4.isEmpty()) reamark4 = "0.00"
            (findViewById<View>(R.id.plan_in_changeMoney) as TextView).text = setNumber(reamark4)
            if(reamark3.isEmpty()) reamark3 = "0.00"
            (findViewById<View>(R.id.plan_out_changeMoney) as TextView).text = setNumber(reamark3)
            (findViewById<View>(R.id.project_details_plan) as TextView).text = getXmlString(R.string.plan_balance) +
                    " = "+ setNumber((reamark4.toDouble() + reamark3.toDouble()).toString())
        }

        initListener()

        // notification is a property initialised when the object is built, so it is already set
        // here even though it is declared later. This adapter gets the still-empty list, and
        // onResume replaces it.
        projectDeAdapter = ProjectDeAdapter(this,list,notification)
        recyclerView.adapter = projectDeAdapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.itemAnimator = DefaultItemAnimator()

        projectDeAdapter.changeDataSet()

        // On grant, this captures the whole adsv scroll view with shotScrollView and hands the
        // image to savePic. On denial, it shows an error message.
        permissionListener = (object :PermissionListener{
            override fun onGranted() {
                savePic(this@ProjectDetailActivity.shotScrollView(findViewById<View>(R.id.adsv) as BounceScrollView),true)
            }
            override fun onDenied() {
                SneakerUtil.SneakerError(this@ProjectDetailActivity, "申请权限失败")
            }
        })

        topNavigation.setRemarkTitle(0,"")
    }

    /**
     * Called by ProjectDeAdapter. It hides the empty marker, re-reads the row and redraws the
     * actual out (reamark5), actual in (reamark6) and the money balance.
     */
    val notification = object : ProjectDeAdapter.Notification {
        override fun dataSizeNotification(){
            findViewById<View>(R.id.nodata).visibility = View.GONE

            project = DataSupport.where("projectId = ?", projectId).findFirst(C_Project::class.java)
            (findViewById<View>(R.id.sj_out_changeMoney) as TextView).text = setNumber(project.reamark5)
            (findViewById<View>(R.id.sj_in_changeMoney) as TextView).text = setNumber(project.reamark6)
            // a zero amount is formatted as "-.00" / ".00"
            if(setNumber(project.reamark5) == "-.00") (findViewById<View>(R.id.sj_out_changeMoney) as TextView).text = "0.00"
            if(setNumber(project.reamark6) == ".00") (findViewById<View>(R.id.sj_in_changeMoney) as TextView).text = "0.00"
            (findViewById<View>(R.id.project_details_money) as TextView).text = getXmlString(R.string.actual_blanace ) +
                    " = "+ setNumber(project.money.toString())
        }
    }

    /**
     * Runs after onCreate and on every return to this screen. It rebuilds both the list and the
     * adapter rather than updating the old ones.
     */
    override fun onResume() {
        super.onResume()
        list = ProjectUtil.getAllProjectDetail(projectId)
        projectDeAdapter = ProjectDeAdapter(this,list,notification)
        recyclerView.adapter = projectDeAdapter
        projectDeAdapter.changeDataSet()
        // An empty ledger shows the nodata marker and hides the actual-totals block (sj_ll).
        if(list.size == 0){
            findViewById<View>(R.id.nodata).visibility = View.VISIBLE
            findViewById<View>(R.id.sj_ll).visibility = View.GONE
        }else{
            findViewById<View>(R.id.nodata).visibility = View.GONE
            findViewById<View>(R.id.sj_ll).visibility = View.VISIBLE
        }

        // Re-read here because entries added in ProjectCalculateActivity may have changed the
        // stored totals.
        project = DataSupport.where("projectId = ?", projectId).findFirst(C_Project::class.java)
        (findViewById<View>(R.id.sj_out_changeMoney) as TextView).text = setNumber(project.reamark5)
        (findViewById<View>(R.id.sj_in_changeMoney) as TextView).text = setNumber(project.reamark6)
        if(setNumber(project.reamark5) == "-.00") (findViewById<View>(R.id.sj_out_changeMoney) as TextView).text = "0.00"
        (findViewById<View>(R.id.project_details_money) as TextView).text = getXmlString(R.string.actual_blanace) + " = "+ setNumber(project.money.toString())
    }

    private fun initListener() {
        topNavigation.setTopOnClickListener(object : CustomTopNavigation.TopOnClickListener {
            override fun RightOnClick() {
            }

            override fun LeftOnClick() {
                this@ProjectDetailActivity.finish()
            }

            override fun TitleOnClick() {
                // The dialog is seeded with the cached row's name, details and plan amounts. Its
                // update listener redraws from a fresh query once the dialog saves.
                val cpDialog = ProjectChildNameDialog(this@ProjectDetailActivity,project.projectId,project.projectName,project.details,project.reamark3,project.reamark4)
                cpDialog.show()
                cpDialog.dialogl = (
                        object : ProjectChildNameDialog.dialogListener {
                            override fun update() {
                                this@ProjectDetailActivity.project = DataSupport.where("projectId = ?", projectId).findFirst(C_Project::class.java)
                                // This applies the same plan logic as onCreate, but to the re-read
                                // row. Defaulting "0.00" only changes the in-memory copy.
                                if(project.reamark4.isNotEmpty() || project.reamark3.isNotEmpty()){
                                    findViewById<View>(R.id.project_details_plan).visibility = View.VISIBLE
                                    findViewById<View>(R.id.plan_ll).visibility = View.VISIBLE
                                    if(project.reamark4.isEmpty()) project.reamark4 = "0.00"
                                    (findViewById<View>(R.id.plan_in_changeMoney) as TextView).text = setNumber(project.reamark4)
                                    if(project.reamark3.isEmpty()) project.reamark3 = "0.00"
                                    (findViewById<View>(R.id.plan_out_changeMoney) as TextView).text = setNumber(project.reamark3)
                                    (findViewById<View>(R.id.project_details_plan) as TextView).text = getXmlString(R.string.plan_balance) +
                                            " = "+ setNumber((project.reamark4.toDouble() + project.reamark3.toDouble()).toString())
                                }

                                topNavigation.setTitleText(project.projectName)
                                // Keeping name in step means later intentSum calls pass the
                                // renamed title.
                                name = project.projectName

                                // Unlike onCreate, this also hides the remark when details were
                                // cleared.
                                if(project.details.isNotEmpty()) {
                                    findViewById<View>(R.id.project_remark).visibility = View.VISIBLE
                                    (findViewById<View>(R.id.project_remark) as TextView).text = project.details
                                }else
                                    findViewById<View>(R.id.project_remark).visibility = View.GONE

                            }

                        }
                )
            }
        })

        // Each button opens the calculator with a type code: add_number sends 0, blance_number
        // sends 2 and j_number sends 3.
        findViewById<View>(R.id.add_number).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                intentSum(0)
            }
        })

        findViewById<View>(R.id.blance_number).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                intentSum(2)
            }
        })

        findViewById<View>(R.id.j_number).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                intentSum(3)
            }
        })
    }

    /**
     * Starts a new entry in ProjectCalculateActivity. The type travels as a string under the
     * "reamark3" key. accountId, detailId and nums are left empty and isEditor is false.
     */
    fun intentSum(type: Int){
        val intent2 = Intent(this, ProjectCalculateActivity::class.java)
        intent2.putExtra("name",name)
        intent2.putExtra("reamark3",type.toString())
        intent2.putExtra("accountId","")
        intent2.putExtra("moneyType",moneyType)
        intent2.putExtra("detailId","")
        intent2.putExtra("projectId",projectId)
        intent2.putExtra("nums","")
        intent2.putExtra("isEditor",false)
        startActivity(intent2)
    }


}
