/*
 * A two-level holder: code sits at the top, and pay_status sits inside the nested Data. Field
 * names mirror the JSON keys.
 */
package com.torsatro.h5.data;

/**
 * 支付状态查询结果：{"code":200,"data":{"pay_status":2}}
 */
public class PayStatusResultBean {
    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private int pay_status;

        public int getPay_status() {
            return pay_status;
        }
    }
}
