/*
 * Carries one category record from the server's JSON through the home list's adapter into the
 * extras of the details screen, with a getter and setter per field and every value kept as a
 * String.
 */
package com.project.getset;

/**
 * Plain holder for one sport category (id, name, image, description) or one gallery image of a coach.
 */
public class Sportgetset {

    /**
     * Only the four category_ fields are filled when categories load; gallery is never set on that
     * path, so getGallery returns null for those objects.
     */
    private String gallery;
    private String category_id;
    private String category_name;
    private String category_image;
    private String category_description;

    public String getGallery() {
        return gallery;
    }

    public void setGallery(String gallery) {
        this.gallery = gallery;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getCategory_image() {
        return category_image;
    }

    public void setCategory_image(String category_image) {
        this.category_image = category_image;
    }

    public String getCategory_description() {
        return category_description;
    }

    public void setCategory_description(String category_description) {
        this.category_description = category_description;
    }
}
