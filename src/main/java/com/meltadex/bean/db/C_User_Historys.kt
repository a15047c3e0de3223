/*
 * Stores one user history entry with LitePal, either an operation log line or an administrator
 * notice chosen by type, with its text, time, order and owner.
 */
package com.meltadex.bean.db

import org.litepal.annotation.Column
import org.litepal.crud.DataSupport

/**
 * 用户操作历史表
 */
class C_User_Historys : DataSupport() {
    /**
     * Unique with an empty default, so at most one row may keep hId blank; give each entry its own
     * id before saving.
     */
    @Column(unique = true, defaultValue = "")
    var hId: String = ""//历史id

    @Column(defaultValue = "0")
    var type: Int = 0  //0操作日志记录，1管理员操作提示信息

    @Column(defaultValue = "")
    var contents: String = ""//操作记录内容

    @Column(defaultValue = "")
    var orderTime: String = ""//操作时间

    @Column(defaultValue = "0")
    var orderId: Int = 0  //排序字段

    @Column(defaultValue = "0")
    var uId: Int = 0  //此条记录所属用户id

    @Column(defaultValue = "0", nullable = false)
    var updataStatus: Int = 0 //记录更新状态 0=未更新 1=已修改  2=已删除

    @Column(defaultValue = "")
    var reamark: String = ""

    @Column(defaultValue = "")
    var reamark1: String = ""
    @Column(defaultValue = "")
    var changeTime: String = ""

}
