package com.dratelor;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int app_icon=0x7f020000;
    }
    public static final class raw {
        public static final int at1=0x7f030000;
        public static final int fight=0x7f030001;
        public static final int hcity=0x7f030002;
        public static final int hcityno=0x7f030003;
        public static final int maincity=0x7f030004;
        public static final int map=0x7f030005;
        public static final int mm=0x7f030006;
        public static final int pyuan=0x7f030007;
        public static final int story=0x7f030008;
        public static final int tdk=0x7f030009;
        public static final int town=0x7f03000a;
        public static final int tree=0x7f03000b;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int class_name=0x7f040001;
        public static final int jad_name=0x7f040002;
    }
}
