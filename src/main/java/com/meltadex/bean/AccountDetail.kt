/*
 * Groups account detail records under one year string, both starting empty.
 */
package com.meltadex.bean

import com.meltadex.bean.db.C_Account_Detail_1

import java.util.ArrayList

open class AccountDetail {
    var year: String = "" //  年日期
    var list = ArrayList<C_Account_Detail_1>()
}
