/*
 * Plain data holder for one service entry: an int id, a name, a key-feature text and an int
 * sequence number, each read and written through its own getter and setter with no checks.
 */
package com.selsadex.model;

    public class AboutUs {
        private int service_id;
        private String service_name;

        public AboutUs()
        {
        }

        public String getKey_feature() {
            return key_feature;
        }

        public void setKey_feature(String key_feature) {
            this.key_feature = key_feature;
        }

        /**
         * Declared below the accessors that use it, which is fine because Java resolves fields
         * regardless of where they sit in the source.
         */
        private String key_feature;
        private int sequence_number;


        public int getService_id() {
            return service_id;
        }

        public void setService_id(int service_id) {
            this.service_id = service_id;
        }

        public int getSequence_number() {
            return sequence_number;
        }

        public void setSequence_number(int sequence_number) {
            this.sequence_number = sequence_number;
        }

        public String getService_name() {
            return service_name;
        }

        public void setService_name(String service_name) { this.service_name = service_name;
        }
    }
