/*
 * Holds only a status string, read through getStatus; nothing here sets it.
 */
package com.torsatro.h5;

/**
 * 支付页返回的结果：2 成功，3 失败，其他为取消
 */
public class PayResultEntity {
    private String status;

    public String getStatus() {
        return status;
    }
}
