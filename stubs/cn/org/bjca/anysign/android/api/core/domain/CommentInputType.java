/*
 * Part of a stand-in for the BJCA AnySign e-signature SDK (cn.org.bjca.anysign), which no registry
 * serves and whose certificate authority can't be reached here. See SignatureAPI.
 */
package cn.org.bjca.anysign.android.api.core.domain;

public enum CommentInputType {
    Normal
}
