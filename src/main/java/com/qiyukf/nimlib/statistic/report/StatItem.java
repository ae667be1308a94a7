package com.qiyukf.nimlib.statistic.report;

import android.os.Parcelable;

/**
 * StatReport 的子项；由调用方继承，并提供自己的 Creator
 */
public abstract class StatItem implements Parcelable {
}
