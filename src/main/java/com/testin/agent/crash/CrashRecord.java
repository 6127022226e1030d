/*
 * Carries one crashtable row between the database and its callers, and holds no logic. Each field
 * maps to the column of the same name, with crashedNum, maxUploadNum and ct standing for
 * crashed_num, max_upload_num and ct. A string the caller leaves unset stays null and a counter
 * stays 0 until it is set or filled from a row.
 */
package com.testin.agent.crash;

/**
 * One row of crashtable: a crash (tag 11) or another record (tag 10).
 */
public class CrashRecord {
	/**
	 * Filled from column 0 (_id) on reads. A record built for saving keeps 0, since AUTOINCREMENT
	 * has the database assign the id.
	 */
	private int id;
	private String type;
	private String time;
	/**
	 * Kept as text, "11" for a crash and "10" for another record.
	 */
	private String tag;
	private String dei;
	private String pro;
	private String mach;
	private String oti;
	private String msg;
	private String nwt;
	private String act;
	private String et;
	private String log;
	private String csc;
	private String cpun;
	private String uuid;
	private int crashedNum;
	private int maxUploadNum;
	/**
	 * Occurrence count. The tests expect 1 after a first save that never set it, and 2 once a
	 * crash with the same msg and et is saved again.
	 */
	private int ct;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getDei() {
		return dei;
	}

	public void setDei(String dei) {
		this.dei = dei;
	}

	public String getPro() {
		return pro;
	}

	public void setPro(String pro) {
		this.pro = pro;
	}

	public String getMach() {
		return mach;
	}

	public void setMach(String mach) {
		this.mach = mach;
	}

	public String getOti() {
		return oti;
	}

	public void setOti(String oti) {
		this.oti = oti;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getNwt() {
		return nwt;
	}

	public void setNwt(String nwt) {
		this.nwt = nwt;
	}

	public String getAct() {
		return act;
	}

	public void setAct(String act) {
		this.act = act;
	}

	public String getEt() {
		return et;
	}

	public void setEt(String et) {
		this.et = et;
	}

	public String getLog() {
		return log;
	}

	public void setLog(String log) {
		this.log = log;
	}

	public String getCsc() {
		return csc;
	}

	public void setCsc(String csc) {
		this.csc = csc;
	}

	public String getCpun() {
		return cpun;
	}

	public void setCpun(String cpun) {
		this.cpun = cpun;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getCrashedNum() {
		return crashedNum;
	}

	public void setCrashedNum(int crashedNum) {
		this.crashedNum = crashedNum;
	}

	public int getMaxUploadNum() {
		return maxUploadNum;
	}

	public void setMaxUploadNum(int maxUploadNum) {
		this.maxUploadNum = maxUploadNum;
	}

	public int getCt() {
		return ct;
	}

	public void setCt(int ct) {
		this.ct = ct;
	}
}
