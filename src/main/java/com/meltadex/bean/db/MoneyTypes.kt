/*
 * Stores a money type entry, with symbol, name, note and creation time, as a LitePal row.
 */
package com.meltadex.bean.db

import org.litepal.annotation.Column
import org.litepal.crud.DataSupport

class MoneyTypes : DataSupport() {
    @Column(defaultValue = "0")
    var id: Int = 0
    var symbol: String = ""
    var name: String = ""
    var ss: String = ""//备注字段
    var createTime: String = ""
}
