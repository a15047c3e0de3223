/*
 * Stores a first-level project as a LitePal row, holding its name, owner, display order, currency
 * id, budget total and sync status fields.
 */
package com.meltadex.bean.db

import org.litepal.annotation.Column
import org.litepal.crud.DataSupport

/**
 * 一级项目
 */
class C_Project_One : DataSupport() {

    /**
     * The id is unique and defaults to "0", so a second row left at the default breaks the
     * constraint; set projectOneId before saving.
     */
    @Column(unique = true, defaultValue = "0")
    var projectOneId: String = "0" //一级项目id

    @Column(defaultValue = "")
    var name: String = ""//项目名称

    @Column(defaultValue = "0")
    var uId: Int = 0 //所属用户id

    @Column(defaultValue = "0")
    var orders: Int = 0  //排序字段 0为项目列表不显示，1为项目列表第一个显示

    @Column(defaultValue = "0")
    var moneyType: Int = 0 //币种id

    @Column(defaultValue = "0.000")
    var moneys: Double = 0.0 //预算总额

    @Column(defaultValue = "")
    var reamark: String = "" //项目描述

    @Column(defaultValue = "")
    var reamark1: String = ""

    @Column(defaultValue = "0", nullable = false)
    var updataStatus: Int = 0 //记录更新状态 0=未更新 1=已修改  2=已删除

    @Column(defaultValue = "")
    var reamark2: String = "" // 用于APP标识,app中二级项目计算项目余额的时会赋值

    @Column(defaultValue = "")
    var createTime: String = ""
    @Column(defaultValue = "")
    var changeTime: String = ""
}
