package com.common.entity;

import java.util.List;

/**
 * Answer of offlinetrain (read with fastjson): one page of the user's offline trainings; nextpage
 * "0" means it is the last page.
 */
public class OfflineTraining {

	public String nextpage;
	/**
	 * offlist stays null when the answer lacks the key.
	 */
	public List<OfflistBean> offlist;

	public List<OfflistBean> getOfflist() {
		return offlist;
	}

	/**
	 * An offline training: its name, time, hours, sponsor and credit.
	 */
	public static class OfflistBean {

		public String offName;
		/**
		 * All fields are text, as the server sends them.
		 */
		public String times;
		public String naltimes;
		public String sponsor;
		public String credit;

		public String getOffName() {
			return offName;
		}

		public String getTimes() {
			return times;
		}

		public String getNaltimes() {
			return naltimes;
		}

		public String getSponsor() {
			return sponsor;
		}

		public String getCredit() {
			return credit;
		}
	}
}
