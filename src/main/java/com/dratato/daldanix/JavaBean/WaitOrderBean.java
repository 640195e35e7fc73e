/*
 * Adds read accessors over fields declared in EndOrderBean, plus a nested drop-point type that
 * exposes zhinameone from ZhiLatBean.
 */
package com.dratato.daldanix.JavaBean;

/** 待接订单:即EndOrderBean的数据,加上列表适配器读取用的getter */
public class WaitOrderBean extends EndOrderBean {

    public String getOrdernum() {
        return ordernum;
    }

    public String getTotal() {
        return total;
    }

    public String getQinameone() {
        return qinameone;
    }

    /** 订单的送货点,即ZhiLatBean */
    public static class OrderGoodsBean extends ZhiLatBean {

        public String getZhinameone() {
            return zhinameone;
        }
    }
}
