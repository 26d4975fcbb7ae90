/*
 * Encodes text as a 200 by 200 pixel QR code PNG with zxing and writes it to a caller's stream.
 * Encoding failures surface as IOException.
 */
package net.renrotor.jeee.admin.util;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 二维码工具（zxing）：生成由本类完成，识别沿用 InvoiceUtils
 */
public class QrCodeUtils {

    /**
     * 单据二维码的宽高（像素）
     */
    private static final int BILL_QR_CODE_SIZE = 200;

    /**
     * 生成二维码图片（PNG）并写入输出流，如 HttpServletResponse 的输出流。流不会被关闭。
     *
     * @param content 二维码内容（UTF-8）
     * @param out     输出流
     */
    public static void printBillQrCodeToServlet(String content, OutputStream out) throws IOException {
        // UTF-8 lets non-ASCII content such as Chinese be encoded. Level M recovers roughly 15% of
        // damaged modules. A margin of 1 keeps the quiet zone one module wide.
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, BILL_QR_CODE_SIZE, BILL_QR_CODE_SIZE, hints);
        } catch (WriterException e) {
            // The zxing WriterException is wrapped so callers only handle IOException. The message
            // gets a prefix, and the cause is kept.
            throw new IOException("生成二维码失败:" + e.getMessage(), e);
        }
        MatrixToImageWriter.writeToStream(matrix, "png", out);
        // The stream is flushed but left open; the caller owns it.
        out.flush();
    }
}
