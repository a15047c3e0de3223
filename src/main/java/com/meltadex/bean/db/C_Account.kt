/*
 * Describes the LitePal-mapped account table: each C_Account instance is one row, and because it
 * extends DataSupport it is saved, updated and queried through LitePal. Each property becomes a
 * column whose @Column settings set its SQL default, uniqueness and nullability. An account points
 * at its wallet in C_Account_One by holding that wallet's accountOneId. Entries in
 * C_Account_Detail_1 point back at an account through their own String accountId. updataStatus
 * marks a row as pending add, change or delete.
 */
package com.meltadex.bean.db

import org.litepal.annotation.Column
import org.litepal.crud.DataSupport

/**
 * Because accountId is unique and defaults to "0", only one saved row can keep that default; every
 * other account needs its own id before it is saved.
 */
class C_Account : DataSupport(){
    /**
     * 账户主键ID
     */
    @Column(defaultValue="0" , unique = true, nullable = false)
    var accountId :String = "0"
    /**
     * 帐户名称
     */
    @Column(defaultValue="")
    var name:String = ""
    /**
     * 创建时间
     */
    @Column(defaultValue="")
    var createTime:String=""
    /**
     * 描述
     */
    @Column(defaultValue="")
    var details:String=""
    /**
     * 最后一次更改时间
     */
    @Column(defaultValue="")
    var changeTime:String=""
    /**
     * 帐户类型 默认为0 (0:没有 1:现金 2:银行卡 3:支付宝 4:微信 5:充值卡)
     */
    @Column(defaultValue="0")
    var accountType:String="0"
    /**
     * 到期时间 (仅对信用卡有效)
     */
    @Column(defaultValue="")
    var expireDate:String=""
    /**
     * 更新状态 默认为0 （）；1：表示添加 2：表示修改 3：表示删除
     */
    @Column(defaultValue="0", nullable = false)
    var updataStatus:Int=0
    /**
     * 备注字段 修改帐号主界面：["币种类型","帐户类别","所属分类","所属分类ID"]
     */
    @Column(defaultValue="")
    var reamark : String = ""
    /**
     * 备注字段
     */
    @Column(defaultValue="")
    var reamark1 : String = ""

    /**
     * 用户id
     */
    @Column(defaultValue="0")
    var uId : Int=0
    /**
     * 排序
     */
    @Column(defaultValue="0")
    var orderId : Int=0
    /**
     * 钱包ID  > 0 表示是钱包ID
     */
    @Column(defaultValue="0")
    var accountOneId : String = "0"
    /**
     * 钱包的 收入钱，只对钱包有效
     */
    @Column(defaultValue="0.000")
    var incomeMoney : Double=0.000
    /**
     * 钱包的 支出钱，只对钱包有效
     */
    @Column(defaultValue="0.000")
    var outMoney : Double=0.000
    /**
     * 币种单位，只对钱包有效
     */
    @Column(defaultValue="0")
    var moneyType : Int=0
    /**
     * 所属钱包下的账户笔数，只对钱包有效
     */
    @Column(defaultValue="0")
    var states : Int=0
    /**
     * 钱的 金额
     */
    @Column(defaultValue="0.000")
    var money:Double = 0.000
    /**
     * 备注字段 记录是否全部加载该页面的数据 0：需要加载 1：已经加载
     */
    @Column(defaultValue="0")
    var reamark2:String = "0"

    /**
     * reamark3 and reamark4 hold decimal-looking text with the same "0.000" default as the Double
     * money columns, so callers must parse them before doing any arithmetic.
     */
    @Column(defaultValue="0.000")
    var reamark3:String = "0.000"

    @Column(defaultValue="0.000")
    var reamark4:String = "0.000"

    @Column(defaultValue="")
    var reamark5:String = ""

    @Column(defaultValue="0")
    var reamark6:String = "0"

    @Column(defaultValue="0")
    var reamark7:String = "0"

    @Column(defaultValue="0")
    var reamark8:String = "0"

    @Column(defaultValue="1")
    var reamark9:String = "0"

    @Column(defaultValue="1")
    var reamark10:String = "0"

    @Column(defaultValue="0")
    var reamark11:String = "0"
}
