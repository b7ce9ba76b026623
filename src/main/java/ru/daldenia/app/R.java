package ru.daldenia.app;

public final class R {
    private R() {}
    public static final class style {
        private style() {}
        public static int Theme_DaldeNia = 0x7f090009;
    }
}
