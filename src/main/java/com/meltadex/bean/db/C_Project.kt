package com.meltadex.bean.db

import org.litepal.annotation.Column
import org.litepal.crud.DataSupport

//项目
class C_Project : DataSupport() {


    @Column(defaultValue = "0.000")
    var incomeMoney: Double = 0.0

    @Column(defaultValue = "0.000")
    var money: Double = 0.0// 余额

    @Column(defaultValue = "0")
    var moneyType: Int = 0// 金额币种

    @Column(defaultValue = "0")
    var orderId = 0//排序序列

    @Column(defaultValue = "0.000")
    var outMoney: Double = 0.0

    /**
     * The states codes are stored as bare ints. Renumbering them would change the meaning of rows
     * already saved.
     */
    @Column(defaultValue = "0")
    var states: Int = 0// 类型  0 判断   1 投资   2想投资   3置业  4 貸出  5旅游 6还债  7其他

    @Column(defaultValue = "0")
    var uId: Int = 0//用戶id 从服务器获取後的id

    @Column(defaultValue = "0",nullable = false)
    var updataStatus: Int = 0// 是否修改   0  未修改   1已修改未上传    0已修改已上传

    @Column(defaultValue = "0")
    var projectOneId = "0"//項目分類中相对于分类的Id

    /**
     * projectId is unique and not nullable, so every project needs a distinct id before saving.
     * Only one row can keep the default "0".
     */
    @Column(defaultValue = "0",nullable = false,unique = true)
    var projectId = "0"//項目独立的id

    @Column(defaultValue = "")
    var projectName = ""//項目名称

    @Column(defaultValue = "")
    var createTime: String = ""//創建時間

    @Column(defaultValue = "")
    var details: String = ""

    @Column(defaultValue = "")
    var changeTime: String = ""

    @Column(defaultValue = "0")
    var projectTypeId = "0"// 项目分类Id

    @Column(defaultValue = "")
    var expireDate: String = ""//项目到期时间

    /**
     * These remark columns hold typed data as free text, so start times, returns and periods are
     * not parsed or checked when saved.
     */
    @Column(defaultValue = "")
    var reamark: String = ""//备注  or项目开始时间

    @Column(defaultValue = "")
    var reamark1: String = ""//备注   项目收益

    @Column(defaultValue = "")
    var reamark2: String = ""//备注  收益时间或周期   三个月末一次付息

    @Column(defaultValue = "")
    var reamark3: String = ""//备注   借出状态  已借出 或未借出

    @Column(defaultValue = "")
    var reamark4: String = ""//备注   抵押物

    @Column(defaultValue = "")
    var reamark5: String = ""//备注   地址

    @Column(defaultValue = "")
    var reamark6: String = ""//备注

    @Column(defaultValue = "")
    var reamark7: String = ""//备注

    @Column(defaultValue = "")
    var reamark8: String = ""//备注

    @Column(defaultValue = "")
    var reamark9: String = ""//备注

    @Column(defaultValue = "")
    var reamark10: String = ""//备注

}
