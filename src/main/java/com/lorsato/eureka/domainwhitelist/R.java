package com.lorsato.eureka.domainwhitelist;

/** @noinspection ALL*/
public final class R {
    private R() {

    }

    public static final class id {
        public static final int view_tree_lifecycle_owner = 0x7f0901d5;

        public static final int view_tree_view_model_store_owner = 0x7f0901d8;

        private id() {
        }
    }

}
