package com.project.getset;

/**
 * One course of a coach. CoachDetail keeps a list of these, which nothing fills yet.
 */
public class course_list_getset {
}
