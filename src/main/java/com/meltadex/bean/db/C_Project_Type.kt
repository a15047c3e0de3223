/*
 * Stores a project category as a LitePal row, tied to an owner and to a first-level project
 * through projectOneId, with an orderId sort key.
 */
package com.meltadex.bean.db

import java.util.ArrayList

import org.litepal.annotation.Column
import org.litepal.crud.DataSupport

/**
 * 项目类别
 */
class C_Project_Type : DataSupport() {

    @Column(unique = true, defaultValue = "0")
    var projectTypeId: String = "0" //项目类别id

    @Column(defaultValue = "")
    var projectTypeName: String = ""//类型名称

    @Column(defaultValue = "0")
    var uId: Int = 0 //所属用户id

    @Column(defaultValue = "0")
    var orderId: Int = 0  //排序字段

    @Column(defaultValue = "0")
    var projectOneId: String = "0" //一级项目id

    @Column(defaultValue = "")
    var reamark: String = ""

    @Column(defaultValue = "")
    var reamark1: String = ""

    @Column(defaultValue = "0", nullable = false)
    var updataStatus: Int = 0 //记录更新状态 0=未更新 1=已修改  2=已删除

    @Column(defaultValue = "")
    var reamark2: String = ""

    @Column(defaultValue = "")
    var createTime: String = ""
    @Column(defaultValue = "")
    var changeTime: String = ""

    @Column(defaultValue = "")
    var reamark3: String = ""

    @Column(defaultValue = "")
    var reamark4: String = ""

    @Column(defaultValue = "")
    var reamark5: String = ""

    /**
     * With ignore = true this list is left out of the schema, so its C_Project items are never
     * saved and each instance read back starts with an empty list.
     */
    @Column(ignore = true)
    var list = ArrayList<C_Project>()
}
