package com.android.vending.licensing;

// Stand-in for the licence library's obfuscator type.

public interface Obfuscator {
}
