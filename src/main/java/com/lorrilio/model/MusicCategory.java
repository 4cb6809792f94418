package com.lorrilio.model;

/**
 * A music category of the Popular screen: its shown name and the genre and type that the popular
 * songs query takes.
 */
public class MusicCategory {

    private String name;
    private String genre;
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
