/*
 * Part of a stand-in for the BJCA AnySign e-signature SDK (cn.org.bjca.anysign), which no registry
 * serves and whose certificate authority can't be reached here. See SignatureAPI.
 */
package cn.org.bjca.anysign.android.api.core;

public class OriginalContent {

    /** 11: html template */
    final int type;
    final byte[] content;
    final String businessId;

    public OriginalContent(int type, byte[] content, String businessId) {
        this.type = type;
        this.content = content;
        this.businessId = businessId;
    }
}
