package com.baidu;

/**
 * Stand-in for the Baidu ad SDK's AdEvent: the events an AdController counts.
 */
enum AdEvent {
	Click
}
