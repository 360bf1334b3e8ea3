/*
 * Hashes the ARG0 parameter with MessageDigest and returns cu.a's rendering of the digest bytes,
 * wrapped by cj.a. ALGORITHM picks the digest algorithm, MD5 when absent, and INPUT_FORMAT says
 * whether the input is taken as text or base16, text when absent. A missing input, an unknown
 * format or an unavailable algorithm leads to cj.f(), and the last two first pass a message to
 * aj.a.
 */
package com.google.android.gms.tagmanager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

final class t extends o {
	private static final String ARG0 = com.google.android.gms.b.aa.ARG0.toString();
	private static final String ID = com.google.android.gms.b.a.HASH.toString();
	private static final String ALGORITHM = com.google.android.gms.b.aa.ALGORITHM.toString();
	private static final String INPUT_FORMAT = com.google.android.gms.b.aa.INPUT_FORMAT.toString();

	public t() {
		// Only ARG0 is registered as an argument name; ALGORITHM and INPUT_FORMAT fall back to
		// defaults when absent.
		super(ID, ARG0);
	}

	@Override
	public com.google.android.gms.b.cc.a a(
			Map<String, com.google.android.gms.b.cc.a> parameters) {
		com.google.android.gms.b.cc.a arg = parameters.get(ARG0);
		// The identity check against cj.f() treats that value the same as no input.
		if ((arg == null) || (arg == cj.f()))
			return cj.f();
		String input = cj.a(arg);
		com.google.android.gms.b.cc.a algorithmArg = parameters
				.get(ALGORITHM);
		String algorithm;
		if (algorithmArg == null) {
			algorithm = "MD5";
		} else
			algorithm = cj.a(algorithmArg);
		com.google.android.gms.b.cc.a inputFormatArg = parameters
				.get(INPUT_FORMAT);
		String inputFormat;
		if (inputFormatArg == null) {
			inputFormat = "text";
		} else
			inputFormat = cj.a(inputFormatArg);
		byte[] inputBytes = null;
		if ("text".equals(inputFormat)) {
			// getBytes uses the default charset, so non-ASCII text hashes by that encoding.
			inputBytes = input.getBytes();
		} else if ("base16".equals(inputFormat)) {
			inputBytes = cu.a(input);
		} else {
			aj.a("Hash: unknown input format: " + inputFormat);
			return cj.f();
		}
		String out;
		try {
			// getInstance throws NoSuchAlgorithmException for any name the platform lacks, such as
			// a misspelled one.
			MessageDigest sha = MessageDigest.getInstance(algorithm);
			sha.update(inputBytes);
			byte[] hash = sha.digest();
			out = cu.a(hash);
		} catch (NoSuchAlgorithmException ex) {
			aj.a("Hash: unknown algorithm: " + algorithm);
			return cj.f();
		}
		return cj.a(out);
	}

	@Override
	public boolean a() {
		return true;
	}
}
