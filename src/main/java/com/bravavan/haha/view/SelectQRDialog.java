/*
 * A dialog showing a title and either a QR code generated from the given url or a fixed drawable,
 * chosen by type; tapping outside closes it.
 */
package com.bravavan.haha.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravavan.haha.R;
import com.bravavan.haha.tools.Utils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * 二维码框：type 0 是链接 url 的二维码（邀请注册），type 1 是客服的二维码图片。
 */
public class SelectQRDialog extends Dialog {

    public SelectQRDialog(Context context, String url, int type) {
        super(context, R.style.ShareDialog);
        setContentView(R.layout.dialog_select_qr);
        setCanceledOnTouchOutside(true);
        TextView tvTitle = (TextView) findViewById(R.id.tv_select_qr_title);
        ImageView ivQR = (ImageView) findViewById(R.id.iv_select_qr);
        // Only type 0 encodes the url; any other value, not just 1, shows the drawable and ignores
        // url.
        if (type == 0) {
            tvTitle.setText("扫码注册，一起出游");
            ivQR.setImageBitmap(createQRCode(url, Utils.dip2px(context, 200)));
        } else {
            tvTitle.setText("扫码添加客服");
            ivQR.setImageResource(R.drawable.service_qr);
        }
    }

    /**
     * Encodes text into a size x size QR matrix with ZXing and copies it into an ARGB bitmap,
     * returning null if encoding fails.
     */
    private static Bitmap createQRCode(String text, int size) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Pixels go row by row at index y * size + x, e.g. with size 400 the pixel at
                    // x 3, y 2 is index 803; set modules are black and the rest white.
                    pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            e.printStackTrace();
            // A null result leaves the ImageView with no image.
            return null;
        }
    }
}
