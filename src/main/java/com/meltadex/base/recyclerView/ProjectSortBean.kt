/*
 * Pairs a list of project types with the projects filtered under them.
 */
package com.meltadex.base.recyclerView

import com.meltadex.bean.db.C_Project
import com.meltadex.bean.db.C_Project_Type

import java.util.ArrayList

class ProjectSortBean {
    var list1 =ArrayList<C_Project_Type>() //项目类型
    var list2 =ArrayList<C_Project>() // 所筛选的项目
}
