/*
 * Plain bean for one review: setters take values without checks, so unset fields stay null, 0 or
 * 0f. The date is already in milliseconds, so it can go straight to DateUtil.getStringTime without
 * the seconds-to-milliseconds step that API values need.
 */
package com.ellenix.model;

/**
 * One Yelp review of a restaurant.
 */
public class ReviewsYelp {
    /**
     * Milliseconds.
     */
    private long date;
    private String desc;
    private float rating;
    /**
     * Reviewer name.
     */
    private String title;
    /**
     * Reviewer avatar URL.
     */
    private String images;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }
}
