/*
 * Part of a stand-in for the BJCA AnySign e-signature SDK (cn.org.bjca.anysign), which no registry
 * serves and whose certificate authority can't be reached here. See SignatureAPI.
 */
package cn.org.bjca.anysign.android.api.Interface;

import cn.org.bjca.anysign.android.api.core.domain.SignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;

public interface OnSignatureResultListener {

    void onSignResult(SignResult result);

    void onDismiss(int index, SignatureType type);

    void onCancel(int index, SignatureType type);
}
