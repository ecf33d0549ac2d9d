/*
 * Serializable wrapper around one image address, so that it can travel in an Intent or Bundle. It
 * is fixed at construction.
 */
package com.obtelor.superstock.domain;

import java.io.Serializable;

/**
 * 图片浏览中的一张图片，img 为图片地址。
 */
public class PictureItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String img;

	public PictureItem(String img) {
		this.img = img;
	}

	public String getImg() {
		return img;
	}
}
