/*
 * Part of the backend stand-in (see XtrServer): the methods of the RECORDS-2 jobs.
 */
package xtrws;

class RecordsB {
    static void register(XtrServer server) {
    }
}
