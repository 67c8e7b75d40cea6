package br.com.dina.oauth.instagram;

public final class R {
    public static final class drawable {
        public static final int icon=0x7f0201bb;
    }
    public static final class id {
        public static final int webview=0x7f0f0157;
    }
    public static final class layout {
        public static final int main=0x7f0400c9;
        public static final int test_webview=0x7f04011b;
    }
    public static final class string {
        public static final int app_name=0x7f0900c3;

    }
}
