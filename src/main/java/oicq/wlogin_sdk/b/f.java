package oicq.wlogin_sdk.b;

/**
 * Subclass of b_2; its constructor sets the inherited field h to 259.
 */
public class f extends b_2 {
    public f() {
        this.h = 259;
    }
}
