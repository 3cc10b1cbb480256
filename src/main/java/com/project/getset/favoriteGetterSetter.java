package com.project.getset;

/**
 * Plain holder for one favourite coach as the local table "video" keeps it.
 */
public class favoriteGetterSetter {

    private String cuname;
    private String trainer_id;
    private String description;
    private String courselocation;

    public void setCuname(String cuname) {
        this.cuname = cuname;
    }

    public void setTrainer_id(String trainer_id) {
        this.trainer_id = trainer_id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCourselocation(String courselocation) {
        this.courselocation = courselocation;
    }
}
