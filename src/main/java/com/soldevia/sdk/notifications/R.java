package com.soldevia.sdk.notifications;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int ic_stat_local_notification = 2131231213;

        private drawable() {
        }
    }
}
