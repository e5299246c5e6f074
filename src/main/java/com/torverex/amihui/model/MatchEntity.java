/*
 * Holds one match as String fields, each null until set, with each side paired with its own logo.
 */
package com.torverex.amihui.model;

/** A match shown on the home page: title, both teams with their logos, and start time. */
public class MatchEntity {
	private String title;
	private String team;
	private String rival;
	/**
	 * The start time is text; nothing here parses or checks it.
	 */
	private String start_time;
	/**
	 * team_logo goes with team and rival_logo with rival, so swapping them in display code puts
	 * each logo beside the wrong side.
	 */
	private String team_logo;
	private String rival_logo;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTeam() {
		return team;
	}

	public void setTeam(String team) {
		this.team = team;
	}

	public String getRival() {
		return rival;
	}

	public void setRival(String rival) {
		this.rival = rival;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getTeam_logo() {
		return team_logo;
	}

	public void setTeam_logo(String team_logo) {
		this.team_logo = team_logo;
	}

	public String getRival_logo() {
		return rival_logo;
	}

	public void setRival_logo(String rival_logo) {
		this.rival_logo = rival_logo;
	}
}
