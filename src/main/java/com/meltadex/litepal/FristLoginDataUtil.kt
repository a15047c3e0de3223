/*
 * Seeds the database with default data for a user on first login. addFristLoginData adds currency
 * records, then a default account tree for the uid, then a default project through ProjectUtil.
 * The Chinese lists are used only when AppManager.getLanguage() returns "zh"; any other value
 * takes the English lists. Lists are combined by index, so parallel lists must keep the same
 * length and order.
 */
package com.meltadex.litepal

import com.meltadex.bean.db.MoneyTypes
import com.meltadex.util.AppManager
import com.meltadex.util.DateUtil

/**
 *@description: 首次登陆默认数据
 */
class FristLoginDataUtil {

    companion object {

        /**
         * Parallel to money_symmols and money_ss: index s in all three lists describes the same
         * currency, so all three keep the same 11-entry order.
         */
        private val money_names = listOf(
            "人民币",
            "美元",
            "澳元",
            "欧元",
            "韩元",
            "日元",
            "英镑",
            "港元",
            "新台币",
            "新币",
            "加元"
        )
        /**
         * Ordered differently from money_names, with USD first and CNY second; en_money_symmols
         * and en_money_ss follow this same order.
         */
        private val en_money_names = listOf(
            "Dollar",
            "RMB",
            "Australian Dollar",
            "Euro",
            "Korean",
            "Yen",
            "Pound",
            "HK",
            "New Taiwan Dollar",
            "Singapore Dollar",
            "CAD"
        )
        private val money_symmols = listOf(
            "人民币\u00A5",
            "美元$",
            "澳元AUD",
            "欧元€",
            "韩元₩",
            "日元JPY",
            "英镑￡",
            "港元HKD",
            "新台币TWD",
            "新币SGD",
            "加元CAD"
        )
        private val en_money_symmols = listOf(
            "Dollar $",
            "RMB ¥",
            "AUD",
            "Euro €",
            "Korean ₩",
            "Yen JPY",
            "Pound ￡",
            "HKD",
            "TWD",
            "SGD",
            "CAD"
        )
        private val money_ss =
            listOf("CNY", "USD", "AUD", "EUR", "WON", "JPY", "GPB", "HKD", "TWD", "SGD", "CAD")
        private val en_money_ss =
            listOf("USD", "CNY", "AUD", "EUR", "WON", "JPY", "GPB", "HKD", "TWD", "SGD", "CAD")
        /**
         * accounts[i] holds the child accounts created under account_types[i]. For example, index
         * 1 puts 信用卡 and 花呗 under 借贷.
         */
        private val accounts: List<List<String>> = listOf(listOf("建行储值卡"), listOf("信用卡", "花呗"))
        private val account_types = listOf("银行卡", "借贷")
        private val en_accounts: List<List<String>> =
            listOf(listOf("U.S. Bancorp", "Wachovia Corporation", "HSBC North America Inc."), listOf("Credit Card", "Apple Pay"))
        private val en_account_types = listOf("Bank card", "Borrow")

        /**
         *@description: 首次登陆 默认数据
         */
        fun addFristLoginData(uid: Int) {
            // 初始化 货币
            addMoneyTypes()
            // 初始化 账户
            addAccountData(uid)
            // 初始化 默认项目
            ProjectUtil.addProjectOne(uid)
        }

        /**
         *@description: 首次登陆 默认账户信息
         */
        fun addAccountData(uid: Int) {
            // Every account type and child account is attached to this one parent id.
            val parentId = AccountUtil.addAccountOne(uid)
            var i = 0
            if (AppManager.getLanguage() == "zh") {
                account_types.forEach {
                    val accountType = AccountUtil.addAccountType(uid, parentId, it)
                    // i advances once per type, so the first type reads accounts[0] and the second
                    // reads accounts[1]. An outer list shorter than the type list would throw
                    // IndexOutOfBoundsException.
                    accounts[i++].forEach {
                        // 添加账户信息
                        AccountUtil.addAccountChild(uid, parentId, accountType.accountTypeId, it, false)
                    }
                }
            } else {
                en_account_types.forEach {
                    val accountType = AccountUtil.addAccountType(uid, parentId, it)
                    en_accounts[i++].forEach {
                        // 添加账户信息
                        AccountUtil.addAccountChild(uid, parentId, accountType.accountTypeId, it, false)
                    }
                }
            }

        }

        /**
         *@description: 首次登陆 默认货币信息
         */
        fun addMoneyTypes() {
            // s follows the forEach position and indexes the symbol and code lists. It is
            // incremented after save, so the first currency uses index 0.
            var s = 0
            if (AppManager.getLanguage() == "zh") {
                money_names.forEach {
                    val moneyTypes = MoneyTypes()
                    // 名称
                    moneyTypes.name = it
                    // 符号
                    moneyTypes.symbol = money_symmols.get(s)
                    // 创建时间
                    moneyTypes.createTime = DateUtil.nowTime()
                    // 标识
                    moneyTypes.ss = money_ss.get(s)

                    // save
                    moneyTypes.save()

                    s++
                }
            } else {
                // Same steps using the en_ lists; s still starts at 0 because only one branch
                // runs.
                en_money_names.forEach {
                    val moneyTypes = MoneyTypes()
                    // 名称
                    moneyTypes.name = it
                    // 符号
                    moneyTypes.symbol = en_money_symmols.get(s)
                    // 创建时间
                    moneyTypes.createTime = DateUtil.nowTime()
                    // 标识
                    moneyTypes.ss = en_money_ss.get(s)

                    // save
                    moneyTypes.save()

                    s++
                }
            }

        }
    }
}
