package com.project.getset;

/**
 * Plain holder for one rating of a coach. The rating is kept as text, as the server sent it.
 */
public class reviewGetset {

    private String id;
    private String user_id;
    private String rating;
    private String user_name;
    private String comments;

    public void setId(String id) {
        this.id = id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }
}
