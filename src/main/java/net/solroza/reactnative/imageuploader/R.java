package net.solroza.reactnative.imageuploader;

public final class R {

    public static final class xml {
        public static int filePaths = 2132082693;
    }
}
