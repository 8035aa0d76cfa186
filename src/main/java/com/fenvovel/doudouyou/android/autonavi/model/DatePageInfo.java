/*
 * Empty model type with no fields or methods.
 */
package com.fenvovel.doudouyou.android.autonavi.model;

public class DatePageInfo {
}
