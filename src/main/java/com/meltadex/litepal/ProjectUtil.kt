/*
 * Reads and writes the LitePal tables behind projects: a per-user C_Project_One root,
 * C_Project_Type groups under it, C_Project rows inside each group, and C_Project_Detail_1 entries
 * under a project. addProjectOne saves a root, then addProjectTypes creates the fixed type list in
 * the app language, and addProject attaches a starter project to each of the second and third
 * types. The project queries keep only rows with states 0, and both project and detail queries
 * drop rows whose updataStatus is 3. New rows are saved with updataStatus 1. addProjectChidl and
 * addProjectType replace a row by deleting and re-saving it under the same id, and copyProject
 * clones a project together with its entries.
 */
package com.meltadex.litepal

import com.meltadex.bean.ProjectDetail
import com.meltadex.bean.db.C_Project
import com.meltadex.bean.db.C_Project_Detail_1
import com.meltadex.bean.db.C_Project_One
import com.meltadex.bean.db.C_Project_Type
import com.meltadex.util.AppManager
import com.meltadex.util.DateUtil
import java.util.Date
import org.litepal.crud.DataSupport

/**
 * Holds no instance state. Every operation lives in the companion object, so callers use
 * ProjectUtil.method() directly.
 */
class ProjectUtil {


    companion object {

        /**
         * Default type names used when the language is "zh". The list index becomes each type's
         * orderId, so the first entry gets orderId 0. That is the type getAllProjectType drops and
         * addRightProject picks by default.
         */
        private val project_types = listOf(
                "未分类",
                "生活",
                "工作",
                "其他",
                "未分类1",
                "未分类2",
                "未分类3",
                "未分类4")
        /**
         * Starter project names. Index 0 goes to the type at index 1 and index 1 goes to the type
         * at index 2, through projects[index - 1] in addProjectTypes.
         */
        private val projects = listOf(
                "公司报销",
                "礼金")

        /**
         * English counterpart of project_types, used for any language other than "zh". Entries
         * must stay in the same order and count, because orderId and the starter-project mapping
         * depend on the index.
         */
        private val en_project_types = listOf(
                "Uncategorized",
                "Life",
                "Work",
                "Other",
                "Uncategorized1",
                "Uncategorized2",
                "Uncategorized3",
                "Uncategorized4")
        /**
         * English counterpart of projects. It is read with the same index - 1 mapping, so it must
         * keep the same order.
         */
        private val en_projects = listOf(
                "Company Reimbursement",
                "Gift Money")

        /**
         * Returns the first C_Project_One row whose uId matches. uid is turned into a string
         * because LitePal binds every condition argument as text.
         */
        fun getProjectOne(uid: Int): C_Project_One {
            return DataSupport.where("uId = ?", uid.toString()).findFirst(C_Project_One::class.java)
        }

        /**
         * Loads every type in orderid order and fills each one's list with its active projects. A
         * project is active when states is 0 and updataStatus is not 3; those projects are also
         * sorted by orderid. Only types that end up with at least one project are returned.
         */
        fun getAllProject(): ArrayList<C_Project_Type> {
            val projectTypes: ArrayList<C_Project_Type> =
                DataSupport.order("orderid asc").find(C_Project_Type::class.java) as ArrayList<C_Project_Type>
            projectTypes.forEach {
                // This runs one query per type, so a user with N types causes N + 1 database
                // reads.
                val list:List<C_Project> = DataSupport.where(
                    "states = ? and projectTypeId = ? and updataStatus != ?",
                    "0",
                    it.projectTypeId,
                    "3"
                )
                    .order("orderid asc").find(C_Project::class.java)
                it.list = list as ArrayList<C_Project>
            }
            // Types are filtered after all lists are filled, so a type with only deleted or
            // non-zero-state projects disappears from the result.
            val nonEmptyTypes = ArrayList<C_Project_Type>()
            projectTypes.forEach {
                if (it.list.size>0)
                    nonEmptyTypes.add(it)
            }
            return nonEmptyTypes
        }
        /**
         * Same as getAllProject, except the type at position 0 of the orderid-sorted list is
         * removed before empty types are filtered out. With the seeded data, that removed type is
         * the one with orderId 0.
         */
        fun getAllProjectType(): ArrayList<C_Project_Type> {
            val projectTypes:ArrayList<C_Project_Type> =
                DataSupport.order("orderid asc").find(C_Project_Type::class.java) as ArrayList<C_Project_Type>
            projectTypes.forEach {
                val list:List<C_Project> = DataSupport.where(
                        "states = ? and projectTypeId = ? and updataStatus != ?",
                        "0",
                        it.projectTypeId,
                        "3"
                ).order("orderid asc").find(C_Project::class.java)
                it.list = list as ArrayList<C_Project>
            }
            val nonEmptyTypes = ArrayList<C_Project_Type>()
            // The size check keeps removeAt(0) from failing when no types exist. Because the list
            // is sorted ascending, the removed row is the one with the lowest orderid.
            if (projectTypes.size>0)
                projectTypes.removeAt(0)
            projectTypes.forEach {
                if (it.list.size>0)
                nonEmptyTypes.add(it)
            }
            return nonEmptyTypes
        }
        /**
         * Sums the column named by key over the active projects of one type, using the same states
         * and updataStatus filter as the list queries. key is passed straight to LitePal as a
         * column name, so it must match a numeric column of C_Project.
         */
        fun getOneProjectSum(projectTypeId: String, key: String): Double {
            return DataSupport.where(
                "states = ? and projectTypeId = ? and updataStatus != ?",
                "0",
                projectTypeId,
                "3"
            )
                .sum(C_Project::class.java, key, Double::class.java)
        }

        // 查询条目
        fun getAllProjectDetail(projectId: String): ArrayList<ProjectDetail> {
            // Result buckets, one ProjectDetail per distinct year, in the same descending order as
            // the entries.
            val projectDetails: ArrayList<ProjectDetail> = ArrayList<ProjectDetail>()
            // Entries are sorted newest cdate first, with createTime breaking ties. All entries of
            // one year are therefore contiguous, which the year scan below relies on.
            val list1 = DataSupport.where(
                "projectId = ? and updataStatus != ?",
                projectId,
                "3"
            ).order("cdate desc, createTime desc").find(
                C_Project_Detail_1::class.java
            )
            // Distinct year prefixes in first-seen order. Every cdate must be at least four
            // characters long, or substring(0, 4) throws.
            val listYear = ArrayList<String>()
            // Index of the current element, so each cdate can be compared with the previous
            // element's cdate.
            var i = 0
            list1.forEach {
                // A year is added only when it differs from the previous entry's. For sorted
                // prefixes X, X, Y, X is added at i = 0, skipped at i = 1, and Y is added at i =
                // 2, giving [X, Y].
                if(i>0){
                    if (it.cdate.substring(0,4) != list1[i-1].cdate.substring(0,4))
                        listYear.add(it.cdate.substring(0,4))
                }else{
                    listYear.add(it.cdate.substring(0,4))
                }
                i++
            }

            // For each year, the full list1 is scanned again. Entries keep their cdate-desc,
            // createTime-desc order inside each year's bucket.
            listYear.forEach {year->
                val projectDetail = ProjectDetail()
                val list = ArrayList<C_Project_Detail_1>()
                list1.forEach {
                    if (year == it.cdate.substring(0,4)){
                        list.add(it)
                    }
                }
                projectDetail.year = year
                projectDetail.list = list
                projectDetails.add(projectDetail)
            }
            return projectDetails
        }
        /**
         * Creates the project one row for uid, then seeds its default types and projects. The name
         * follows AppManager.getLanguage().
         */
        fun addProjectOne(uid: Int) {
            // The root row's id is generated before save, and the same value is later passed to
            // addProjectTypes. Every seeded type and project therefore points at this root.
            val projectOne = C_Project_One()
            projectOne.uId = uid
            projectOne.projectOneId = DateUtil.newRowId()
            // The language check is repeated in addProjectTypes. If the language changes between
            // the two calls, the root name and the type names can come from different languages.
            projectOne.name = if (AppManager.getLanguage()=="zh") "我的项目" else "My Project"
            projectOne.moneys = 0.toDouble()
            projectOne.orders = 0
            projectOne.moneyType = 0
            projectOne.createTime = DateUtil.nowTime()
            projectOne.changeTime = DateUtil.nowTime()
            // reamark and reamark1 are filled with the creation timestamp, the same as createTime
            // and changeTime.
            projectOne.reamark = DateUtil.nowTime()
            projectOne.reamark1 = DateUtil.nowTime()
            projectOne.reamark2 = ""
            projectOne.updataStatus = 1
            projectOne.save()

            // Seeding happens only after the root row is saved.
            this.addProjectTypes(uid, projectOne.projectOneId)
        }

        /**
         * Saves one C_Project_Type per name in the chosen list, with orderId equal to the index.
         * The language test picks project_types for "zh" and en_project_types otherwise. No
         * existing rows are checked, so calling this twice for the same projectOneId creates
         * duplicate types.
         */
        fun addProjectTypes(uid: Int, projectOneId: String) {
            if (AppManager.getLanguage()=="zh"){
                project_types.forEachIndexed { index, s ->
                    val projectType = C_Project_Type()
                    projectType.uId = uid
                    projectType.projectOneId = projectOneId
                    projectType.projectTypeId = DateUtil.newRowId()
                    projectType.projectTypeName = s
                    projectType.orderId = index
                    projectType.createTime = DateUtil.nowTime()
                    projectType.changeTime = DateUtil.nowTime()
                    // reamark stores a copy of the generated projectTypeId.
                    projectType.reamark = projectType.projectTypeId
                    projectType.reamark1 = ""
                    projectType.reamark2 = ""
                    projectType.reamark3 = ""
                    projectType.reamark4 = ""
                    projectType.reamark5 = ""
                    projectType.updataStatus = 1
                    projectType.save()
                    // Only indices 1 and 2 get a starter project. Index 1 receives projects[0] and
                    // index 2 receives projects[1], so a type is saved before any project refers
                    // to its id.
                    if (index in (1..2))
                        addProject(uid, projectOneId, projectType.projectTypeId, projects[index - 1])

                }
            }else{
                // Mirrors the "zh" branch above with the English names. Any change to one branch
                // has to be repeated in the other.
                en_project_types.forEachIndexed { index, s ->
                    val projectType = C_Project_Type()
                    projectType.uId = uid
                    projectType.projectOneId = projectOneId
                    projectType.projectTypeId = DateUtil.newRowId()
                    projectType.projectTypeName = s
                    projectType.orderId = index
                    projectType.createTime = DateUtil.nowTime()
                    projectType.changeTime = DateUtil.nowTime()
                    projectType.reamark = projectType.projectTypeId
                    projectType.reamark1 = ""
                    projectType.reamark2 = ""
                    projectType.reamark3 = ""
                    projectType.reamark4 = ""
                    projectType.reamark5 = ""
                    projectType.updataStatus = 1
                    projectType.save()
                    if (index in (1..2))
                        addProject(uid, projectOneId, projectType.projectTypeId, en_projects[index - 1])

                }
            }
        }

        /**
         * Saves a blank project under the given root and type. Money fields are 0, orderId is 0
         * and states is 0, which makes it visible to the active-project queries. Fields that look
         * numeric but are stored as strings get "0" or "0.00".
         */
        fun addProject(uid: Int, projectOneId: String, projectTypeId: String, projectName: String) {
            val project = C_Project()
            project.uId = uid
            project.projectOneId = projectOneId
            project.projectId = DateUtil.newRowId()
            project.projectName = projectName
            project.money = 0.toDouble()
            project.incomeMoney = 0.toDouble()
            project.outMoney = 0.toDouble()
            project.createTime = DateUtil.nowTime()
            project.details = ""
            project.changeTime = DateUtil.nowTime()
            project.orderId = 0
            project.moneyType = 0
            project.projectTypeId = projectTypeId
            project.expireDate = ""
            project.states = 0
            project.reamark = DateUtil.nowTime()
            project.reamark1 = DateUtil.nowTime()
            project.reamark2 = "0"
            project.reamark3 = ""
            project.reamark4 = ""
            project.reamark5 = "0.00"
            project.reamark6 = "0.00"
            project.reamark7 = ""
            project.reamark8 = "0"
            project.reamark9 = "0"
            project.reamark10 = ""
            project.updataStatus = 1
            project.save()
        }


        /**
         * When projectTypeId is omitted, the default expression runs at call time. It fetches the
         * first type whose orderid is 0, across all users' rows, with no uId or projectOneId
         * condition.
         */
        fun addRightProject(
                uid: Int,
                projectOneId: String,
                projectTypeId: String = DataSupport.where("orderid = 0").findFirst(C_Project_Type::class.java).projectTypeId
        ): C_Project {
            // The list is sorted ascending and the last row is taken, so lastProject is the project
            // with the highest orderId in this type.
            val lastProject = DataSupport.where(
                "projectOneId = ? and projectTypeId = ?",
                projectOneId,
                projectTypeId
            ).order("orderId asc").findLast(C_Project::class.java)
            val project = C_Project()
            project.uId = uid
            project.projectOneId = projectOneId
            project.projectId = DateUtil.newRowId()
            project.projectName = if (AppManager.getLanguage()=="zh") "新的项目" else "New Project"
            project.money = 0.toDouble()
            project.incomeMoney = 0.toDouble()
            project.outMoney = 0.toDouble()
            project.createTime = DateUtil.nowTime()
            project.details = ""
            project.changeTime = DateUtil.nowTime()
            // The new project goes after the highest existing orderId in its type. For existing
            // orderIds 0, 1 and 4 it gets 5, and it gets 0 when the type has no projects. The
            // lookup does not filter on updataStatus, so rows marked 3 still count.
            project.orderId = if (lastProject == null) 0 else lastProject.orderId + 1
            project.moneyType = 0
            project.projectTypeId = projectTypeId
            project.expireDate = ""
            project.states = 0
            project.reamark = DateUtil.nowTime()
            project.reamark1 = DateUtil.nowTime()
            project.reamark2 = "0"
            project.reamark3 = ""
            project.reamark4 = ""
            project.reamark5 = "0.00"
            project.reamark6 = "0.00"
            project.reamark7 = ""
            project.reamark8 = "0"
            project.reamark9 = "0"
            project.reamark10 = ""
            project.updataStatus = 1
            project.save()
            return project

        }
        /**
         * Saves one entry for a project. Optional ids default to the empty string, and type
         * defaults to 0. The caller supplies changeMoney and balanceMoney already computed;
         * nothing here recalculates a balance.
         */
        fun addProjectDetail(
                uid: Int,
                accountId: String,
                projectId: String = "",
                pAccountId: String,
                pDetailId: String = "",
                type: Int = 0,
                changeMoney: Double,
                balanceMoney: Double,
                reamark: String = "",
                reamark3: String = "",
                cdate: String
        ) {
            val projectDetail = C_Project_Detail_1()
            projectDetail.uId = uid
            projectDetail.accountId = accountId
            projectDetail.detailId = DateUtil.newRowId()
            projectDetail.projectId = projectId
            // An empty cdate is replaced with today's date from DateUtil.formatDate.
            // getAllProjectDetail reads the first four characters of cdate as the year.
            projectDetail.cdate = if (cdate.isEmpty()) DateUtil.formatDate(Date()) else cdate
            projectDetail.changeMoney = changeMoney
            projectDetail.balanceMoney = balanceMoney
            projectDetail.pAccountId = pAccountId
            projectDetail.createTime = DateUtil.nowTime()
            projectDetail.type = type
            projectDetail.pDetailId = pDetailId
            projectDetail.changeTime = DateUtil.nowTime()
            projectDetail.reamark = reamark
            projectDetail.reamark1 = DateUtil.nowTime()
            projectDetail.reamark2 = DateUtil.nowTime()
            projectDetail.reamark3 = reamark3
            projectDetail.reamark4 = "0"
            projectDetail.reamark5 = ""
            projectDetail.updataStatus = 1
            projectDetail.save()
        }

        /**
         * Copies an existing entry into a new row with a fresh detailId and createTime, a new
         * cdate (date) and a new balanceMoney. The source row cad is left unchanged, and the saved
         * copy is returned.
         */
        fun addProjectDetail(
            cad: C_Project_Detail_1,
            balanceMoney: Double,
            date: String
        ): C_Project_Detail_1 {
            val projectDetail = C_Project_Detail_1()
            projectDetail.uId = cad.uId
            projectDetail.accountId = cad.accountId
            projectDetail.detailId = DateUtil.newRowId()
            projectDetail.projectId = cad.projectId
            projectDetail.cdate = date
            projectDetail.changeMoney = cad.changeMoney
            projectDetail.balanceMoney = balanceMoney
            projectDetail.pAccountId = cad.pAccountId
            projectDetail.createTime = DateUtil.nowTime()
            projectDetail.type = cad.type
            projectDetail.pDetailId = cad.pDetailId
            projectDetail.changeTime = DateUtil.nowTime()
            projectDetail.reamark = cad.reamark
            projectDetail.reamark1 = DateUtil.nowTime()
            projectDetail.reamark2 = DateUtil.nowTime()
            projectDetail.reamark3 = cad.reamark3
            projectDetail.reamark4 = cad.reamark4
            projectDetail.reamark5 = cad.reamark5
            projectDetail.updataStatus = 1
            projectDetail.save()
            return projectDetail
        }

        /**
         * Replaces the stored project that has this projectId with a copy of the given object.
         * Deleting first keeps only one row per projectId after the save. If save fails after the
         * delete, the project row is gone.
         */
        fun addProjectChidl(project: C_Project) {
            DataSupport.deleteAll(C_Project::class.java, "projectId = ?", project.projectId)
            val p: C_Project = C_Project()
            p.uId = project.uId
            p.projectOneId = project.projectOneId
            p.projectId = project.projectId
            p.projectName = project.projectName
            p.money = project.money
            p.incomeMoney = project.incomeMoney
            p.outMoney = project.outMoney
            p.createTime = project.createTime
            p.details = project.details
            // changeTime and reamark1 are refreshed to now. createTime and the other fields are
            // carried over unchanged.
            p.changeTime = DateUtil.nowTime()
            p.orderId = project.orderId
            p.moneyType = project.moneyType
            p.projectTypeId = project.projectTypeId
            p.expireDate = project.expireDate
            p.states = project.states
            p.reamark = project.reamark
            p.reamark1 = DateUtil.nowTime()
            p.reamark2 = project.reamark2
            p.reamark3 = project.reamark3
            p.reamark4 = project.reamark4
            p.reamark5 = project.reamark5
            p.reamark6 = project.reamark6
            p.reamark7 = project.reamark7
            p.reamark8 = project.reamark8
            p.reamark9 = project.reamark9
            p.reamark10 = project.reamark10
            // A row still at 1 keeps 1, and every other value, including 3, becomes 2. A project
            // previously marked 3 therefore reappears in the updataStatus != 3 queries after this
            // call.
            p.updataStatus = if (project.updataStatus == 1) 1 else 2
            p.save()
        }
        /**
         * Same delete-then-save replacement as addProjectChidl, applied to a type keyed by
         * projectTypeId. The updataStatus rule is the same: 1 stays 1, and anything else becomes
         * 2.
         */
        fun addProjectType(type: C_Project_Type) {
            DataSupport.deleteAll(C_Project_Type::class.java, "projectTypeId = ?", type.projectTypeId)
            val p: C_Project_Type = C_Project_Type()
            p.uId = type.uId
            p.projectOneId = type.projectOneId
            p.projectTypeId = type.projectTypeId
            p.projectTypeName = type.projectTypeName
            p.orderId = type.orderId
            p.createTime = type.createTime
            p.changeTime = DateUtil.nowTime()
            p.reamark = type.reamark
            p.reamark1 = type.reamark1
            p.reamark2 = type.reamark2
            p.reamark3 = type.reamark3
            p.reamark4 = type.reamark4
            p.reamark5 = type.reamark5
            p.updataStatus = if (type.updataStatus == 1) 1 else 2
            p.save()
        }
        /**
         * Creates a copy of the project under a new projectId at the end of its type, then copies
         * each of its entries to point at the new project. Entries with updataStatus 3 are not
         * copied. Returns the saved copy.
         */
        fun copyProject(
                project: C_Project
        ): C_Project {
            // Entries are read before the copy is saved. The later per-entry loop works only on
            // this snapshot.
            val list1 = DataSupport.where(
                    "projectId = ? and updataStatus != ?",
                    project.projectId,
                    "3"
            ).order("createTime desc").find(
                    C_Project_Detail_1::class.java
            )
            // The highest orderId in the same type is found before p is saved, so p itself cannot
            // be the row found. For example, a maximum of 3 gives the copy orderId 4.
            val lastProject = DataSupport.where("projectOneId = ? and projectTypeId = ?", project.projectOneId, project.projectTypeId).order("orderId asc").findLast(C_Project::class.java)
            val p: C_Project = C_Project()
            p.uId = project.uId
            p.projectOneId = project.projectOneId
            p.projectId = DateUtil.newRowId()
            p.projectName = project.projectName
            p.money = project.money
            p.incomeMoney = project.incomeMoney
            p.outMoney = project.outMoney
            p.createTime = DateUtil.nowTime()
            p.details = project.details
            p.changeTime = DateUtil.nowTime()
            p.orderId = if (lastProject == null) 0 else lastProject.orderId + 1
            p.moneyType = project.moneyType
            p.projectTypeId = project.projectTypeId
            p.expireDate = project.expireDate
            p.states = project.states
            p.reamark = DateUtil.nowTime()
            p.reamark1 = DateUtil.nowTime()
            p.reamark2 = project.reamark2
            p.reamark3 = project.reamark3
            p.reamark4 = project.reamark4
            p.reamark5 = project.reamark5
            p.reamark6 = project.reamark6
            p.reamark7 = project.reamark7
            p.reamark8 = project.reamark8
            p.reamark9 = project.reamark9
            p.reamark10 = project.reamark10
            p.updataStatus = 1
            p.save()
            // Each copied entry keeps the original cdate, amounts and createTime but gets a new
            // detailId. reamark1 is set to the original createTime, and every copy is saved as new
            // with updataStatus 1.
            list1.forEach {
                val d = C_Project_Detail_1()
                d.uId = it.uId
                d.accountId = it.accountId
                d.detailId = DateUtil.newRowId()
                d.projectId = p.projectId
                d.cdate = it.cdate
                d.changeMoney = it.changeMoney
                d.balanceMoney = it.balanceMoney
                d.pAccountId = it.pAccountId
                d.createTime = it.createTime
                d.type = it.type
                d.pDetailId = it.pDetailId
                d.changeTime = DateUtil.nowTime()
                d.reamark = it.reamark
                d.reamark1 = it.createTime
                d.reamark2 = DateUtil.nowTime()
                d.reamark3 = it.reamark3
                d.reamark4 = it.reamark4
                d.reamark5 = it.reamark5
                d.updataStatus = 1
                d.save()
            }
            return p

        }

        /**
         * Rewrites the uId column on every row of all four project tables. updateAll with no
         * conditions touches all rows. Only the fields set on the fresh objects are written, which
         * here is uId.
         */
        fun updateAllUid(uid: Int) {
            val project = C_Project()
            project.uId = uid
            project.updateAll()
            val detail = C_Project_Detail_1()
            detail.uId = uid
            detail.updateAll()
            val projectOne = C_Project_One()
            projectOne.uId = uid
            projectOne.updateAll()
            val projectType = C_Project_Type()
            projectType.uId = uid
            projectType.updateAll()
        }

        /**
         * Deletes every row of the four project tables for all users. No uId condition is applied.
         */
        fun clearData() {
            DataSupport.deleteAll(C_Project_Type::class.java)
            DataSupport.deleteAll(C_Project_Detail_1::class.java)
            DataSupport.deleteAll(C_Project_One::class.java)
            DataSupport.deleteAll(C_Project::class.java)
        }
    }

}
