package com.qq.ac.sdk.api;

/**
 * Kinds the comic module knows a signed-in user by: the account type and the gender.
 */
public class AcType {
    public enum UidType {
        QQ, WEIXIN, OTHER
    }

    public enum Gender {
        MALE, FEMALE, UNKNOWN
    }
}
