/*
 * Stand-in for the ID-card recognition engine (native in the vendor's SDK): the recognition is
 * done by com.pelrofen.recognizer.CardRecognizer, which reads the card from a QR code in the
 * picture ("card":"idcard", "side":"front"|"back", "lines":{lineType:text}), and refuses every key.
 */
package com.pelrofen.icrecognizer;

import android.content.Context;

import com.pelrofen.recognizer.CardRecognizer;

import org.json.JSONObject;

import java.io.FileDescriptor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ICCardRecognizer {

    public static class Item {
        public int pLineType;
        public String pLineText;
    }

    public static class ResultCard {
        /** 1 front, 2 back */
        public int cardType;
        public int rotAngle;
        /** the portrait, with y from the bottom */
        public int headLeft, headTop, headWidth, headHeight;
        public int iLineNum;
        public Item[] items = new Item[0];
        private final Map<Integer, int[]> positions = new HashMap<>();

        /** x, y from the bottom, width, height of a line; zeros when unknown */
        public int[] getThePos(int lineType) {
            int[] pos = positions.get(lineType);
            return pos != null ? pos : new int[4];
        }
    }

    public static int initByFD(Context context, FileDescriptor fd, long offset, long length, String key) {
        return CardRecognizer.init(key);
    }

    public static void destroy() {
    }

    /** the number of lines read, or -4 when the picture holds no ID card */
    public static int recognizeCardJpg(String jpgPath, ResultCard out) {
        CardRecognizer.Found found = CardRecognizer.read(jpgPath, "idcard");
        if (found == null) {
            return -4;
        }
        out.cardType = "back".equals(found.data.optString("side")) ? 2 : 1;
        out.rotAngle = 0;
        int bottom = found.imageHeight - found.top - found.height;
        out.headLeft = found.left;
        out.headTop = bottom;
        out.headWidth = found.width;
        out.headHeight = found.height;
        out.items = items(found);
        out.iLineNum = out.items.length;
        for (Item item : out.items) {
            out.positions.put(item.pLineType, new int[]{found.left, bottom, found.width, found.height});
        }
        return Math.max(out.iLineNum, 1);
    }

    /** the card's lines: "lines" of the code's JSON, line type to text */
    static Item[] items(CardRecognizer.Found found) {
        JSONObject lines = found.data.optJSONObject("lines");
        if (lines == null) {
            return new Item[0];
        }
        Item[] items = new Item[lines.length()];
        int n = 0;
        for (Iterator<String> keys = lines.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Item item = new Item();
            item.pLineType = Integer.parseInt(key);
            item.pLineText = lines.optString(key);
            items[n++] = item;
        }
        return items;
    }
}
