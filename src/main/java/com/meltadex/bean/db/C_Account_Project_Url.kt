/*
 * Defines a database record, stored through LitePal's DataSupport, that ties an account or project
 * (identified by accountProjectId) to a user. It holds income, outgoing and total amounts with a
 * money type, plus descriptive text and spare remark columns. Each @Column default applies to
 * table rows, while the Kotlin initializer sets the value on a newly constructed object.
 */
package com.meltadex.bean.db

import org.litepal.annotation.Column
import org.litepal.crud.DataSupport

//账户的明细
class C_Account_Project_Url : DataSupport() {

    //创建时间
    @Column(defaultValue = "")
    var createTime = 0

    /**
     * Amount columns default to "0.000" in the table, matching the 0.0 start value of a new
     * object.
     */
    @Column(defaultValue = "0.000")
    var incomeMoney: Double = 0.0

    @Column(defaultValue = "0.000")
    var money: Double = 0.0// 总金额

    @Column(defaultValue = "0")
    var moneyType: Int = 0// 金额类型

    @Column(defaultValue = "0")
    var orderId: Int = 0//項目记录的对应關係

    @Column(defaultValue = "0.000")
    var outMoney: Double = 0.0

    @Column(defaultValue = "0")
    var types: Int = 0// 是项目，还是账户

    @Column(defaultValue = "0")
    var uId: Int = 0// 用户ID

    /**
     * nullable = false forbids NULL in this column, so a row saved without setting the field reads
     * back as 0.
     */
    @Column(defaultValue = "0",nullable = false)
    var updataStatus: Int = 0// 是否修改   0  未修改   1已修改未上传    0已修改已上传

    /**
     * unique = true lets no two rows share a urlId. Every new object starts at "0", so it must be
     * given a distinct value before more than one row is saved, or the database constraint rejects
     * the duplicate.
     */
    @Column(defaultValue = "0",unique = true)
    var urlId = "0"

    @Column(defaultValue = "0")
    var accountOneId = "0"// 賬戶一級分類id

    @Column(defaultValue = "0")
    var accountProjectId = "0"//賬戶id  或項目id

    @Column(defaultValue = "")
    var name = ""
    @Column(defaultValue = "")
    var details = ""
    @Column(defaultValue = "0")
    var acccountProjectType = "0"
    @Column(defaultValue = "")
    var expireDate = ""//賬戶到期，項目到期
    @Column(defaultValue = "")
    var comeName = ""//代付或家庭
    @Column(defaultValue = "")
    var comeUid = ""
    @Column(defaultValue = "")
    var comeTileImg = ""
    @Column(defaultValue = "")
    var changeTime = ""
    /**
     * reamark through reamark10 are free text columns with no meaning assigned in this record,
     * each defaulting to an empty string.
     */
    @Column(defaultValue = "")
    var reamark = ""
    @Column(defaultValue = "")
    var reamark1 = ""
    @Column(defaultValue = "")
    var reamark2 = ""
    @Column(defaultValue = "")
    var reamark3 = ""
    @Column(defaultValue = "")
    var reamark4 = ""
    @Column(defaultValue = "")
    var reamark5 = ""
    @Column(defaultValue = "")
    var reamark6 = ""
    @Column(defaultValue = "")
    var reamark7 = ""
    @Column(defaultValue = "")
    var reamark8 = ""
    @Column(defaultValue = "")
    var reamark9 = ""
    @Column(defaultValue = "")
    var reamark10 = ""

}
