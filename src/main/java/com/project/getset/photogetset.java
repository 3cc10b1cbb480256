/*
 * Holds one photo record as three Strings; id and image can be read back, while trainer_id only
 * has a setter.
 */
package com.project.getset;

/**
 * Plain holder for one photo of a coach's gallery.
 */
public class photogetset {

    private String id;
    private String trainer_id;
    private String image;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTrainer_id(String trainer_id) {
        this.trainer_id = trainer_id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
