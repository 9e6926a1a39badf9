package oicq.wlogin_sdk.b;

/**
 * Subclass of b_2; its constructor sets the inherited field h to 353.
 */
public class ax extends b_2 {
    public ax() {
        this.h = 353;
    }
}
