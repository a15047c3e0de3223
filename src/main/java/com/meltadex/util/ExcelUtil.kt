/*
 * Exports one account's detail records to an .xls workbook with JExcelApi and returns the file, or
 * shows a toast and returns null when external storage is not mounted. WriteExcel queries the
 * records through LitePal and writes a header row styled by getHeader. It then writes one row per
 * record styled by getCell, with amounts formatted by setNumber and remarks prefixed with a linked
 * account name. getMimeType is a separate helper that asks MediaMetadataRetriever for a file's
 * MIME type.
 */
package com.meltadex.util

import android.content.Context
import android.media.MediaMetadataRetriever
import android.os.Environment
import android.widget.Toast

import com.meltadex.base.NumberToUppercase
import com.meltadex.bean.db.C_Account
import com.meltadex.bean.db.C_Account_Detail_1

import java.io.File
import java.io.FileOutputStream

import jxl.Workbook
import jxl.format.Alignment
import jxl.format.Colour
import jxl.format.VerticalAlignment
import jxl.write.Border
import jxl.write.BorderLineStyle
import jxl.write.Label
import jxl.write.WritableCellFormat
import jxl.write.WritableFont
import jxl.write.WritableWorkbook
import jxl.write.WriteException

import org.litepal.crud.DataSupport

class ExcelUtil {
    companion object {
        var root = Environment.getExternalStorageDirectory().path
        /**
         * Header texts in column order; their indexes 0 to 4 must match the column numbers used
         * below for date, expense, income, balance and remark.
         */
        var title = arrayListOf("日期","支出", "收入", "余额", "备注")
        fun WriteExcel(context: Context, accountId: String, excel_name: String): File? {
            // Rows with updataStatus "3" are left out, and the rest come newest first by cdate,
            // then by createTime.
            val detailList = DataSupport.where("accountId = ? and updataStatus != ?", accountId, "3").order("cdate desc, createTime desc").find(C_Account_Detail_1::class.java)
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                // The file goes into the app-specific external files directory, not into root, and
                // FileOutputStream overwrites an existing file of the same name.
                val dir = context.getExternalFilesDir(null)!!
                val folder = File(dir.path)
                val file = File(folder, excel_name + ".xls")
                //目录不存在则自动新建目录
                if (!folder.exists()) {
                    folder.mkdirs()
                }
                val book: WritableWorkbook
                // 生成名为excel_name的工作表，参数0表示这是第一页
                book = Workbook.createWorkbook(FileOutputStream(file))
                val sheet = book.createSheet(excel_name, 0)
                //创建标题栏
                title.forEachIndexed { index, s ->
                    sheet.addCell(Label(index,0,s,getHeader()))
                }

                //详情
                detailList!!.forEachIndexed { index, c_account_detail ->
                    val cdate = Label(0,index + 1, c_account_detail.cdate,getCell())
                    val outMoney : Label
                    val inMoney : Label
                    // The sign picks the column: a changeMoney of 12.5 fills income and puts
                    // "0.00" under expense, while a negative amount is formatted from its signed
                    // text into expense and income gets "0.00".
                    if (c_account_detail.changeMoney >= 0) {
                        inMoney = Label(2,index + 1, setNumber(c_account_detail.changeMoney.toString()) ,getCell())
                        outMoney = Label(1,index + 1, "0.00",getCell())
                    } else {
                        outMoney = Label(1,index + 1, setNumber(c_account_detail.changeMoney.toString()) ,getCell())
                        inMoney = Label(2,index + 1, "0.00",getCell())
                    }
                    val blanceMoney = Label(3,index + 1,setNumber(c_account_detail.balanceMoney.toString()),getCell())
                    var reamrk = c_account_detail.reamark
                    if (c_account_detail.pAccountId.isNotEmpty()) {
                        // The !! makes the export throw if no account matches the linked id.
                        val account = DataSupport.where("accountId = ?", c_account_detail.pAccountId).findFirst(C_Account::class.java)!!
                        reamrk = "转到" + account.name + " :" + c_account_detail.reamark
                    }
                    // When both links are set, this "来自" prefix replaces the "转到" one; the lookup
                    // matches pDetailId against the accountId column.
                    if (c_account_detail.pDetailId.isNotEmpty()) {
                        val account = DataSupport.where("accountId = ?", c_account_detail.pDetailId).findFirst(C_Account::class.java)!!
                        reamrk = "来自" + account.name + " :" + c_account_detail.reamark
                    }
                    val remark = Label(4,index + 1, reamrk,getCell())

                    sheet.addCell(cdate)
                    sheet.addCell(outMoney)
                    sheet.addCell(inMoney)
                    sheet.addCell(blanceMoney)
                    sheet.addCell(remark)
                }
                // 写入数据
                book.write()
                // 关闭文件
                book.close()
                return file
            } else {
                Toast.makeText(context, "SD卡不可用", Toast.LENGTH_LONG).show()
            }
            return null
        }


        /*设置表格头内容样式*/
        private fun getHeader(): WritableCellFormat {
// 设置字体种类  // 设置字体大小  // 设置字体加粗
            val f = WritableFont(WritableFont.TIMES, 10, WritableFont.BOLD)
            try {
                // 设置字体颜色
                f.colour = Colour.BLACK
            } catch (e: WriteException) {
                e.printStackTrace()
            }

            // A WriteException from a style setter is only printed, so the cell keeps whatever
            // styling was applied before it.
            val format = WritableCellFormat(f)
            try {
                // 设置CellFormat 居中显示
                format.alignment = Alignment.CENTRE
                // 设置CellFormat 垂直居中显示
                format.verticalAlignment = VerticalAlignment.CENTRE
                // 设置CellFormat 边框
                format.setBorder(Border.ALL, BorderLineStyle.THIN, Colour.BLACK)
// 设置CellFormat 背景颜色
                format.setBackground(Colour.GRAY_25)
            } catch (e: WriteException) {
                e.printStackTrace()
            }

            return format
        }

        /**
         * 设置行内容样式
         * @return
         */
        private fun getCell(): WritableCellFormat {
// 设置字体种类  // 设置字体大小  // 设置字体加粗
            val f = WritableFont(WritableFont.TIMES, 10, WritableFont.NO_BOLD)
            try {
                // 设置字体颜色
                f.colour = Colour.BLACK
            } catch (e: WriteException) {
                e.printStackTrace()
            }

            // Body cells share the header's font size and centring but get no border or
            // background.
            val format = WritableCellFormat(f)
            try {
                // 设置CellFormat 居中显示
                format.alignment = Alignment.CENTRE
                // 设置CellFormat 垂直居中显示
                format.verticalAlignment = VerticalAlignment.CENTRE
            } catch (e: WriteException) {
                e.printStackTrace()
            }

            return format
        }

        /**
         * Empty text gives "0.00" and "-0.00" is returned as it is. Other text goes through
         * NumberToUppercase.padTwoDecimals and formatThousands, and any exception there yields
         * "0.00".
         */
        fun setNumber(text: String) : String {
            if (text.isEmpty()) {
                return "0.00"
            }
            if (text == "-0.00") {
                return "-0.00"
            }
            var num = ""
            try {
                num = NumberToUppercase.formatThousands(NumberToUppercase.padTwoDecimals(text).toDouble())
            } catch (e : Exception) {
                num = "0.00"

            }
            // A bare ".00" from the formatter is widened to "0.00".
            if (num == ".00") {
                num = "0.00"
            }
            return num
        }

        fun getMimeType(filePath: String?): String {
            var mmr: MediaMetadataRetriever? = null
            var mime: String = "*/*"
            if (filePath != null) {
                mmr = MediaMetadataRetriever()
                try {
                    mmr.setDataSource(filePath)
                    // A null metadata result fails the non-null assignment with a
                    // NullPointerException, which the RuntimeException branch catches, so the
                    // default is returned.
                    mime = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
                } catch (e: IllegalStateException) {
                    return mime
                } catch (e: IllegalArgumentException) {
                    return mime
                } catch (e: RuntimeException) {
                    return mime
                } finally {
                    // Runs on every path, including the early returns from the catch branches.
                    mmr.release()
                }

            }
            return mime
        }
    }
}
