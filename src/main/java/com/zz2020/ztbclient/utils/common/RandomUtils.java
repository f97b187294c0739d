/*
 * Builds random strings: digits mixed with upper- and lowercase letters, digits only, or a long
 * form led by a timestamp. randomString returns a purely random string below length 32. From 32
 * on, it returns a 17-digit timestamp plus eight UUID characters, padded out with
 * randomAlphanumeric. main prints one 32-character example.
 */
package com.zz2020.ztbclient.utils.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

/**
 *
 * 随机数生成工具类
 */

public class RandomUtils {


    public static void main(String[] args) {
        String randomString = randomString(32);
        System.out.println(randomString);
    }


    /**
     * 返回一个指定长度的随机字符串
     */
    public static String randomString(int length){
        String value = null;
        // For length 32, the 17 timestamp digits and 8 UUID characters leave 32 - 8 - 17 = 7
        // random characters.
        if(length < 32){
            value = randomAlphanumeric(length);
        }else{
            StringBuilder sb = new StringBuilder();
            String s = UUID.randomUUID().toString().substring(0, 8);
            String format = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
            sb.append(format).append(s);
            sb.append(randomAlphanumeric(length - s.length() - format.length()));
            value = sb.toString();
        }
        return value;
    }


    /**
     * 产生len位字符数字混合的字符串
     * 其中数字位的值在0-9之间
     * 其中字符位的值在A-Z之间或者a-z之间
     *
     * @param len 产生字符串的长度
     * @return String 产生的字符串
     */
    public static String randomAlphanumeric(int len) {
        // A len of zero or less skips the loop and yields an empty string.
        StringBuilder sb = new StringBuilder();
        //0-2之间的一个随机数，0表示0-9之间的数字，1表示A-Z之间的字符，2表示a-z之间的字符
        Random random1 = new Random();
        Random random2 = new Random();
        for (int i = 0; i < len; i++) {
            // type picks a digit, an uppercase letter or a lowercase letter with equal chance, so
            // digits make up about a third of the output. 0x41 and 0x61 are 'A' and 'a', giving
            // A-Z and a-z.
            int type = random1.nextInt(3);
            switch (type) {
                case 1:
                    sb.append((char) (random2.nextInt(26) + 0x41));
                    break;
                case 2:
                    sb.append((char) (random2.nextInt(26) + 0x61));
                    break;
                default:
                    sb.append(random2.nextInt(10));
                    break;
            }
        }
        return sb.toString();
    }

    /**
     * 产生len位数字的字符串
     * 其中数字位的值在0-9之间
     *
     * @param len 产生字符串的长度
     * @return String 产生的字符串
     */
    public static String randomDigits(int len) {
        StringBuilder sb = new StringBuilder();

        Random random = new Random();
        for (int i = 0; i < len; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }


    /**
     * 产生len位由字母和数字混合产生的字符串
     * 其中数字位的值在0-9之间
     * 其中字符位的值在A-Z之间或者a-z之间
     *
     * @param len 产生的字符串长度
     * @return String 产生的字符串
     */
    public static String randomMixed(int len) {
        String rl = "";
        Random random = new Random();
        for (int i = 0; i < len; i++) {
            //输出字母还是数字
            String charOrNum = (random.nextInt(2) % 2) == 0 ? "char" : "num";
            if ("char".equalsIgnoreCase(charOrNum)) {
                //字符串
                //输出是大写字母还是小写字母
                int temp;
                // 65 and 97 are 'A' and 'a', so adding nextInt(26) gives one uppercase or one
                // lowercase letter.
                if ((random.nextInt(2) % 2) == 0) {
                    //大写字母
                    temp = 65;
                } else {
                    //小写字母
                    temp = 97;
                }
                rl += (char) (random.nextInt(26) + temp);
            } else if ("num".equalsIgnoreCase(charOrNum)) {
                //数字
                rl += String.valueOf(random.nextInt(10));
            }
        }
        return rl;
    }
}
