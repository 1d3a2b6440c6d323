/*
 * Holds a uuid, a command and a long time signature. The fields can be set only through the
 * three-argument constructor, and there are no getters.
 */
package com.drabenor.xyzx.bean;

public class SettParamsBean {

    private String uuid;
    private String cmd;
    private long timeSignature;

    public SettParamsBean() {
    }

    /**
     * The timeStamp argument is stored in the timeSignature field.
     */
    public SettParamsBean(String uuid, String cmd, long timeStamp) {
        this.uuid = uuid;
        this.cmd = cmd;
        this.timeSignature = timeStamp;
    }
}
