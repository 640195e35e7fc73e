/*
 * Plain holder for a finished order's data; every field is a public String, even the total price,
 * distance and creation time.
 */
package com.dratato.daldanix.JavaBean;

public class EndOrderBean {
    public String orderid;//订单id
    public String ordernum;//订单号
    public String tel;//乘客电话
    public String linkman;//乘客姓名
    public String shname;
    public String shtel;
    public String total;//总价
    public String zhime;
    public String qilat;
    public String qilng;
    public String distance;//公里
    public String create_time;//创建时间
    public String qinameone;
    public String qinametwo;


    public String ordername;
}
