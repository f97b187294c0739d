/*
 * An InputFilter that keeps a text field to non-negative decimals with at most two fractional
 * digits and at most seven characters. filter decides what to insert in place of the typed source.
 * An empty string rejects it, and "0." replaces a dot typed into an empty field. Otherwise it
 * returns the replaced span of dest followed by the source.
 */
package com.zz2020.ztbclient.utils.common;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DecimalInputFilter implements InputFilter {

    private static final int DECIMAL_DIGITS = 2;
    private static final String DOT = ".";
    private static final String ZERO = "0";

    private TextView textView;
    Pattern pattern;

    public DecimalInputFilter(TextView textView) {
        this.textView = textView;
        // Matches any run of digits and dots, including an empty run. The whole typed source must
        // match, so a pasted "1.5" passes here and is then checked by the rules below.
        pattern = Pattern.compile("([0-9]|\\.)*");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence str = "";
        /*删除等特殊字符，直接返回 */
        String sourceString = source.toString();
        String destString = dest.toString();
        // An empty source is a deletion, and returning an empty string lets it proceed.
        if (TextUtils.isEmpty(sourceString)) {
            return str;
        }
        /* 正则表达式匹配 */
        Matcher matcher = pattern.matcher(source);
        /*已经存在小数点的情况下，只能输入数字*/
        if (destString.contains(DOT)) {
            //验证非数字或者小数点的情况
            if (!matcher.matches()) {
                return str;
            } else {
                //已有小数点时不能再输入小数点
                if (DOT.equals(source.toString())) {
                    return str;
                }

                /*输入的不能位数超过最大小数位 */
                int index = destString.indexOf(DOT);
                if (dest.toString() != null && dest.toString().length() > 0 && dest.toString().contains(DOT)) {
                    String[] strs = dest.toString().split("\\" + DOT);
                    // Typing after the dot is refused once two fractional digits exist, so "3.14"
                    // rejects a further digit at the end. Inserting before the dot skips this
                    // limit.
                    if (dstart > dest.toString().indexOf(DOT)) {
                        if (strs.length > 1 && strs[strs.length - 1].length() >= DECIMAL_DIGITS) {
                            return str;
                        }
                    } else {
                        /*不能在开头插入0*/
                        if (ZERO.equals(source.toString()) && dstart == 0 && dest.toString().length() != 0 && !destString.startsWith(DOT)) {
                            return str;
                        }
                    }
                }
            }
        } else {
            //验证非数字或者小数点的情况
            if (!matcher.matches()) {
                return str;
            } else {
                /*不能在开头插入0*/
                if (ZERO.equals(source.toString()) && dstart == 0 && dest.toString().length() != 0 && !destString.startsWith(DOT)) {
                    return str;
                }

                /*如果是小数点，那么前面自动加0*/
                if (DOT.equals(source.toString()) && dest.toString().length() == 0) {
                    // A dot typed into an empty field is returned as "0." so the value never
                    // starts with a bare dot.
                    return "0.";
                }

                /*首位不能输入小数点*/
                if (DOT.equals(source.toString()) && TextUtils.isEmpty(destString)) {
                    return str;
                }

                /*0后面不能直接输入数字*/
                if (!DOT.equals(source.toString()) && ZERO.equals(destString)) {
                    return str;
                }
                /*输入的不能位数超过最大小数位 */
                String[] strs = dest.toString().split("\\" + DOT);
                int index = dest.toString().indexOf(DOT);
                if (strs.length > 1 && strs[strs.length - 1].length() >= DECIMAL_DIGITS) {
                    return str;
                }
            }
        }

        /*判断总长度是否超过7位*/
        if ((destString + sourceString).length() > 7) {
            return dest.subSequence(dstart, dend);
        }
        return dest.subSequence(dstart, dend) + sourceString;
    }

}
