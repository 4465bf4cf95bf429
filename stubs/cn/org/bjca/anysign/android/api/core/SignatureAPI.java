/*
 * Stand-in for the BJCA AnySign e-signature SDK's SignatureAPI, which no registry serves and whose
 * certificate authority can't be reached here. It does the part that happens on the device: it
 * keeps the HTML template and the signature and comment objects, opens a pad on which the user
 * writes, and packs what was written into a request. The real SDK encrypts that request with the
 * authority's certificate; this stand-in does NOT encrypt: its packet is plain JSON and says so.
 */
package cn.org.bjca.anysign.android.api.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.api.core.domain.AnySignBuild;
import cn.org.bjca.anysign.android.api.core.domain.SignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

public class SignatureAPI {

    public static final int SUCCESS = 0;
    /** no object with that index, or of that kind */
    public static final int ERROR_NO_OBJECT = 1;
    /** no template set */
    public static final int ERROR_NO_CONTENT = 2;
    /** a required object has no result, or nothing was written yet */
    public static final int ERROR_NOT_READY = 3;

    private final Context context;
    private String channel;
    private OriginalContent content;
    private OnSignatureResultListener listener;
    private final Map<Integer, Object> objects = new LinkedHashMap<>();
    private final Map<Integer, Bitmap> results = new LinkedHashMap<>();

    public SignatureAPI(Context context) {
        this.context = context;
    }

    public int setChannel(String channel) {
        this.channel = channel;
        return SUCCESS;
    }

    public int setOrigialContent(OriginalContent content) {
        if (content == null || content.content == null) {
            return ERROR_NO_CONTENT;
        }
        this.content = content;
        return SUCCESS;
    }

    public void setOnSignatureResultListener(OnSignatureResultListener listener) {
        this.listener = listener;
    }

    public int addSignatureObj(SignatureObj obj) {
        objects.put(obj.index, obj);
        results.remove(obj.index);
        return SUCCESS;
    }

    public int addCommentObj(CommentObj obj) {
        objects.put(obj.index, obj);
        results.remove(obj.index);
        return SUCCESS;
    }

    public int showSignatureDialog(int index) {
        if (!(objects.get(index) instanceof SignatureObj)) {
            return ERROR_NO_OBJECT;
        }
        SignatureObj obj = (SignatureObj) objects.get(index);
        showPad(index, SignatureType.SIGNATURE, "签名人：" + obj.Signer.name, obj.penColor,
                obj.single_dialog_width, obj.single_dialog_height);
        return SUCCESS;
    }

    public int showCommentDialog(int index) {
        if (!(objects.get(index) instanceof CommentObj)) {
            return ERROR_NO_OBJECT;
        }
        CommentObj obj = (CommentObj) objects.get(index);
        showPad(index, SignatureType.COMMENT, obj.commitment, obj.penColor, 0, 0);
        return SUCCESS;
    }

    /** 0 when the template is set, something was written and every required object has its result */
    public int isReadyToGen() {
        if (content == null) {
            return ERROR_NO_CONTENT;
        }
        if (results.isEmpty()) {
            return ERROR_NOT_READY;
        }
        for (Map.Entry<Integer, Object> e : objects.entrySet()) {
            Object obj = e.getValue();
            boolean required = obj instanceof SignatureObj ? ((SignatureObj) obj).nessesary : ((CommentObj) obj).nessesary;
            if (required && !results.containsKey(e.getKey())) {
                return ERROR_NOT_READY;
            }
        }
        return SUCCESS;
    }

    /** the request: business id, template digest and, per result, signer, keyword and picture */
    public Object genSignRequest() {
        if (isReadyToGen() != SUCCESS) {
            return null;
        }
        try {
            JSONArray signs = new JSONArray();
            for (Map.Entry<Integer, Bitmap> e : results.entrySet()) {
                Object obj = objects.get(e.getKey());
                boolean signature = obj instanceof SignatureObj;
                Signer signer = signature ? ((SignatureObj) obj).Signer : ((CommentObj) obj).Signer;
                SignRule rule = signature ? ((SignatureObj) obj).SignRule : ((CommentObj) obj).SignRule;
                signs.put(new JSONObject()
                        .put("index", e.getKey())
                        .put("type", signature ? SignatureType.SIGNATURE : SignatureType.COMMENT)
                        .put("signerName", signer.name)
                        .put("signerId", signer.id)
                        .put("signerCardType", signer.cardType)
                        .put("keyword", rule.kwRule == null ? "" : rule.kwRule.keyword)
                        .put("image", png(e.getValue())));
            }
            return new JSONObject()
                    .put("standIn", "e-sign SDK stand-in: this packet is not encrypted with "
                            + AnySignBuild.Default_Cert_EncAlg + " nor signed by a certificate authority")
                    .put("channel", channel)
                    .put("businessId", content.businessId)
                    .put("contentType", content.type)
                    .put("templateSha256", sha256(content.content))
                    .put("signs", signs)
                    .toString();
        } catch (Exception e) {
            return null;
        }
    }

    public void resetAPI() {
        objects.clear();
        results.clear();
        content = null;
        channel = null;
    }

    private void showPad(final int index, final SignatureType type, final String header, final int penColor,
                         final int width, final int height) {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(context);
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                TextView title = new TextView(context);
                title.setText(header);
                layout.addView(title);
                final SignaturePad pad = new SignaturePad(context, penColor,
                        width > 0 ? width : 600, height > 0 ? height : 400);
                layout.addView(pad, new LinearLayout.LayoutParams(pad.defaultWidth, pad.defaultHeight));
                Button cancel = new Button(context);
                cancel.setText("取消");
                Button confirm = new Button(context);
                confirm.setText("确定");
                LinearLayout buttons = new LinearLayout(context);
                buttons.addView(cancel);
                buttons.addView(confirm);
                layout.addView(buttons);
                dialog.setContentView(layout);
                dialog.setOnDismissListener(d -> {
                    if (listener != null) listener.onDismiss(index, type);
                });
                cancel.setOnClickListener(v -> {
                    if (listener != null) listener.onCancel(index, type);
                    dialog.dismiss();
                });
                confirm.setOnClickListener(v -> {
                    // a blank pad is not a signature
                    if (pad.isBlank()) {
                        return;
                    }
                    Bitmap picture = pad.toBitmap();
                    results.put(index, picture);
                    SignResult result = new SignResult();
                    result.signIndex = index;
                    result.signature = picture;
                    result.signType = type;
                    if (listener != null) listener.onSignResult(result);
                    dialog.dismiss();
                });
                dialog.show();
            }
        };
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(show);
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    private static String png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    private static String sha256(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** the pad: keeps the strokes written on it and draws them into a picture */
    public static class SignaturePad extends View {

        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final int defaultWidth;
        final int defaultHeight;

        SignaturePad(Context context, int penColor, int width, int height) {
            super(context);
            paint.setColor(penColor | 0xff000000);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6);
            defaultWidth = width;
            defaultHeight = height;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_UP) {
                path.lineTo(event.getX(), event.getY());
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        boolean isBlank() {
            return path.isEmpty();
        }

        Bitmap toBitmap() {
            int w = getWidth() > 0 ? getWidth() : defaultWidth;
            int h = getHeight() > 0 ? getHeight() : defaultHeight;
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            new Canvas(bitmap).drawPath(path, paint);
            return bitmap;
        }
    }
}
