/*
 * Pairs a list of account types with the accounts filtered under them.
 */
package com.meltadex.base.recyclerView

import com.meltadex.bean.db.C_Account
import com.meltadex.bean.db.C_Account_Type

import java.util.ArrayList

class SortBean {
    var list1 =ArrayList<C_Account_Type>() //账户类型
    var list2 =ArrayList<C_Account>() // 所筛选的账户
}
