/*
 * Stores an account book through LitePal: a top C_Account_One row, category rows (C_Account_Type)
 * tied to it by accountOneId, account rows (C_Account) whose accountType holds a category's
 * accountTypeId, and ledger rows (C_Account_Detail_1) tied to an account by accountId. Rows are
 * created top-down, because addAccountType and addAccountChild need the ids made by the level
 * above. Each new row gets updataStatus 1, and the readers skip rows marked 3. The addAcountType
 * and addAcountChidl methods rewrite a row by deleting it and saving a copy with status 1 or 2.
 * Ledger rows are grouped by the first four characters of cdate for year views, and money totals
 * become display text through setNumber.
 */
package com.meltadex.litepal

import android.content.Context
import com.meltadex.R
import com.meltadex.base.NumberToUppercase
import com.meltadex.bean.AccountDetail
import com.meltadex.bean.AccountDetailMonth
import com.meltadex.bean.AccountDetailYear
import com.meltadex.bean.db.C_Account
import com.meltadex.bean.db.C_Account_Detail_1
import com.meltadex.bean.db.C_Account_One
import com.meltadex.bean.db.C_Account_Type
import com.meltadex.bean.db.MoneyTypes
import com.meltadex.util.AppManager
import com.meltadex.util.DateUtil
import java.math.BigDecimal
import java.util.Date
import org.litepal.crud.DataSupport

/**
 * Every member lives in the companion object, so callers use AccountUtil.x with no instance, and
 * calls share no state beyond the database.
 */
class AccountUtil {
    companion object{

        /**
         * Returns the first C_Account_One whose uId matches. The declared return type is non-null,
         * so Kotlin throws a NullPointerException here if LitePal finds no row.
         */
        fun getAccountOne(uid:Int):C_Account_One{
            return DataSupport.where("uId = ?",uid.toString()).findFirst(C_Account_One::class.java)
        }
        //按币种汇总账户金额，每个币种一行
        fun getTitleMoneyTypeToMoneySum(accountOneId: String,context:Context):String {
            // Lines are joined with "\n", and the trailing one is trimmed after the loop.
            var result = ""//每行一个币种的合计
            var acats = ArrayList<C_Account_Type>()
            // DISTINCT gives each money type index used by this book's categories once, skipping
            // categories marked updataStatus 3.
            var cursor = DataSupport.findBySQL("select DISTINCT " +
                    "reamark1 from c_account_type where accountoneid = ?  and updataStatus != 3  order by orderId asc", accountOneId)
            try {
                while (cursor.moveToNext()){
                    var act = C_Account_Type()
                    act.reamark1 = cursor.getString(cursor.getColumnIndex("reamark1"))

                    acats.add(act)
                }
                acats.forEach {
                    //查询币种
                    var mt = DataSupport.where("id = ?",(it.reamark1.toInt()+1).toString()).findFirst(MoneyTypes::class.java)
                    // The sum covers every C_Account with states 0 and this moneyType, not only
                    // accounts under accountOneId. The Double becomes text such as "0.0" or
                    // "1234.5".
                    var money = DataSupport.where("states = ? and moneyType = ? and updataStatus != ?","0",it.reamark1,"3").sum(C_Account::class.java,"money",Double::class.java).toString()
                    // Turns every zero spelling into one value, so the next check can leave out
                    // currencies whose total is zero.
                    if (money.isEmpty() || money == "0" || money == "0.0"){
                        money = "0.00"
                    }
                    if (money != "0.00"){
                        result += "${context.resources.getString(R.string.total)} ${mt.ss} = ${setNumber(money)}\n"
                    }
                }
                // Drops the trailing newline. Any built line is longer than one character, so a
                // short result means no currency had a nonzero total, and a single zero line is
                // shown instead: CNY for language "zh", USD otherwise.
                if (result.length > 1){
                    result = result.substring(0,result.length-1)
                }else{
                    if(AppManager.getLanguage() == "zh"){
                        result = "${context.resources.getString(R.string.total)} CNY = 0.00"
                    }else{
                        result = "${context.resources.getString(R.string.total)} USD = 0.00"
                    }
                }
            }catch (e:Exception){
                e.printStackTrace()
            }finally {
                // Closes the cursor whether or not the loop threw.
                cursor.close()
            }
            return result
        }

        /**
         * Saves a book row with zero balance and a new row id. It returns that id, which callers
         * pass as accountOneId to addAccountType and addAccountChild.
         */
        fun addAccountOne(uid:Int):String{
            var aco = C_Account_One()
            aco.uId = uid
            aco.accountOneId = DateUtil.newRowId()
            aco.name = if(AppManager.getLanguage() == "zh") "我的账户" else "My Account"
            aco.moneys = 0.0
            aco.orders = 0
            aco.moneyType = 0
            aco.createTime = DateUtil.nowTime()
            aco.changeTime = DateUtil.nowTime()
            aco.reamark = DateUtil.nowTime()
            aco.reamark1 = DateUtil.nowTime()
            aco.reamark2 = ""
            aco.updataStatus = 1
            aco.save()
            return aco.accountOneId
        }

        /**
         * orderId continues from the highest orderId in this book, counting rows marked 3 as well.
         * Existing orderIds 0, 1, 4 give 5, and no rows give 0.
         */
        fun addAccountType(uid:Int,accountOneId:String,name:String = if (AppManager.getLanguage() == "zh")"新分类" else "New Aategorized"):C_Account_Type{
            var lastType = DataSupport.where("accountOneId = ?",accountOneId).order("orderId asc").findLast(C_Account_Type::class.java)
            var act = C_Account_Type()
            act.uId = uid
            act.accountOneId = accountOneId
            act.accountTypeId = DateUtil.newRowId()
            act.name = name
            act.orderId = if (lastType !=null) lastType.orderId + 1 else 0
            act.createTime = DateUtil.nowTime()
            act.changeTime = DateUtil.nowTime()
            act.reamark = act.accountTypeId
            // "0" is the money type index that getTitleMoneyTypeToMoneySum reads back, mapping to
            // MoneyTypes id 1.
            act.reamark1 = "0"
            act.reamark2 = ""
            act.reamark3 = ""
            act.reamark4 = ""
            act.reamark5 = ""
            act.updataStatus = 1
            act.save()
            return act
        }

        /**
         * Adds a zero-balance account under one category. orderId continues from the highest value
         * among accounts with the same accountOneId and accountTypeId, or starts at 0. The type
         * flag only decides whether reamark11 is "1" or "0".
         */
        fun addAccountChild(uid:Int,accountOneId: String,accountTypeId:String,name:String=if(AppManager.getLanguage() == "zh")"新银行" else "New Bank",type:Boolean):C_Account{
            var lastAccount = DataSupport.where("accountOneId = ? and accountType = ?",accountOneId,accountTypeId).order("orderId asc").findLast(C_Account::class.java)
            var account = C_Account()
            account.uId = uid
            account.accountOneId = accountOneId
            account.accountId = DateUtil.newRowId()
            account.name = name
            account.money = 0.0
            account.incomeMoney = 0.0
            account.outMoney = 0.0
            account.createTime = DateUtil.nowTime()
            account.details = ""
            account.changeTime = DateUtil.nowTime()
            account.orderId = if (lastAccount  !=null)lastAccount.orderId + 1 else 0
            account.moneyType = 0
            // getAllAccount, getOneAccountSum and getAllAccountDetailTotal filter on accountType.
            account.accountType = accountTypeId
            account.expireDate = ""
            account.states = 0
            account.reamark = DateUtil.nowTime()
            account.reamark1 = DateUtil.nowTime()
            account.reamark2 = "0"
            account.reamark3 = "0"
            account.reamark4 = "0"
            account.reamark5 = "0"
            account.reamark6 = "0"
            account.reamark7 = "0"
            account.reamark8 = "0"
            account.reamark9 = "1"
            account.reamark10 = "1"
            account.reamark11 = if(type)"1" else "0"
            account.updataStatus = 1
            account.save()

            return account
        }
        /**
         * @param uid
         * @param accountTypeId:String  //账户Id
         * @param projectId:String   //分类Id
         * @param pAccountId
         * @param pDetailId
         * @param type:Int
         * @param changeMoney:Double   //改变金额
         * @param balanceMoney:Double  //余额
         * @param reamark:String  //备注
         * @param reamark3:String  //备注3
         * @param cdate:String   //为空时取当天日期
         */
        fun addAccountDetail(uid:Int,accountTypeId:String,projectId:String ="",pAccountId:String,
                             pDetailId:String="",type:Int = 0,changeMoney:Double,balanceMoney:Double,reamark:String = "",reamark3: String="", cdate: String) {
            // accountTypeId is stored in the row's accountId field, the key that
            // getAllAccountDetail and getAllAccountDetailTotal query by. No balance is computed
            // here: balanceMoney is written exactly as given.
            var dt = C_Account_Detail_1()
            dt.uId = uid
            dt.accountId = accountTypeId
            dt.detailId = DateUtil.newRowId()
            dt.projectId = projectId
            dt.cdate = cdate.ifEmpty { DateUtil.formatDate(Date()) }  //为空时取当天日期
            dt.changeMoney = changeMoney  //改变金额
            dt.balanceMoney = balanceMoney  //余额
            dt.pAccountId = pAccountId
            dt.createTime = DateUtil.nowTime()
            dt.type = type
            dt.pDetailId = pDetailId
            dt.changeTime = DateUtil.nowTime()
            dt.reamark = reamark
            dt.reamark1 = DateUtil.nowTime()
            dt.reamark2 = DateUtil.nowTime()
            dt.reamark3 = reamark3
            dt.reamark4 = "0"
            dt.reamark5 = ""
            dt.updataStatus = 1
            dt.save()


        }

        /**
         * Returns the categories of every book, not one accountOneId. Each category's list is
         * filled by one further query, so n categories cost n+1 queries.
         */
        fun getAllAccount():ArrayList<C_Account_Type>{
            var act = DataSupport.where("updataStatus != ?", "3").order("orderid asc").find(C_Account_Type::class.java) as ArrayList<C_Account_Type>
            act.forEach {
                // Only children with states 0 that are not marked updataStatus 3 are attached, and
                // only types not marked 3.
                it.list = DataSupport.where("states = ? and accountType = ? and updataStatus != ?","0",it.accountTypeId,"3").order("orderid asc").find(C_Account::class.java) as ArrayList<C_Account>

            }
            return act
        }

        /**
         * key is the column name handed to sum; for example, "money" gives the category's total
         * balance. The filters match the child lists in getAllAccount, so a sum agrees with the
         * accounts shown there.
         */
        fun getOneAccountSum(accountTypeId: String,key:String):Double{

            return DataSupport.where("states = ? and accountType = ? and updataStatus != ?","0",accountTypeId,"3").sum(C_Account::class.java,key,Double::class.java)
        }

        fun getAllAccountDetail(accountId:String):ArrayList<AccountDetail>{
            var ads = ArrayList<AccountDetail>()
            // Sorting by cdate descending keeps equal years next to each other, which the year
            // pass below depends on. Ties on cdate are broken by newest createTime.
            var details = DataSupport.where("accountId = ? and updataStatus != ?",accountId,"3").order("cdate desc, createTime desc").find(C_Account_Detail_1::class.java)
            var yearList = ArrayList<String>()
            // Records a year only when it differs from the row before. First-four-character values
            // X, X, Y give the list X, Y. A cdate shorter than four characters throws
            // StringIndexOutOfBoundsException.
            details.forEachIndexed { index, c_account_detail_1 ->
                //添加年份
                if (index > 0){//第一个和之前的年份一致直接续到下面去显示
                    if (c_account_detail_1.cdate.substring(0,4) != details[index - 1].cdate.substring(0,4)  ){
                        yearList.add(c_account_detail_1.cdate.substring(0,4))
                    }
                }else{
                    yearList.add(c_account_detail_1.cdate.substring(0,4))
                }
            }
            yearList.forEach {
                var ad = AccountDetail()
                var std = ArrayList<C_Account_Detail_1>()
                // Each year rescans all rows, so within a year the rows keep the query order of
                // cdate desc, then createTime desc.
                details.forEach { c_account_detail_1 ->
                    if (it == c_account_detail_1.cdate.substring(0,4)){
                        std.add(c_account_detail_1)
                    }
                }
                ad.year = it
                ad.list = std
                ads.add(ad)
            }

            return ads
        }
        //返回账户的所有流水，带年份区分
        fun getAllAccountDetailTotal(accountTypeId:String):ArrayList<AccountDetailYear>{
            // Every account with this category id is read, whatever its states or updataStatus.
            // Only ledger rows marked 3 are left out.
            var accounts = DataSupport.where("accountType = ?",accountTypeId).order("orderId asc").find(C_Account::class.java)
            var ads = ArrayList<AccountDetailYear>()
            var details = ArrayList<C_Account_Detail_1>()
            accounts.forEach {
                details.addAll(DataSupport.where("accountId = ? and updataStatus != ?",it.accountId,"3").order("cdate desc, createTime desc").find(C_Account_Detail_1::class.java))
            }
            // All accounts' days newest first, so equal days and years sit next to each other.
            details.sortByDescending { it.cdate }
            var yearList = ArrayList<String>()
            var monthList = ArrayList<String>()
            // monthList gathers each distinct cdate (a whole day, despite the name) and yearList
            // each distinct year, relying on adjacency after the sort. sortByDescending is stable,
            // so rows sharing a cdate keep account orderId order, then createTime desc within each
            // account.
            details.forEachIndexed { index, item ->
                if (index > 0) {
                    if (item.cdate != details[index - 1].cdate) {
                        monthList.add(item.cdate)
                    }
                } else {
                    monthList.add(item.cdate)
                }
                if (index > 0){//第一个和之前的年份一致直接续到下面去显示
                    if (item.cdate.substring(0,4) != details[index - 1].cdate.substring(0,4)  ){
                        yearList.add(item.cdate.substring(0,4))
                    }
                }else{
                    yearList.add(item.cdate.substring(0,4))
                }
            }
            monthList.forEach{
                var ad2 = AccountDetailMonth()
                var std2 = ArrayList<C_Account_Detail_1>()
                ad2.day = it
                details.forEach{
                    if (it.cdate == ad2.day){
                        std2.add(it)
                    }
                }
                ad2.list.addAll(std2)
            }
            // Builds year, then day, then rows. Each day's rows are gathered again, and the day is
            // kept only when its first four characters equal the year. Days D1 and D2 in year A
            // and D3 in year B give [A: D1, D2] and [B: D3].
            yearList.forEach { year ->
                var ads3 = ArrayList<AccountDetailMonth>()
                monthList.forEach { day ->
                    var ad2 = AccountDetailMonth()
                    ad2.day = day
                    var std2 = ArrayList<C_Account_Detail_1>()
                    details.forEach{
                        if (it.cdate == ad2.day){
                            std2.add(it)
                        }
                    }
                    ad2.list.addAll(std2)

                    if (year == day.substring(0,4)){

                        ads3.add(ad2)
                    }
                }
                var ad = AccountDetailYear()

                ad.year = year
                ad.list = ads3
                ads.add(ad)
            }
            return ads
        }

        /**
         * Returns "0.00" for empty input and for any exception, including non-numeric text.
         * Otherwise the padTwoDecimals result is parsed to Double and passed to formatThousands.
         */
        fun setNumber(s:String):String{
            if (s.isEmpty()){
                return "0.00"
            }
            try {
                var number = NumberToUppercase.padTwoDecimals(s).toDouble()
                var formatted = NumberToUppercase.formatThousands(number)
                // A formatted value of exactly ".00" is shown as "0.00".
                if (formatted == ".00"){
                    return "0.00"
                }else{
                    return formatted
                }
            }catch (ex:Exception){
                return "0.00"
            }
        }

        /**
         * Works like setNumber but goes through BigDecimal and passes text to formatThousands, so
         * no Double rounding occurs. Input such as "abc" throws NumberFormatException and yields
         * "0.00".
         */
        fun setNumber2(s:String):String{
            if (s.isEmpty()){
                return "0.00"
            }
            try {
                var decimal = BigDecimal(s)
                // toPlainString removes exponent notation, so "1E+3" becomes "1000" before
                // padding.
                var plain = decimal.toPlainString()
                var padded = NumberToUppercase.padTwoDecimals(plain)
                var formatted = NumberToUppercase.formatThousands(padded)
                if (formatted == ".00"){
                    return "0.00"
                }else{
                    return formatted
                }
            }catch (ex:Exception){
                return "0.00"
            }
        }

        /**
         * Replaces the category by deleting every row with its accountTypeId and saving a fresh
         * copy. The copy gets a new LitePal row id and the current changeTime, and keeps
         * createTime and orderId.
         */
        fun addAcountType(act:C_Account_Type) {
            DataSupport.deleteAll(
                C_Account_Type::class.java,
                "accountTypeId = ?",
                act.accountTypeId
            )
            var act2 = C_Account_Type()
            act2.accountOneId = act.accountOneId //外键ID
            act2.accountTypeId = act.accountTypeId //分类ID
            act2.name = act.name //集合名
            act2.orderId = act.orderId //排序
            act2.createTime = act.createTime   //创建时间
            act2.changeTime = DateUtil.nowTime()
            act2.reamark1 = act.reamark1
            act2.reamark = act.reamark
            act2.reamark2 = act.reamark2
            act2.reamark3 = act.reamark3
            act2.reamark4 = act.reamark4
            act2.reamark5 = act.reamark5
            // Status 1 stays 1, and any other value, 3 included, becomes 2. A rewritten row marked
            // 3 therefore shows up again in queries that skip 3.
            act2.updataStatus = if (act.updataStatus == 1) 1 else 2
            act2.save()
        }

        /**
         * Saves a copy of cad with a new detailId, the given date and balance, and status 1, and
         * returns the copy. The row cad came from is left in place.
         */
        fun addAcountDetail(cad:C_Account_Detail_1,balanceMoney: Double,date:String):C_Account_Detail_1 {

            var cad2 = C_Account_Detail_1()
            cad2.uId = cad.uId
            cad2.accountId = cad.accountId //账户Id
            cad2.detailId = DateUtil.newRowId()
            cad2.projectId = cad.projectId
            cad2.cdate =date
            cad2.changeMoney = cad.changeMoney  //改变金额
            cad2.balanceMoney = balanceMoney //更新后的余额
            cad2.pAccountId = cad.pAccountId
            cad2.createTime = DateUtil.nowTime()   //创建时间
            cad2.type = cad.type
            cad2.pDetailId = cad.pDetailId
            cad2.changeTime = DateUtil.nowTime()
            cad2.reamark = cad.reamark
            cad2.reamark1 = DateUtil.nowTime()
            cad2.reamark2 = DateUtil.nowTime()
            cad2.reamark3 = cad.reamark3
            cad2.reamark4 = cad.reamark4
            cad2.reamark5 = cad.reamark5
            cad2.updataStatus = 1
            cad2.save()

            return cad2
        }

        /**
         * Replaces the account the same way addAcountType replaces a category: delete by
         * accountId, then save a copy. The copy refreshes changeTime and reamark1 and maps status
         * 1 to 1 and anything else to 2.
         */
        fun addAcountChidl(account:C_Account) {
            DataSupport.deleteAll(C_Account::class.java,"accountId = ?",account.accountId)
            var ac = C_Account()
            ac.uId = account.uId
            ac.accountOneId = account.accountOneId
            ac.accountId = account.accountId
            ac.name = account.name
            ac.money = account.money
            ac.incomeMoney = account.incomeMoney
            ac.outMoney = account.outMoney
            ac.createTime = account.createTime
            ac.details = account.details
            ac.changeTime = DateUtil.nowTime()
            ac.orderId = account.orderId
            ac.moneyType = account.moneyType
            ac.accountType = account.accountType
            ac.expireDate = account.expireDate
            ac.states = account.states
            ac.orderId = account.orderId
            ac.reamark = account.reamark
            ac.reamark1 = DateUtil.nowTime()
            ac.reamark2 = account.reamark2
            ac.reamark3 = account.reamark3
            ac.reamark4 = account.reamark4
            ac.reamark5 = account.reamark5
            ac.reamark6 = account.reamark6
            ac.reamark7 = account.reamark7
            ac.reamark8 = account.reamark8
            ac.reamark9 = account.reamark9
            ac.reamark10 = account.reamark10
            ac.reamark11 = account.reamark11
            ac.updataStatus = if (account.updataStatus == 1) 1 else 2
            ac.save()
        }

        /**
         * updateAll without conditions writes uid into every row of each of the four tables,
         * whatever uId the rows held before.
         */
        fun updateAllUid(uid:Int) {
            var account = C_Account()
            account.uId = uid
            account.updateAll()

            var detail = C_Account_Detail_1()
            detail.uId = uid
            detail.updateAll()

            var account_one = C_Account_One()
            account_one.uId = uid
            account_one.updateAll()

            var account_type = C_Account_Type()
            account_type.uId = uid
            account_type.updateAll()

        }

        /**
         * Removes every row of the four tables, for all users and every updataStatus.
         */
        fun clearData() {

            DataSupport.deleteAll(C_Account::class.java)
            DataSupport.deleteAll(C_Account_Detail_1::class.java)
            DataSupport.deleteAll(C_Account_One::class.java)
            DataSupport.deleteAll(C_Account_Type::class.java)
        }

    }
}
