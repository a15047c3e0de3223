/*
 * Each instance is one row in a LitePal table of ledger entries. A row points at its account
 * through accountId, a String like C_Account.accountId, and can also point at a related account
 * and entry through pAccountId and pDetailId. Each row stores the amount it changes, a balance,
 * its type code, timestamps and the year-month key cdate.
 */
package com.meltadex.bean.db

import org.litepal.annotation.Column
import org.litepal.crud.DataSupport

/**
 * detailId is unique and non-null but has no SQL default, and its Kotlin default is the empty
 * string. A second entry saved without its own detailId therefore clashes with the first.
 */
class C_Account_Detail_1 : DataSupport(){


    /**
     * 账户ID
     */
    @Column(defaultValue="0",  nullable = false)
    var accountId : String = "0"
    /**
     * 账单ID
     */
    @Column(unique = true, nullable = false)
    var detailId : String = ""
    /**
     * 项目ID
     */
    @Column(defaultValue="0",  nullable = false)
    var projectId : String = "0"
    /**
     * 关联账户ID
     */
    @Column(defaultValue="")
    var pAccountId : String = ""
    /**
     * 关联流水ID
     */
    @Column(defaultValue="")
    var pDetailId : String = ""
    /**
     * 创建时间
     */
    @Column(defaultValue="")
    var createTime:String=""
    /**
     * 最后一次更改时间
     */
    @Column(defaultValue="")
    var changeTime:String=""
    /**
     * 用于记录每条账单单独的备注信息
     */
    @Column(defaultValue="")
    var reamark:String=""
    /**
     * 用户ID
     */
    @Column(defaultValue="0")
    var uId:Int=0
    /**
     * 当前账户余额
     */
    @Column(defaultValue="0.000")
    var balanceMoney:Double=0.000
    /**
     * 用于记录此次增加或减少的钱
     */
    @Column(defaultValue="0.000")
    var changeMoney:Double=0.000
    /**
     * 类型(标识是支入，还是支出) 0:不设定，交由createTime判断、1:支出 2:收入 4:转入 8:转出
     */
    @Column(defaultValue="0")
    var type:Int=0
    /**
     * 创建日期年月字符串： 用于按创建月份搜索
     */
    @Column(defaultValue="")
    var cdate:String=""
    /**
     * 备注字段 [流水ID,连表自身流水ID,自身备注]。
     */
    @Column(defaultValue="")
    var reamark1:String = ""
    /**
     * reamark2 through reamark5 have no documented use here; reamark3 alone starts as "0", while
     * the others start empty.
     */
    @Column(defaultValue="")
    var reamark2:String = ""
    @Column(defaultValue="0")
    var reamark3:String = "0"
    @Column(defaultValue="")
    var reamark4:String = ""
    /**
     * 更新状态 默认为0 （）；1：表示添加 2：表示修改 3：表示删除
     */
    @Column(defaultValue="0",  nullable = false)
    var updataStatus:Int=0

    @Column(defaultValue="")
    var reamark5:String=""
}
