/*
 * Turns the EventObserver interface into 48 overridable no-op hooks. onUpdate maps each integer
 * key from 1 to 48 to exactly one hook and passes the event object through unchanged, so a
 * subclass overrides only the keys it cares about. Keys 31 and 32 go to named hooks for barrage
 * batch results, and every other key goes to the onEvent method with the same number. The
 * constructors set the public name, path and four int fields, but neither the dispatch nor any
 * hook here reads them.
 */
package com.torratro.section;

import com.torratro.core.EventObserver;

public class SectionHandler implements EventObserver {
    /**
     * These fields are public, with no accessors, so other code reads and writes them directly and
     * each holds whatever was last assigned.
     */
    public String name;
    public String path;
    public int type;
    public int count;
    public int offset;
    public int limit;

    /**
     * Leaves both strings null and all four ints at zero.
     */
    public SectionHandler() {
    }

    /**
     * Sets only the two strings, so type, count, offset and limit stay zero.
     */
    public SectionHandler(String name, String path) {
        this.name = name;
        this.path = path;
    }

    /**
     * Stores all six values as given, with no range or null checks, so a negative offset or limit
     * is kept as it is.
     */
    public SectionHandler(String name, String path, int type, int count, int offset, int limit) {
        this.name = name;
        this.path = path;
        this.type = type;
        this.count = count;
        this.offset = offset;
        this.limit = limit;
    }

    /**
     * Dispatches on key alone. Keys outside 1 to 48 match no case, so they are
     * dropped without error or logging.
     */
    @Override
    public void onUpdate(int key, boolean sticky, Object event) {
        // The sticky flag is never consulted, so a sticky delivery and a fresh delivery of the
        // same key reach the same hook in the same way.
        switch (key) {
            case 1: {
                onEvent1(event);
                break;
            }
            case 2: {
                onEvent2(event);
                break;
            }
            case 3: {
                onEvent3(event);
                break;
            }
            case 4: {
                onEvent4(event);
                break;
            }
            case 5: {
                onEvent5(event);
                break;
            }
            case 6: {
                onEvent6(event);
                break;
            }
            case 7: {
                onEvent7(event);
                break;
            }
            case 8: {
                onEvent8(event);
                break;
            }
            case 9: {
                onEvent9(event);
                break;
            }
            case 10: {
                onEvent10(event);
                break;
            }
            case 11: {
                onEvent11(event);
                break;
            }
            case 12: {
                onEvent12(event);
                break;
            }
            case 13: {
                onEvent13(event);
                break;
            }
            case 14: {
                // From here on the calls carry an explicit this, which changes nothing: each still
                // resolves to the instance method, so a subclass override is what runs.
                this.onEvent14(event);
                break;
            }
            case 15: {
                this.onEvent15(event);
                break;
            }
            case 16: {
                this.onEvent16(event);
                break;
            }
            case 17: {
                this.onEvent17(event);
                break;
            }
            case 18: {
                this.onEvent18(event);
                break;
            }
            case 19: {
                this.onEvent19(event);
                break;
            }
            case 20: {
                this.onEvent20(event);
                break;
            }
            case 21: {
                this.onEvent21(event);
                break;
            }
            case 22: {
                this.onEvent22(event);
                break;
            }
            case 23: {
                this.onEvent23(event);
                break;
            }
            case 24: {
                this.onEvent24(event);
                break;
            }
            case 25: {
                this.onEvent25(event);
                break;
            }
            case 26: {
                this.onEvent26(event);
                break;
            }
            case 27: {
                this.onEvent27(event);
                break;
            }
            case 28: {
                this.onEvent28(event);
                break;
            }
            case 29: {
                this.onEvent29(event);
                break;
            }
            case 30: {
                this.onEvent30(event);
                break;
            }
            // A new key needs both a case here and a matching hook method, or the event is silently
            // ignored.
            case 31:
                // For example, key 31 with a list of batches calls this hook with that very
                // object, with no cast or null check on the way, so a null event reaches the hook
                // as null.
                this.onQueryDanmuBatchSuccess(event);
                break;
            // Key 32 is the failure side of the same barrage query, and one onUpdate call reaches
            // at most one of the two hooks.
            case 32:
                this.onQueryDanmuBatchFailure(event);
                break;
            case 33:
                this.onEvent33(event);
                break;
            case 34:
                this.onEvent34(event);
                break;
            case 35:
                this.onEvent35(event);
                break;
            case 36:
                this.onEvent36(event);
                break;
            case 37:
                this.onEvent37(event);
                break;
            case 38:
                this.onEvent38(event);
                break;
            case 39:
                this.onEvent39(event);
                break;
            case 40:
                this.onEvent40(event);
                break;
            case 41:
                this.onEvent41(event);
                break;
            case 42:
                this.onEvent42(event);
                break;
            case 43:
                this.onEvent43(event);
                break;
            case 44:
                this.onEvent44(event);
                break;
            case 45:
                this.onEvent45(event);
                break;
            case 46:
                this.onEvent46(event);
                break;
            case 47:
                this.onEvent47(event);
                break;
            case 48:
                this.onEvent48(event);
                break;

        }


    }

    /** 31: the pictures' barrage pages came (a List of BarrageBatch) */
    public void onQueryDanmuBatchSuccess(Object arg) {
    }

    /** 32: a barrage query failed (a BarrageRequester.BarrageQueryFailure) */
    public void onQueryDanmuBatchFailure(Object arg) {
    }

    /**
     * The hooks are declared out of numeric order (48 first, and 19 and 20 before 17 and 18), but
     * the switch binds each key by method name, so declaration order has no effect.
     */
    public void onEvent48(Object arg) {

    }

    /**
     * Each hook receives the event typed as Object, so an override must check and cast it itself,
     * and a wrong cast throws ClassCastException out through onUpdate.
     */
    public void onEvent1(Object arg) {
    }

    public void onEvent2(Object arg) {
    }

    public void onEvent3(Object arg) {
    }

    public void onEvent4(Object arg) {
    }

    public void onEvent5(Object arg) {
    }

    public void onEvent6(Object arg) {
    }

    public void onEvent7(Object arg) {
    }

    public void onEvent8(Object arg) {
    }

    public void onEvent9(Object arg) {

    }

    public void onEvent10(Object arg) {

    }

    public void onEvent11(Object arg) {

    }

    public void onEvent12(Object arg) {

    }

    public void onEvent13(Object arg) {

    }

    public void onEvent14(Object arg) {

    }

    public void onEvent15(Object arg) {

    }

    public void onEvent16(Object arg) {

    }

    public void onEvent19(Object arg) {

    }

    public void onEvent20(Object arg) {

    }

    public void onEvent17(Object arg) {

    }

    public void onEvent18(Object arg) {

    }

    public void onEvent21(Object arg) {

    }

    public void onEvent22(Object arg) {

    }

    public void onEvent23(Object arg) {

    }

    public void onEvent24(Object arg) {

    }

    public void onEvent25(Object arg) {

    }

    public void onEvent26(Object arg) {

    }

    public void onEvent27(Object arg) {

    }

    public void onEvent28(Object arg) {

    }

    public void onEvent29(Object arg) {

    }

    public void onEvent30(Object arg) {

    }

    public void onEvent33(Object arg) {

    }

    public void onEvent34(Object arg) {

    }

    public void onEvent35(Object arg) {

    }

    public void onEvent36(Object arg) {

    }

    public void onEvent37(Object arg) {

    }

    public void onEvent38(Object arg) {

    }

    public void onEvent39(Object arg) {

    }

    public void onEvent40(Object arg) {

    }

    public void onEvent41(Object arg) {

    }

    public void onEvent42(Object arg) {

    }

    public void onEvent43(Object arg) {

    }

    public void onEvent44(Object arg) {

    }

    public void onEvent45(Object arg) {

    }

    public void onEvent46(Object arg) {

    }

    public void onEvent47(Object arg) {

    }


    /**
     * Falls back to Object's class-name-and-hash form and includes none of the six fields, so two
     * handlers with equal fields still print differently.
     */
    @Override
    public String toString() {

        return super.toString();
    }
}
