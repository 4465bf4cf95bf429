/*
 * Stand-in for the household-register recognition engine (native in the vendor's SDK): the
 * recognition is done by com.pelrofen.recognizer.CardRecognizer, which reads the card from a QR
 * code in the picture ("card":"hr", "lines":{lineType:text}), and refuses every key.
 */
package com.pelrofen.icrecognizer;

import android.content.Context;

import com.pelrofen.recognizer.CardRecognizer;

import java.io.FileDescriptor;

public class HRCardRecognizer {

    public static class ResultCard {
        /** 15: household register */
        public int cardType;
        public int iLineNum;
        public ICCardRecognizer.Item[] items = new ICCardRecognizer.Item[0];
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
        out.items = ICCardRecognizer.items(found);
        out.iLineNum = out.items.length;
        return out.iLineNum;
    }
}
