/*
 * Carries one course's listing data as plain strings: identity, name, details, price, category,
 * coach, photo, seats left, rating and city. Each field has a setter and a getter that store or
 * return the value unchanged. Nothing is validated or converted, so numeric-looking values such as
 * price, seats left and rating stay as text.
 */
package com.project.getset;

public class courselistGetterSetter {
    private String course_id;
    private String course_name;
    private String course_detail;
    private String course_price;
    private String category_name;
    private String coach_name;
    private String course_photo;
    /**
     * Seats left is text; a caller doing arithmetic on it must parse it first and deal with values
     * that are not numbers.
     */
    private String seats_left;
    private String rating;
    /**
     * Links the course to a coach by id, while coach_name is stored separately, so the two are set
     * independently of each other.
     */
    private String coach_id;

    public String getCourse_city() {
        return course_city;
    }

    public void setCourse_city(String course_city) {
        this.course_city = course_city;
    }

    /**
     * Declared after its accessors; field order does not matter in Java, so course_city behaves
     * like the other fields and starts as null.
     */
    private String course_city;

    public String getCourse_id() {
        return course_id;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    public String getCourse_name() {
        return course_name;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public String getCourse_detail() {
        return course_detail;
    }

    public void setCourse_detail(String course_detail) {
        this.course_detail = course_detail;
    }

    public String getCourse_price() {
        return course_price;
    }

    public void setCourse_price(String course_price) {
        this.course_price = course_price;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getCoach_name() {
        return coach_name;
    }

    public void setCoach_name(String coach_name) {
        this.coach_name = coach_name;
    }

    public String getCourse_photo() {
        return course_photo;
    }

    public void setCourse_photo(String course_photo) {
        this.course_photo = course_photo;
    }

    public String getSeats_left() {
        return seats_left;
    }

    public void setSeats_left(String seats_left) {
        this.seats_left = seats_left;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getCoach_id() {
        return coach_id;
    }

    public void setCoach_id(String coach_id) {
        this.coach_id = coach_id;
    }
}
