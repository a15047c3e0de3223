/*
 * Wraps the app's private SharedPreferences file "data" and offers int and string getters and
 * setters. The companion object holds the key names that callers pass in. One Editor is created in
 * the constructor and reused by every save.
 */
package com.meltadex.base

import android.content.Context
import android.content.SharedPreferences

open class SharePrefrens {
    var sp: SharedPreferences
    var edit: SharedPreferences.Editor
    companion object {
        val ACCOUNT_LIST_TYPE = "account_list_type"
        val PROJECT_LIST_TYPE = "project_list_type"
        val EMAIL_LIST_TYPE= "email_list_type"

        val MACADDRESS = "mac_address"
        val VIPTIME = "vip_time"
        val FRIST_USE = "first_use"
        val LOCALPASSCODE="localPasscode"
        val UNLOCK="unlock"
        val FGUNLOCK="fgunlock"
        val CATDATE="catdate"
        val PassDate="passdate"
        val TOURIST="tourist"

        val USERID="userid"
        val uAccNo="uAccNo"
        val uRegTime="uRegTime"
        val uUpdateTime="uUpdateTime"
        val uPortrait="uPortrait"
        val uSourceType="uSourceType"
        val uLoginCount="uLoginCount"
        val uIsActive="uIsActive"
        val uToCode="uToCode"
        val PHONE="phone"
        val NAME="name"
        val memberDate="memberDate"
        val HOME="home"
    }

    constructor(context:Context){
        // Every instance opens the same "data" file, so values saved through one instance can be
        // read through any other.
        sp = context.getSharedPreferences("data", Context.MODE_PRIVATE)
        edit = sp.edit()
    }

    open fun saveInt(key: String, value: Int) {
        edit.putInt(key, value)
        // commit() writes synchronously before returning, and its success result is not checked.
        edit.commit()
    }

    open fun getInt(key: String, defaultValue: Int): Int {
        return sp.getInt(key, defaultValue)
    }



    open fun saveString(key: String, value: String) {
        edit.putString(key, value)
        edit.commit()
    }

    /**
     * Returns defaultValue only when the key has no stored value.
     */
    open fun getString(key: String, defaultValue: String): String {
        return sp.getString(key, defaultValue)
    }
}
