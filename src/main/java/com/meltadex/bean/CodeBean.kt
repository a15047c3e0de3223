package com.meltadex.bean

/**
 * Server answer to a verification code request: status 0 means sent, and list[0].yzm holds the
 * code.
 */
class CodeBean {
    var status: Int = 0
    var list = ArrayList<ListBean>()

    class ListBean {
        var yzm: String = ""
    }
}
