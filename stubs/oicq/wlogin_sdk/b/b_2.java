/*
 * Stand-in for the QQ wtlogin SDK's TLV base (tlv_t, shrunk to oicq.wlogin_sdk.b.b), which no registry
 * serves: each TLV class of the tree sets its tag h.
 */
package oicq.wlogin_sdk.b;

public class b_2 {
    /** The TLV tag. */
    protected int h;
}
