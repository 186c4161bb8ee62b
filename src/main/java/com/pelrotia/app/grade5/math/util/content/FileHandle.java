/*
 * Holds one loaded pack as five references, set once in the constructor and returned by the
 * getters as the same objects. The getter names don't follow the element types: getEntries gives
 * lessons, getItems gives categories, getResources gives questions and getSlots gives items.
 */
package com.pelrotia.app.grade5.math.util.content;

import com.pelrotia.app.grade5.math.model.Category;
import com.pelrotia.app.grade5.math.model.ContentItem;
import com.pelrotia.app.grade5.math.model.Item;
import com.pelrotia.app.grade5.math.model.Lesson;
import com.pelrotia.app.grade5.math.model.Question;

import java.util.List;

/**
 * A loaded content pack, as ProductRepository stores it: the pack row, its themes, chapters,
 * exercises and questions. Made by util.loader.files.ExpansionFiles.decrypt.
 */
public class FileHandle {

	private final ContentItem product;
	private final List<Lesson> entries;
	private final List<Category> items;
	private final List<Question> resources;
	private final List<Item> slots;

	/**
	 * No argument is checked, so any of them may be null.
	 */
	public FileHandle(ContentItem product, List<Lesson> entries, List<Category> items,
			List<Question> resources, List<Item> slots) {
		this.product = product;
		this.entries = entries;
		this.items = items;
		this.resources = resources;
		this.slots = slots;
	}

	public ContentItem getProduct() {
		return product;
	}

	public List<Lesson> getEntries() {
		return entries;
	}

	public List<Category> getItems() {
		return items;
	}

	public List<Question> getResources() {
		return resources;
	}

	public List<Item> getSlots() {
		return slots;
	}
}
