/*
 * Mutable holder for one image entry: its path, a loaded flag, a numeric id, a uuid, an
 * extension-type string and a size, all read and set through plain accessors with no checks.
 */
package com.zendetro.domain;

public class ImageItem {
	private String path;
	private boolean isLoad;
	private int img_id;
	private String uuid;
	private String extentype;
	private long size;

	public String getExtentype() {
		return extentype;
	}

	public void setExtentype(String extentype) {
		this.extentype = extentype;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getImg_id() {
		return img_id;
	}

	public void setImg_id(int img_id) {
		this.img_id = img_id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/**
	 * The boolean accessors use is/set naming, so bean tools see this property as "load".
	 */
	public boolean isLoad() {
		return isLoad;
	}

	public void setLoad(boolean isLoad) {
		this.isLoad = isLoad;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
