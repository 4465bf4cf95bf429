/*
 * Part of a stand-in for the BJCA AnySign e-signature SDK (cn.org.bjca.anysign), which no registry
 * serves and whose certificate authority can't be reached here. See SignatureAPI.
 */
package cn.org.bjca.anysign.android.api.core;

/** where the signature goes in the document: next to or over a keyword */
public class SignRule {

    public enum SignRuleType {
        TYPE_KEY_WORD
    }

    public static class KWRule {

        public enum SigAlignMethod {
            to_right_of_keyword, overlap
        }

        final String keyword;
        final SigAlignMethod alignMethod;
        final int offset;
        final int pageNo;
        final int index;

        public KWRule(String keyword, SigAlignMethod alignMethod, int offset, int pageNo, int index) {
            this.keyword = keyword;
            this.alignMethod = alignMethod;
            this.offset = offset;
            this.pageNo = pageNo;
            this.index = index;
        }
    }

    final SignRuleType type;
    KWRule kwRule;

    private SignRule(SignRuleType type) {
        this.type = type;
    }

    public static SignRule getInstance(SignRuleType type) {
        return new SignRule(type);
    }

    public void setKWRule(KWRule kwRule) {
        this.kwRule = kwRule;
    }
}
