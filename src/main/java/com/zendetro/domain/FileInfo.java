/*
 * Serializable holder describing one file. It keeps the full name and, separately, its base name
 * and extension, plus a local path, a remote url and a byte length. It also holds an md5 string, a
 * uuid, a type code and an icon value. Every field is a plain value, so Java serialization can
 * write an instance as is.
 */
package com.zendetro.domain;

import java.io.Serializable;

/**
 * A local or server file (image, document, ...) picked, sent or attached to a notice.
 */
public class FileInfo implements Serializable {
	/**
	 * Fixed at 1 so that serialized instances keep reading back. Change it only when the field
	 * layout changes in an incompatible way.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	/** 不含扩展名 */
	private String firstName;
	/** 扩展名 */
	private String lastName;
	private String path;
	private String url;
	/**
	 * The size is a long, so files larger than Integer.MAX_VALUE bytes (about 2 GB) still fit.
	 */
	private long length;
	private String md5;
	private String uuid;
	private int type;
	private int ico;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getLength() {
		return length;
	}

	public void setLength(long length) {
		this.length = length;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * type has a setter but no getter among these members.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public int getIco() {
		return ico;
	}

	public void setIco(int ico) {
		this.ico = ico;
	}
}
