/*
 * Formats money amounts as text and spells them in Chinese uppercase numerals. digitUppercase
 * scales the amount to whole cents and renders the last two digits as 角 and 分, or as 整 when both
 * are zero. It then walks the integer digits in four-digit sections, appending each digit with its
 * in-section unit and section unit and collapsing zeros. The companion functions are stateless.
 */
package com.meltadex.base

import java.math.BigDecimal
import java.text.DecimalFormat

class NumberToUppercase {
    companion object {
        /**
         * The pattern uses the default locale's separators, so 1234.5 gives "1,234.50". Below one
         * the optional integer digit is dropped, so 0.5 gives ".50".
         */
        fun  formatThousands(d: Double):String{
           return DecimalFormat("#,###.00").format(d)
        }

        /**
         * Parses first, so a non-numeric string throws NumberFormatException.
         */
        fun formatThousands(number:String):String{
            return DecimalFormat("#,###.00").format(number.toDouble())
        }

        /**
         * Pads by counting characters after the last dot: "3.5" becomes "3.50", "3." becomes
         * "3.00" and "3" becomes "3.00". Two or more decimals are returned unchanged.
         */
        fun padTwoDecimals(m: String): String {
            var m = m
            if (m.contains('.')) {
                val i = m.lastIndexOf('.')
                if (m.length - i == 2)
                    m += "0"
                else if (m.length - i == 1)
                    m += "00"
            } else
                m += ".00"

            return m
        }

        fun digitUppercase(num: String): String {
            val digit = arrayOf("零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖")
            val subUnit = arrayOf("", "拾", "佰", "仟")
            val sectionUnit = arrayOf("元", "万", "亿", "万亿")
            val bigDecimal = BigDecimal(num)
            // Scaling to cents truncates further digits, e.g. "12.345" -> "1234", which gives
            // integer part "12" and cents "34". Below ten cents the cents are padded, "0.05" -> "05".
            val integer = bigDecimal.multiply(BigDecimal(100)).toBigInteger().toString().padStart(2, '0')
            val integerValue = integer.substring(0, integer.length - 2)
            val floatValue = integer.substring(integer.length - 2)
            var resultFloat = ""
            if ("00" == floatValue) {
                resultFloat = "整"
            } else {
                // A zero tenth digit with nonzero cents writes one 零, so "0.05" gives "零伍分". A
                // zero cents digit writes nothing.
                if (floatValue.substring(0, 1) != "0") {
                    resultFloat += digit[Integer.valueOf(floatValue.substring(0, 1))] + "角"
                } else if (floatValue.substring(0, 1) == "0" && floatValue.substring(1, 2) != "0") {
                    resultFloat += "零"
                }
                if (floatValue.substring(1, 2) != "0") {
                    resultFloat += digit[Integer.valueOf(floatValue.substring(1, 2))] + "分"
                }
            }

            val integerArr = integerValue.toCharArray()

            var result = ""
            // Keys are per section, so at most one 零 is written per four-digit section, and a zero
            // in the last digit never writes one.
            val zeroMap = HashMap<String, Boolean>()
            integerArr.forEachIndexed { i, item ->
                //段内位置
                val subIndex = (integerArr.size - 1 - i) % 4
                //段位置
                val sectionIndex = (integerArr.size - 1 - i) / 4
                val n = digit[Integer.valueOf(item.toString())]
                if ("零" != n) {
                    // Every nonzero digit also carries its section unit, and the section-end step
                    // keeps one copy at the end. For "1005" the loop builds 壹仟元, then 零, skips the
                    // second zero, then adds 伍元. The end step strips 元 and appends it once, giving
                    // 壹仟零伍元.
                    result += n + subUnit[subIndex] + sectionUnit[sectionIndex]
                } else {
                    if (i != integerArr.size - 1 && zeroMap["zero$sectionIndex"] == null) {
                        result += n
                        zeroMap["zero$sectionIndex"] = true
                    }
                }
                //段末尾
                if (sectionIndex != 0 || i == integerArr.size - 1) {
                    result = result.replace(Regex(sectionUnit[sectionIndex]), "") + sectionUnit[sectionIndex]
                }
                // Removes any 零 left directly before a unit.
                result = result.replace(Regex("零元"), "元")
                result = result.replace(Regex("零拾"), "拾")
                result = result.replace(Regex("零万"), "万")
                result = result.replace(Regex("零佰"), "佰")
                result = result.replace(Regex("零仟"), "仟")
                result = result.replace(Regex("零亿"), "亿")
                result = result.replace(Regex("零万亿"), "万亿")
            }

            // With thirteen or more integer digits, the first character of the result is replaced
            // by the leading digit, its in-section unit and its section unit minus that unit's
            // last character.
            if (integerArr.size >= 13) {
                val subIndex = (integerArr.size-1) % 4
                val sectionIndex = (integerArr.size-1) / 4
                val n =  digit[Integer.valueOf(integerArr[0].toString())] + subUnit[subIndex] + sectionUnit[sectionIndex]
                result =  n.substring(0,n.length-1)+result.substring(1,result.length)
            }

            return result + resultFloat
        }
    }
}
