package com.garlenex.database;

public final class R {
    
    private R() {}

    
    public static final class string {
        private string() {
        }
    }
}
