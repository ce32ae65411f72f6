package com.zendetro.domain;

import java.util.List;

/**
 * One folder of the local photo album: its name, image count, first image and image paths.
 */
public class ImageBean {
	private String folderName;
	private int size;
	private String firstImage;
	private List<String> child;

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public String getFirstImage() {
		return firstImage;
	}

	public void setFirstImage(String firstImage) {
		this.firstImage = firstImage;
	}

	public List<String> getChild() {
		return child;
	}

	public void setChild(List<String> child) {
		this.child = child;
	}
}
