/*
 * Part of the backend stand-in (see XtrServer): the methods of the RECORDS-1 jobs.
 */
package xtrws;

class RecordsA {
    static void register(XtrServer server) {
    }
}
