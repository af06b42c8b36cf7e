package com.calbeza.vocabulary_trainer_pro;

/**
 * One row of the file explorer: a folder, a file or the up entry. The image names the drawable
 * of its icon.
 */
public class FileExplorer_Item implements Comparable<FileExplorer_Item> {

	private String name;
	private String data;
	private String date;
	private String path;
	private String image;

	public FileExplorer_Item(String name, String data, String date, String path, String image) {
		this.name = name;
		this.data = data;
		this.date = date;
		this.path = path;
		this.image = image;
	}

	public String getName() { return name; }

	public String getData() { return data; }

	public String getDate() { return date; }

	public String getPath() { return path; }

	public String getImage() { return image; }

	@Override
	public int compareTo(FileExplorer_Item o) {
		return name.compareToIgnoreCase(o.getName());
	}
}
