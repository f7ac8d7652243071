package com.mivozo.progresscircula;

public final class R {
    private R() {}

    public static final class attr {
        public static final int pgc_indeterminate = 0x7f0301f3;
        public static final int pgc_progress = 0x7f0301f4;
        public static final int pgc_rimColor = 0x7f0301f5;
        public static final int pgc_rimWidth = 0x7f0301f6;
        public static final int pgc_showProgress = 0x7f0301f7;
        public static final int pgc_speed = 0x7f0301f8;
        public static final int pgc_textColor = 0x7f0301f9;

        private attr() {}
    }

    public static final class string {
        public static final int app_name = 0x7f0f0020;

        private string() {}
    }

    public static final class styleable {
        public static final int ProgressCircula_pgc_indeterminate = 0;
        public static final int ProgressCircula_pgc_progress = 1;
        public static final int ProgressCircula_pgc_rimColor = 2;
        public static final int ProgressCircula_pgc_rimWidth = 3;
        public static final int ProgressCircula_pgc_showProgress = 4;
        public static final int ProgressCircula_pgc_speed = 5;
        public static final int ProgressCircula_pgc_textColor = 6;
        public static final int[] ProgressCircula;

        static {
            ProgressCircula = new int[]{0x7f0301f3, 0x7f0301f4, 0x7f0301f5, 0x7f0301f6, 0x7f0301f7, 0x7f0301f8, 0x7f0301f9};
        }

        private styleable() {}
    }
}
