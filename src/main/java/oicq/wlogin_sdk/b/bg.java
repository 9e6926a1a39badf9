package oicq.wlogin_sdk.b;

/**
 * Subclass of b_2; its constructor sets the inherited field h to 369.
 */
public class bg extends b_2 {
    public bg() {
        this.h = 369;
    }
}
