/*
 * Draws a four-character captcha, made of digits and lowercase letters, onto a 300x100 white
 * bitmap and keeps the text so input can be checked against it. createCaptchaBitmap first
 * generates the code. For each character it then sets a random color, boldness and skew, and
 * advances a cursor before drawing. Finally it adds noise lines. getCode returns the text of the
 * most recent bitmap, so it is meaningful only after createCaptchaBitmap has run. One
 * StringBuilder and one Random are reused for both the code and the color strings.
 */
package com.zz2020.ztbclient.utils.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 *
 * Android 本地验证码实现
 */
public class CaptchaGenerator {

    /**
     * 验证码长度（4 位）
     */
    private static final int CODE_LENGTH = 4;

    /**
     * 验证码字体大小
     */
    private static final int TEXT_SIZE = 90;

    /**
     * 验证码干扰线条数
     */
    private static final int LINE_COUNT = 1;

    /**
     * x 坐标步长基数
     */
    private static final int X_STEP_BASE = 20;

    /**
     * x 坐标步长变动范围
     */
    private static final int X_STEP_RANGE = 30;

    /**
     * y 轴坐标基数
     */
    private static final int BASE_Y = 70;

    /**
     * y 坐标变动范围
     */
    private static final int Y_RANGE = 15;

    /**
     * 画布宽度
     */
    private static final int WIDTH = 300;

    /**
     * 画布高度
     */
    private static final int HEIGHT = 100;

    /**
     * 颜色变动范围
     */
    private static final int COLOR_RANGE = 255;

    /**
     * 验证码数据源，字符序列
     */
    private static final char[] CHARS = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j',
            'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't',
            'u', 'v', 'w', 'x', 'y', 'z'
    };

    /**
     * 单例维持实例
     */
    private static CaptchaGenerator instance;

    /**
     * 验证码字符串
     */
    private String code;

    /**
     * 使用同一个字符串生成器
     */
    private StringBuilder buffer = new StringBuilder();

    /**
     * 维持一个随机数生成器
     */
    private Random random = new Random();

    /**
     * Drawing position of the next character. x grows by 20 to 49 pixels per character, and y is a
     * fresh baseline between 70 and 84.
     */
    private int cursorX;
    private int cursorY;

    /**
     * 返回单例
     *
     * @return 验证码生成器实例
     */
    public static CaptchaGenerator getInstance() {
        if (null == instance) {
            instance = new CaptchaGenerator();
        }
        return instance;
    }

    /**
     * 创建验证码图像
     *
     * @return 验证码图像
     */
    public Bitmap createCaptchaBitmap() {
        // Resetting the cursor starts every new image at the left edge. Without it, x would keep
        // growing across calls and the characters would move off the 300-pixel canvas. Four steps
        // of at most 49 pixels reach x = 196.
        cursorX = 0;
        cursorY = 0;
        //创建画布
        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        //生成验证码
        code = generateCode();
        //设置背景色为白色
        canvas.drawColor(Color.rgb(COLOR_RANGE, COLOR_RANGE, COLOR_RANGE));
        Paint paint = new Paint();
        paint.setTextSize(TEXT_SIZE);
        for (int i = 0; i < code.length(); i++) {
            applyRandomTextStyle(paint);
            moveCursor();
            canvas.drawText(code.charAt(i) + "", cursorX, cursorY, paint);
        }
        for (int i = 0; i < LINE_COUNT; i++) {
            drawNoiseLine(canvas, paint);
        }
        canvas.save();
        canvas.restore();
        return bitmap;
    }

    /**
     * 获取当前验证码字符串
     *
     * @return 验证码字符串
     */
    public String getCode() {
        return code;
    }

    /**
     * 生成验证码字符串
     *
     * @return 验证码字符串
     */
    public String generateCode() {
        //清空缓冲区
        buffer.delete(0, buffer.length());
        for (int i = 0; i < CODE_LENGTH; i++) {
            // Each character is picked uniformly from the 36 entries of CHARS, giving 36^4 =
            // 1,679,616 possible codes.
            buffer.append(CHARS[random.nextInt(CHARS.length)]);
        }
        return buffer.toString();
    }

    /**
     * 在画布上绘制一条干扰线
     *
     * @param canvas 画布
     * @param paint  画笔
     */
    private void drawNoiseLine(Canvas canvas, Paint paint) {
        //画笔颜色
        int color = randomColor();
        int startX = random.nextInt(WIDTH);
        int startY = random.nextInt(HEIGHT);
        int stopX = random.nextInt(WIDTH);
        int stopY = random.nextInt(HEIGHT);
        // The same Paint was last used for text and still carries the last character's style, so
        // the line sets its own stroke width and color.
        paint.setStrokeWidth(1);
        paint.setColor(color);
        canvas.drawLine(startX, startY, stopX, stopY, paint);
    }

    /**
     * 随机产生一种颜色，为16进制码，如 #AABBCC
     *
     * @return 画笔颜色值
     */
    private int randomColor() {
        // Builds a six-digit hex color from three channels of 0 to 254, since nextInt excludes
        // 255. Single hex digits are padded, so 10 becomes "0a". This clears the buffer that
        // generateCode also uses.
        buffer.delete(0, buffer.length());
        for (int i = 0; i < 3; i++) {
            String hexString = Integer.toHexString(random.nextInt(COLOR_RANGE));
            if (hexString.length() == 1) {
                hexString = "0" + hexString;
            }
            buffer.append(hexString);
        }
        return Color.parseColor("#" + buffer.toString());
    }

    /**
     * 画笔随机样式属性
     *
     * @param paint 画笔
     */
    private void applyRandomTextStyle(Paint paint) {
        paint.setColor(randomColor()); //颜色
        paint.setFakeBoldText(random.nextBoolean()); //粗体
        // Skew is 0.0 to 1.0 in steps of 0.1, and its sign is then flipped at random, giving
        // values from -1.0 to 1.0.
        float skewX = random.nextInt(11) / 10f;
        skewX = random.nextBoolean() ? skewX : -skewX;
        paint.setTextSkewX(skewX); //斜体
    }

    private void moveCursor() {
        cursorX += random.nextInt(X_STEP_RANGE) + X_STEP_BASE;
        cursorY = random.nextInt(Y_RANGE) + BASE_Y;
    }

}
