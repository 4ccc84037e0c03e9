/*
 * Read-only contract for a review's rating, text, title and timestamp.
 */
package com.bridania.master.model;

public interface ReviewModel{

    public int getRating();

    public String getReviewText();

    public String getTitle();

    public long getReviewDateTime();
}
