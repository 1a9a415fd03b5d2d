/*
 * Data holder whose modules list of FeedbackModulesEntity starts empty.
 */
package com.common.entity;

import java.util.ArrayList;
import java.util.List;

public class FeedbackModulesData extends Data {
	public List<FeedbackModulesEntity> modules = new ArrayList<FeedbackModulesEntity>();
}
