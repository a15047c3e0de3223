/*
 * Stores one second-level project detail entry as a LitePal table row, with each @Column setting
 * uniqueness, non-null and default values in the schema. The entry points to its second-level
 * project, ledger, finance account and first-level record only through string ids, not object
 * references, so callers must keep those ids matching real rows themselves.
 */
package com.meltadex.bean.db

import org.litepal.annotation.Column
import org.litepal.crud.DataSupport

/**
 * 二级项目明细表
 */
class C_Project_Detail_1 : DataSupport() {

    /**
     * detailId is unique and non-null, so a second row saved with the same id fails the
     * constraint, and the empty initializer counts as a value, so only one row may keep it.
     */
    @Column(unique = true, nullable = false)
    var detailId: String = "" //当前项目详细表id

    @Column(defaultValue = "0", nullable = false)
    var projectId: String = "0" //所属账户二级项目id

    @Column(defaultValue = "0", nullable = false)
    var accountId: String = "0" //所属账本id

    @Column(defaultValue = "0")
    var type: Int = 0  //0支出，1收入

    @Column(defaultValue = "0.000")
    var changeMoney: Double = 0.0  //变更金额

    /**
     * The balance is stored as given; nothing in this class works it out from changeMoney.
     */
    @Column(defaultValue = "0.000")
    var balanceMoney: Double = 0.0  //余额

    @Column(defaultValue = "")
    var cdate: String = "" //消费时间

    @Column(defaultValue = "")
    var pAccountId: String = "" //财务账户(数据库主键)

    @Column(defaultValue = "")
    var createTime: String = ""  //文件创建时间

    @Column(defaultValue = "0")
    var uId: Int = 0  //此条记录所属用户id

    @Column(defaultValue = "0")
    var pDetailId: String = "0"  //关联一级项目记录id(数据库主键)

    @Column(defaultValue = "")
    var changeTime: String = ""  //文件修改时间

    @Column(defaultValue = "0", nullable = false)
    var updataStatus: Int = 0 //记录更新状态 0=未更新 1=已修改  2=已删除

    @Column(defaultValue = "")
    var reamark: String = ""

    @Column(defaultValue = "")
    var reamark1: String = ""

    @Column(defaultValue = "")
    var reamark2: String = ""

    @Column(defaultValue = "")
    var reamark3: String = ""

    @Column(defaultValue = "")
    var reamark4: String = ""

    @Column(defaultValue = "")
    var reamark5: String = ""//备用字段

}
