/*
 * Stand-in for the Baidu ad SDK's ImageKind: the shared images (frames, icons) the real SDK
 * downloads beside each ad. The stand-in has none.
 */
package com.baidu;

enum ImageKind {
}
