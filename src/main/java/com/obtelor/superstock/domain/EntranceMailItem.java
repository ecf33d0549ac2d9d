/*
 * Plain holder for one row of the conversation list, filled through setters and read through
 * getters. No value is checked.
 */
package com.obtelor.superstock.domain;

/**
 * 消息列表中的一行：会话用户、显示名、最新消息、未读数和时间。
 */
public class EntranceMailItem {
	private String username;
	private String name;
	private String review;
	/**
	 * Stays 0 until set.
	 */
	private int reviewCount;
	/**
	 * Kept as display text, not a timestamp, so it cannot be used for sorting as given.
	 */
	private String time;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 最新一条消息的文本
	 */
	public String getReview() {
		return review;
	}

	public void setReview(String review) {
		this.review = review;
	}

	/**
	 * 未读消息数
	 */
	public int getReviewCount() {
		return reviewCount;
	}

	public void setReviewCount(int reviewCount) {
		this.reviewCount = reviewCount;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
