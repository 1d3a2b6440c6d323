/*
 * Fields are public and also exposed by getters, and ProductBanner inherits both.
 */
package com.drabenor.xyzx.bean;

/**
 * 设备型号横幅：名称与图片
 */
public class ProductModel {
    public String name;
    public String image;

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
