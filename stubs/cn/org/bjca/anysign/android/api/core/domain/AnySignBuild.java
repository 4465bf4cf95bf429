/*
 * Part of a stand-in for the BJCA AnySign e-signature SDK (cn.org.bjca.anysign), which no registry
 * serves and whose certificate authority can't be reached here. See SignatureAPI.
 */
package cn.org.bjca.anysign.android.api.core.domain;

public class AnySignBuild {

    /** the authority's certificate algorithm; the stand-in only names it in its packet */
    public static String Default_Cert_EncAlg = "RSA";
}
