/*
 * Holds one module response as string fields with plain getters and setters, plus public lists of
 * Module columns and BannerData banners. Its toString prints every field and both lists.
 */
package com.norvenix.literary.widget;

import java.util.ArrayList;
import java.util.List;

public class ModuleData extends com.android.base.entity.Data {
	private static final long serialVersionUID = 1L;  
	private String title;
	private String subhead;
	private String m3u8;
	private String other;
	private String logo;
	private String loadImg;
	private String loadInfo;
	private String version;
	private String name;
	private String info;
	private String address;
	private String required;
	private String times;
	private String ctx;
	private String bg;
	private String orgz;
	private String undt;
	private String undt2;
	private String loadInfo1;
	/**
	 * Both lists start empty, so callers can iterate them without a null check unless a null is
	 * assigned later.
	 */
	public List<Module > colums = new ArrayList<Module>();
	public List<BannerData> banners = new ArrayList<BannerData>();
	public String getBg() {
		return bg;
	}


	public void setBg(String bg) {
		this.bg = bg;
	}


	/**
	 * Every accessor stores and returns the value as given, with no check or copy, so null is
	 * allowed.
	 */
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSubhead() {
		return subhead;
	}
	public void setSubhead(String subhead) {
		this.subhead = subhead;
	}
	public String getM3u8() {
		return m3u8;
	}
	public void setM3u8(String m3u8) {
		this.m3u8 = m3u8;
	}
	public String getOther() {
		return other;
	}
	public void setOther(String other) {
		this.other = other;
	}
	public String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public String getLoadImg() {
		return loadImg;
	}
	public void setLoadImg(String loadImg) {
		this.loadImg = loadImg;
	}
	
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	
	public String getLoadInfo() {
		return loadInfo;
	}
	public void setLoadInfo(String loadInfo) {
		this.loadInfo = loadInfo;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getInfo() {
		return info;
	}


	public void setInfo(String info) {
		this.info = info;
	}


	public String getAddress() {
		return address;
	}


	public void setAddress(String address) {
		this.address = address;
	}


	public String getRequired() {
		return required;
	}


	public void setRequired(String required) {
		this.required = required;
	}


	public String getTimes() {
		return times;
	}


	public void setTimes(String times) {
		this.times = times;
	}


	public String getCtx() {
		return ctx;
	}


	public void setCtx(String ctx) {
		this.ctx = ctx;
	}


	public String getOrgz() {
		return orgz;
	}


	public void setOrgz(String orgz) {
		this.orgz = orgz;
	}


	public String getUndt() {
		return undt;
	}


	public void setUndt(String undt) {
		this.undt = undt;
	}


	/**
	 * Static accessor for the serialVersionUID constant 1L; it is the same for every instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}


	public String getLoadInfo1() {
		return loadInfo1;
	}
	

	public void setLoadInfo1(String loadInfo1) {
		this.loadInfo1 = loadInfo1;
	}
	

	public String getUndt2() {
		return undt2;
	}
	

	public void setUndt2(String undt2) {
		this.undt2 = undt2;
	}


	/**
	 * The lists print through their own toString, so Module and BannerData decide how each element
	 * appears; the label "columns" stands for the colums field.
	 */
	@Override
	public String toString() {
		return "ModuleData [title=" + title + ", subhead=" + subhead
				+ ", m3u8=" + m3u8 + ", other=" + other + ", logo=" + logo
				+ ", loadImg=" + loadImg + ", loadInfo=" + loadInfo
				+ ", version=" + version + ", name=" + name + ", info=" + info
				+ ", address=" + address + ", required=" + required
				+ ", times=" + times + ", ctx=" + ctx + ", bg=" + bg
				+ ", orgz=" + orgz + ", undt=" + undt + ", undt2=" + undt2
				+ ", loadInfo1=" + loadInfo1 + ", columns=" + colums
				+ ", banners=" + banners + "]";
	}


	
	
}
