/*
 * Groups account detail records under one day string, both starting empty.
 */
package com.meltadex.bean

import com.meltadex.bean.db.C_Account_Detail_1

import java.util.ArrayList

open class AccountDetailMonth {
    var day: String = "" //  月日期
    var list = ArrayList<C_Account_Detail_1>()
}
