/*
 * Groups project detail records under one year string, both starting empty.
 */
package com.meltadex.bean

import com.meltadex.bean.db.C_Project_Detail_1

import java.util.ArrayList

class ProjectDetail {
    var year: String = "" //  年日期
    var list = ArrayList<C_Project_Detail_1>()
}
