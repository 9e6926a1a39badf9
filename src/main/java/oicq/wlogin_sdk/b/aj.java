package oicq.wlogin_sdk.b;

/**
 * Subclass of b_2; its constructor sets the inherited field h to 310.
 */
public class aj extends b_2 {
    public aj() {
        this.h = 310;
    }
}
