/*
 * Public-field record of an id, an image and a version string, with no accessors.
 */
package com.drabenor.xyzx.bean;

/**
 * 类名：mini 详细版本信息
 */
public class MiniVersion {
    public Integer id;
    public String image;
    public String version;
}
