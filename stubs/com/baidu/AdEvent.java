/*
 * Stand-in for the Baidu ad SDK's AdEvent: the events an AdController counts.
 */
package com.baidu;

enum AdEvent {
	Click
}
