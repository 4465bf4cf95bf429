/*
 * Part of a stand-in for the BJCA AnySign e-signature SDK (cn.org.bjca.anysign), which no registry
 * serves and whose certificate authority can't be reached here. See SignatureAPI.
 */
package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.android.api.core.domain.CommentInputType;

/** a handwritten comment (批注) to collect; the pad shows the commitment text */
public class CommentObj {

    final int index;
    public SignRule SignRule;
    public Signer Signer;
    public CommentInputType mass_dlg_type;
    public String commitment;
    public int mass_words_in_single_line;
    public int mass_word_height;
    public int mass_word_width;
    public int editBarTextSize;
    public int currentEditBarTextSize;
    public int currentEditBarTextColor;
    public int penColor;
    public boolean nessesary;
    public boolean antialias;

    public CommentObj(int index, SignRule rule, Signer signer) {
        this.index = index;
        this.SignRule = rule;
        this.Signer = signer;
    }
}
