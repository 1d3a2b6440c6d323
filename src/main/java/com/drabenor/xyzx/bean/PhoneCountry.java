/*
 * Public fields only: id, code, two country names and an image.
 */
package com.drabenor.xyzx.bean;

// 类名：国家区号

public class PhoneCountry {
    public Integer id;
    public String code;
    public String country;
    public String country_en;
    public String image;
}
