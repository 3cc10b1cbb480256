/*
 * Carries one request row from the server to the status list as seven Strings, each with its own
 * getter and setter and no checks or parsing, so order id, date, time and status stay exactly as
 * received.
 */
package com.project.getset;

/**
 * Plain holder for one course request as the status list shows it. All values are Strings as the server sent them.
 */
public class requestGetterSetter {

    private String order_id;
    private String customer_name;
    private String oddate;
    /**
     * oddate and odtime are held as two separate strings; nothing here joins or validates them.
     */
    private String odtime;
    private String course_photo;
    private String coach_name;
    /**
     * Because status is stored unparsed, any test on it is an exact String match against the
     * server's value, case included.
     */
    private String status;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getOddate() {
        return oddate;
    }

    public void setOddate(String oddate) {
        this.oddate = oddate;
    }

    public String getOdtime() {
        return odtime;
    }

    public void setOdtime(String odtime) {
        this.odtime = odtime;
    }

    public String getCourse_photo() {
        return course_photo;
    }

    public void setCourse_photo(String course_photo) {
        this.course_photo = course_photo;
    }

    public String getCoach_name() {
        return coach_name;
    }

    public void setCoach_name(String coach_name) {
        this.coach_name = coach_name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
