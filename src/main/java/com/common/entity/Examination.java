package com.common.entity;

import java.util.List;

/**
 * Answer of examiation (read with fastjson): one page of the user's exams; nextpage "0" means it is
 * the last page.
 */
public class Examination {

	public String nextpage;
	/**
	 * exams stays null when the answer lacks the key.
	 */
	public List<ExamsBean> exams;

	public List<ExamsBean> getExams() {
		return exams;
	}

	/**
	 * An exam: estate "2"/"3" its state of running, score -1 when there is none, state "0" failed
	 * and "1" passed.
	 */
	public static class ExamsBean {

		public String name;
		public String url;
		/**
		 * estate and state are text; score is a number, where -1 means none.
		 */
		public String estate;
		public int score;
		public String state;

		public String getName() {
			return name;
		}

		public String getUrl() {
			return url;
		}

		public String getEstate() {
			return estate;
		}

		public int getScore() {
			return score;
		}

		public String getState() {
			return state;
		}
	}
}
