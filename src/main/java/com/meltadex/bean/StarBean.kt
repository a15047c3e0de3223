package com.meltadex.bean

import java.util.ArrayList

/**
 * One section of the star list: its items in list1, starting empty.
 */
class StarBean {
    var list1 = ArrayList<ListBean>()

    class ListBean {
        var name: String = ""
    }
}
