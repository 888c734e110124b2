/*
 * Integer codes that identify photo filters by name, with values from 12 to 29; callers compare
 * against these values, so each one must stay unique.
 */
package com.vellania.filter;

/**
 * 滤镜工具类
 */
public class FilterUtils {
    public static final int FILTER_YUANTU = 12;
    public static final int FILTER_amaro = 13;
    public static final int FILTER_brannan = 14;
    public static final int FILTER_earlybird = 15;
    public static final int FILTER_hefe = 16;
    public static final int FILTER_hudson = 17;
    public static final int FILTER_inkwell = 18;
    public static final int FILTER_kelvin = 19;
    public static final int FILTER_lo_fi = 20;
    public static final int FILTER_nashville = 21;
    public static final int FILTER_rise = 22;
    /**
     * This value is out of declaration order; it is the highest code, after FILTER_x_pro_2.
     */
    public static final int FILTER_1977 = 29;
    public static final int FILTER_sierra = 23;
    public static final int FILTER_sutro = 24;
    public static final int FILTER_toaster = 25;
    public static final int FILTER_valencia = 26;
    public static final int FILTER_walden = 27;
    public static final int FILTER_x_pro_2 = 28;
}
