package com.bravavan.haha.tools;

/**
 * One icon of a category grid: its name and picture.
 */
public class Model {
    private String name;
    private String imageUrl;

    public Model(String name, String imageUrl) {
        this.name = name;
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
