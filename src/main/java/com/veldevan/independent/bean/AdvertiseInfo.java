/*
 * Plain mutable holder for one advertisement's display and click-through settings. Each field has
 * a getter and a setter that store and return the value unchanged, with no checks. Unset strings
 * therefore stay null and unset ints stay 0.
 */
package com.veldevan.independent.bean;

public class AdvertiseInfo {

    private int id;
    private String img_src;
    private String name;
    private int show_time;
    private String jump_type; // 跳转类型
    private String jump_link; // 跳转链接
    /**
     * Held as an int rather than a boolean, and nothing here limits it to particular values.
     */
    private int is_skip; // 是否可以跳过
    private String topic;

    public int getId() {
        return id;
    }

    public String getImg_src() {
        return img_src;
    }

    public int getIs_skip() {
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

    public int getShow_time() {
        return show_time;
    }

    public String getTopic() {
        return topic;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImg_src(String img_src) {
        this.img_src = img_src;
    }

    public void setIs_skip(int is_skip) {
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

    public void setShow_time(int show_time) {
        this.show_time = show_time;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    /**
     * Prints only jump_link, topic, jump_type and img_src, leaving out id, name, show_time and
     * is_skip. Two records that differ only in those fields log identically.
     */
    @Override
    public String toString() {
        return "AdvertiseInfo{" +
                "jump_link='" + jump_link + '\'' +
                ", topic='" + topic + '\'' +
                ", jump_type='" + jump_type + '\'' +
                ", img_src='" + img_src + '\'' +
                '}';
    }
}
