/*
 * Extends TopConfig with one ForumQueryCondition, held in a field behind a plain getter and
 * setter, and null until set.
 */
package com.garberia.cmdsbase.util.config;

import com.garberia.cmdsbase.util.entity.ForumQueryCondition;

public class ForumConfig extends TopConfig {
	private ForumQueryCondition forumQueryCondition;

	public ForumQueryCondition getForumQueryCondition() {
		return forumQueryCondition;
	}

	public void setForumQueryCondition(ForumQueryCondition forumQueryCondition) {
		this.forumQueryCondition = forumQueryCondition;
	}

}
