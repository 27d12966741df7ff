package com.garberia.cmdsbase.util.entity;

/**
 * Query parameters of the forum.
 */
public class ForumQueryCondition {
}
