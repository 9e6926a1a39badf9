package oicq.wlogin_sdk.b;

/**
 * Subclass of b_2; its constructor sets the inherited field h to 1026.
 */
public class cn_2 extends b_2 {
    public cn_2() {
        this.h = 1026;
    }
}
