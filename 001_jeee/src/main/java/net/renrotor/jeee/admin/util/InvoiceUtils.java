/*
 * Reads a barcode from an image with ZXing. resolveQrCode decodes one image; resolveInvoice cuts
 * an invoice image into a grid of tiles and tries each tile, returning the first non-empty text.
 * Failures are printed and turned into null.
 */
package net.renrotor.jeee.admin.util;

import com.google.zxing.Binarizer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class InvoiceUtils {

    public static String resolveQrCode(String path) {
        try {
            BufferedImage image = ImageIO.read(new File(path));
            return resolveQrCode(image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Accepts any format MultiFormatReader supports, with UTF-8 as the charset hint; when no code
     * is found the result is null.
     */
    public static String resolveQrCode(BufferedImage image) {
        String content = null;
        try {
            LuminanceSource source = new BufferedImageLuminanceSource(image);
            Binarizer binarizer = new HybridBinarizer(source);
            BinaryBitmap binaryBitmap = new BinaryBitmap(binarizer);
            Map<DecodeHintType, Object> hints = new HashMap<>();
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
            Result result = new MultiFormatReader().decode(binaryBitmap, hints);
            content = result.getText();
        } catch (NotFoundException e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Uses a 2 × 2 grid; any exception is printed and null returned.
     */
    public static String resolveInvoice(File file) {
        try {
            return resolveInvoice(file, 2, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String resolveInvoice(File file, int x, int y) throws Exception {
        BufferedImage imageInvoice = ImageIO.read(file);
        BufferedImage[][] images = new BufferedImage[x][y];
        // Tile size is image size divided by tile count, plus one, which keeps every pixel's tile
        // index below x and y. For width 1001 and x = 2, tiles are 501 wide and pixel 1000 lands
        // in tile 1; 500 would send it to tile 2, past the array. The last tiles keep unused black
        // strips.
        int width = imageInvoice.getWidth() / x + 1;
        int height = imageInvoice.getHeight() / y + 1;

        for (int x1 = 0; x1 < x; x1++) {
            for (int y1 = 0; y1 < y; y1++) {
                images[x1][y1] = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            }
        }
        for (int x0 = 0; x0 < imageInvoice.getWidth(); x0++) {
            for (int y0 = 0; y0 < imageInvoice.getHeight(); y0++) {
                images[x0 / width][y0 / height].setRGB(x0 % width, y0 % height, imageInvoice.getRGB(x0, y0));
            }
        }
        // Tiles are tried column by column from left to right, each column from top to bottom.
        for (int x1 = 0; x1 < x; x1++) {
            for (int y1 = 0; y1 < y; y1++) {
                String code = resolveQrCode(images[x1][y1]);
                if (code != null && code.length() > 0) {
                    return code;
                }
            }
        }
        return null;
    }

    public static void main(String[] args) {
    }
}
