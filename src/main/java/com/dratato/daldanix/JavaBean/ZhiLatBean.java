/*
 * Holds an end point's latitude and longitude as doubles, plus text fields.
 */
package com.dratato.daldanix.JavaBean;

public class ZhiLatBean {
    public double zhilat;//终点纬度
    public double zhilng;//终点经度
    public String shname;
    public String shtel;
    public String zhinameone;
    public String zhinametwo;
}
