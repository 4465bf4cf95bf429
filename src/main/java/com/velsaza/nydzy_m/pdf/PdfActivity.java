package com.velsaza.nydzy_m.pdf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velsaza.nydzy_m.constants.MyConstant;
import com.velsaza.nydzy_m.util.FileOperationUtil;
import com.velsaza.nydzy_m.util.ToastUtil;

import java.io.File;

/**
 * PDF 预览：下载到 saveDir 后逐页显示。
 */
public class PdfActivity extends Activity {

    private TextView title;
    private LinearLayout pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String pdfUrl = getIntent().getStringExtra("pdfUrl");
        String pdfName = getIntent().getStringExtra("pdfName");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        title = new TextView(this);
        title.setTextSize(18);
        layout.addView(title);
        ScrollView scroll = new ScrollView(this);
        pages = new LinearLayout(this);
        pages.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(pages);
        layout.addView(scroll);
        setContentView(layout);

        if (pdfName == null || pdfName.isEmpty()) {
            pdfName = pdfUrl.substring(pdfUrl.lastIndexOf('/') + 1);
        }
        title.setText(pdfName);
        final File file = new File(MyConstant.saveDir, pdfName);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FileOperationUtil.getdFile(pdfUrl, file.getAbsolutePath());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            show(file);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fail("文件下载失败");
                        }
                    });
                }
            }
        }).start();
    }

    private void show(File file) {
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            int width = getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(),
                        Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();
                ImageView image = new ImageView(this);
                image.setAdjustViewBounds(true);
                image.setImageBitmap(bitmap);
                pages.addView(image);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            fail("文件无法打开");
        }
    }

    private void fail(String message) {
        TextView error = new TextView(this);
        error.setText(message);
        pages.addView(error);
        ToastUtil.showToast(this, message);
    }
}
