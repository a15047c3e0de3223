/*
 * Pairs account types with filtered accounts, the same two lists SortBean holds.
 */
package com.meltadex.bean

import com.meltadex.bean.db.C_Account
import com.meltadex.bean.db.C_Account_Type

import java.util.ArrayList

class ArchiveBean {
    var list1 =ArrayList<C_Account_Type>() // 账户类型
    var list2 =ArrayList<C_Account>() // 所筛选的账户

}
