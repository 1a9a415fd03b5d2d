package com.common.entity;

import java.io.Serializable;

/**
 * Base of the market column entities.
 */
public class Entity implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized forms readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
}
