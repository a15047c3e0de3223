/*
 * Each instance is one row in a LitePal table of project types, with orderId for sorting, a name,
 * timestamps, six spare reamark text columns and an updataStatus code. typeId is unique with
 * default "0", so every type after the first must get its own id before it is saved.
 */
package com.meltadex.bean.db

import org.litepal.annotation.Column
import org.litepal.crud.DataSupport

class C_Account_Project_Type : DataSupport(){

    @Column(defaultValue="0")
    var orderId : Int=0

    @Column(defaultValue="0",  unique = true)
    var typeId : String = "0"

    @Column(defaultValue="")
    var name:String = ""

    @Column(defaultValue="")
    var createTime:String=""

    @Column(defaultValue="")
    var changeTime:String=""

    @Column(defaultValue="")
    var reamark : String = ""

    @Column(defaultValue="")
    var reamark1 : String = ""

    @Column(defaultValue="")
    var reamark2 : String = ""

    @Column(defaultValue="")
    var reamark3 : String = ""

    @Column(defaultValue="")
    var reamark4 : String = ""

    @Column(defaultValue="")
    var reamark5 : String = ""

    @Column(defaultValue="0", nullable = false)
    var updataStatus:Int=0

    /**
     * 用户id
     */
    @Column(defaultValue="0")
    var uId : Int=0

}
