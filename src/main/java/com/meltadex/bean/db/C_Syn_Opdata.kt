/*
 * Stores one row of per-user sync counters with LitePal: most Int fields count operations on one
 * data area, such as projects, accounts, users, categories or settings. Device type, MAC and model
 * fields sit beside the counters, together with update status and change time.
 */
package com.meltadex.bean.db

import org.litepal.annotation.Column
import org.litepal.crud.DataSupport

/**
 * 服务器操作表数据表
 */
class C_Syn_Opdata : DataSupport() {
    @Column(defaultValue = "0")
    var uId: Int = 0//所属用户id

    /**
     * The boundary is exclusive: type 101 marks a restore-after-sync entry, while 100 or 0 marks
     * login sync, so every reader must use the same threshold.
     */
    @Column(defaultValue = "0")
    var type: Int = 0  //同步数据类型,>100为服务器同步后恢复数据的逻辑自增ID，否则为登录数据同步

    @Column(defaultValue = "0")
    var projectOneNum: Int = 0 //一级项目操作次数

    @Column(defaultValue = "0")
    var projectNum: Int = 0  //二级项目 操作次数

    @Column(defaultValue = "0")
    var projectDetailNum: Int = 0  //详细项目操作次数

    @Column(defaultValue = "0")
    var userNum: Int = 0   //用户

    @Column(defaultValue = "0")
    var accountOneNum: Int = 0   //财务账户

    @Column(defaultValue = "0")
    var accountNum: Int = 0  //财务账本

    @Column(defaultValue = "0")
    var accountDetailNum: Int = 0   //收入和支出记录

    @Column(defaultValue = "0")
    var projectType: Int = 0   //项目类别

    @Column(defaultValue = "0")
    var accountType: Int = 0   //账本类别

    @Column(defaultValue = "0")
    var userManage: Int = 0   //用户配置数据


    @Column(defaultValue = "0", nullable = false)
    var updataStatus: Int = 0 //记录更新状态 0=未更新 1=已修改  2=已删除

    /**
     * Unlike the counters, phoneType is a String defaulting to "1", so compare it as text.
     */
    @Column(defaultValue = "1")
    var phoneType: String = "1"

    @Column(defaultValue = "")
    var phoneMac: String = ""

    @Column(defaultValue = "")
    var phoneModel: String = ""

    @Column(defaultValue = "")
    var changeTime: String = ""

    @Column(defaultValue = "")
    var reamark: String = ""

    @Column(defaultValue = "")
    var reamark1: String = ""

    @Column(defaultValue = "")
    var reamark2: String = ""

}
