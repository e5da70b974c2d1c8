/*
 * Stand-in for the Baidu ad SDK's Signer, which signs click log records. The stand-in sends no
 * click logs and returns the text as given.
 */
package com.baidu;

class Signer {
	static String sign(String text) {
		return text;
	}
}
