/*
 * Serializable bean for one user record: every field is a private String with a matching getter
 * and setter that store or return the value unchanged, with no parsing, trimming or null checks.
 * It extends Entity, so any state that class defines is serialized along with these fields. Values
 * that look numeric or time-like, such as point, create and last_modify, stay as text, so callers
 * must convert them themselves.
 */
package com.android.base.entity;

import java.io.Serializable;

public class User extends Entity implements Serializable {

    /**
     * A fixed value means the JVM does not derive one from the class shape, so adding fields keeps
     * older serialized forms readable, while removing or retyping fields needs care.
     */
    private static final long serialVersionUID = 1L;

    private String raccount;

    /**
     * Kept separate from userName below: each has its own accessors, so setting one leaves the
     * other unchanged and callers must read whichever one their data source fills.
     */
    private String user_name;

    private String userName;

    /**
     * A plain String that, like every other field here, goes into default serialization, since no
     * field is marked transient.
     */
    private String password;

    private String user_id;

    private String unit_id;

    private String role_code;

    private String notice_no;

    private String site_id;

    private String slevel;

    private String student_no;

    private String face;

    private String footer;

    private String pad_logo;

    private String phone_logo;

    private String login_logo;

    private String styles;

    private String create;

    /**
     * The accessors getUserExpriedTime and setUserExpriedTime use the same spelling, so renaming
     * the field means changing every caller too.
     */
    private String userExpriedTime;

    private String regUserStatus;

    private String last_modify;

    private String point;

    private String unit_alias;

    private String unit_logo;

    private String footer_array;

    private String unit_name;

    private String local_logo;

    /**
     * Stored and returned exactly as given; nothing in this class checks its format or expiry.
     */
    private String token;

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserExpriedTime() {
        return userExpriedTime;
    }

    public void setUserExpriedTime(String userExpriedTime) {
        this.userExpriedTime = userExpriedTime;
    }

    public String getRegUserStatus() {
        return regUserStatus;
    }

    public void setRegUserStatus(String regUserStatus) {
        this.regUserStatus = regUserStatus;
    }

    /**
     * From here the accessor names follow the snake_case field names, so user_id is reached
     * through getUser_id and setUser_id.
     */
    public String getUser_id() {
        return user_id;
    }
    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }
    public String getSlevel() {
        return slevel;
    }
    public void setSlevel(String slevel) {
        this.slevel = slevel;
    }
    public String getStudent_no() {
        return student_no;
    }
    public void setStudent_no(String student_no) {
        this.student_no = student_no;
    }
    public String getUser_name() {
        return user_name;
    }
    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
    public String getUnit_id() {
        return unit_id;
    }
    public void setUnit_id(String unit_id) {
        this.unit_id = unit_id;
    }
    public String getUnit_name() {
        return unit_name;
    }
    public void setUnit_name(String unit_name) {
        this.unit_name = unit_name;
    }
    public String getRole_code() {
        return role_code;
    }
    public void setRole_code(String role_code) {
        this.role_code = role_code;
    }
    public String getNotice_no() {
        return notice_no;
    }
    public void setNotice_no(String notice_no) {
        this.notice_no = notice_no;
    }
    public String getFooter() {
        return footer;
    }
    public void setFooter(String footer) {
        this.footer = footer;
    }
    public String getUnit_logo() {
        return unit_logo;
    }
    public void setUnit_logo(String unit_logo) {
        this.unit_logo = unit_logo;
    }
    public String getFace() {
        return face;
    }
    public void setFace(String face) {
        this.face = face;
    }
    public String getRaccount() {
        return raccount;
    }
    public void setRaccount(String raccount) {
        this.raccount = raccount;
    }
    public String getSite_id() {
        return site_id;
    }
    public void setSite_id(String site_id) {
        this.site_id = site_id;
    }
    public String getLogin_logo() {
        return login_logo;
    }
    public void setLogin_logo(String login_logo) {
        this.login_logo = login_logo;
    }
    public String getPhone_logo() {
        return phone_logo;
    }
    public void setPhone_logo(String phone_logo) {
        this.phone_logo = phone_logo;
    }
    public String getPad_logo() {
        return pad_logo;
    }
    public void setPad_logo(String pad_logo) {
        this.pad_logo = pad_logo;
    }
    public String getStyles() {
        return styles;
    }
    public void setStyles(String styles) {
        this.styles = styles;
    }
    public String getCreate() {
        return create;
    }
    public void setCreate(String create) {
        this.create = create;
    }
    public String getLast_modify() {
        return last_modify;
    }
    public void setLast_modify(String last_modify) {
        this.last_modify = last_modify;
    }
    public String getUnit_alias() {
        return unit_alias;
    }
    public void setUnit_alias(String unit_alias) {
        this.unit_alias = unit_alias;
    }
    public String getFooter_array() {
        return footer_array;
    }
    public void setFooter_array(String footer_array) {
        this.footer_array = footer_array;
    }

    /**
     * Accessors for the camelCase userName field, independent of getUser_name and setUser_name
     * above.
     */
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLocal_logo() {
        return local_logo;
    }

    public void setLocal_logo(String local_logo) {
        this.local_logo = local_logo;
    }
}
