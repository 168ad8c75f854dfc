/*
 * Part of the backend stand-in (see XtrServer): the methods of the RECORDS-3 jobs.
 */
package xtrws;

class Visits {
    static void register(XtrServer server) {
    }
}
