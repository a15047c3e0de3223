/*
 * Displays the text from the assets file articles.txt. Here it is the right button of the top bar
 * that closes the screen, while the left button does nothing.
 */
package com.meltadex.activity

import android.os.Bundle
import com.meltadex.R
import com.meltadex.base.BaseActivity
import com.meltadex.custom.CustomTopNavigation
import kotlinx.android.synthetic.main.activity_articles.*

class ArticlesActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_articles)
        articles_ctn.setTopOnClickListener(object : CustomTopNavigation.TopOnClickListener {
            override fun TitleOnClick() {}
            override fun LeftOnClick() {}
            override fun RightOnClick() {
                finish()
            }
        })
        readFromAssets()
    }


    // Sizes a byte buffer from available(), reads the asset into it and decodes it as UTF-8. On
    // any exception the stack trace is printed and the text view keeps its previous content.
    private fun readFromAssets() {
        try {
            val isr = assets.open("articles.txt")
            val length = isr.available()
            val buffer = ByteArray(length)
            isr.read(buffer)
            isr.close()
            articles_text.text = String(buffer, Charsets.UTF_8)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
