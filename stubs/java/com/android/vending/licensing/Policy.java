package com.android.vending.licensing;

// Stand-in for the licence library's policy type.

public interface Policy {
}
