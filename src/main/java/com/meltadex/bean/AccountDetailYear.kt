/*
 * Holds a year label, income and expense totals starting at zero, and AccountDetailMonth groups.
 */
package com.meltadex.bean

import java.util.ArrayList

open class AccountDetailYear {
    var year: String = "" //  年日期
    var inmoney: Double = 0.0 //  收入金额
    var outmoney: Double = 0.0 //  支出金额
    var list = ArrayList<AccountDetailMonth>()
}
