/*
 * Maps recGroupId values and an action type to analytics event names, and declares the reporting
 * calls that take such names. getEventName first checks one id range, then a switch of fixed ids
 * that each have their own names, and otherwise falls back to names built from the id itself. Ids
 * that share a case label share names, and any type that a branch does not list yields null. The
 * three interface methods report a duration, a timed event with a start flag, and a plain event
 * with string properties.
 */
package com.torratro.support;

import android.content.Context;

import java.util.Map;

public interface StatisticsReporter {
    /**
     * Holds only the nested mapper; a class nested in an interface is implicitly public and
     * static.
     */
    final class StatEvents {

        /**
         * Has no state, so getEventName gives the same result for the same arguments on any
         * thread.
         */
        public static class EventNameMapper {

            /**
             * type selects the variant within a group: in the fallback branch types 1 and 4 build
             * shown names and types 2 and 3 build clicked names, the latter pair with a _more
             * suffix; fixed groups list two, three or four types.
             */
            public static String getEventName(int recGroupId, int type) {
                // Stays null unless a branch below assigns it, and that null is the result for
                // every unlisted type.
                String eventName = null;

                // This inclusive range is checked before the switch, so ids 11155 through 11172
                // never reach the default branch, and every id in the range gets the same four
                // names. For example, getEventName(11160, 2) returns event_D309.
                if(11155 <= recGroupId && recGroupId <= 11172) {
                    switch(type) {
                        case 1:
                            eventName = "event_D308";
                            break;
                        case 2:
                            eventName = "event_D309";
                            break;
                        // The order departs from the type numbers here: type 3 maps to event_D311
                        // and type 4 to event_D310.
                        case 3:
                            eventName = "event_D311";
                            break;
                        case 4:
                            // No break is needed for the last case; other types such as 0 or 5
                            // leave the name null.
                            eventName = "event_D310";
                    }

                } else {
                    // Reached only for ids outside the range above; each case sets a name only for
                    // the types its inner switch lists.
                    switch(recGroupId) {
                        // Ids 10954 to 10957, 11016, 11017, 11444 and 11446 accept types 1 to 3;
                        // type 4 gives null for them, so getEventName(10954, 4) returns null
                        // rather than a built name.
                        case 10954:
                            switch(type) {
                                case 1:
                                    eventName = "event_F232";
                                    break;
                                case 2:
                                    eventName = "event_F233";
                                    break;
                                case 3:
                                    eventName = "event_F234";
                            }
                            // This break ends the outer case; without it control would fall into
                            // case 10955 and overwrite the name just chosen.
                            break;
                        case 10955:
                            switch(type) {
                                case 1:
                                    eventName = "event_F241";
                                    break;
                                case 2:
                                    eventName = "event_F242";
                                    break;
                                case 3:
                                    eventName = "event_F243";
                            }
                            break;
                        case 10956:
                            switch(type) {
                                case 1:
                                    eventName = "event_F226";
                                    break;
                                case 2:
                                    eventName = "event_F227";
                                    break;
                                case 3:
                                    eventName = "event_F228";
                            }
                            break;
                        case 10957:
                            switch(type) {
                                case 1:
                                    eventName = "event_F229";
                                    break;
                                case 2:
                                    eventName = "event_F230";
                                    break;
                                case 3:
                                    eventName = "event_F231";
                            }
                            break;
                        case 11016:
                            switch(type) {
                                case 1:
                                    eventName = "event_F223";
                                    break;
                                case 2:
                                    eventName = "event_F224";
                                    break;
                                case 3:
                                    eventName = "event_F225";
                            }
                            break;
                        case 11017:
                            switch(type) {
                                case 1:
                                    eventName = "event_F235";
                                    break;
                                case 2:
                                    eventName = "event_F236";
                                    break;
                                case 3:
                                    eventName = "event_F237";
                            }
                            break;
                        // Two ids share one label, so 11025 and 11151 both map type 1 to
                        // event_F370 and type 2 to event_F377; the three cases after this one pair
                        // their ids the same way.
                        case 11025:
                        case 11151:
                            switch(type) {
                                case 1:
                                    eventName = "event_F370";
                                    break;
                                case 2:
                                    eventName = "event_F377";
                            }
                            break;
                        case 11026:
                        case 11152:
                            switch(type) {
                                case 1:
                                    eventName = "event_F371";
                                    break;
                                case 2:
                                    eventName = "event_F378";
                            }
                            break;
                        case 11027:
                        case 11153:
                            switch(type) {
                                case 1:
                                    eventName = "event_F372";
                                    break;
                                case 2:
                                    eventName = "event_F379";
                            }
                            break;
                        case 11028:
                        case 11154:
                            switch(type) {
                                case 1:
                                    eventName = "event_F373";
                                    break;
                                case 2:
                                    eventName = "event_F380";
                            }
                            break;
                        // This case and 11143, 11144, 11146, 11147, 11445, 11447 and 512196 list
                        // only types 1 and 2, so types 3 and 4 return null for them.
                        case 11142:
                            switch(type) {
                                case 1:
                                    eventName = "event_F350";
                                    break;
                                case 2:
                                    eventName = "event_F357";
                            }
                            break;
                        case 11143:
                            switch(type) {
                                case 1:
                                    eventName = "event_F351";
                                    break;
                                case 2:
                                    eventName = "event_F358";
                            }
                            break;
                        case 11144:
                            switch(type) {
                                case 1:
                                    eventName = "event_F352";
                                    break;
                                case 2:
                                    eventName = "event_F359";
                            }
                            break;
                        // 11145 has no case, so getEventName(11145, 1) falls to the default branch
                        // and returns shown_11145.
                        case 11146:
                            switch(type) {
                                case 1:
                                    eventName = "event_F354";
                                    break;
                                case 2:
                                    eventName = "event_F361";
                            }
                            break;
                        case 11147:
                            switch(type) {
                                case 1:
                                    eventName = "event_F355";
                                    break;
                                case 2:
                                    eventName = "event_F362";
                            }
                            break;
                        case 11444:
                            switch(type) {
                                case 1:
                                    eventName = "event_F217";
                                    break;
                                case 2:
                                    eventName = "event_F218";
                                    break;
                                case 3:
                                    eventName = "event_F219";
                            }
                            break;
                        case 11445:
                            switch(type) {
                                case 1:
                                    eventName = "event_F349";
                                    break;
                                case 2:
                                    eventName = "event_F356";
                            }
                            break;
                        case 11446:
                            switch(type) {
                                case 1:
                                    eventName = "event_F238";
                                    break;
                                case 2:
                                    eventName = "event_F239";
                                    break;
                                case 3:
                                    eventName = "event_F240";
                            }
                            break;
                        case 11447:
                            switch(type) {
                                case 1:
                                    eventName = "event_F353";
                                    break;
                                case 2:
                                    eventName = "event_F360";
                            }
                            break;
                        case 512196:
                            switch(type) {
                                case 1:
                                    eventName = "event_F244";
                                    break;
                                case 2:
                                    eventName = "event_F245";
                            }
                            break;
                        // Any other id, negative ones included, builds a name from its decimal
                        // value; for example, getEventName(42, 3) returns clicked_42_more.
                        default:
                            switch(type) {
                                case 1:
                                    eventName = "shown_" + recGroupId;
                                    break;
                                case 2:
                                    eventName = "clicked_" + recGroupId;
                                    break;
                                case 3:
                                    eventName = "clicked_" + recGroupId + "_more";
                                    break;
                                case 4:
                                    // Type 4 mirrors type 3 with the shown prefix:
                                    // getEventName(42, 4) returns shown_42_more.
                                    eventName = "shown_" + recGroupId + "_more";
                            }
                    }
                }

                // May be null; nothing here substitutes a default name.
                return eventName;
            }
        }

    }

    /**
     * Takes a plain name and a long duration, without the property map that the other two calls
     * accept.
     */
    void reportDuration(String s, long duration);

    /**
     * Takes the name and property map together with an isStart flag and two long timestamps.
     */
    void reportTimedEvent(String eventName, Map<String,String> props, Context context, boolean isStart, long startUrlTimeStamp, long startTimeStamp);


    /**
     * getEventName can return null, so check its result before passing it here as eventName.
     */
    void reportEvent(String eventName, Map<String, String> stringStringMap, Context activity);

}
