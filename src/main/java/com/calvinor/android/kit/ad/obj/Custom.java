package com.calvinor.android.kit.ad.obj;

/**
 * One house ad of a CustomBundle.
 */
public class Custom
{
}
