/*
 * Stand-in for the household-register recognition engine (native in the vendor's SDK): the
 * recognition is done by com.pelrofen.recognizer.CardRecognizer, which reads the card from a QR
 * code in the picture ("card":"hr", "lines":{lineType:text}), and refuses every key.
 */
package com.pelrofen.icrecognizer;

import android.content.Context;

import com.pelrofen.recognizer.CardRecognizer;

import org.json.JSONObject;

import java.io.FileDescriptor;
import java.util.Iterator;

public class HRCardRecognizer {

    public static class Item {
        public int pLineType;
        public String pLineText;
    }

    public static class ResultCard {
        /** 15: household register */
        public int cardType;
        public int iLineNum;
        public Item[] items = new Item[0];
    }

    public static int initByFD(Context context, FileDescriptor fd, long startOffset, long length, String appKey) {
        return CardRecognizer.init(appKey);
    }

    public static void destroy() {
    }

    /** 0 or more when read, -4 when the picture holds no household register */
    public static int recognizeCardJpg(String path, ResultCard out) {
        CardRecognizer.Found found = CardRecognizer.read(path, "hr");
        if (found == null) {
            return -4;
        }
        out.cardType = 15;
        JSONObject lines = found.data.optJSONObject("lines");
        if (lines != null) {
            out.items = new Item[lines.length()];
            Iterator<String> keys = lines.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Item item = new Item();
                item.pLineType = Integer.parseInt(key);
                item.pLineText = lines.optString(key);
                out.items[out.iLineNum++] = item;
            }
        }
        return out.iLineNum;
    }
}
