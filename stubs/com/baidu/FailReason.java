/*
 * Stand-in for the Baidu ad SDK's FailReason: why an ad request gave no ads.
 */
package com.baidu;

enum FailReason {
	NO_AD, OTHER_EXCEPTION
}
