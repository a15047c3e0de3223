/*
 * Stores one account category per user as a LitePal row, with orderId for sorting and
 * accountTypeId as its unique key. Its C_Account list lives only in memory.
 */
package com.meltadex.bean.db

import org.litepal.annotation.Column
import org.litepal.crud.DataSupport

// 账户的分类
class C_Account_Type : DataSupport() {

    @Column(defaultValue = "0")
    var orderId = 0//排序序列

    @Column(defaultValue = "0")
    var uId = 0//用戶id 从服务器获取後的id

    @Column(defaultValue = "0",nullable = false)
    var updataStatus: Int = 0// 是否修改   0  未修改   1已修改未上传    0已修改已上传

    @Column(defaultValue = "0")
    var accountOneId = "0"//帳號对应分类中相对于分类的Id

    /**
     * The unique constraint rejects a second row with the same accountTypeId, so every new
     * category needs its own value rather than the "0" default.
     */
    @Column(defaultValue = "0",unique = true)
    var accountTypeId = "0"//帳號一級分類独立的id

    @Column(defaultValue = "")
    var name: String = ""//帳戶名称

    @Column(defaultValue = "")
    var createTime: String = ""

    @Column(defaultValue = "")
    var changeTime: String = ""

    @Column(defaultValue = "")
    var reamark: String = ""//备注

    @Column(defaultValue = "0")
    var reamark1 = "0"//类型   0自己  1 小家庭类型  2大家组类型

    @Column(defaultValue = "")
    var reamark2 = ""

    @Column(defaultValue = "")
    var reamark3 = ""

    @Column(defaultValue = "")
    var reamark4 = ""

    @Column(defaultValue = "")
    var reamark5 = ""

    /**
     * ignore = true keeps list out of the table, so a loaded category starts with an empty list
     * until callers fill it.
     */
    @Column(ignore = true)
    var list = arrayListOf<C_Account>()

}
