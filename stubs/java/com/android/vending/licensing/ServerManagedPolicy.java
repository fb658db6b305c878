package com.android.vending.licensing;

// Stand-in for the licence library's server-managed policy: holds nothing.

import android.content.Context;

public class ServerManagedPolicy implements Policy {

	/**
	 * Both arguments are ignored and nothing is stored.
	 */
	public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
	}
}
