/*
 * Stand-in for the app's backend and the Douyin open platform, for running and testing here:
 * the PNG images the stand-in server (StandInServer) answers with: plain placeholders, captcha
 * images of a code, and QR codes (zxing).
 */
package standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

class Pictures {

    /** Seven-segment masks of the digits 0-9; bits a,b,c,d,e,f,g from bit 0. */
    private static final int[] SEGMENTS = {0x3f, 0x06, 0x5b, 0x4f, 0x66, 0x6d, 0x7d, 0x07, 0x7f, 0x6f};

    /** A plain square in a colour taken from the name, so each image looks the same every time. */
    static byte[] placeholder(String name) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x404040 | (name.hashCode() & 0xbfbfbf)));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        return png(img);
    }

    /** The digits of code drawn as seven-segment figures on a light, speckled background. */
    static byte[] captcha(String code) throws IOException {
        BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Random random = new Random();
        g.setColor(new Color(0xf0f0f0));
        g.fillRect(0, 0, 120, 44);
        for (int i = 0; i < 60; i++) {
            g.setColor(new Color(random.nextInt(0xffffff)));
            g.fillRect(random.nextInt(120), random.nextInt(44), 2, 2);
        }
        g.setColor(new Color(0x1a3d8f));
        for (int i = 0; i < code.length(); i++) {
            int mask = SEGMENTS[code.charAt(i) - '0'];
            int x = 10 + i * 27, y = 6 + random.nextInt(4), w = 16, h = 14, t = 3;
            if ((mask & 1) != 0) g.fillRect(x, y, w, t);
            if ((mask & 2) != 0) g.fillRect(x + w - t, y, t, h);
            if ((mask & 4) != 0) g.fillRect(x + w - t, y + h, t, h);
            if ((mask & 8) != 0) g.fillRect(x, y + 2 * h - t, w, t);
            if ((mask & 16) != 0) g.fillRect(x, y + h, t, h);
            if ((mask & 32) != 0) g.fillRect(x, y, t, h);
            if ((mask & 64) != 0) g.fillRect(x, y + h - 1, w, t);
        }
        g.dispose();
        return png(img);
    }

    /** A QR code of text. */
    static byte[] qr(String text) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            MatrixToImageWriter.writeToStream(
                    new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300), "PNG", out);
            return out.toByteArray();
        } catch (WriterException e) {
            throw new IOException(e);
        }
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
