package com.common.entity;

import android.graphics.Point;

/**
 * One resource (book, article, video, knowledge map) as the server lists it. The JSON keys are the
 * field names; type is a ResourceType value as text, resourceUrl the address of the resource's XML
 * descriptor, position the reading/playing position ("page_" or "1_ms000").
 */
public class ResourceEntity extends Data {

	/**
	 * A fixed UID keeps serialized resources readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
	public String id;
	public String coursewareId;
	public String title;
	public String author;
	public String producer;
	/**
	 * type and every other field is text, even numeric ones such as percent and rate.
	 */
	public String type;
	public String created;
	public String modified;
	/**
	 * imageUrl and imgUrl are separate fields, each filled from its own JSON key.
	 */
	public String imageUrl;
	public String imgUrl;
	public String info;
	public String resourceUrl;
	/**
	 * Not filled from any field name of the server's list unless the answer carries this key.
	 */
	public String localResourceUrl;
	public String source;
	/**
	 * Two formats share this field, so read it by the resource's type.
	 */
	public String position;
	public String percent;
	public String rate;
	public String octime;
	public String libType;
	public String schedule;
	public String time;
	public String url;
	/**
	 * Size of a knowledge map; not serialized.
	 */
	private transient Point dimensions;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCoursewareId() {
		return coursewareId;
	}

	public void setCoursewareId(String coursewareId) {
		this.coursewareId = coursewareId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCreated() {
		return created;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getInfo() {
		return info;
	}

	public String getResourceUrl() {
		return resourceUrl;
	}

	public void setResourceUrl(String resourceUrl) {
		this.resourceUrl = resourceUrl;
	}

	public String getLocalResourceUrl() {
		return localResourceUrl;
	}

	public void setLocalResourceUrl(String localResourceUrl) {
		this.localResourceUrl = localResourceUrl;
	}

	public String getSource() {
		return source;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public String getSchedule() {
		return schedule;
	}

	public String getTime() {
		return time;
	}

	public String getUrl() {
		return url;
	}

	public void setDimensions(Point dimensions) {
		this.dimensions = dimensions;
	}
}
