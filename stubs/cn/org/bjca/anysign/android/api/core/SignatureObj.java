/*
 * Part of a stand-in for the BJCA AnySign e-signature SDK (cn.org.bjca.anysign), which no registry
 * serves and whose certificate authority can't be reached here. See SignatureAPI.
 */
package cn.org.bjca.anysign.android.api.core;

/** a handwritten signature to collect */
public class SignatureObj {

    final int index;
    public SignRule SignRule;
    public Signer Signer;
    public int single_dialog_width;
    public int single_dialog_height;
    public int single_width;
    public int single_height;
    public int penColor;
    public boolean enableSignatureRecording;
    public boolean IsTSS;
    public boolean nessesary;
    public boolean isdistinguish;
    public boolean antialias;

    public SignatureObj(int index, SignRule rule, Signer signer) {
        this.index = index;
        this.SignRule = rule;
        this.Signer = signer;
    }
}
