package com.ELVILIA.aigxPractice.crypto;

/**
 * Wrapper class for all application resources.
 */
public final class R {

    private R() {}

    /**
     * Containing string elements used in the application.
     */
    public static final class string {

        /**
         * The application name.
         */
        public static final int app_name = 2131558429;

        /**
         * Prevents this wrapper class from being instantiated.
         */
        private string() {}
    }

}
