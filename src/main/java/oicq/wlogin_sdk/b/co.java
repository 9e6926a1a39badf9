package oicq.wlogin_sdk.b;

/**
 * Subclass of b_2; its constructor sets the inherited field h to 1027.
 */
public class co extends b_2 {
    public co() {
        this.h = 1027;
    }
}
