/*
 * Holds one wallpaper entry (image source, name, topic, display time, skip flag and jump target),
 * with snake_case field names.
 */
package com.veldevan.link.telvelia.model;

public class WallPaper {
    /**
     * Fields are public, so they can be read directly as well as through the getters. The numbers
     * are boxed Integers and stay null when unset, so unboxing getId, getIs_skip or getShow_time
     * into an int then throws NullPointerException.
     */
    public Integer id;
    public String img_src;
    public Integer is_skip;
    public String jump_link;
    public String jump_type;
    public String name;
    public Integer show_time;
    public String topic;

    public Integer getId() {
        return id;
    }

    public String getImg_src() {
        return img_src;
    }

    public Integer getIs_skip() {
        return is_skip;
    }

    public String getJump_link() {
        return jump_link;
    }

    public String getJump_type() {
        return jump_type;
    }

    public String getName() {
        return name;
    }

    public Integer getShow_time() {
        return show_time;
    }

    public String getTopic() {
        return topic;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setImg_src(String img_src) {
        this.img_src = img_src;
    }

    public void setIs_skip(Integer is_skip) {
        this.is_skip = is_skip;
    }

    public void setJump_link(String jump_link) {
        this.jump_link = jump_link;
    }

    public void setJump_type(String jump_type) {
        this.jump_type = jump_type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShow_time(Integer show_time) {
        this.show_time = show_time;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }
}
