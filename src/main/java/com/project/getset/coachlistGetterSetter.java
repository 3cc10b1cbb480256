/*
 * Holds one coach's listing data as plain strings, each stored by a setter and returned unchanged
 * by the matching getter, with no checks or conversion.
 */
package com.project.getset;

public class coachlistGetterSetter {

    /**
     * The identifier is kept as text, so whatever form the source supplies is stored as is and
     * starts as null until set.
     */
    private  String coach_id;
    private  String coach_name;
    private  String coach_photo;
    private  String coach_category;
    private  String coach_city;
    /**
     * Experience and rating are stored as text; a caller that needs numbers must parse them and
     * handle values that are not numeric.
     */
    private  String coach_experience;
    private  String  coach_rating;


    public String getCoach_id() {
        return coach_id;
    }

    public void setCoach_id(String coach_id) {
        this.coach_id = coach_id;
    }

    public String getCoach_name() {
        return coach_name;
    }

    public void setCoach_name(String coach_name) {
        this.coach_name = coach_name;
    }

    public String getCoach_photo() {
        return coach_photo;
    }

    public void setCoach_photo(String coach_photo) {
        this.coach_photo = coach_photo;
    }

    public String getCoach_category() {
        return coach_category;
    }

    public void setCoach_category(String coach_category) {
        this.coach_category = coach_category;
    }

    public String getCoach_city() {
        return coach_city;
    }

    public void setCoach_city(String coach_city) {
        this.coach_city = coach_city;
    }

    public String getCoach_experience() {
        return coach_experience;
    }

    public void setCoach_experience(String coach_experience) {
        this.coach_experience = coach_experience;
    }

    public String getCoach_rating() {
        return coach_rating;
    }

    public void setCoach_rating(String coach_rating) {
        this.coach_rating = coach_rating;
    }
}
