package com.meltadex.bean

/**
 * Server answer to a database upload: status 0 means stored, and list[0].path is where.
 */
class UploadDBBean {
    var status: Int = 0
    var list = ArrayList<ListBean>()

    class ListBean {
        var path: String = ""
    }
}
