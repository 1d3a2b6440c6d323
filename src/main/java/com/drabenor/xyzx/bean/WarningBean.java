/*
 * Holds a single flag, partners, which is set through setPartners.
 */
package com.drabenor.xyzx.bean;

/**
 * 设备报警（MainActivityOriginal.setWaringsPaterns 设置 partners）
 */
public class WarningBean {
    private boolean partners;

    public void setPartners(boolean partners) {
        this.partners = partners;
    }
}
