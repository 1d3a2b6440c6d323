package com.drabenor.xyzx.bean;

/**
 * 首页轮播的设备型号横幅（/carwalk/banner/model/app 的一项），字段同 ProductModel
 */
public class ProductBanner extends ProductModel {
}
