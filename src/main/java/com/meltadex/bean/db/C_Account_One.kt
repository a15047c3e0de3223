/*
 * Each instance is one row in a LitePal table of wallets; accounts refer to a wallet by storing
 * its accountOneId. A wallet keeps its own moneys total, currency unit, display order and
 * updataStatus code. accountOneId is unique but, unlike C_Account.accountId, not declared
 * non-null, and only one row can keep its default "0".
 */
package com.meltadex.bean.db

import org.litepal.annotation.Column
import org.litepal.crud.DataSupport

class C_Account_One : DataSupport(){
    /**
     * 钱包主键ID
     */
    @Column(defaultValue="0" ,unique = true)
    var accountOneId :String = "0"
    /**
     * 钱包名称
     */
    @Column(defaultValue="")
    var name:String = ""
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
     * 排序
     */
    @Column(defaultValue="0")
    var orders : Int=0
    /**
     * 金额
     */
    @Column(defaultValue="0.000")
    var moneys:Double = 0.000
    /**
     * 币种单位
     */
    @Column(defaultValue="0")
    var moneyType : Int=0
    /**
     * 更新状态 默认为0 （）；1：表示添加 2：表示修改 3：表示删除
     */
    @Column(defaultValue="0", nullable = false)
    var updataStatus:Int=0
    /**
     * 备注字段
     */
    @Column(defaultValue="")
    var reamark : String = ""
    /**
     * 备注字段
     */
    @Column(defaultValue="")
    var reamark1 : String = ""
    /**
     * 备注字段
     */
    @Column(defaultValue="")
    var reamark2 : String = ""
    /**
     * 用户id
     */
    @Column(defaultValue="0")
    var uId : Int=0
}
