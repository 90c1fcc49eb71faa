/*
 * Holds one reader article as a mutable bean. The no-argument constructor leaves every field null,
 * and each setter stores its value exactly as given. The paragraph and image lists are kept as
 * ArrayList but returned as List, and the getters hand back the same list objects, not copies.
 */
package com.ixnonor.crafts.others;

import java.util.ArrayList;
import java.util.List;

/**
 * One article of the reader: title, author, main image, paragraphs and their images.
 */
public class Article {

    private String title;
    private String author;
    private String id;
    private String mainImage;
    private String hashtags;
    /**
     * Parallel to images by index. The list is stored by reference, so later changes the caller
     * makes to it also show in the article.
     */
    private ArrayList<String> description;
    private ArrayList<String> images;
    private String shortLink;

    /**
     * Every field stays null until its setter is called, so each getter can return null.
     */
    public Article() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMainImage() {
        return mainImage;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    public void setHashtags(String hashtags) {
        this.hashtags = hashtags;
    }

    /** The paragraphs; null when the article had none. */
    public List<String> getDescription() {
        return description;
    }

    public void setDescription(ArrayList<String> description) {
        this.description = description;
    }

    /** Paragraph images: entry i belongs to paragraph i. */
    public List<String> getImages() {
        return images;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public String getShortLink() {
        return shortLink;
    }

    public void setShortLink(String shortLink) {
        this.shortLink = shortLink;
    }
}
