/*
 * Holds one account type's fields and its list of C_Account entries, with a nested
 * AccountChildBean carrying one account's fields, all mutable and defaulting to zero or empty
 * strings.
 */
package com.meltadex.bean

import com.meltadex.bean.db.C_Account

import java.util.ArrayList

class AccountTypeAndChildBean {
    var orderId: Int = 0
    var uId: Int = 0
    var updataStatus: Int = 0
    /**
     * IDs are kept as strings defaulting to "0", unlike the integer orderId and uId.
     */
    var accountOneId: String = "0"
    var accountTypeId: String = "0"
    var name: String = ""
    var createTime: String = ""
    var changeTime: String = ""
    var reamark: String = ""
    var reamark1: String = ""
    var reamark2: String = ""
    var reamark3: String = ""
    var reamark4: String = "" //扩展字段
    var reamark5: String = "" //扩展字段
    /**
     * Starts empty, and nothing in this class fills it.
     */
    var list = ArrayList<C_Account>()


    /**
     * Nested but not inner, so it needs no outer instance and shares no state with it.
     */
    class AccountChildBean {
        var orderId: Int = 0
        var uId: Int = 0
        var accountOneId: String = "0"
        var accountId: String = "0"
        var name: String = ""
        var createTime: String = ""
        var details: String = ""
        var changeTime: String = ""
        var accountType: String = "0"
        var moneyType: Int = 0 //币种
        // No link between money, incomeMoney and outMoney is kept here.
        var money: Double = 0.0
        var incomeMoney: Double = 0.0
        var states: Int = 0 //账户状态
        var outMoney: Double = 0.0

        var expireDate: String = ""

        var reamark: String = ""//扩展字段
        var reamark1: String = ""
        var reamark2: String = ""
        var reamark3: String = ""
        var reamark4: String = ""
        var reamark5: String = ""
        var reamark6: String = ""
        var reamark7: String = ""//扩展字段
        var reamark8: String = ""//扩展字段--收支日期
        var reamark9: String = ""//扩展字段--收款方
        var reamark10: String = ""//扩展字段--付款方
    }
}
